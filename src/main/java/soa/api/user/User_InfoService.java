/*
 * Fetches an Account record from the remote info operation with an HTTP GET and hands the parsed
 * reply to a callback listener. The caller gets a ParametersIn through NewInstance.getInputData,
 * optionally sets a resource id and call options, and calls execute with an authentication object
 * and a listener. Service.execute runs a ConnectionRunnable on a new single-thread executor for an
 * AsyncCallbackListener and inline otherwise. The runnable sends the request, parses the JSON into
 * ParametersOut.SimplifiedMessage with Gson, logs in again and retries once on code 1006, and
 * reports through onSuccess, onWarning or onError.
 */
package soa.api.user;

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
 * Get user info
 *
 */
public interface User_InfoService {

	/** Service name */
	public final static String SERVICE = "soa.api.user.info";

	/**
	 * Service outbound parameters definition
	 *
	 */
	public class ParametersOut implements IServiceParametersOut {

		/**
		 * Filled by ConnectionRunnable.execute with either the server's parsed reply or a local
		 * message whose text is ERROR. It is null before that.
		 */
		private SimplifiedMessage message = null;

		/**
		 * Get simplified message
		 *
		 * @return Simplified message
		 */
		public SimplifiedMessage getMessage() {
			return message;
		}

		/**
		 * Set simplified message
		 *
		 * @param message Simplified message
		 */
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Simplified message
		 *
		 */
		public static class SimplifiedMessage extends Bean {

			/**
			 * Gson reads each of these fields from the JSON key with the same name and leaves it
			 * null when the key is absent. The status text and message code checked during routing
			 * are inherited from Bean.
			 */
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * The Account payload of the reply, read from the data key.
			 */
			private Account data = null;
			private String ticket = null;
			private Paging paging = null;

			/**
			 * Get type
			 *
			 * @return Type
			 */
			public String getType() {
				return type;
			}

			/**
			 * Set type
			 *
			 * @param type Type
			 */
			public void setType(String type) {
				this.type = type;
			}

			/**
			 * Get authenticate
			 *
			 * @return Authenticate
			 */
			public Authenticate getAuthenticate() {
				return authenticate;
			}

			/**
			 * Set authenticate
			 *
			 * @param authenticate Authenticate
			 */
			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			/**
			 * Get data
			 *
			 * @return Data
			 */
			public Account getData() {
				return data;
			}

			/**
			 * Set data
			 *
			 * @param data Data
			 */
			public void setData(Account data) {
				this.data = data;
			}

			/**
			 * Get ticket
			 *
			 * @return Ticket
			 */
			public String getTicket() {
				return ticket;
			}

			/**
			 * Set ticket
			 *
			 * @param ticket Ticket
			 */
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			/**
			 * Get paging
			 *
			 * @return Paging
			 */
			public Paging getPaging() {
				return paging;
			}

			/**
			 * Set paging
			 *
			 * @param paging Paging
			 */
			public void setPaging(Paging paging) {
				this.paging = paging;
			}

		}

	}

	/**
	 * Service inbound parameters definition
	 *
	 */
	public class ParametersIn implements IServiceParametersIn {

		/**
		 * Static type table that all instances share. It knows only i_resourceId, so
		 * getParameterType returns null for any other name.
		 */
		private static HashMap<String,String> m_hmTypes = null;

		static {
			m_hmTypes = new HashMap<String,String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * Per-call options forwarded unchanged to retrieveGetString on the first request and on
		 * the retry. They do not count as service parameters.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Launch service
		 *
		 * @param auth GeoQ authentication
		 * @param listener Callback listener to get service result
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			// Creates a Service through the factory and runs it with this object. The type of the
			// listener alone decides between inline and background execution.
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getParameterType(String parameter) {
			String strRes = null;

			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}

			return strRes;
		}

		public String[] getParametersNames() {
			// A single-entry array that matches getParametersTypes by position. The runnable only
			// checks that it is not null.
			String[] aStrRes = new String[] {"i_resourceId"};

			return aStrRes;
		}

		public String[] getParametersTypes() {
			String[] aStrRes = new String[] {"java.lang.String"};

			return aStrRes;
		}

		/**
		 * Set asynchronous execution as enable
		 *
		 * @return Current input parameters
		 */
		public ParametersIn withAsynchronousExecution() {
			// Returns this so options and the resource id can be chained in one expression before
			// execute.
			this.isAsync = true;

			return this;
		}

		/**
		 * Set schedule cron pattern
		 *
		 * @param cronPattern Cron pattern
		 * @return Current input parameters
		 */
		public ParametersIn withScheduleCron(String cronPattern) {
			this.scheduled = cronPattern;

			return this;
		}

		/**
		 * Set schedule cron pattern time zone
		 *
		 * @param timezone Time zone
		 * @return Current input parameters
		 */
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;

			return this;
		}

		/**
		 * Set extra header data
		 *
		 * @param extra Extra header data
		 * @return Current input parameters
		 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;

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
		 * When it is null, the request goes to the bare service URL. Otherwise it is appended as
		 * one more path segment.
		 */
		private String i_resourceId = null;

		/**
		 * Get i_resourceId
		 *
		 * @return i_resourceId
		 */
		public String getResourceId() {
			return i_resourceId;
		}

		/**
		 * Set i_resourceId
		 *
		 * @param i_resourceId i_resourceId
		 * @return Current input parameters
		 */
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;

			return this;
		}

	}

	/**
	 * Get current service launcher and its input parameters definition
	 *
	 */
	public class NewInstance {

		/**
		 * Get inbound parameters
		 *
		 * @return Inbound Parameters
		 */
		public static ParametersIn getInputData() {
			// Safe to cast because the factory is pointed at ParametersIn right before it creates
			// the object.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		/**
		 * Get current service launcher
		 *
		 * @return Service launcher
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// Setting the class name just before create makes the factory build this file's
			// Service and not another service's.
			srvFact.setImplementationClassName(Service.class.getName());

			return srvFact.create(); 
		}

		/**
		 * Service implementation
		 *
		 */
		public static class Service implements IService
		{

			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {

				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth,p_mapIn,listener);

					// Each asynchronous call gets its own one-thread pool, and shutdown lets the
					// submitted task complete before the thread ends. A synchronous call runs on
					// the caller's thread, so its exceptions reach the catch below.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}
					else {
						runnable.execute();
					}
				}
				catch(Exception e) {
					// Only covers setup and inline runs. A background task's exceptions end in
					// ConnectionRunnable.run.
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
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
			 * Binds one call's inputs so the same code path serves both the inline call to execute
			 * and the executor's call to run.
			 */
			public class ConnectionRunnable implements Runnable
			{

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn p_mapIn,ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * run cannot declare checked exceptions, so it discards whatever execute throws.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {}
				}

				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());

					// Created first, so every outcome below can attach a message to it before
					// notifying the listener.
					IServiceParametersOut res = factOut.create();

					try {
						// Example: with base URL B/ and api a this gives
						// B/json/exec/a/soa.api.user.info, and a resource id u7 makes it
						// B/json/exec/a/soa.api.user.info/u7.
						String url  = auth.getURL()  + "json/exec/" + auth.getApi() + "/" + SERVICE;

						// This service has no query parameters, so the list is sent empty.
						ArrayList<Extra> params = new ArrayList<Extra>();

						String[] aParameterNames = p_mapIn.getParametersNames();

						if (aParameterNames != null) {

							if (((ParametersIn)p_mapIn).getResourceId() != null) {
								url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}

						Gson gson = new Gson();

						// Uses the token held by the authentication object at this moment. A null
						// body skips parsing and reaches the final else.
						String source = Utility.getInstance().retrieveGetString(url,auth.getToken(),p_mapIn.isAsync(),
								p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),
								params);

						if (source != null) {
							try {
								// The reply is stored in res before any listener call, so
								// onSuccess and onWarning receive it through res.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);

								((ParametersOut)res).setMessage(response);
								// Only the exact texts ERROR, WARNING and OK trigger a callback.
								// Any other status, or none, ends the call without notifying the
								// listener.
								if ("ERROR".equals(response.getResponse())) {
									// Expired session: log in again with the same user type and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// The login is picked from the authentication object's
										// user type. An unmatched type skips the login, and the
										// retry reads the token again either way.
										switch(auth.getUserType()) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH:	auth.getLogin().loginAsApplication();
										break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:	auth.getLogin().loginAsUser();
										break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:	auth.getLogin().loginAsDevice();
										break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:	auth.getLogin().loginAsAnonymous();
										break;
										}
										// A single retry. Its ERROR reply, whatever the code, is
										// reported without logging in again.
										source = Utility.getInstance().retrieveGetString(url,auth.getToken(),p_mapIn.isAsync(),
												p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),params);
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);

												((ParametersOut)res).setMessage(response);

												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse())) {
													// Exceptions from the listener's onWarning or
													// onSuccess are ignored, so a failing listener does
													// not trigger an extra onError.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch(Exception e) {
												// When parsing or routing the retried reply fails, a
												// local message with text ERROR replaces the stored
												// reply, and its code and text become the reported
												// error.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);

												listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
											}
										}
										else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);

											listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
										}
									}
									else 
										listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
								}
								else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch(Exception e) {
								// Parsing or routing of the first reply failed, so the stored
								// message is swapped for a local ERROR message before it is
								// reported.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);

								listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
							}
						}
						else {
							// The first request returned nothing. A local ERROR message is stored
							// and passed to onError.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);

							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
						}
					}
					catch(Exception e) {
						// Any other exception, for example from building the URL or from
						// retrieveGetString, becomes the fixed error -1 with the text Connection
						// error.
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}

			}

		}
	}

}
