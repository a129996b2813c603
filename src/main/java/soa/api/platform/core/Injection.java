package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * All four fields are plain names, and this class does no lookup or check on them. Unset ones are
 * null and left out of the JSON.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Injection extends ApiElement {

	private String api = null;
	private String service = null;
	private String preService = null;
	private String postService = null;

	public Injection() {
	}
	
	public Injection(String name) {
		super(name);
	}

	/**
	 * Any argument may be null. preService and postService are stored independently of service.
	 */
	public Injection(String name, String api, String service, String preService, String postService) {
		super(name);
		this.api = api;
		this.service = service;
		this.preService = preService;
		this.postService = postService;
	}

	/**
	 * @return the api
	 */
	public String getApi() {
		return api;
	}

	/**
	 * @param api
	 *            the api to set
	 */
	public void setApi(String api) {
		this.api = api;
	}

	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}

	/**
	 * @param service
	 *            the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}

	/**
	 * @return the preService
	 */
	public String getPreService() {
		return preService;
	}

	/**
	 * @param preService
	 *            the preService to set
	 */
	public void setPreService(String preService) {
		this.preService = preService;
	}

	/**
	 * @return the postService
	 */
	public String getPostService() {
		return postService;
	}

	/**
	 * @param postService
	 *            the postService to set
	 */
	public void setPostService(String postService) {
		this.postService = postService;
	}

}
