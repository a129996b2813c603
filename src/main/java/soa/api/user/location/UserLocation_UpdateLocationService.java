/*
 * Calls the remote update-location operation for one resource, sending longitude, latitude and an
 * extra value, and reports the outcome to a callback listener. A caller fills a ParametersIn
 * through its chained setters and with… options, then calls execute, which gets a Service from the
 * factory in NewInstance. Service wraps the call in a ConnectionRunnable and runs it on a
 * one-thread executor when the listener is an AsyncCallbackListener, otherwise on the caller's
 * thread. The runnable POSTs to a URL built from the authentication data and the resource id,
 * decodes the JSON reply into ParametersOut.SimplifiedMessage with Gson, and maps its response to
 * onSuccess, onWarning or onError, logging in again and retrying once on error code 1006.
 */
package soa.api.user.location;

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
import soa.api.common.services.ResourceId;

public  interface UserLocation_UpdateLocationService {
	// Service identifier
	public static final String SERVICE = "soa.api.user.location.update-location";

	public static class ParametersIn implements  IServiceParametersIn {
		/**
		 * Maps each input parameter name to its Java type name; it is filled once in the static
		 * block and read by getParameterType, which returns null for a name not listed here.
		 */
		private static HashMap<String,String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String,String>();
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_longitude", "java.lang.String");
			m_hmTypes.put("i_latitude", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes!=null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}
		/**
		 * Builds a new array on each call; its order matches getParametersTypes, so index i of one
		 * describes index i of the other.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = {"i_extra", "i_longitude", "i_latitude", "i_resourceId" };
			return aStrRes;
		}
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return aStrRes;
		}

		// Is asynchronous execution
		private boolean isAsync = false;
		// Is schedule object
		private String scheduled = null;
		// The timezone
		private String timezone = null;
		// Extra header
		private String extra = null;
		/**
		 * The four i_ fields hold the request parameters; i_extra is sent as a form value named
		 * extra, unlike the extra field above, which withExtra sets and execute passes separately
		 * as the extra header.
		 */
		private String i_extra = null;
		private String i_longitude = null;
		private String i_latitude = null;
		private String i_resourceId = null;

		// Fast way to execute service asynchronous
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}
		// Fast way to execute service schedule
		public ParametersIn withScheduleCron(String cronPattern) {
			// The cron pattern is only stored here; execute hands it, with the time zone and extra
			// header, to the POST helper unchanged.
			scheduled = cronPattern;
			return this;
		}
		// Fast way to set the service time zone
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		// Fast way to add extra headers
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}
		// Is asynchronous execution
		public boolean isAsync() {
			return isAsync;
		}
		// Is schedule object
		public String getScheduled() {
			return scheduled;
		}
		// The timezone
		public String getTimeZone() {
			return timezone;
		}
		// Get extra header
		public String getExtraHeader() {
			return extra;
		}

		public String getExtra() {
			return i_extra;
		}
		/**
		 * Setters return this so calls chain, e.g.
		 * getInputData().setLatitude("1.5").setLongitude("2.5").execute(auth, listener).
		 */
		public ParametersIn setExtra(String p_i_extra) {
			this.i_extra = p_i_extra;
			return this;
		}
		public String getLongitude() {
			return i_longitude;
		}
		public ParametersIn setLongitude(String p_i_longitude) {
			this.i_longitude = p_i_longitude;
			return this;
		}
		public String getLatitude() {
			return i_latitude;
		}
		public ParametersIn setLatitude(String p_i_latitude) {
			this.i_latitude = p_i_latitude;
			return this;
		}
		public String getResourceId() {
			return i_resourceId;
		}
		/**
		 * The resource id is not sent as a form value: execute appends it to the URL path instead.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	}
	
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Filled by execute with the decoded reply, or with a placeholder message whose message is
		 * ERROR when nothing could be decoded; listeners receive the whole ParametersOut.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		/**
		 * Gson fills these fields by matching JSON keys to field names; the response, message code
		 * and message that execute reads are not declared here, so they come from the superclass.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<ResourceId> data = null;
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
			public List<ResourceId> getData() {
				return data;
			}
			public void setData(List<ResourceId> data) {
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
		public static ParametersIn  getInputData() {
			// The cast holds because Service.getParemetersInInstance asks its factory for a
			// ParametersIn.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set on the shared factory just before create() so that it builds
			// this file's Service.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService {
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// With an async listener, a one-thread pool runs the request; shutdown right
					// after submit lets the queued task finish and then lets the thread end, so
					// execute returns at once.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (Exception e) {
					// Catches failures raised while starting the request on this thread; most
					// request errors are already reported inside ConnectionRunnable.execute.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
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

			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}
				public void run() {
					// Exceptions are dropped here because the executor thread has no caller to
					// return them to; execute reports its own failures to the listener first.
					try {
						execute();				
					} catch (Exception e) {
					}
				}
				
				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());					
					IServiceParametersOut res = factOut.create();
					try {
						// Example: with resource id 42 the URL becomes getURL() + "json/exec/" +
						// getApi() + "/soa.api.user.location.update-location/42"; no slash is
						// added between getURL() and json.
						String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn!=null) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames!=null) {
								// The class-name test always passes for a non-null String, so each
								// of extra, longitude and latitude is sent whenever it is set; the
								// cast assumes p_mapIn is a ParametersIn.
								if (((ParametersIn)p_mapIn).getExtra()!=null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
								}
								if (((ParametersIn)p_mapIn).getLongitude()!=null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));
								}
								if (((ParametersIn)p_mapIn).getLatitude()!=null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));
								}
								if (((ParametersIn)p_mapIn).getResourceId()!=null) {
									url += "/"+((ParametersIn)p_mapIn).getResourceId().toString();
								}
							}
						}
						Gson gson = new Gson();
						// p_mapIn is dereferenced here even when the null check above skipped it,
						// so a null input throws and ends in the outer catch as error -1.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source!=null) {
							try {
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// A reply with response ERROR goes to onError; any response other
								// than ERROR, WARNING or OK fires no callback at all.
								if ("ERROR".equals(response.getResponse())) {
									// Invalid token: log in again with the same user type and retry
									if ("1006".equals(response.getMessageCode()) && auth.getToken()!=null) {
										// The login call is chosen by the user type so the new
										// token is of the same kind; an unknown type skips login
										// and the retry reuses whatever token auth still holds.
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
										default:
											break;
										}
										// Only one retry is made: a second ERROR, including
										// another 1006, goes straight to onError.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source!=null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if ("WARNING".equals(response.getResponse())) {
													// Exceptions thrown by onWarning and onSuccess are
													// swallowed so a failing listener is not then also
													// told of an error.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// A reply that cannot be decoded or read is replaced
												// by a new message whose message is set to ERROR,
												// and onError gets that message's code and text.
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
									} else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							// A null body from the POST helper is handled the same way as an
							// undecodable reply.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {
						// Any other failure, such as a network error or a failed cast of p_mapIn,
						// is reported as code -1 with the text Connection error.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}			
			}
		}
	}
}
