/*
 * Fetches a listing from the remote group-list operation, with optional items and offset values,
 * and reports the outcome to a callback listener. A caller fills a ParametersIn from
 * NewInstance.getInputData() and calls execute, which hands the call to the Service built by
 * NewInstance.getInstance(). Service wraps the request in a ConnectionRunnable, run on a
 * one-thread executor for an AsyncCallbackListener and inline otherwise. The runnable sends a GET,
 * parses the JSON reply with Gson into ParametersOut.SimplifiedMessage, and resends once after a
 * re-login on code 1006. It then calls onSuccess, onWarning or onError.
 */
package soa.api.group;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface UserGroup_ListService {

	/**
	 * Service name added as the last path segment of the GET URL.
	 */
	String SERVICE = "soa.api.group.list";
	
/**
 * Result given to onSuccess and onWarning, wrapping either the parsed reply or a new message whose
 * message text is ERROR.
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
		 * Gson fills this from the reply body. data holds Data entries and paging holds the Paging
		 * block; response, message code and message are read through Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
		
			private List<Data> data = null;
		
			
			private String ticket = null;
			private Paging paging = null;
			
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}
			
			public List<Data> getData() {
				return data;
			}
			public void setData(List<Data> data) {
				this.data = data;
			}
			
			public String getTicket() {
				return ticket;
			}
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}
			
			public Paging getPaging() {
				return paging;
			}
			public void setPaging(Paging paging) {
				this.paging = paging;
			}
			
		}
	}
	
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Input field names, i_ prefix included, mapped to Java type names. It is set once in the
		 * static block; getParameterType returns null for names not listed.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		
		/**
		 * Options forwarded unchanged to the first request and to the resend after a re-login.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
			
		/**
		 * Sent as the query parameter items when not null.
		 */
		private String i_items = null;	
			
			
		/**
		 * Sent as the query parameter offset when not null; both are plain strings, so numeric
		 * meaning is left to the server.
		 */
		private String i_offset = null;	
	

		public  ParametersIn() {

				
			
			
			
		}
		
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put( "i_items", "java.lang.String" );
			m_hmTypes.put( "i_offset", "java.lang.String" );
		}
		
		/**
		 * Runs the request with this object as input; an AsyncCallbackListener receives its
		 * callback on another thread, any other listener before this returns.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			UserGroup_ListService.NewInstance.getInstance().execute(auth, this, listener);
			
		}

		@Override
		public String getParameterType(String parameter) {
			String strRes = null;
			if ( m_hmTypes != null ) {
				strRes = m_hmTypes.get( parameter );
			}
			
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// A new array each call, matched by position to getParametersTypes.
			String[] aStrRes = { "i_items", "i_offset" };
			
			return aStrRes;
		}
		
		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = { "java.lang.String", "java.lang.String" };
			
			return aStrRes;
		}
		
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			
			return this;
		}
		
		/**
		 * The cron pattern, time zone and extra header are stored as given and only forwarded to
		 * Utility; nothing here checks them.
		 */
		public ParametersIn withScheduleCron( String cronPattern ) {
			this.scheduled = cronPattern;
			
			return this;
		}
		
		public ParametersIn withTimeZone( String timezone ) {
			this.timezone = timezone;
			
			return this;
		}
		
		public ParametersIn withExtra( String extra ) {
			this.extra = extra;
			
			return this;
		}
		
		@Override
		public boolean isAsync() {
			return isAsync;
		}
		
		@Override
		public String getScheduled() {
			return scheduled;
		}
		
		@Override
		public String getTimeZone() {
			return timezone;
		}
		
		@Override
		public String getExtraHeader() {
			return extra;
		}
		
		
		public String getItems() {
			return i_items;
		}
		
		
		/**
		 * Setters return this so they chain with the with-methods, e.g.
		 * setItems("20").setOffset("40").
		 */
		public ParametersIn setItems(String p_i_items) {
			this.i_items = p_i_items;
			
			return this;
		}
			
			
		public String getOffset() {
			return i_offset;
		}
		
		
		public ParametersIn setOffset(String p_i_offset) {
			this.i_offset = p_i_offset;
			
			return this;
		}
	
		
	}

	public static class NewInstance {
		
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance names ParametersIn as the class to
			// create.
			return (ParametersIn) UserGroup_ListService.NewInstance.getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance() {
			// Names this file's Service class on the shared factory right before create().
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(UserGroup_ListService.NewInstance.Service.class.getName());
			return srvFact.create();
		}
		
		public static class Service implements IService {


			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					// A null input is replaced by a new ParametersIn, so the GET goes out with no
					// items or offset and with default options.
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn != null ? p_mapIn : new ParametersIn(), listener);
					
					// Async listeners get a new single-thread pool per call; shutdown() lets the
					// task finish and then ends the thread. Other listeners run on the caller's
					// thread.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);	
						executor.shutdown();
					} else {
						runnable.execute();	
					}
				
				} catch (Exception e) {
					// Covers failures building or starting the runnable, and exceptions escaping
					// execute on the inline path.
					listener.onError(new Error("-1", "Connection error"));		
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(UserGroup_ListService.ParametersIn.class.getName());
				return srvFact.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(UserGroup_ListService.ParametersOut.class.getName());
				return srvFact.create();
			}
			
			public class ConnectionRunnable implements Runnable {
				
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;	
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				@Override
				public void run() {
					// On the executor thread an exception leaving execute ends here without
					// reaching the listener.
					try {
						execute();
					}catch (Exception e) {
					
					}
				}
				
				public void execute() throws Exception {
					
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(UserGroup_ListService.ParametersOut.class.getName());
					// res collects whichever message the branches below produce before the
					// listener sees it.
					IServiceParametersOut res = factOut.create();
						
					try {
							
							
						// Base URL, json/exec/, API name and service name are concatenated with no
						// added separator after the base URL.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + UserGroup_ListService.SERVICE;
				
						ArrayList<Extra> params = new ArrayList<Extra>();
						// p_mapIn is non-null when the runnable comes from execute above, because
						// of the substitution there.
						String[] aParameterNames = p_mapIn.getParametersNames();
						if ( aParameterNames != null ) {
										
								
							// The class-name test is always true for a non-null String, so each
							// value is sent whenever it is set. Items 20 and offset 40 give two
							// parameters in that order.
							if ( ((UserGroup_ListService.ParametersIn) p_mapIn).getItems() != null && ((UserGroup_ListService.ParametersIn) p_mapIn).getItems().getClass().getName().equals("java.lang.String") ) {
								params.add( new Extra("items", ((UserGroup_ListService.ParametersIn) p_mapIn).getItems().toString() ) );
							}
								
							if ( ((UserGroup_ListService.ParametersIn) p_mapIn).getOffset() != null && ((UserGroup_ListService.ParametersIn) p_mapIn).getOffset().getClass().getName().equals("java.lang.String") ) {
								params.add( new Extra("offset", ((UserGroup_ListService.ParametersIn) p_mapIn).getOffset().toString() ) );
							}
					
						}		
						
						Gson gson = new Gson();
							
						// GET carries the token, the options and the paging parameters; a null
						// body goes to the final else branch.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if ( source != null ) {

							try {
								
								UserGroup_ListService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, UserGroup_ListService.ParametersOut.SimplifiedMessage.class);
								((UserGroup_ListService.ParametersOut) res).setMessage(response);
								// Code 1006 with a token present means one re-login for the
								// current user type, then one resend; other errors go straight to
								// onError.
								if ( "ERROR".equals( response.getResponse() )) {
									if ( "1006".equals(response.getMessageCode())  && auth.getToken() != null ) {
										// No case matches an unknown user type, so no re-login
										// happens, yet the request is still resent.
										switch( auth.getUserType() ) {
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
										
										// The resend uses the token as it stands after the
										// re-login; a second ERROR of any code goes to onError
										// without another try.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if ( source != null ) {
											
											try {
												response = gson.fromJson(source, UserGroup_ListService.ParametersOut.SimplifiedMessage.class);
												((UserGroup_ListService.ParametersOut) res).setMessage(response);
												if ( "ERROR".equals( response.getResponse() )) {
													listener.onError(new Error(response.getMessageCode(), response.getMessage()));
												} else if ( "WARNING".equals( response.getResponse() )) {
													// Listener exceptions from onWarning or onSuccess
													// are swallowed; a response value other than ERROR,
													// WARNING or OK calls no listener.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ( "OK".equals( response.getResponse() )) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// A second reply that Gson cannot map, or any
												// exception handling it, becomes an error built from
												// a new message whose message text is ERROR.
												UserGroup_ListService.ParametersOut.SimplifiedMessage sm = new UserGroup_ListService.ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");	
												((UserGroup_ListService.ParametersOut) res).setMessage(sm);
												listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {
											UserGroup_ListService.ParametersOut.SimplifiedMessage sm = new UserGroup_ListService.ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");	
											((UserGroup_ListService.ParametersOut) res).setMessage(sm);
											listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										listener.onError(new Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ( "WARNING".equals( response.getResponse() )) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ( "OK".equals( response.getResponse() )) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
								
							} catch (Exception e) {
								// Same handling for the first reply: a new message whose message
								// text is ERROR replaces it, and onError reports it.
								UserGroup_ListService.ParametersOut.SimplifiedMessage sm = new UserGroup_ListService.ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");	
								((UserGroup_ListService.ParametersOut) res).setMessage(sm);
								listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
							}
								
						} else {
							// The first GET returned no body.
							UserGroup_ListService.ParametersOut.SimplifiedMessage sm = new UserGroup_ListService.ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");	
							((UserGroup_ListService.ParametersOut) res).setMessage(sm);
							listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
						}
					}catch (Exception e) {
						// Exceptions while building the URL or sending the first GET are reported
						// as error -1, Connection error.
						listener.onError(new Error("-1", "Connection error"));
					}
				}
			}
		}
	}	

}
