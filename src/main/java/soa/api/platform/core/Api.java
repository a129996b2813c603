package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out of the JSON output. active is a primitive, so it is always written, as
 * false when never set.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Api extends ApiElement {

	/**
	 * type is a free string here; this class gives it no fixed set of values.
	 */
	private String type = null;
	private String namePattern = null;
	private String applicationAuthRestrictionNamePattern = null;
	private boolean active = false; 
	
	public Api() {

	}

	/**
	 * Values are stored as given, without validation, so any of the strings may be null.
	 */
	public Api(String name, String type, String namePattern, String applicationAuthRestrictionNamePattern, boolean active)
	{
		super(name);
		this.type = type;
		this.namePattern = namePattern;
		this.applicationAuthRestrictionNamePattern = applicationAuthRestrictionNamePattern;
		this.active = active;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the namePattern
	 */
	public String getNamePattern() {
		return namePattern;
	}

	/**
	 * @param namePattern
	 *            the namePattern to set
	 */
	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
	}

	/**
	 * @return the applicationAuthRestrictionNamePattern
	 */
	public String getApplicationAuthRestrictionNamePattern() {
		return applicationAuthRestrictionNamePattern;
	}

	/**
	 * @param applicationAuthRestrictionNamePattern
	 *            the applicationAuthRestrictionNamePattern to set
	 */
	public void setApplicationAuthRestrictionNamePattern(String applicationAuthRestrictionNamePattern) {
		this.applicationAuthRestrictionNamePattern = applicationAuthRestrictionNamePattern;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
