/*
 * Holds a resource identifier as a string and is the base of Place and GeohashCell; Jackson omits
 * it while null, and formatToRecord emits it as a one-column CSV row.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Jackson annotations
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResourceId implements Serializable{
	private String resourceId = null;
	

	public ResourceId(){}
	
	public ResourceId(String resourceId){
		this.resourceId = resourceId;
	}
	
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	/**
	 * Formatea los datos para escribir en un CSV
	 */
	public String[] formatToRecord(){
		
		List<String> list = new ArrayList<String>();
		// A null id yields [""], so the row still matches the single header column.
		list.add(this.getResourceId()==null?"":this.getResourceId());
		
		return list.toArray(new String[list.size()]);
		
	}
	
	/**
	 * Formatea la cabecera para escribir en un CSV
	 */
	public static String[] formatHeader(){
		
		String[] header = {"resourceId"};
				
		return header;
		
	}	
}
