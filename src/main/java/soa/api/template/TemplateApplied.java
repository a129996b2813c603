/*
 * Holds the data part of a template apply reply: a resource id passed to ResourceId and one string
 * value; Jackson leaves null fields out of its JSON.
 */
package soa.api.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class TemplateApplied extends ResourceId{
	private String value = null;
	
	public TemplateApplied() {
		super();
	}
	
	public TemplateApplied(String resourceId) {
		super(resourceId);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	

}
