/*
 * Wraps a total item count as a string; with NON_NULL, Jackson leaves totalItems out of the JSON
 * while it is null.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Jackson annotations
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Count implements Serializable{
	private String totalItems = null;
	
	public Count(){}

	public Count(String totalItems){
		this.totalItems = totalItems;
	}
	public String getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}
	

}
