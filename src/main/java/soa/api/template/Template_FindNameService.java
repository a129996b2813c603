/*
 * Runs a GET call to a template search service and delivers the parsed reply to a callback
 * listener. Callers fill a ParametersIn with items, offset and name through chained setters, then
 * call execute, which gets a Service from the factory. Service wraps the call in a
 * ConnectionRunnable and runs it on a one-thread executor when the listener is an
 * AsyncCallbackListener, or inline otherwise. The runnable builds the URL from the authenticator
 * and sends each non-null value as a named Extra. It parses the JSON into SimplifiedMessage with
 * Gson and picks the listener callback from the reply status. An ERROR with code "1006" and a
 * token present causes one re-login for the current user type and a single retry.
 */
package soa.api.template;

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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Classes and interface necessary to execute: Template Find Name [soa.api.template.find-name]
 */
public interface Template_FindNameService {

	/**
	 * Appended as the last path segment of the request URL that ConnectionRunnable.execute builds.
	 */
	static final String SERVICE = "soa.api.template.find-name";
	// *****************************************************
	// Input class
	// *****************************************************
	static class ParametersIn implements IServiceParametersIn {
		/**
		 * Execution options set only through the with... builders and passed, as given, to both
		 * retrieveGetString calls.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * Request values kept as strings; a null value is left out of the request entirely, so an
		 * unset field sends nothing rather than an empty value.
		 */
		private String i_items = null;
		private String i_offset = null;
		private String i_name = null;
		
		// **************************
		// Method to match the input parameters with its types
		// **************************
		static private HashMap<String, String> m_hmTypes = null;
		static {
			// Filled once when the class loads; getParameterType looks names up here, so a name
			// not in this map yields null.
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
		}

		/**
		 * Builds a fresh Service through the factory and runs it with this object as input; with
		 * an asynchronous listener, the callbacks arrive on a worker thread after this method has
		 * returned.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public ParametersIn() {
		}
		
		/**
		* Return the parameter type.
		* @param parameter The parameter name
		*/
		@Override
		public String getParameterType(String parameter) {
			String strRes = null;
			if(m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}
		
		/**
		* Return the parameter names
		* @return The parameter names
		*/
		@Override
		public String[] getParametersNames() {
			// Same order as getParametersTypes; execute only checks that this array is non-null
			// before reading the three getters directly.
			String[] aStrRes = {"i_items", "i_offset", "i_name"};
			return aStrRes;
		}
		
		/**
		* Return the parameter types
		* @return The parameter types
		*/
		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String"};
			return aStrRes;
		}
		
		/**
		 * The flag is only forwarded to retrieveGetString; whether a worker thread is used depends
		 * on the listener type in Service.execute, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		/**
		 * Pattern is stored verbatim and forwarded with the request; nothing here checks its
		 * format.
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
		 * Setters return this so calls chain, for example
		 * setItems("10").setOffset("20").setName("x").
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
		
		public String getName() {
			return i_name;
		}
		public ParametersIn setName(String p_i_name) {
			this.i_name = p_i_name;
			return this;
		}
		
	}
	
	// *****************************************************
	// Output class
	// *****************************************************
	static class ParametersOut implements IServiceParametersOut {	
		/**
		 * Replaced by execute after each parse attempt, or with an error placeholder on failure,
		 * so after a retry it holds the second reply.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return this.message;
		}
		
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		
		/**
		 * Gson target: JSON members fill fields of the same name, and data holds a list of
		 * Template results for this search.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<Template> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public String getType() {
				return this.type;
			}
			
			public void setType(String type){
				this.type = type;
			}
			
			public Authenticate getAuthenticate() {
				return this.authenticate;
			}
			
			public void setAuthenticate(Authenticate authenticate){
				this.authenticate = authenticate;
			}
			public List<Template> getData() {
				return this.data;
			}
			
			public void setData(List<Template> data){
				this.data = data;
			}
			
			public String getTicket() {
				return this.ticket;
			}
			
			public void setTicket(String ticket){
				this.ticket = ticket;
			}
			
			public Paging getPaging() {
				return this.paging;
			}
			
			public void setPaging(Paging paging){
				this.paging = paging;
			}
		}
	}
	
	// *****************************************************
	// Factory implementation.
	// *****************************************************
	static class NewInstance {
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the implementation
		 * class before create.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			// The implementation class name is set right before create, and that setting is what
			// makes create build this Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			
			return srvFact.create();
		}
		
		public static class Service implements IService {
			public Service() {
				super();
			}

			// **************************
			// Method to execute the service
			// **************************
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if(listener instanceof AsyncCallbackListener) {
						// A new one-thread pool per call; shutdown right after submit lets the
						// queued task still run and the thread end afterwards, so execute returns
						// at once.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Synchronous path: every listener callback happens on the caller's thread
						// before execute returns.
						runnable.execute();
					}
				} catch(Exception e) {
					// Catches anything thrown while building or starting the runnable, including
					// an exception from the inline execute, and reports it as code "-1".
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
			/**
			* Async connection task
			*/
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}
				
				/**
				* Called when an async execution is needed
				*/
				public void run() {
					// Exceptions from execute on the worker thread are dropped here, so the
					// listener is not told about them.
					try {
						execute();
					} catch(Exception e) {}
				}
				
				/**
				* Execute Template Find Name
				* @throws Exception
				*			Unexpected error
				*/
				public void execute() throws Exception {
					IServiceParametersOut res = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// res is created before any network work so that every branch below can attach
					// a message to it before notifying the listener.
					res = factOut.create();
					
					try{
						// The URL is auth URL + "json/exec/" + api + "/" + SERVICE; with base B
						// and api A that gives B + "json/exec/A/soa.api.template.find-name".
						String sourceURL = null;
						
						// **************************
						// Service URL
						// **************************
						sourceURL = auth.getURL() + "json/exec/" + auth.getApi() + "/"+SERVICE;
						
						// **************************
						// Parameters
						// **************************
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();
						if(aParameterNames != null) {	
							// Because the field is declared String, the class-name test passes for
							// any non-null value, so only null decides inclusion; setItems("10")
							// adds the Extra ("items", "10").
							if(((ParametersIn)p_mapIn).getItems() != null &&  ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
							}
							if(((ParametersIn)p_mapIn).getOffset() != null && ((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
							}
							if(((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
							}
						}

						ParametersOut.SimplifiedMessage response = null;
						Gson gson = new Gson();
						// First attempt, using the current token and options; a null result is
						// handled as a failure in the else branch at the end.
						String source = Utility.getInstance().retrieveGetString(sourceURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if(source != null) {
							try {
								response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// The reply status picks the callback: ERROR, WARNING or OK; any
								// other value, or none, calls no listener method at all.
								if("ERROR".equals(response.getResponse())) {
									// On error 1006 log in again with the same user type and retry.
									if( "1006".equals(response.getMessageCode()) && auth.getToken() != null ) {
										// Re-login matches the current user type; an unmatched
										// type skips re-login, but the retry still runs with the
										// same token.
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
											default:
												break;
										}
										// Here we try for the second time.
										source = Utility.getInstance().retrieveGetString(sourceURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										// The second reply goes straight to the listener; another
										// "1006" code is not retried again.
										if(source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if("WARNING".equals(response.getResponse())) {
													// Exceptions thrown by the listener are swallowed so
													// they cannot reach the catch below and trigger an
													// extra onError.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch(Exception e) {
												// A parse failure replaces the message in res with a
												// placeholder given "ERROR" through setMessage, and
												// the error is built from the placeholder's code and
												// message.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {
											// Retry returned nothing: reported the same way as a
											// parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										// An ERROR without code "1006", or without a token, is
										// passed on with the server's own code and message.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch(Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							// First attempt returned null: a placeholder message is set on res and
							// reported through onError.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch(Exception e) {
						// Catches exceptions from URL building or parameter reading and reports
						// them with code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				
			}
			
			// **************************
			// Method to return an empty instance of the class to work with the parameters.
			// **************************
			public IServiceParametersIn getParemetersInInstance() {
				// Same factory pattern as getInstance: setting the class name selects
				// ParametersIn, so create returns an empty input object.
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}
			
			// **************************
			// Method to return an empty instance of the class to work with the result.
			// **************************
			public IServiceParametersOut getParemetersOutInstance() {
				// Returns an empty ParametersOut; execute builds its own result the same way
				// instead of calling this.
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}
	
		}
	}
}
