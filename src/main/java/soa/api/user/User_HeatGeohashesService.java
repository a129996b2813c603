/*
 * Calls the remote heat-geohashes operation with an HTTP GET and passes the parsed reply to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData, sets month, app,
 * year, resource id and any call options, then calls execute with an authentication object and a
 * listener. Service.execute wraps the work in a ConnectionRunnable and runs it on a new single
 * thread for an AsyncCallbackListener, or inline for any other listener. The runnable builds the
 * URL and query list, parses the JSON with Gson, logs in again and retries once on code 1006, and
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
import soa.api.profiler.heat.HeatGeohashes;

/**
 * Get heatgeohashes
 *
 */
public interface User_HeatGeohashesService {

	/** Service name */
	public final static String SERVICE = "soa.api.user.heat-geohashes";

	/**
	 * Service outbound parameters definition
	 *
	 */
	public class ParametersOut implements IServiceParametersOut {

		/**
		 * Holds the reply stored by ConnectionRunnable.execute: either the parsed server message
		 * or, on failure, a locally built message whose text is ERROR. It stays null until execute
		 * stores one.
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
			 * Gson fills these fields from JSON keys with the same names, so renaming a field
			 * stops that key from being read. Absent keys leave the field null. The status and
			 * message code used for routing come from Bean, not from fields declared here.
			 */
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Payload of the call, parsed into HeatGeohashes from the data key.
			 */
			private HeatGeohashes data = null;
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
			public HeatGeohashes getData() {
				return data;
			}

			/**
			 * Set data
			 *
			 * @param data Data
			 */
			public void setData(HeatGeohashes data) {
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
		 * Maps each input parameter name to its Java type name. It is static, so all instances
		 * share it, and it is filled once when the class loads. getParameterType returns null for
		 * any name not put here.
		 */
		private static HashMap<String,String> m_hmTypes = null;

		static {
			m_hmTypes = new HashMap<String,String>();
			m_hmTypes.put("i_month", "java.lang.String");
			m_hmTypes.put("i_app", "java.lang.String");
			m_hmTypes.put("i_year", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * Call options that are not named service parameters. They pass unchanged into
		 * retrieveGetString on both the first request and the retry.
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
			// Builds a new Service through the factory and runs it with this object as input.
			// Whether it runs on another thread depends only on the type of the listener.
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
			// Returns a new array on each call, in the same order as getParametersTypes, so index
			// i in one matches index i in the other.
			String[] aStrRes = new String[] {"i_month","i_app","i_year","i_resourceId"};

			return aStrRes;
		}

		public String[] getParametersTypes() {
			String[] aStrRes = new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};

			return aStrRes;
		}

		/**
		 * Set asynchronous execution as enable
		 *
		 * @return Current input parameters
		 */
		public ParametersIn withAsynchronousExecution() {
			// Like every with and set method here, it returns this so that calls can be chained
			// before execute.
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
		 * Service parameters. The runnable sends a non-null month, app or year as a query value
		 * and a non-null resource id as a path segment, and it leaves a null value out of the
		 * request.
		 */
		private String i_month = null;
		private String i_app = null;
		private String i_year = null;
		private String i_resourceId = null;

		/**
		 * Get i_month
		 *
		 * @return i_month
		 */
		public String getMonth() {
			return i_month;
		}

		/**
		 * Set i_month
		 *
		 * @param i_month i_month
		 * @return Current input parameters
		 */
		public ParametersIn setMonth(String i_month) {
			this.i_month = i_month;

			return this;
		}

		/**
		 * Get i_app
		 *
		 * @return i_app
		 */
		public String getApp() {
			return i_app;
		}

		/**
		 * Set i_app
		 *
		 * @param i_app i_app
		 * @return Current input parameters
		 */
		public ParametersIn setApp(String i_app) {
			this.i_app = i_app;

			return this;
		}

		/**
		 * Get i_year
		 *
		 * @return i_year
		 */
		public String getYear() {
			return i_year;
		}

		/**
		 * Set i_year
		 *
		 * @param i_year i_year
		 * @return Current input parameters
		 */
		public ParametersIn setYear(String i_year) {
			this.i_year = i_year;

			return this;
		}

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
			// The cast holds because getParemetersInInstance sets ParametersIn as the factory's
			// implementation class before it creates the object.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		/**
		 * Get current service launcher
		 *
		 * @return Service launcher
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set on the factory just before create, so the object built is this
			// file's Service.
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

					// An AsyncCallbackListener gets a new one-thread pool for each call. Calling
					// shutdown after submit lets the queued task finish and refuses new ones, so
					// the thread ends once the call is done. Any other listener runs on the
					// caller's thread, and exceptions from execute then reach the catch below.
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
					// Reached only for exceptions thrown while setting up or during an inline run.
					// Exceptions on the executor thread never come back here.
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
			 * Carries the authentication, parameters and listener of one call, so the same work
			 * can run inline through execute or on the executor thread through run.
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
				 * Runnable.run cannot throw checked exceptions, so anything that execute throws on
				 * the executor thread is discarded here.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {}
				}

				public void execute() throws Exception {
					// The result object is created before the request, so every branch below can
					// store a message in it before it calls the listener.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());

					IServiceParametersOut res = factOut.create();

					try {
						// Example: with base URL B/ and api a, the URL is
						// B/json/exec/a/soa.api.user.heat-geohashes, and it gains /r1 when the
						// resource id is r1.
						String url  = auth.getURL()  + "json/exec/" + auth.getApi() + "/" + SERVICE;

						// Holds query name and value pairs. Names drop the i_ prefix, so i_month
						// is sent as month. The list is empty when month, app and year are all
						// null.
						ArrayList<Extra> params = new ArrayList<Extra>();

						String[] aParameterNames = p_mapIn.getParametersNames();

						// In this class getParametersNames always returns a new array, so this
						// block always runs.
						if (aParameterNames != null) {

							if (((ParametersIn)p_mapIn).getMonth() != null) {
								// String is final, so this class check passes for any non-null
								// value.
								if (((ParametersIn)p_mapIn).getMonth().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("month",((ParametersIn)p_mapIn).getMonth().toString()));
								}
							}
							if (((ParametersIn)p_mapIn).getApp() != null) {
								if (((ParametersIn)p_mapIn).getApp().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("app",((ParametersIn)p_mapIn).getApp().toString()));
								}
							}
							if (((ParametersIn)p_mapIn).getYear() != null) {
								if (((ParametersIn)p_mapIn).getYear().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("year",((ParametersIn)p_mapIn).getYear().toString()));
								}
							}
							// The resource id goes into the path and not into the query list, and
							// it is appended after SERVICE.
							if (((ParametersIn)p_mapIn).getResourceId() != null) {
								url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}

						Gson gson = new Gson();

						// Sends the GET with the current token and the call options. A null result
						// means no body came back, and the final else handles it.
						String source = Utility.getInstance().retrieveGetString(url,auth.getToken(),p_mapIn.isAsync(),
								p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),
								params);

						if (source != null) {
							try {
								// The parsed message is stored in res before routing, so a
								// listener reading res sees the server's reply.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);

								((ParametersOut)res).setMessage(response);
								// Routes on the status text: ERROR goes to onError, WARNING to
								// onWarning and OK to onSuccess. Any other value, including a
								// missing one, calls no listener method.
								if ("ERROR".equals(response.getResponse())) {
									// Expired session: log in again with the same user type and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// The retry reads auth.getToken() again after this switch,
										// so it uses whatever token the login left. A user type
										// that matches no case skips the login.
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
										// This second request is the only retry. An ERROR reply to
										// it, even one with code 1006, goes straight to onError.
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
													// Exceptions thrown by the listener's own onWarning
													// or onSuccess are swallowed here, so they never
													// reach the catch below and never become an onError
													// call.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch(Exception e) {
												// The retried reply could not be parsed or routed. A
												// new message with text ERROR replaces the stored
												// one, and its code and text are what onError
												// receives.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);

												listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
											}
										}
										else {
											// The retry returned no body, so the error is reported
											// the same way as a failed parse.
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
								// Any exception while parsing or routing the first reply lands
								// here, and the stored message is replaced by a locally built one
								// with text ERROR.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);

								listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
							}
						}
						else {
							// The first request returned no body. A local ERROR message is stored
							// and then reported.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);

							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
						}
					}
					catch(Exception e) {
						// Failures outside the inner handlers, such as building the URL or the
						// request itself throwing, are reported with the fixed code -1 and the
						// text Connection error.
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}

			}

		}
	}

}
