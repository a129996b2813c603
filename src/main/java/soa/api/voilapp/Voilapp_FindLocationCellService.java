/*
 * Sends a cell lookup built from net, mcc, cell and area to the remote find-location-cell
 * operation and reports the parsed reply to a callback listener. A caller gets a ParametersIn from
 * NewInstance.getInputData, sets inputs and options on it, and calls its execute, which passes it
 * to a new Service. Service runs a ConnectionRunnable on a one-thread executor for an
 * AsyncCallbackListener, or on the calling thread otherwise. The runnable fetches a JSON string
 * through Utility.retrieveGetString with the auth token and maps it onto
 * ParametersOut.SimplifiedMessage. On code 1006 it logs in again and retries once, then calls
 * onSuccess, onWarning or onError.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.user.location.Location;

public interface Voilapp_FindLocationCellService {
	/**
	 * Operation name; ConnectionRunnable.execute builds its URL from the same literal rather than
	 * from this constant, so the two must change together.
	 */
	public static final String SERVICE = "soa.api.voilapp.find-location-cell";
	public static class NewInstance {
		/**
		 * Builds a Service only to obtain its input object; the cast holds because
		 * getParemetersInInstance sets its factory to ParametersIn before creating.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * The implementation class name is set on the shared factory right before create so that
		 * the factory builds this file's Service.
		 */
		public static IService getInstance () {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
		public static class Service implements IService {
			/**
			 * Chooses threading only from the listener type: an AsyncCallbackListener gets a new
			 * single-thread pool, any other listener runs the request on the caller's thread, so
			 * its callbacks have already fired when this method returns.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, final ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) { 
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						// shutdown lets the one submitted task finish but accepts no more, so the
						// pool ends after this request while execute returns at once.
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
				 * Executor entry point; execute reports its own failures to the listener, and
				 * anything still escaping is dropped here.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {
						// DO NOTHING
					}
				}
				/**
				 * The result object is created before the request so that the same ParametersOut
				 * holds whichever message is finally set and is the one handed to onWarning or
				 * onSuccess.
				 */
				public void execute() throws Exception {
					IServiceParametersOut res = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					res = factOut.create();
					try {
						// With getURL returning U and getApi returning A, the target is U +
						// "json/exec/" + A + "/soa.api.voilapp.find-location-cell"; no separator
						// is added after U. p_mapIn must be this file's ParametersIn, or the casts
						// below throw and the outer catch reports -1, Connection error.
						String url = auth.getURL() + "json/exec/" + auth.getApi()+"/soa.api.voilapp.find-location-cell";
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn.getParametersNames() != null) {
							// Each input is sent only when non-null, under its key without the i_
							// prefix; the getters return String, so the class-name test passes for
							// every non-null value. Example: net and mcc set, cell and area null
							// gives two extras, net and mcc.
							if (((ParametersIn)p_mapIn).getNet() != null && ((ParametersIn)p_mapIn).getNet().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("net", ((ParametersIn)p_mapIn).getNet().toString()));
							if (((ParametersIn)p_mapIn).getMcc() != null && ((ParametersIn)p_mapIn).getMcc().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("mcc", ((ParametersIn)p_mapIn).getMcc().toString()));
							if (((ParametersIn)p_mapIn).getCell() != null && ((ParametersIn)p_mapIn).getCell().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("cell", ((ParametersIn)p_mapIn).getCell().toString()));
							if (((ParametersIn)p_mapIn).getArea() != null && ((ParametersIn)p_mapIn).getArea().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("area", ((ParametersIn)p_mapIn).getArea().toString()));
						}
						Gson gson = new Gson();
						ParametersOut.SimplifiedMessage response = null;
						// Sends the token, the async, schedule, time-zone and extra-header options
						// from ParametersIn, and the extras; a null result skips parsing and is
						// reported as an error.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								// Any exception from here on, such as malformed JSON, falls to the
								// catch below and becomes the generic ERROR message.
								response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// The getResponse value picks the callback: ERROR goes to onError
								// with the server's code and message, WARNING to onWarning, OK to
								// onSuccess; any other value calls no listener method.
								if ("ERROR".equals(response.getResponse())) {
									// A retry happens only for code 1006 when a token was sent;
									// every other ERROR code goes straight to onError.
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// Session expired: log in again with the same user type and retry once
										switch (auth.getUserType()) {
											// A user type matching none of these cases logs in no
											// one, yet the request below is still repeated with
											// the unchanged token.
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
										// The retry reads auth.getToken() again to pick up the
										// token from the login above; its reply gets the same
										// three-way dispatch, but a second 1006 goes to onError
										// with no further retry.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}else if ("WARNING".equals(response.getResponse())) {
													// Exceptions thrown inside onWarning or onSuccess
													// are caught and dropped, so they never reach
													// onError.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(Exception e) {
												// An unparsable retry reply replaces the stored
												// message with a fresh SimplifiedMessage whose
												// message is ERROR; onError gets that object's code
												// and message.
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
							// A null first reply skips both parsing and retry and reports the same
							// ERROR placeholder.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {
						// Failures outside the parse blocks, such as the cast, URL building, the
						// fetch or the re-login, all map to code -1 with Connection error.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
	/**
	 * Holds the four lookup inputs and the execution options; the with and set methods return
	 * this, so calls chain, e.g. getInputData().setNet(n).setMcc(m).execute(auth, listener).
	 */
	public static class ParametersIn implements IServiceParametersIn {
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Runs through a newly created Service, so threading follows the listener type;
		 * withAsynchronousExecution only sets the flag passed along to retrieveGetString.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			Voilapp_FindLocationCellService.NewInstance.getInstance().execute(auth, this, listener);
		}
		/**
		 * Maps internal parameter names to type names; getParameterType returns null for any name
		 * not listed, such as net without the i_ prefix.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_net", "java.lang.String");
			m_hmTypes.put("i_mcc", "java.lang.String");
			m_hmTypes.put("i_cell", "java.lang.String");
			m_hmTypes.put("i_area", "java.lang.String");
		}
		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null)
				strRes = m_hmTypes.get(parameter);
			return strRes;
		}
		/**
		 * Returns a new array each call, in the same order as getParametersTypes; execute only
		 * checks it is non-null before sending inputs.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = {"i_net","i_mcc","i_cell","i_area"};
			return aStrRes;
		}
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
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
		private String i_net = null;
		public String getNet() {
			return i_net;
		}
		public Voilapp_FindLocationCellService.ParametersIn setNet(String p_i_net) {
			i_net = p_i_net;
			return this;
		}
		private String i_mcc = null;
		public String getMcc() {
			return i_mcc;
		}
		public Voilapp_FindLocationCellService.ParametersIn setMcc(String p_i_mcc) {
			i_mcc = p_i_mcc;
			return this;
		}
		private String i_cell = null;
		public String getCell() {
			return i_cell;
		}
		public Voilapp_FindLocationCellService.ParametersIn setCell(String p_i_cell) {
			i_cell = p_i_cell;
			return this;
		}
		private String i_area = null;
		public String getArea() {
			return i_area;
		}
		public Voilapp_FindLocationCellService.ParametersIn setArea(String p_i_area) {
			i_area = p_i_area;
			return this;
		}
	}
	/**
	 * Carries the parsed reply; message stays null until execute sets it and holds the ERROR
	 * placeholder on failure paths instead of server data.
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
		 * Gson fills these fields by matching JSON keys to field names, so data expects one
		 * Location object; the response, code and message that execute reads are inherited from
		 * Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private Location data = null;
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
			public Location getData() {
				return data;
			}
			public void setData(Location data) {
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
