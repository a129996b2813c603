/*
 * Holds an application's configuration: its names and customer, a map of ApiKey objects, a
 * tracking site id, parameters, injections, datasources and extras. The two constructors that take
 * apiKeys store the given map itself and stamp this app's name onto every ApiKey in it, so the
 * caller's ApiKey objects are changed. Setters and getters pass the maps by reference with no
 * further processing.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Jackson omits null properties, but trackingSiteId is an int and is always written, as 0 when
 * unset.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class App extends ApiElement {

	private String id = null;
	private String realappname = null;
	private String customer = null;
	/**
	 * Each value's appName is set to this app's name only by the constructors, not by setApiKeys.
	 */
	private HashMap<String, ApiKey> apiKeys = null;
	private int trackingSiteId = 0;
	private HashMap<String, String> parameters = null;
	private HashMap<String, Injection> injections = null;
	private HashMap<String, Datasource> datasources = null;
	private HashMap<String, String> extras = null;

	public App() {
	}

	public App(String name) {
		super(name);
	}

	public App(String name, String realappname, String customer, HashMap<String, ApiKey> apiKeys) {
		super(name);
		this.realappname = realappname;
		this.customer = customer;
		this.apiKeys = apiKeys;
		// A null map is allowed and skips the stamping; a null value inside a non-null map would
		// fail at setAppName.
		if (apiKeys != null) {
			// add appName to all apiKeys objects
			Iterator<String> it = this.apiKeys.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				ApiKey apiKey = apiKeys.get(key);
				apiKey.setAppName(this.getName());

			}
		}
	}

	public App(String name, String realappname, String customer, HashMap<String, ApiKey> apiKeys, int trackingSiteId, HashMap<String, String> parameters,
			HashMap<String, Injection> injections) {
		super(name);
		this.realappname = realappname;
		this.customer = customer;
		this.apiKeys = apiKeys;
		// id, datasources and extras are not taken by any constructor and stay null until their
		// setters run.
		setTrackingSiteId(trackingSiteId);

		if (apiKeys != null) {
			// add appName to all apiKeys objects
			Iterator<String> it = this.apiKeys.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				ApiKey apiKey = apiKeys.get(key);
				apiKey.setAppName(this.getName());

			}
		}

		this.parameters = parameters;
		this.injections = injections;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored map itself, so changes made through it affect this App.
	 */
	public HashMap<String, ApiKey> getApiKeys() {
		return apiKeys;
	}

	/**
	 * Replacing the map here does not update appName on the new ApiKey objects, unlike the
	 * constructors.
	 */
	public void setApiKeys(HashMap<String, ApiKey> apiKeys) {
		this.apiKeys = apiKeys;
	}

	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @param customer
	 *            the customer to set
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
	 * @param realappname
	 *            the realappname to set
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
	 * @param trackingSiteId
	 *            the trackingSiteId to set
	 */
	public void setTrackingSiteId(int trackingSiteId) {
		this.trackingSiteId = trackingSiteId;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public HashMap<String, Injection> getInjections() {
		return injections;
	}

	public void setInjections(HashMap<String, Injection> injections) {
		this.injections = injections;
	}

	public HashMap<String, Datasource> getDatasources() {
		return datasources;
	}

	public void setDatasources(HashMap<String, Datasource> datasources) {
		this.datasources = datasources;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

}
