/*
 * Sends a place lookup built from a location string and a country code to the remote find-location
 * operation and reports the parsed reply to a callback listener. A caller fills a ParametersIn
 * from NewInstance.getInputData and calls its execute, which hands it to a new Service. That
 * Service runs a ConnectionRunnable on a one-thread executor when the listener is an
 * AsyncCallbackListener and on the calling thread otherwise. The runnable fetches JSON with the
 * auth token, parses it into a SimplifiedMessage whose data is a list of Place, and on code 1006
 * logs in again and repeats the request once before dispatching to onSuccess, onWarning or
 * onError.
 */
package soa.api.voilapp;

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
import soa.api.place.Place;

public interface Voilapp_FindLocationService {
	/**
	 * Operation name; the URL in ConnectionRunnable.execute repeats this literal instead of using
	 * the constant, so both must change together.
	 */
	public static final String SERVICE = "soa.api.voilapp.find-location";
	public static class NewInstance {
		/**
		 * Creates a Service just to get its input object; the cast works because that factory is
		 * set to ParametersIn before create.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * The class name is set on the shared factory immediately before create so that this
		 * file's Service is built.
		 */
		public static IService getInstance () {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
		public static class Service implements IService {
			/**
			 * Only the listener type decides threading: an AsyncCallbackListener gets a fresh
			 * single-thread pool, any other listener runs the request synchronously, with
			 * callbacks done before this returns.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, final ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) { 
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						// After shutdown the pool still runs the submitted task but takes no new
						// ones, so its thread ends once this request finishes.
						executor.shutdown();
					}else {
						runnable.execute();
					}
				}catch(Exception e) {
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
				 * Used by the executor; execute already reports failures to the listener, so any
				 * remaining exception is ignored here.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {
						// DO NOTHING
					}
				}
				/**
				 * The ParametersOut is built first so that every later branch stores its message
				 * in the same object that onWarning or onSuccess receives.
				 */
				public void execute() throws Exception {
					IServiceParametersOut res = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					res = factOut.create();
					try {
						// The target is getURL + "json/exec/" + getApi +
						// "/soa.api.voilapp.find-location", with no separator after getURL.
						// p_mapIn must be this file's ParametersIn; otherwise the casts below
						// throw and the outer catch reports -1, Connection error.
						String url = auth.getURL() + "json/exec/" + auth.getApi()+"/soa.api.voilapp.find-location";
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn.getParametersNames() != null) {
							// Inputs go out as location and countryCode only when non-null; both
							// getters return String, so the class-name test holds for any non-null
							// value. Example: only location set produces one extra.
							if (((ParametersIn)p_mapIn).getLocation() != null && ((ParametersIn)p_mapIn).getLocation().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("location", ((ParametersIn)p_mapIn).getLocation().toString()));
							if (((ParametersIn)p_mapIn).getCountryCode() != null && ((ParametersIn)p_mapIn).getCountryCode().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("countryCode", ((ParametersIn)p_mapIn).getCountryCode().toString()));
						}
						Gson gson = new Gson();
						ParametersOut.SimplifiedMessage response = null;
						// The token and the async, schedule, time-zone and extra-header options
						// travel with the extras; a null reply is reported as an error without
						// parsing.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								// Malformed JSON or any other exception in this block lands in the
								// catch below and produces the generic ERROR message.
								response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// ERROR sends the server code and message to onError, WARNING
								// calls onWarning, OK calls onSuccess; a response outside these
								// three triggers no callback.
								if ("ERROR".equals(response.getResponse())) {
									// Only code 1006 with a token present leads to re-login and a
									// retry; any other ERROR code is passed directly to onError.
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// Session expired: log in again with the same user type and retry once
										switch (auth.getUserType()) {
											// For a user type outside these four cases no login
											// runs, but the request is still sent again with the
											// same token.
											case GeoQAuthenticate.APPLICATION_USER_AUTH : {
												auth.getLogin().loginAsApplication();
											}
											break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH : {
												auth.getLogin().loginAsUser();
											}
											break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH : {
												auth.getLogin().loginAsDevice();
											}
											break;
											case GeoQAuthenticate.ANONYMOUS_AUTH : {
												auth.getLogin().loginAsAnonymous();
											}
											break;
										}
										// auth.getToken() is read again so the retry carries the
										// token from the fresh login; a second 1006 reply is
										// handed to onError without another attempt.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}else if ("WARNING".equals(response.getResponse())) {
													// Exceptions thrown by onWarning or onSuccess are
													// swallowed and never turned into an onError call.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(Exception e) {
												// When the retry reply cannot be handled, a new
												// SimplifiedMessage with message ERROR replaces the
												// stored one, and onError gets its code and message.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}catch(Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}else {
							// A null first reply bypasses parsing and retry and reports the same
							// ERROR placeholder.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {
						// Exceptions from the cast, URL building, the fetch or the re-login all
						// become code -1 with Connection error.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
	/**
	 * Holds the location and country code plus execution options; setters and with methods return
	 * this so calls chain, e.g. getInputData().setLocation(q).setCountryCode(c).execute(auth,
	 * listener).
	 */
	public static class ParametersIn implements IServiceParametersIn {
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Delegates to a new Service, so threading follows the listener type;
		 * withAsynchronousExecution only sets the flag forwarded with the request.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			Voilapp_FindLocationService.NewInstance.getInstance().execute(auth, this, listener);
		}
		/**
		 * Maps internal parameter names to type names; getParameterType returns null for names not
		 * listed, such as location without the i_ prefix.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_location", "java.lang.String");
			m_hmTypes.put("i_countryCode", "java.lang.String");
		}
		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null)
				strRes = m_hmTypes.get(parameter);
			return strRes;
		}
		/**
		 * A fresh array each call, ordered like getParametersTypes; execute only checks it is
		 * non-null before reading the inputs.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = {"i_location","i_countryCode"};
			return aStrRes;
		}
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String","java.lang.String"};
			return aStrRes;
		}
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
		private String i_location = null;
		public String getLocation() {
			return i_location;
		}
		public Voilapp_FindLocationService.ParametersIn setLocation(String p_i_location) {
			i_location = p_i_location;
			return this;
		}
		private String i_countryCode = null;
		public String getCountryCode() {
			return i_countryCode;
		}
		public Voilapp_FindLocationService.ParametersIn setCountryCode(String p_i_countryCode) {
			i_countryCode = p_i_countryCode;
			return this;
		}
	}
	/**
	 * Holds the parsed reply; message is null until execute sets it, and on failure paths carries
	 * the ERROR placeholder.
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
		 * Gson fills fields by matching JSON keys to field names, so data expects a JSON array of
		 * Place objects; response, code and message read by execute are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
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
}
