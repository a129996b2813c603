/*
 * Holds a listing view of an application: names, customer, an enabled flag kept as a string, and
 * Vector lists of keys, parameters and injections instead of the keyed maps App uses.
 * formatToRecord flattens it into a nine-column string row matching formatHeader and reports each
 * collection only by whether it is present.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Null properties are omitted from JSON; trackingSiteId, being an int, is always written.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AppInfo extends ApiElement {

	private String realappname = null;
	private String customer = null;
	private Vector<ApiKey> apiKeys = null;
	private int trackingSiteId = 0;
	private Vector<Parameter> parameters = null;
	private Vector<Injection> injections = null;
	/**
	 * Stored as free text; nothing here checks or parses its value.
	 */
	private String enabled = null;
	private HashMap<String, String> extras = null;

	public AppInfo() {}
	public AppInfo(String name) {super(name);}

	/**
	 * @return the apiKeys
	 */
	public Vector<ApiKey> getApiKeys() {
		return apiKeys;
	}

	/**
	 * @param apiKeys the apiKeys to set
	 */
	public void setApiKeys(Vector<ApiKey> apiKeys) {
		this.apiKeys = apiKeys;
	}

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/**
	 * @return the realappname
	 */
	public String getRealappname() {
		return realappname;
	}

	/**
	 * @param realappname the realappname to set
	 */
	public void setRealappname(String realappname) {
		this.realappname = realappname;
	}

	/**
	 * @return the trackingSiteId
	 */
	public int getTrackingSiteId() {
		return trackingSiteId;
	}

	/**
	 * @param trackingSiteId the trackingSiteId to set
	 */
	public void setTrackingSiteId(int trackingSiteId) {
		this.trackingSiteId = trackingSiteId;
	}

	/**
	 * @return the parameters
	 */
	public Vector<Parameter> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(Vector<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the injections
	 */
	public Vector<Injection> getInjections() {
		return injections;
	}

	/**
	 * @param injections the injections to set
	 */
	public void setInjections(Vector<Injection> injections) {
		this.injections = injections;
	}

	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	
	public HashMap<String, String> getExtras() {
		return extras;
	}
	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	/**
	 * Scalar string fields map to their value, or to an empty string when null.
	 */
	public String[] formatToRecord()
	{
		List<String> list = new ArrayList<String>();

		list.add((this.getName() == null ? "" : this.getName()));
		list.add((this.getRealappname() == null ? "" : this.getRealappname()));
		list.add((this.getCustomer() == null ? "" : this.getCustomer()));
		list.add((this.getEnabled() == null ? "" : this.getEnabled()));
		// Collections are not expanded: a non-null field yields its own name as a marker, so an
		// empty but non-null list still gives apiKeys, while a null one gives an empty string.
		list.add((this.getExtras() == null ? "" : "extras"));
		list.add((this.getApiKeys() == null ? "" : "apiKeys"));
		list.add((this.getParameters() == null ? "" : "parameters"));
		list.add((this.getInjections() == null ? "" : "injections"));
		// trackingSiteId is always written as a number, so the default 0 becomes the string 0.
		list.add("" + this.getTrackingSiteId() );

		return list.toArray( new String[list.size()] );
	}	

	/**
	 * Column order here must stay in step with the add calls in formatToRecord.
	 */
	public static String[] formatHeader()
	{
		return new String[] {"Name", "RealAppname", "Customer", "Enabled", "Extras", "ApiKeys", "Parameters", "Injections", "TrackingSiteId"};
	}
}
