/*
 * Requests the service named in SERVICE for one resource with an HTTP GET and passes the parsed
 * reply to a callback listener. A ParametersIn carries the resource id plus optional async,
 * schedule, time zone and extra header settings, and its execute goes through a factory-built
 * Service. That Service runs a ConnectionRunnable inline or on a one-thread executor, depending on
 * the listener's type. The runnable appends the resource id to the URL and decodes the JSON body
 * into ParametersOut.SimplifiedMessage, whose data is a Layer. It then dispatches on the response
 * value, logging in again and repeating once on error code 1006.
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

public interface Layer_InfoService {
	/**
	 * Service name, used as the last fixed path segment of the URL before the resource id.
	 */
	public static final String SERVICE = "soa.api.layer.info";
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static name-to-type table read by getParameterType. It holds a single entry, which must
		 * match the names returned by getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		
		/**
		 * None of these settings shapes the URL; each is passed unchanged to the request utility
		 * for both the first request and any repeat.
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
		 * Blocks until the listener has been called, unless the listener is an
		 * AsyncCallbackListener, in which case the work runs on another thread.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getParameterType(String parameter) {
			// An unregistered name yields null rather than an exception.
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// Names and types are returned as parallel one-element arrays; adding a parameter
			// means extending both arrays and the static map together.
			String[] aStrRes = new String[] {"i_resourceId"};
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = new String[] {"java.lang.String"};
			return aStrRes;
		}
    
    /**
     * Setters return this, allowing chains such as
     * getInputData().setResourceId(id).withTimeZone(tz).execute(auth, listener).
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
		 * Leaving the id null sends the request to the bare service path with no resource segment.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	}
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Filled by ConnectionRunnable with the parsed reply, or with a new message whose message
		 * field is ERROR when nothing usable arrived.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Deserialization target for the reply. The response, message code and message values used
		 * for dispatch are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Typed as Layer for this service's payload.
			 */
			private Layer data = null;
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

			public Layer getData() {
				return data;
			}

			public void setData(Layer data) {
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
			// The cast holds because the factory is set to create this file's ParametersIn just
			// before.
			ParametersIn params = (ParametersIn)getInstance().getParemetersInInstance();
			return params;
		}

		public static IService getInstance() {
			// The implementation class name must be set before create, or the factory would not
			// build this file's Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			IService service = srvFact.create();
			return service;
		}
		
		public static class Service implements IService {
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				// Failures while starting the work are reported as the fixed -1 Connection error,
				// e.g. executor rejection or a synchronous exception escaping the runnable.
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						// A fresh single-thread pool serves one call. Calling shutdown after
						// submit lets that task complete and the thread end.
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
					// Only a failure while creating the result holder can reach this catch, and it
					// is dropped with no listener call.
					try {
						this.execute();
					} catch(Exception e) {
					}
				}
				
				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// One result holder is reused, so onSuccess and onWarning receive it with the
					// most recently parsed message.
					IServiceParametersOut res = factOut.create();
		
					try {
						// Example: with resource id L1 the URL is getURL() + json/exec/ + getApi()
						// + /soa.api.layer.info/L1; no slash is added after getURL().
						String url = auth.getURL()+"json/exec/" + auth.getApi() + "/" + SERVICE;
						// Remains empty because the resource id goes in the path; it is still
						// passed to the request utility on each attempt.
						ArrayList<Extra> params = new ArrayList<Extra>();
						// p_mapIn must not be null here; it is used directly, and a null ends in
						// the outer Connection error.
						String[] aParameterNames = p_mapIn.getParametersNames();
						if (aParameterNames != null) {
							// The cast requires this file's ParametersIn; another implementation
							// throws and is reported as Connection error.
							Object value = ((ParametersIn)p_mapIn).getResourceId();
							if (value != null) {
								url = url + "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}
						Gson gson = new Gson();
						// GET with the current token; a null result is treated as an error below.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// Only ERROR, WARNING and OK are handled; any other response value
								// produces no listener call.
								if ("ERROR".equals(response.getResponse())) {
									// Error 1006 with a token present leads to one re-login and
									// one repeat. A user type not matched by the switch skips the
									// login but still repeats.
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
										
										// Reads the token again so the repeat carries the one set
										// by the login; a second 1006 is passed to onError without
										// another retry.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										// A null body on the repeat is reported as an error.
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse())) {
													// Exceptions raised by the listener's handler are
													// ignored so they do not become service errors.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }							
												}
											} catch(Exception e) {
												// Handles a repeated body that is not valid JSON, or
												// one that parses to null and throws on getResponse.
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
								// A first body Gson cannot read, or an empty body that yields a
								// null response, ends here.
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
						// Covers connection or URL failures in the request utility and any other
						// exception not handled above.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
