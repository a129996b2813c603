/*
 * Sends a place-update request as a POST to a remote JSON endpoint and hands the parsed reply to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData, fills its string
 * fields through chained setters, and calls its execute method with an authentication object and a
 * listener. That call builds a fresh Service, which runs a ConnectionRunnable on a one-thread
 * executor when the listener is an AsyncCallbackListener and on the calling thread otherwise. The
 * runnable builds the URL and a list of name/value Extra pairs from the non-null fields, posts
 * them with the token, and lets Gson turn the reply into ParametersOut.SimplifiedMessage. An ERROR
 * reply with code "1006" while a token is present causes one re-login and one retry before the
 * listener is told the result.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/** 
* @summary Updates a Place information
*
*/
@SuppressWarnings("all")
public interface Place_UpdateService {

	/**
	 * Service identifier; ConnectionRunnable.execute writes the same text literally into the
	 * request URL, so the two must change together.
	 */
	public static final String SERVICE = "soa.api.place.update";

	/**
	* Place_Update execution
	*/
	public static class NewInstance {

		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance sets the factory to build
			// ParametersIn just before it creates the object.
			return (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set on the factory immediately before create, so create builds
			// this file's Service rather than whatever class the factory was last given.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		/**
		* Service implementation for Place_Update service
		*/
		public static class Service implements IService {

			/**
			* ConnectionRunnable implementation for execution
			*/
			public class ConnectionRunnable implements Runnable {

				/**
				 * Authentication source for the base URL, API name, token, user type and re-login,
				 * held for the lifetime of one request.
				 */
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * execute handles its own failures by calling onError, so the only exception that
				 * can reach here is one thrown by the listener's onError itself, and it is
				 * dropped.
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
					// The factory is set to ParametersOut before create, which is what makes the
					// later casts of res to ParametersOut succeed.
					IServiceParametersOut res = factOut.create();
					try {
						// Type: POST (send service)
						// Parameters in GET
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.place.update";
						//Parameters in Body
						ArrayList<Extra> params = new ArrayList<Extra>();

						// A null p_mapIn leaves the body empty, but the later reads of p_mapIn in
						// the post call then throw, which ends in the "-1" "Connection error"
						// callback.
						if (p_mapIn != null) {
							// ParametersIn.getParametersNames returns a fixed array of ten names,
							// so this guard passes for ParametersIn.
							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {

								// The getters return String, so the runtime class test reduces to
								// a non-null check. For example, setName("Cafe") with radius left
								// null adds ("name", "Cafe") and no radius entry. Entries appear
								// in the order of these blocks.
								if (((ParametersIn) p_mapIn).getExtra() != null && ((ParametersIn) p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("extra", ((ParametersIn) p_mapIn).getExtra().toString()));
								}

								if (((ParametersIn) p_mapIn).getLongitude() != null && ((ParametersIn) p_mapIn).getLongitude().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("longitude", ((ParametersIn) p_mapIn).getLongitude().toString()));
								}

								if (((ParametersIn) p_mapIn).getDescription() != null && ((ParametersIn) p_mapIn).getDescription().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("description", ((ParametersIn) p_mapIn).getDescription().toString()));
								}

								if (((ParametersIn) p_mapIn).getLayerId() != null && ((ParametersIn) p_mapIn).getLayerId().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("layerId", ((ParametersIn) p_mapIn).getLayerId().toString()));
								}

								if (((ParametersIn) p_mapIn).getUrl() != null && ((ParametersIn) p_mapIn).getUrl().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("url", ((ParametersIn) p_mapIn).getUrl().toString()));
								}

								if (((ParametersIn) p_mapIn).getLatitude() != null && ((ParametersIn) p_mapIn).getLatitude().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("latitude", ((ParametersIn) p_mapIn).getLatitude().toString()));
								}

								// The resource id goes into the URL path rather than the body. For
								// id "42", the URL becomes getURL() + "json/exec/" + getApi() +
								// "/soa.api.place.update/42". No separator is added after
								// getURL(), so it must already end with one.
								if (((ParametersIn) p_mapIn).getResourceId() != null) {
									url = url + "/" + ((ParametersIn) p_mapIn).getResourceId().toString();
								}

								if (((ParametersIn) p_mapIn).getEvents() != null && ((ParametersIn) p_mapIn).getEvents().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("events", ((ParametersIn) p_mapIn).getEvents().toString()));
								}

								if (((ParametersIn) p_mapIn).getName() != null && ((ParametersIn) p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("name", ((ParametersIn) p_mapIn).getName().toString()));
								}

								if (((ParametersIn) p_mapIn).getRadius() != null && ((ParametersIn) p_mapIn).getRadius().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("radius", ((ParametersIn) p_mapIn).getRadius().toString()));
								}
							}
						}

						// Instance of GSON to create Object from Json
						Gson gson = new Gson();
						// A null return skips parsing and reaches the synthetic ERROR branch
						// further down. The header extra passed here comes from withExtra and is
						// separate from the body parameter "extra" set by setExtra.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								ParametersOut.SimplifiedMessage response = null;
								// Malformed JSON throws here. Empty text yields a null response,
								// whose getResponse call then throws. Both land in the catch that
								// reports a synthetic ERROR.
								response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								if ("ERROR".equals(response.getResponse())) {
									// Only code "1006" with a non-null token triggers a re-login.
									// A user type matching no case skips the login but still
									// retries.
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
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
										// auth.getToken() is called again rather than reused, so
										// the retry sends whatever token auth holds after the
										// login call; url and params are reused unchanged.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null) {
											try {
												response = null;
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												// A second ERROR is passed straight to the listener,
												// which limits the flow to one retry.
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if ("WARNING".equals(response.getResponse())) {
													// The listener's own exception is caught here.
													// Otherwise it would fall into the catch below and
													// trigger onError after a warning or success had
													// already been delivered.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// Only the message text is set on this synthetic
												// message, so the reported code is whatever a new
												// SimplifiedMessage holds.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										// Errors with any other code, or any error received
										// without a token, are reported without a retry.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									// A response value other than ERROR, WARNING or OK gets no
									// callback, though res still holds the parsed message.
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {
						// Failures outside the parsing blocks, such as a throwing post call, are
						// all reported with code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			};

			/**
			 * The listener's type, not ParametersIn.isAsync, decides whether the request runs on
			 * another thread.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					Runnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						// Each call gets its own one-thread pool. shutdown after submit lets the
						// queued task finish and then lets the thread end, so this method returns
						// at once and callbacks arrive on the pool thread.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						((ConnectionRunnable) runnable).execute();
					}
				} catch (Exception e) {
					// Reached when task creation or submission fails, or when an exception escapes
					// the synchronous execute.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			// Define parameters and return data
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				// Returns a new parameter object per call; execute casts what it receives to
				// ParametersIn, so only that type works with this service.
				return srvFact.create();
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				// Not used by execute, which builds its own ParametersOut through the same factory
				// setup.
				return srvFact.create();
			}
		}
	}

	/**
	* Place_Update output parameter container
	*/
	public static class ParametersOut implements IServiceParametersOut {
		/**
		* Message for each service
		*/
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		/**
		 * execute sets this before notifying the listener, so onSuccess and onWarning see the
		 * parsed reply.
		 */
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		* Message Definition
		*/
		public static class SimplifiedMessage extends Bean {
			/**
			 * Gson fills these fields by matching JSON keys to field names. The response, message
			 * code and message accessors used by execute are inherited from Bean.
			 */
			private String type = null;
			private Authenticate authenticate = null;
			private java.util.List<ResourceId> data = null;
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

			public java.util.List<ResourceId> getData() {
				return data;
			}

			public void setData(java.util.List<ResourceId> data) {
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
	* Place_Update input parameter container
	*/
	public static class ParametersIn implements IServiceParametersIn {

		/**
		* Allows executing the service asynchronously
		*/
		private boolean isAsync = false;

		/**
		* Defines the scheduling of the asynchronous service
		*/
		private String scheduled = null;

		/**
		* Defines the timezone of the scheduling
		*/
		private String timezone = null;

		/**
		* Header Extra
		*/
		private String extra = null;

		/**
		 * These four options are passed to the post call as transport settings and are never added
		 * as body parameters.
		 */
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
		* Defines the asynchronous service execution
		*/
		public ParametersIn withAsynchronousExecution() {
			// Only marks the request as asynchronous for the post call; it does not move execution
			// to another thread.
			this.isAsync = true;
			return this;
		}

		/**
		* Defines the scheduling cron format
		*/
		public ParametersIn withScheduleCron(String cronPattern) {
			// Passed unchanged as the scheduled argument of the post call; no format check happens
			// here.
			this.scheduled = cronPattern;
			return this;
		}

		/**
		* Defines the scheduling timezone
		*/
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}

		/**
		* Defines the extra header
		*/
		public ParametersIn withExtra(String extra) {
			// Sent as the extra header, unlike setExtra, which fills the body parameter named
			// "extra".
			this.extra = extra;
			return this;
		}
		/* PARAMETERS */

		private String i_extra = null;

		public String getExtra() {
			return this.i_extra;
		}

		/**
		 * A null value leaves the "extra" body entry out. Each setter below behaves the same way
		 * for its own field.
		 */
		public ParametersIn setExtra(String p_i_extra) {
			this.i_extra = p_i_extra;
			return this;
		}

		private String i_longitude = null;

		public String getLongitude() {
			return this.i_longitude;
		}

		public ParametersIn setLongitude(String p_i_longitude) {
			this.i_longitude = p_i_longitude;
			return this;
		}

		private String i_description = null;

		public String getDescription() {
			return this.i_description;
		}

		public ParametersIn setDescription(String p_i_description) {
			this.i_description = p_i_description;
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

		private String i_url = null;

		public String getUrl() {
			return this.i_url;
		}

		public ParametersIn setUrl(String p_i_url) {
			this.i_url = p_i_url;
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

		private String i_resourceId = null;

		public String getResourceId() {
			return this.i_resourceId;
		}

		/**
		 * Unlike the other setters, this value is appended to the URL path instead of the body.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}

		private String i_events = null;

		public String getEvents() {
			return this.i_events;
		}

		public ParametersIn setEvents(String p_i_events) {
			this.i_events = p_i_events;
			return this;
		}

		private String i_name = null;

		public String getName() {
			return this.i_name;
		}

		public ParametersIn setName(String p_i_name) {
			this.i_name = p_i_name;
			return this;
		}

		private String i_radius = null;

		public String getRadius() {
			return this.i_radius;
		}

		public ParametersIn setRadius(String p_i_radius) {
			this.i_radius = p_i_radius;
			return this;
		}
		/**
		* Execute the service
		*/
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			// Builds a fresh Service for each call, so no state carries over between requests.
			NewInstance.getInstance().execute(auth, (IServiceParametersIn) this, listener);
		}

		private static HashMap<String, String> m_hmTypes = null;

		static {
			// Maps each parameter field name to its declared Java type for getParameterType
			// lookups.
			m_hmTypes = new HashMap<String, String>();

			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
			m_hmTypes.put("i_events", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_radius", "java.lang.String");
		}

		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null) {
				// Returns null for names not in the map, including the transport options such as
				// isAsync.
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		public String[] getParametersNames() {
			// Returns a new array on each call. Its order matches getParametersTypes index for
			// index, so changing one requires changing the other.
			String[] aStrRes = { "i_extra", "i_longitude", "i_description", "i_layerId", "i_url", "i_latitude", "i_resourceId", "i_events", "i_name", "i_radius" };
			return aStrRes;
		}

		public String[] getParametersTypes() {
			// All ten entries are String, matching the field types above.
			String[] aStrRes = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return aStrRes;
		}
	}
}
