/*
 * Holds one application key record: an authentication method name, the key and its secret, a
 * default quota and optional per-service quotas, plus the owning application's name. Callers fill
 * it through the constructors or setters, attach service quotas with addServiceQuota, and flatten
 * it with formatToRecord into a five-column string row whose column order matches formatHeader.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Jackson leaves out any property that is still null, such as an unset secretKey or appName.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ApiKey extends ApiElement {

	/**
	 * Each authentication method has an int code and a string form; the authMethod field holds the
	 * string form.
	 */
	public static final int AUTH_METHOD_SECRET_KEY = 1;
	public static final String AUTH_METHOD_SECRET_KEY_STR = "secret-key";
	public static final int AUTH_METHOD_SIGNED_TOKEN = 2;
	public static final String AUTH_METHOD_SIGNED_TOKEN_STR = "signed-token";
	public static final int AUTH_METHOD_USER_PASSWORD = 3;
	public static final String AUTH_METHOD_USER_PASSWORD_STR = "user-password";

	private String appName = null;
	private String authMethod = null;
	private String apiKey = null;
	private String secretKey = null;
	private String quota = null;
	private HashMap<String, String> hmServiceQuota = null;

	public ApiKey() {
	}
	
	public ApiKey(String name) {
		super(name);
	}

	public ApiKey(String name, String authMethod, String apiKey, String quota) 
	{
		super(name);
		this.authMethod = authMethod;
		this.apiKey = apiKey;
		this.quota = quota;
	}
	
	/**
	 * @return the authMethod
	 */
	public String getAuthMethod() {
		return authMethod;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @param authMethod
	 *            the authMethod to set
	 */
	public void setAuthMethod(String authMethod) {
		this.authMethod = authMethod;
	}

	/**
	 * @return the apiKey
	 */
	public String getApiKey() {
		return apiKey;
	}

	/**
	 * @param apiKey
	 *            the apiKey to set
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * @return the secretKey
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * @param secretKey
	 *            the secretKey to set
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * @return the quota
	 */
	public String getQuota() {
		return quota;
	}

	/**
	 * @param quota
	 *            the quota to set
	 */
	public void setQuota(String quota) {
		this.quota = quota;
	}

	/**
	 * Creates the map on first use; a second call with the same service replaces the earlier
	 * quota.
	 */
	public void addServiceQuota(String service, String quota) {
		if (hmServiceQuota == null) {
			hmServiceQuota = new HashMap<String, String>();
		}

		hmServiceQuota.put(service, quota);
	}

	/**
	 * Returns null both when no service quota was ever added and when this service has none.
	 */
	public String getServiceQuota(String service) {
		String res = null;
		if (hmServiceQuota != null) {
			res = hmServiceQuota.get(service);
		}

		return res;
	}

	
	/**
	 * Builds a row in formatHeader's column order and turns each null field into an empty string;
	 * appName and the service quotas are not part of the row.
	 */
	public String[] formatToRecord()
	{
		List<String> list = new ArrayList<String>();
	      
	    list.add((this.getName() == null ? "" : this.getName()));
	    list.add((this.getAuthMethod() == null ? "" : this.getAuthMethod()));
	    list.add((this.getApiKey() == null ? "" : this.getApiKey()));
	    list.add((this.getSecretKey() == null ? "" : this.getSecretKey()));
	    list.add((this.getQuota() == null ? "" : this.getQuota()));
		
	    return list.toArray( new String[list.size()] );
	}	

	public static String[] formatHeader()
	{
		return new String[] {"Name", "AuthMethod", "ApiKey", "SecretKey", "Quota"};
	}
	
}
