/*
 * Requests one stored file through the get-file service and passes the parsed reply, whose data is
 * a single Node, to a callback listener. A caller takes a ParametersIn from
 * NewInstance.getInputData(), sets path, appname and resource id, and calls execute. Service then
 * runs a ConnectionRunnable on the caller's thread, or on a one-thread executor for an
 * AsyncCallbackListener. The runnable builds Extra parameters and the URL, fetches the reply
 * through Utility.retrieveGetString and deserialises it with Gson. An ERROR reply coded 1006 while
 * a token exists leads to one re-login by user type and one repeated request.
 */
package soa.api.storage;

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

/**
 * 
 * Service class for Download file operation
 *
 */
public interface Storage_GetFileService {
	/**
	 * This value is appended after the API name in the URL, so it selects the endpoint.
	 */
	public final static String SERVICE = "soa.api.storage.get-file";
	
	/**
	 * Given to onSuccess or onWarning. After a missing or unreadable reply, it holds a placeholder
	 * message set to "ERROR".
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson maps the reply keys onto these field names. The status and code read by the
		 * runnable come from Bean's getters.
		 */
		public static class SimplifiedMessage extends soa.api.common.services.Bean {
			
			private String type=null;
			
			private soa.api.common.services.Authenticate authenticate=null;

            /**
             * A single Node, unlike delete-file's list of ResourceId; it stays null when the reply
             * carries no data.
             */
            private Node data=null;
			
			private java.lang.String ticket=null;
			
			private soa.api.common.services.Paging paging=null;
			
			public String getType() {
				return type;
			}
			
			public void setType(String type) {
				this.type=type;
			}
			
			public soa.api.common.services.Authenticate getAuthenticate() {
				return authenticate;
			}
			
			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) {
				this.authenticate=authenticate;
			}
			
			public Node getData() {
				return data;
			}
			
			public void setData(Node data) {
				this.data=data;
			}
			
			public java.lang.String getTicket() {
				return ticket;
			}
			
			public void setTicket(java.lang.String ticket) {
				this.ticket=ticket;
			}
			
			public soa.api.common.services.Paging getPaging() {
				return paging;
			}
			
			public void setPaging(soa.api.common.services.Paging paging) {
				this.paging=paging;
			}
			
		}	

		
	}
	/**
	 * Chainable request description; each setter and with* option returns this.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static name-to-type table built once when the class loads. getParameterType is its only
		 * reader.
		 */
		private static HashMap<String,String> m_hmTypes=null;
		
		static {
			m_hmTypes = new HashMap<String,String>();
			
			m_hmTypes.put("i_path", "java.lang.String");				 
			
			m_hmTypes.put("i_appname", "java.lang.String");				 
			
			m_hmTypes.put("i_resourceId", "java.lang.String");				 
			
		};
		
		/**
		 * Runs the request through a Service from NewInstance, with this object as the input.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener p_cb) {
			NewInstance.getInstance().execute(p_auth, this, p_cb);
		}
		
		/**
		 * Lookup uses the "i_"-prefixed key: "i_appname" gives "java.lang.String", while "appname"
		 * gives null.
		 */
		public String getParameterType(String p_strParameterName) {
			String strRes = null;
			if(m_hmTypes!=null) {
				strRes = m_hmTypes.get(p_strParameterName);
			}
			return strRes;
		}
		
		/**
		 * Must keep the same order as getParametersTypes. The runnable only checks that this array
		 * is non-null before reading the fields.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = {"i_path","i_appname","i_resourceId",};
			return aStrRes;
		}
		
		public String[] getParametersTypes(){
			String[] aStrRes = {"java.lang.String","java.lang.String","java.lang.String",};
			return aStrRes;
		}
		
		/**
		 * These options are passed unchanged to both the first and the retried retrieveGetString
		 * call.
		 */
		private boolean isAsync = false;
		private String  scheduled = null;
		private String  timezone = null;
		private String  extra = null;
		
		/**
		 * Only a flag for Utility. The thread choice is made in Service.execute from the listener
		 * type.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}
		public ParametersIn withScheduleCron(String pattern) {
			scheduled = pattern;
			return this;
		}
		public ParametersIn withTimeZone(String p_timezone) {
			timezone = p_timezone;
			return this;
		}
		public ParametersIn withExtra(String extra) {
			this.extra=extra;
			return this;
		}
		public boolean isAsync() {
			return isAsync;
		}
		public String getScheduled() {
			return scheduled;
		}
		public String getTimeZone() {
			return timezone;
		}
		public String getExtraHeader() {
			return extra;
		}

		
		/**
		 * Becomes the "path" Extra parameter when non-null.
		 */
		private java.lang.String i_path=null;
		
		public java.lang.String getPath() {
			return i_path;
		}
		
		public ParametersIn setPath(  java.lang.String p_i_path) {
			i_path = p_i_path;
			return this;
		}
		
		/**
		 * Becomes the "appname" Extra parameter when non-null.
		 */
		private java.lang.String i_appname=null;
		
		public java.lang.String getAppname() {
			return i_appname;
		}
		
		public ParametersIn setAppname(  java.lang.String p_i_appname) {
			i_appname = p_i_appname;
			return this;
		}
		
		/**
		 * Appended to the URL as its last segment instead of being sent as a parameter.
		 */
		private java.lang.String i_resourceId=null;
		
		public java.lang.String getResourceId() {
			return i_resourceId;
		}
		
		public ParametersIn setResourceId(  java.lang.String p_i_resourceId) {
			i_resourceId = p_i_resourceId;
			return this;
		}
		
	}
	
	public static class NewInstance {
	    /**
	     * Valid because getParemetersInInstance sets ParametersIn as the class its factory builds.
	     */
	    public static ParametersIn getInputData() {
    		return (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
	    }
	    
		/**
		 * The class name is set before create(), so this file's Service is what the factory
		 * returns.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			
			return srvFact.create();
		}
		
		public static class Service implements IService {
			/**
			 * On the inline path, any exception ends in onError with code "-1". The background
			 * path reports only from within the runnable.
			 */
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_cb) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(p_auth, p_mapIn, p_cb);					
					if (p_cb instanceof AsyncCallbackListener) {
						//run on a background thread
			    		ExecutorService executor = Executors.newFixedThreadPool(1);
			    		executor.submit(runnable);
			    		// The pool accepts no more tasks but finishes the submitted one, after
			    		// which its thread ends.
			    		executor.shutdown();
					} else {
						// Runs on the caller's thread, so the listener is called before execute
						// returns.
						runnable.execute();
					}
				} catch (Exception e) {
					//error callback
			    	p_cb.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				
				return srvFact.create();
			}
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}
	
			
			/**
			 * Holds the authentication, input and listener of one call for the inline or
			 * background run.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth 				= null;
				private IServiceParametersIn p_mapIn 		= null;
				private ICallbackListener listener 			= null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth 		= auth;
					this.p_mapIn 	= p_mapIn;
					this.listener 	= listener;
				}

				/**
				 * Exceptions escaping execute are dropped here, so such a background failure
				 * produces no callback.
				 */
				public void run() {
					try {
						execute();	
					} catch (Exception e) {
					}			
				}
			
			    /**
			     * Built outside the try block, so a factory error propagates instead of reaching
			     * the listener.
			     */
			    public void execute() throws Exception {
			    	IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
			    	factOut.setImplementationClassName(ParametersOut.class.getName());
			    	IServiceParametersOut res = factOut.create();
			    	
			    	try {
				    	// Example: with API name "v1" and resource id "7", the URL is getURL() +
				    	// "json/exec/v1/soa.api.storage.get-file/7".
				    	String url = this.auth.getURL()+"json/exec/"+this.auth.getApi()+"/"+Storage_GetFileService.SERVICE;
				    	
				    	ArrayList<Extra> params = new ArrayList<Extra>();
						
				    	// p_mapIn is dereferenced directly, so a null input throws here and is
				    	// reported as "Connection error".
				    	String[] aParameterNames = p_mapIn.getParametersNames();
				    	if(aParameterNames != null) {
				    		// The cast to ParametersIn fails for other input types, and the catch
				    		// at the end reports that with code "-1".
				    		if(((ParametersIn)p_mapIn).getPath()!=null && ((ParametersIn)p_mapIn).getPath().getClass().getName().equals("java.lang.String")) {
					    		params.add(new Extra("path", ((ParametersIn)p_mapIn).getPath().toString()));
							}
				    		if(((ParametersIn)p_mapIn).getAppname()!=null && ((ParametersIn)p_mapIn).getAppname().getClass().getName().equals("java.lang.String")) {
					    		params.add(new Extra("appname", ((ParametersIn)p_mapIn).getAppname().toString()));
							}
				    		if(((ParametersIn)p_mapIn).getResourceId()!=null) {					    	
			    				// The id is joined with a slash as the final segment; an empty id
			    				// leaves a trailing slash.
			    				url += "/"+((ParametersIn)p_mapIn).getResourceId().toString();
				    		}
						}
				    	
						Gson gson=new Gson();
						
						// A null token is passed along as is. The re-login branch below requires a
						// token.
						String source = Utility.getInstance().retrieveGetString(url,this.auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if(source!=null){
							try{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// ERROR goes to onError (possibly after a retry), WARNING to
								// onWarning and OK to onSuccess. Other statuses produce no
								// callback.
								if("ERROR".equals(response.getResponse())) {
									// Example: status ERROR with code 1006 and a non-null token
									// leads to a re-login and a second request. With any other
									// code, the error is passed through.
									if("1006".equals(response.getMessageCode()) && this.auth.getToken()!=null)
									{
										//reauthenticate to proceed
										switch (auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH:
												auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH:
												auth.getLogin().loginAsUser();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH:
												auth.getLogin().loginAsAnonymous();
												break;
										}
										//ask same resource again
										source=Utility.getInstance().retrieveGetString(url, this.auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										// A null body on the retry gets the same placeholder error
										// as on the first attempt.
										if(source!=null){
											try{
												response=gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												// Only one retry is made, so a second ERROR, even
												// with code 1006, goes straight to onError.
												if("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
												}else if("WARNING".equals(response.getResponse())) {
													// Listener exceptions are swallowed so they are not
													// reported again as a parse failure.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if("OK".equals(response.getResponse())){
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch (Exception e) {
												// The retried reply could not be parsed, so the
												// placeholder message replaces the result.
												ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
											}	
										}
										else {
											ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
										}
							    	}
						    		else {
								    	// The server's own code and message reach the listener
								    	// unchanged.
								    	listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
						    		}
								}
								else if("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch (Exception e) {
								// Also reached when Gson yields null for an empty body and the
								// getResponse call throws.
								ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								
								((ParametersOut) res).setMessage(sm);
								
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
							}
						}
						else {
							// Utility returned no body, so the listener gets the placeholder
							// error.
							ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							
							((ParametersOut) res).setMessage(sm);
							
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
						}
								
			    	} catch (Exception e) {
			    		//error callback
			    		listener.onError(new com.pelmerex.Error("-1","Connection error"));
			    	}
				}
										
			}
		}
	}
}
