/*
 * Runs a GET call that fetches one template by resource id and delivers the parsed reply to a
 * callback listener. Callers set the id on a ParametersIn and call execute, which gets a Service
 * from the factory. Service runs a ConnectionRunnable on a one-thread executor for an
 * AsyncCallbackListener, or inline otherwise. The runnable appends the id to the URL as a path
 * segment, sends an empty Extra list, parses the JSON into SimplifiedMessage with Gson and picks
 * the callback from the reply status. An ERROR with code "1006" and a token present causes one
 * re-login for the current user type and a single retry.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Classes and interface necessary to execute: Template Info [soa.api.template.info]
 */
public interface Template_InfoService {

	/**
	 * Appended after "json/exec/<api>/" in the URL, followed by the resource id segment when one
	 * is set.
	 */
	static final String SERVICE = "soa.api.template.info";
	// *****************************************************
	// Input class
	// *****************************************************
	static class ParametersIn implements IServiceParametersIn {
		/**
		 * Execution options set only through the with... builders and forwarded, as given, on both
		 * attempts.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * The only request value; when set, it becomes a path segment rather than a named
		 * parameter, and when null the URL ends at the service name.
		 */
		private String i_resourceId = null;
		
		// **************************
		// Method to match the input parameters with its types
		// **************************
		static private HashMap<String, String> m_hmTypes = null;
		static {
			// Filled once when the class loads; getParameterType returns null for any name other
			// than "i_resourceId".
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * Builds a fresh Service and runs it with this object as input; with an asynchronous
		 * listener, the callbacks arrive on a worker thread.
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
			// execute only checks this array for null before reading getResourceId directly.
			String[] aStrRes = {"i_resourceId"};
			return aStrRes;
		}
		
		/**
		* Return the parameter types
		* @return The parameter types
		*/
		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String"};
			return aStrRes;
		}
		
		/**
		 * Only forwarded to retrieveGetString; the threading choice depends on the listener type
		 * in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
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
		
		public String getResourceId() {
			return i_resourceId;
		}
		/**
		 * Returns this so calls chain, for example
		 * getInputData().setResourceId("42").withAsynchronousExecution().
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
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
		
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Unlike the search service, data is a single Template, because this call returns one
			 * resource.
			 */
			private Template data = null;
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
			public Template getData() {
				return this.data;
			}
			
			public void setData(Template data){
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
		 * class.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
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
						// A new one-thread pool per call; shutdown after submit lets the task
						// finish and the thread end, while execute returns at once.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Synchronous path: the listener is notified on the caller's thread before
						// execute returns.
						runnable.execute();
					}
				} catch(Exception e) {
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
					try {
						// Exceptions from execute on the worker thread are dropped here without
						// notifying the listener.
						execute();
					} catch(Exception e) {}
				}
				
				/**
				* Execute Template Info
				* @throws Exception
				*			Unexpected error
				*/
				public void execute() throws Exception {
					IServiceParametersOut res = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// res is created first so every branch can attach a message to it before a
					// callback.
					res = factOut.create();
					
					try{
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
							// The id is appended after a slash, so setResourceId("42") turns
							// ".../soa.api.template.info" into ".../soa.api.template.info/42"; the
							// id is not encoded here.
							if(((ParametersIn)p_mapIn).getResourceId() != null) {
								sourceURL += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}

						ParametersOut.SimplifiedMessage response = null;
						Gson gson = new Gson();
						// params stays empty because the id travels in the path; the same list and
						// URL are reused for the retry.
						String source = Utility.getInstance().retrieveGetString(sourceURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if(source != null) {
							try {
								response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// The reply status picks the callback: ERROR, WARNING or OK; any
								// other value, or none, calls no listener method.
								if("ERROR".equals(response.getResponse())) {
									// On error 1006 log in again with the same user type and retry.
									if( "1006".equals(response.getMessageCode()) && auth.getToken() != null ) {
										// Re-login matches the current user type; an unmatched
										// type still retries with the unchanged token.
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
										// The second reply is passed straight to the listener with
										// no further retry.
										if(source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if("WARNING".equals(response.getResponse())) {
													// Exceptions thrown by the listener are swallowed so
													// they do not trigger an extra onError through the
													// catch below.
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
											// Retry returned nothing: a placeholder message is set
											// on res and reported through onError.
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
								// A parse failure sets a placeholder message on res and reports
								// that placeholder's code and message.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch(Exception e) {
						// Catches exceptions from URL building, such as a null auth, and reports
						// them as code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				
			}
			
			// **************************
			// Method to return an empty instance of the class to work with the parameters.
			// **************************
			public IServiceParametersIn getParemetersInInstance() {
				// Setting the class name selects ParametersIn, so create returns an empty input
				// object.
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
