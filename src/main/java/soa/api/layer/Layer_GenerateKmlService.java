/*
 * Calls the remote service named in SERVICE for one resource and hands the parsed JSON reply to a
 * callback listener. A caller fills a ParametersIn with a resource id and optional execution
 * settings, then calls its execute. That method gets a Service from the factory, which runs a
 * ConnectionRunnable either inline or on a one-thread executor. The runnable builds the URL, sends
 * a POST and parses the body into ParametersOut.SimplifiedMessage. It then calls onSuccess,
 * onWarning or onError according to the reply's response value. When the server answers error code
 * 1006 it logs in again and repeats the request once.
 */
package soa.api.layer;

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
import soa.api.common.services.ResourceId;

public interface Layer_GenerateKmlService {
	/**
	 * Service name, used as the last fixed path segment of the request URL before the optional
	 * resource id.
	 */
	public static final String SERVICE = "soa.api.layer.generate-kml";
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each declared parameter name to its Java type name for getParameterType. It is
		 * filled once in the static block, shared by all instances, and must list the same names
		 * as getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		
		/**
		 * These execution settings never enter the URL; ConnectionRunnable forwards them unchanged
		 * to the request utility on the first attempt and on the repeat.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
    private String timezone = null;
		private String extra = null;
		private String i_resourceId = null;
		
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
    
		public ParametersIn() {
		}
		
		/**
		 * With an AsyncCallbackListener this returns before the request finishes; with any other
		 * listener the callback has already run when this returns.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getParameterType(String parameter) {
			// Returns null for any name not registered in the static map, such as a misspelled
			// parameter.
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// Kept parallel to getParametersTypes, so index 0 here pairs with index 0 there.
			String[] aStrRes = new String[] {"i_resourceId"};
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = new String[] {"java.lang.String"};
			return aStrRes;
		}
    
    /**
     * Each with-setter returns this so calls chain, e.g.
     * getInputData().setResourceId(id).withAsynchronousExecution().execute(auth, listener).
     */
    public ParametersIn withAsynchronousExecution() {
      isAsync = true;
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
			return this.isAsync;
		}
		
		@Override
		public String getScheduled() {
			return this.scheduled;
		}
    
		@Override
		public String getTimeZone() {
			return this.timezone;
		}

		@Override
		public String getExtraHeader() {
			return this.extra;
		}
		
		public String getResourceId() {
			return this.i_resourceId;
		}
		
		/**
		 * A null id leaves the URL without a trailing resource segment.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	}
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Holds the parsed reply after a request. On a parse failure or an empty body it holds a
		 * new message whose message field is ERROR. It stays null until ConnectionRunnable sets
		 * it.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills these fields and those inherited from Bean; the inherited response, message
		 * code and message values choose which listener method runs.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private ResourceId data = null;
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

			public ResourceId getData() {
				return data;
			}

			public void setData(ResourceId data) {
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
	public static class NewInstance {
		public NewInstance() {

		}
	
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance points the factory at this file's
			// ParametersIn class before creating the object.
			ParametersIn params = (ParametersIn)getInstance().getParemetersInInstance();
			return params;
		}

		public static IService getInstance() {
			// The implementation class name is set immediately before create so the factory builds
			// this file's Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			IService service = srvFact.create();
			return service;
		}
		
		public static class Service implements IService {
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				// Any exception while starting the work becomes the fixed -1 Connection error.
				// This covers the executor rejecting the task and, on the inline path, anything
				// thrown outside the runnable's own handling.
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						// A new one-thread pool is made for each call. Calling shutdown right
						// after submit still lets the queued task run to the end and then lets the
						// thread finish.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch(Exception e) {
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn parametersIn = srvFact.create();
				return parametersIn;
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut parametersOut = srvFact.create();
				return parametersOut;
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
					try {
						this.execute();
					} catch(Exception e) {
					}
				}
				
				public void execute() throws Exception {
					// The result holder is created once, so the object passed to onWarning or
					// onSuccess carries whichever message was parsed last.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();
		
					try {
						// No slash is inserted after getURL(). Example: with resource id abc the
						// URL is getURL() + json/exec/ + getApi() +
						// /soa.api.layer.generate-kml/abc.
						String url = auth.getURL()+"json/exec/" + auth.getApi() + "/" + SERVICE;
						// This list stays empty; the only input travels in the URL path, and the
						// list is handed to the request utility on both attempts.
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn != null) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {
								// This cast requires p_mapIn to be this file's ParametersIn; any
								// other implementation throws and ends in the outer Connection
								// error.
								Object value = ((ParametersIn)p_mapIn).getResourceId();
								if (value != null) {
									url = url + "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
								}
							}
						}
						Gson gson = new Gson();
						// Sends a POST with the current token. A null return means no body and is
						// reported through onError below.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// A response value other than ERROR, WARNING or OK reaches no
								// listener method at all.
								if ("ERROR".equals(response.getResponse())) {
									// Code 1006 triggers one re-login and a single repeat; without
									// a token the error goes straight to the listener. A user type
									// that no case matches skips the login but still repeats the
									// request.
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// Do the Login process
										switch (auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH :
												auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH :
												auth.getLogin().loginAsUser();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH :
												auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH :
												auth.getLogin().loginAsAnonymous();
												break;
										}	
										
										// The token is read again so the repeat uses the one set
										// by the login above. A second 1006 is reported, not
										// retried.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										// A null body from the repeat is reported as an error.
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse())) {
													// Exceptions thrown inside the listener's own
													// handler are swallowed so they are not turned into
													// a service error.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }							
												}
											} catch(Exception e) {
												// Reached when the repeated body is not valid JSON,
												// or when it parses to null and the getResponse call
												// throws.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												// The error code and text come from the new message,
												// whose message field was just set to ERROR.
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));	
											}								
										}
										else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}
									else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}
								else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }							
								}
							} catch(Exception e) {
								// Same handling as for the repeat: a body Gson cannot read, or an
								// empty body giving a null response, ends here.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));		
							}
						}
						else {
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));							
						}
					} catch(Exception e) {
						// Catches failures of the request itself, such as connection or URL
						// errors, and any other exception not handled above.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
