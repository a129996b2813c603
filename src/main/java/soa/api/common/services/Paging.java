/*
 * Carries paging figures as strings (items, totalItems and offset), serialized by Jackson without
 * null fields and written to CSV through formatToRecord under the column names from formatHeader.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson annotations
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Paging {
	private String items = null;
	private String totalItems = null;
	private String offset = null;
	
	public Paging(){}

	/**
	 * Leaves offset null, so NON_NULL drops it from the JSON.
	 */
	public Paging(String items, String totalItems){
		this.items = items;
		this.totalItems = totalItems;	
	}
	
	public Paging(String items, String totalItems, String offset){
		this.items = items;
		this.totalItems = totalItems;	
		this.offset = offset;
	}
	
	public String getItems() {
		return items;
	}
	public void setItems(String items) {
		this.items = items;
	}
	public String getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	
	/**
	 * Formatea los datos para escribir en un CSV
	 */
	public String[] formatToRecord(){
		
		// Nulls become empty strings so the row always has three cells lined up with formatHeader;
		// for example items "20", totalItems "135" and no offset give ["20", "135", ""].
		List<String> list = new ArrayList<String>();
		list.add(this.getItems()==null?"":this.getItems());
		list.add(this.getTotalItems()==null?"":this.getTotalItems());
		list.add(this.getOffset()==null?"":this.getOffset());
		
		return list.toArray(new String[list.size()]);
		
	}
	
	/**
	 * Formatea la cabecera para escribir en un CSV
	 */
	public static String[] formatHeader(){
		
		String[] header = {"items", "totalItems", "offset"};
				
		return header;
		
	}
	
}
