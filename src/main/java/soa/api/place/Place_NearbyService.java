/*
 * Calls the remote nearby-places operation for a point, an optional layer and a distance, and
 * reports the outcome to a callback listener. A caller fills a ParametersIn from
 * NewInstance.getInputData() with longitude, latitude, layer id and distance as strings, then
 * calls execute. That creates a Service through the service factory, which runs a
 * ConnectionRunnable on the caller's thread or, for an AsyncCallbackListener, on a new one-thread
 * executor. The runnable sends the non-null parameters as a GET through Utility, parses the JSON
 * with Gson into ParametersOut.SimplifiedMessage, repeats the request once after a new login when
 * the server answers ERROR with code 1006, and then calls onError, onWarning or onSuccess.
 */
package soa.api.place;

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

public interface Place_NearbyService {
	/**
	 * Forms the last segment of the request path, after the API name taken from the authentication
	 * object.
	 */
	public static final String SERVICE = "soa.api.place.nearby";

	/**
	 * Holder passed to onWarning and onSuccess; after a failed read or parse it carries a freshly
	 * built message whose text is "ERROR".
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
		 * Deserialisation target for Gson; the status, message code and message text read later
		 * are inherited from Bean rather than declared here.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Places found near the requested point; null when the JSON lacks a matching member.
			 */
			private List<Place> data = null;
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

			public List<Place> getData() {
				return data;
			}

			public void setData(List<Place> data) {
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

	/**
	 * Input for one nearby request; all four values are strings sent as given, so number
	 * formatting is left to the caller.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Parameter name to Java type name; built in the static block and only read afterwards.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_distance", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
		}

		/**
		 * Each call builds a new Service and passes this object as the request input.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		/**
		 * Null for names outside the map; keys carry the i_ prefix, unlike the query names sent to
		 * the server.
		 */
		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		/**
		 * Same order as getParametersTypes; the runnable only checks that this array is non-null
		 * and then reads the getters in its own fixed order.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = { "i_longitude", "i_layerId", "i_distance",
					"i_latitude" };
			return aStrRes;
		}

		public String[] getParametersTypes() {
			String[] aStrRes = { "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String" };
			return aStrRes;
		}

		/**
		 * Sets only the flag forwarded to retrieveGetString; threading is decided by the listener
		 * type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}

		/**
		 * Passed unchanged as the scheduling argument of both the first request and the retry.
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

		public String getExtraHeader() {
			return this.extra;
		}

		/**
		 * Sent as query parameter "longitude" when not null; the setters return this for chaining.
		 */
		private String i_longitude = null;

		public String getLongitude() {
			return this.i_longitude;
		}

		public ParametersIn setLongitude(String p_i_longitude) {
			this.i_longitude = p_i_longitude;
			return this;
		}

		private String i_layerId = null;

		public String getLayerId() {
			return this.i_layerId;
		}

		public ParametersIn setLayerId(String p_i_layerId) {
			this.i_layerId = p_i_layerId;
			return this;
		}

		/**
		 * Sent as "distance" when set; no range or unit check happens here.
		 */
		private String i_distance = null;

		public String getDistance() {
			return this.i_distance;
		}

		public ParametersIn setDistance(String p_i_distance) {
			this.i_distance = p_i_distance;
			return this;
		}

		private String i_latitude = null;

		public String getLatitude() {
			return this.i_latitude;
		}

		public ParametersIn setLatitude(String p_i_latitude) {
			this.i_latitude = p_i_latitude;
			return this;
		}

	}


	public class NewInstance {

		/**
		 * Goes through the factory, so the result is whatever the parameters-in factory creates
		 * for the ParametersIn class name.
		 */
		public static ParametersIn getInputData() {
			ParametersIn obj = null;
			IService srv = getInstance();
			obj = (ParametersIn) srv.getParemetersInInstance();
			return obj;
		}

		/**
		 * The shared factory is reconfigured with the class name before each create(), so both
		 * steps are needed on every call.
		 */
		public static IService getInstance() {
			IService res = null;
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			res = srvFact.create();
			return res;
		}

		public static class Service implements IService {

			public Service() {
			}

			public void execute(GeoQAuthenticate auth,
					IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					// The input is passed through as given; the runnable later reads it through
					// ParametersIn getters.
					ConnectionRunnable runnable = new ConnectionRunnable(auth,
							p_mapIn, listener);
					// Async listeners get a dedicated one-thread pool per call, so execute returns
					// at once and the callbacks run on that thread.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors
								.newFixedThreadPool(1);
						executor.submit(runnable);
						// Lets the submitted task finish, then lets the thread end; the pool
						// accepts nothing further.
						executor.shutdown();
					} else {
						// Synchronous path: all callbacks have run before execute returns to the
						// caller.
						runnable.execute();
					}
				} catch (Exception e) {
					// Covers exceptions escaping the synchronous run, such as a failure creating
					// the output holder before the runnable's own try block.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Factory pattern as in getInstance: the class name is set first, then create() builds
			 * the object.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersIn res = null;
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				res = srvFact.create();
				return res;
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOut res = null;
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class
						.getName());
				res = srvFact.create();
				return res;
			}

			/**
			 * Ties one request's authentication, input and listener together so the same code
			 * serves both the direct and the executor path.
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth,
						IServiceParametersIn p_mapIn,
						ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * run() cannot throw checked exceptions, so anything escaping execute ends here
				 * without a callback.
				 */
				public void run() {
					try {
						this.execute();
					} catch (Exception e) {
					}
				}

				/**
				 * Builds the URL and query, sends it, parses the reply, optionally logs in and
				 * resends once, then calls at most one listener method.
				 */
				@SuppressWarnings("unused")
				public void execute() throws Exception {
					IServiceParametersOut res = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					factOut.setImplementationClassName(ParametersOut.class
							.getName());
					// Outside the try below, so a failure here is not turned into onError by this
					// method.
					res = factOut.create();

					try {

						// No separator is inserted before "json/exec/", so the base URL must
						// already end with "/"; the path ends with api + "/soa.api.place.nearby".
						String url = this.auth.getURL() + "json/exec/"
								+ auth.getApi() + '/' + SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();
						if (aParameterNames != null) {

							// Parameters go in the order longitude, layerId, distance, latitude
							// and only when non-null. Example: longitude "2.17", latitude "41.38",
							// distance "500", layerId null gives three entries, longitude,
							// distance and latitude.
							if (((ParametersIn) p_mapIn).getLongitude() != null
									&& ((ParametersIn) p_mapIn).getLongitude()
											.getClass().getName()
											.equals("java.lang.String")) {
								params.add(new Extra("longitude",
										((ParametersIn) p_mapIn).getLongitude()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getLayerId() != null
									&& ((ParametersIn) p_mapIn).getLayerId()
											.getClass().getName()
											.equals("java.lang.String")) {
								params.add(new Extra("layerId",
										((ParametersIn) p_mapIn).getLayerId()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getDistance() != null
									&& ((ParametersIn) p_mapIn).getDistance()
											.getClass().getName()
											.equals("java.lang.String")) {
								params.add(new Extra("distance",
										((ParametersIn) p_mapIn).getDistance()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getLatitude() != null
									&& ((ParametersIn) p_mapIn).getLatitude()
											.getClass().getName()
											.equals("java.lang.String")) {
								params.add(new Extra("latitude",
										((ParametersIn) p_mapIn).getLatitude()
												.toString()));
							}
						}
						
						Gson gson = new Gson();

						// The params list built above is reused unchanged for the retry, so only
						// the token can change between the two requests.
						String source = Utility.getInstance()
								.retrieveGetString(url, auth.getToken(),
										p_mapIn.isAsync(), p_mapIn.getScheduled(),
										p_mapIn.getTimeZone(),
										p_mapIn.getExtraHeader(), params);
						// A null body produces a stub "ERROR" message and onError in the else
						// branch at the end.
						if (source != null) {
							try {

								ParametersOut.SimplifiedMessage response = gson.fromJson(source,
										ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								if ("ERROR".equals(response.getResponse())) {
									// Expired session: log in again with the same user type and retry once
									if (("1006".equals(response.getMessageCode()))
											&& auth.getToken() != null) {
										// Logs in again with the same kind of user; an unlisted
										// user type performs no login but the request is still
										// repeated.
										switch (auth.getUserType()) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin()
													.loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin()
													.loginAsAnonymous();
											break;
										}
										// The token is fetched again here so the repeated request
										// carries the one set by the login above.
										source = Utility.getInstance()
												.retrieveGetString(url,
														auth.getToken(),
														p_mapIn.isAsync(),
														p_mapIn.getScheduled(),
														p_mapIn.getTimeZone(),
														p_mapIn.getExtraHeader(),
														params);

										if (source != null) {
											try {

												response = gson.fromJson(
														source,
														ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res)
														.setMessage(response);
												// No second retry: a 1006 on this round is reported
												// through onError like any other error.
												if ("ERROR".equals(response
														.getResponse())) {
													listener.onError(new com.pelmerex.Error(
															response.getMessageCode(),
															response.getMessage()));
												} else if ("WARNING"
														.equals(response
																.getResponse())) {
													// Listener exceptions are swallowed so a failing
													// callback cannot trigger an onError for the same
													// response.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response
														.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// The retried body could not be parsed; the output
												// holder is reset to a stub message before
												// reporting.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res)
														.setMessage(sm);
												listener.onError(new com.pelmerex.Error(
														sm.getMessageCode(),
														sm.getMessage()));
											}
										} else {
											// The retry returned no body; handled the same way as
											// a parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(
													sm.getMessageCode(),
													sm.getMessage()));
										}
									} else {
										// ERROR with another code, or code 1006 without a token,
										// is reported at once with the server's code and text.
										listener.onError(new com.pelmerex.Error(
												response.getMessageCode(),
												response.getMessage()));
									}
								} else if ("WARNING".equals(response
										.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK"
										.equals(response.getResponse())) {
									// If the status is none of ERROR, WARNING or OK, no listener
									// method is called.
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {
								// Reached when the first body is not valid JSON for
								// SimplifiedMessage, or parses to null so the status read throws.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm
										.getMessage()));
							}

						} else {
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm
									.getMessage()));
						}
					} catch (Exception e) {
						// Any failure building the URL, reading the input or sending the request
						// is reported as code "-1" with "Connection error".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
