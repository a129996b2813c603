/*
 * Sends a count-source request to a remote JSON service and passes the parsed reply to a callback
 * listener. A caller gets a ParametersIn from NewInstance.getInputData and chains setters for
 * category, appName, event, source and type, plus optional async, cron, time-zone and extra-header
 * settings. Calling execute on it hands the input, an authentication object and a listener to a
 * factory-built Service. The Service runs a ConnectionRunnable inline, or on a one-thread executor
 * when the listener is an AsyncCallbackListener. The runnable sends a GET with only the filters
 * that are set and parses the JSON into SimplifiedMessage. On one error code it logs in again and
 * retries once, then calls onSuccess, onWarning or onError according to the reply's response
 * field.
 */
package soa.api.trackingevents;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.pelmerex.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Bean;

public interface TrackingEvent_CountSourceService
{

/**
 * Appended to the base URL as the final path segment when the request is built.
 */
public static final String SERVICE = "soa.api.trackingevents.count-source";
	// ServiceOutput Class
	public static class ParametersOut implements IServiceParametersOut {	
	
		/**
		 * Filled during execute with either the parsed reply or a placeholder whose message is
		 * "ERROR"; null before that.
		 */
		private SimplifiedMessage message = null;
	
		public SimplifiedMessage getMessage() {
			return this.message;
		};
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
	
		/**
		 * Target type for Gson, mapped from the reply JSON by field name. The response,
		 * messageCode and message accessors used by execute are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private soa.api.common.services.Authenticate authenticate = null; 
			/**
			 * The reply's count payload, typed as Count.
			 */
			private soa.api.common.services.Count data = null; 
			private String ticket = null;
			private soa.api.common.services.Paging paging = null; 
			
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public soa.api.common.services.Authenticate getAuthenticate() {
				return authenticate;
			}
			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) {
				this.authenticate = authenticate;
			}
			public soa.api.common.services.Count getData() {
				return data;
			}
			public void setData(soa.api.common.services.Count data) {
				this.data = data;
			}
			public String getTicket() {
				return ticket;
			}
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}
			public soa.api.common.services.Paging getPaging() {
				return paging;
			}
			public void setPaging(soa.api.common.services.Paging paging) {
				this.paging = paging;
			}
		}
	}
	
    public static class ParametersIn implements IServiceParametersIn {
    	/**
    	 * Static and shared by every instance. The static block fills it once, so the null check
    	 * in getParameterType always passes after class loading.
    	 */
    	private static HashMap<String, String> m_hmTypes = null;
    	
    	/**
    	 * Defaults to false. It is only passed on to the request helper; the executor path is
    	 * chosen by the listener's type, not by this flag.
    	 */
    	private boolean isAsync = false;
    	private String scheduled = null;
    	private String timezone = null;
    	private String extra = null;
        private java.lang.String	i_category = null;
        private java.lang.String	i_appName = null;
        private java.lang.String	i_event = null;
        private java.lang.String	i_source = null;
        private java.lang.String	i_type = null;
    	
    	/**
    	 * Builds a new Service on each call and passes this object in as the input parameters.
    	 */
    	public void execute( GeoQAuthenticate auth, ICallbackListener listenerCallback )
    	{
    		NewInstance.getInstance().execute(auth, this, listenerCallback);
    	}

    	static {
    		m_hmTypes = new HashMap<String, String>();
    	    m_hmTypes.put("i_category", "java.lang.String");
    	    m_hmTypes.put("i_appName", "java.lang.String");
    	    m_hmTypes.put("i_event", "java.lang.String");
    	    m_hmTypes.put("i_source", "java.lang.String");
    	    m_hmTypes.put("i_type", "java.lang.String");
     	}
    	
    	/**
    	 * Lookup by prefixed name: "i_source" yields "java.lang.String", and a name without the
    	 * prefix or not listed yields null.
    	 */
    	public String getParameterType(String strParamName) {
    		String strRes = null;
    		
    		if ( null != m_hmTypes ) {
    			strRes = m_hmTypes.get(strParamName);
    		}
    		return strRes;
    	}
    	
    	/**
    	 * A new array on each call; its order matches getParametersTypes entry by entry.
    	 */
    	public String[] getParametersNames() {
    		String[] aStrRes = { "i_category","i_appName","i_event","i_source","i_type" };
    		
    		return aStrRes;
    	}
    	
    	public String[] getParametersTypes() {
    		String[] aStrRes = { "java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String" };
    		
    		return aStrRes;
    	}

    	/**
    	 * Returns this, so configuration can be chained, as in
    	 * getInputData().withAsynchronousExecution().setSource(...).
    	 */
    	public ParametersIn withAsynchronousExecution() {
    		this.isAsync = true;
    		
    		return this;
    	}
    	
     	
    	
    	/**
    	 * Stored unchecked and forwarded with every request this input produces, including the
    	 * retry.
    	 */
    	public ParametersIn withScheduleCron(String cronPattern) {
    		this.scheduled = cronPattern;
    		
    		return this;
    	}
    	
    	public ParametersIn withTimeZone(String timezone) {
    		this.timezone = timezone;
    		
    		return this;
    	}
    	
    	public ParametersIn withExtra(String extra) {
    		this.extra = extra;
    		
    		return this;
    	}
    	
    	public boolean isAsync() {
    		return this.isAsync;
    	}
    	public String getScheduled() {
    		return this.scheduled;
    	}
    	public String getTimeZone() {
    		return this.timezone;
    	}
    	/**
    	 * Returns the string given to withExtra, which execute passes along as the extra-header
    	 * argument.
    	 */
    	public String getExtraHeader() {
    		return this.extra;
    	}
    	public java.lang.String getCategory() {
    		return i_category;
    	}
    	public ParametersIn setCategory(java.lang.String p_i_category) {
    		this.i_category = p_i_category;
    		return this;
    	}
    	public java.lang.String getAppName() {
    		return i_appName;
    	}
    	public ParametersIn setAppName(java.lang.String p_i_appName) {
    		this.i_appName = p_i_appName;
    		return this;
    	}
    	public java.lang.String getEvent() {
    		return i_event;
    	}
    	public ParametersIn setEvent(java.lang.String p_i_event) {
    		this.i_event = p_i_event;
    		return this;
    	}
    	public java.lang.String getSource() {
    		return i_source;
    	}
    	/**
    	 * Sent as the query parameter source, without the i_ prefix; a null value leaves the
    	 * parameter out.
    	 */
    	public ParametersIn setSource(java.lang.String p_i_source) {
    		this.i_source = p_i_source;
    		return this;
    	}
    	public java.lang.String getType() {
    		return i_type;
    	}
    	public ParametersIn setType(java.lang.String p_i_type) {
    		this.i_type = p_i_type;
    		return this;
    	}
    }

	// Factory
	public static class NewInstance {
		/**
		 * The cast is valid because getParemetersInInstance asks the factory for a ParametersIn.
		 */
		public static ParametersIn getInputData() {
			return ((ParametersIn)getInstance().getParemetersInInstance());
		}
		
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// Sets the class name before create, so the factory builds this file's Service rather
			// than a class named earlier.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
	
		// Service
	    public static class Service implements IService {  	
	    	
	    	/**
	    	 * Inner class bound to one request: it keeps the auth, input and listener so the same
	    	 * code can run inline or on a pool thread.
	    	 */
	    	public class ConnectionRunnable implements Runnable
	    	{
	    		private GeoQAuthenticate 	auth = null;
	    		private IServiceParametersIn p_mapIn = null;
	    		private ICallbackListener listener = null;
	    		
	    	    public ConnectionRunnable( GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener )
	    	    {
	    	    	this.auth = auth;
	    	    	this.p_mapIn = p_mapIn;
	    	    	this.listener = listener;
	    	    }
	
				/**
				 * Swallows any exception from execute, so on the executor path a failure that
				 * escapes execute produces no callback.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {
					}
				}

				public void execute() throws Exception {
					
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Made before the try, so the success, warning and every error branch write
					// into this one result object.
					IServiceParametersOut res = factOut.create();
					try {
						// No slash is inserted after getURL: with getURL "X/" and getApi "v", the
						// URL is "X/json/exec/v/soa.api.trackingevents.count-source".
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE; 
						// add parameters
						ArrayList<Extra> params = new ArrayList<Extra>();		
						String[] aParameterNames = this.p_mapIn.getParametersNames();
						if ( aParameterNames != null ) {
		        			// Each filter is appended only when non-null, in the order category,
		        			// appName, event, source, type. For example, setting only source "s"
		        			// and event "e" gives [event=e, source=s].
		        			if ( ((ParametersIn)this.p_mapIn).getCategory() != null && ((ParametersIn)this.p_mapIn).getCategory().getClass().getName().equals("java.lang.String")) {
		        				params.add(new Extra("category", ((ParametersIn)this.p_mapIn).getCategory().toString()));
		        			}
		        			if ( ((ParametersIn)this.p_mapIn).getAppName() != null && ((ParametersIn)this.p_mapIn).getAppName().getClass().getName().equals("java.lang.String")) {
		        				params.add(new Extra("appName", ((ParametersIn)this.p_mapIn).getAppName().toString()));
		        			}
		        			if ( ((ParametersIn)this.p_mapIn).getEvent() != null && ((ParametersIn)this.p_mapIn).getEvent().getClass().getName().equals("java.lang.String")) {
		        				params.add(new Extra("event", ((ParametersIn)this.p_mapIn).getEvent().toString()));
		        			}
		        			if ( ((ParametersIn)this.p_mapIn).getSource() != null && ((ParametersIn)this.p_mapIn).getSource().getClass().getName().equals("java.lang.String")) {
		        				params.add(new Extra("source", ((ParametersIn)this.p_mapIn).getSource().toString()));
		        			}
		        			if ( ((ParametersIn)this.p_mapIn).getType() != null && ((ParametersIn)this.p_mapIn).getType().getClass().getName().equals("java.lang.String")) {
		        				params.add(new Extra("type", ((ParametersIn)this.p_mapIn).getType().toString()));
		        			}
	        			}
						Gson gson = new Gson();
						// First request; the token and the scheduling, time-zone and extra-header
						// settings all travel with it.
						String source = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
						if ( null != source ) {
							try {
								// Stored into res before any branch, so listeners see the parsed
								// reply and not the null default.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								if ("ERROR".equals(response.getResponse())) {
									// The retry needs this message code and a token that is not
									// null; if either is missing, the error goes to onError below
									// without a retry.
									if ("1006".equals(response.getMessageCode()) && this.auth.getToken() != null) { // log in again and retry once
										// Login is chosen by the authentication's user type. The
										// default branch skips login, yet the request is still
										// repeated with the same token.
										switch(this.auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH: 
												this.auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH:
												this.auth.getLogin().loginAsUser();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												this.auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH:
												this.auth.getLogin().loginAsAnonymous();
												break;
											default:
												break;
										}
										// Same URL and params as before. This is the only retry,
										// so an ERROR in this reply is passed to onError directly.
										source = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
										if ( null != source ) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if ("WARNING".equals(response.getResponse())) {	
													// Exceptions from onWarning or onSuccess are
													// dropped, so a faulty listener is not called back
													// again through onError.
													try { this.listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response.getResponse())) {
													try { this.listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception ex) {
												// Used when the retried reply cannot be parsed; only
												// its message is set, to "ERROR".
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
									}
								} else {
									// Covers every other error code, and the retry code when there
									// is no token to log in with again.
									this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
								}
								} else if ("WARNING".equals(response.getResponse())) {	
									try { this.listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									try { this.listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							// Handles a null body from the first request with the same "ERROR"
							// placeholder as a parse failure.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {
						// Last resort for any exception not handled above, including one thrown by
						// an onError call; it reports code "-1".
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
	    	}
	
	    	public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listenerCallback) {		 
	    		try {
	    	    	ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listenerCallback);
	    	    	// An async listener gets its own single-thread pool. shutdown after submit
	    	    	// lets that one task finish and then ends the thread, so execute returns
	    	    	// immediately.
	    	    	if ( listenerCallback instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
	    	    	} else {
	    	    		// Synchronous path on the caller's thread; exceptions escaping the
	    	    		// runnable, such as from the output factory, reach the catch below.
	    	    		runnable.execute();
	    	    	}
	    		} catch(Exception e) {
					listenerCallback.onError(new com.pelmerex.Error("-1", "Connection error"));
	    		}
			}

		    /**
		     * Returns a ParametersIn built by the input factory, naming the class just before
		     * create.
		     */
		    public IServiceParametersIn getParemetersInInstance() {
				
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}
	
		    /**
		     * Produces the same ParametersOut class that the runnable fills during execute.
		     */
		    public IServiceParametersOut getParemetersOutInstance() {
				
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}		    
		}
	}
}
