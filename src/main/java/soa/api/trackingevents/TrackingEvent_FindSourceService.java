/*
 * Calls the remote tracking-events find-source operation and passes its JSON reply back through a
 * callback listener. ParametersIn collects six optional string filters and the delivery options,
 * and NewInstance builds the service through factories. Service runs a ConnectionRunnable either
 * on a one-thread executor or on the caller's thread, depending on the listener's type. The
 * runnable builds a GET URL from the auth object and SERVICE, sends each non-null filter as a
 * named parameter, and parses the reply with Gson into SimplifiedMessage. It then calls onSuccess,
 * onWarning or onError; on message code 1006 with a token present, it logs in again and repeats
 * the request once.
 */
package soa.api.trackingevents;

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

public interface TrackingEvent_FindSourceService {
	/**
	 * Appended to the request path: with base URL "B/" and api "A", the request goes to
	 * "B/json/exec/A/soa.api.trackingevents.find-source".
	 */
	public static final String SERVICE = "soa.api.trackingevents.find-source";

	/**
	 * Wraps the parsed reply. execute sets the message on it before calling the listener, so
	 * callbacks read the result through getMessage.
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
		 * Gson fills these fields from JSON keys with the same names. The response status, message
		 * code and message that execute reads are not declared here, so they are inherited through
		 * Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Stays null when the reply has no data key, because Gson leaves absent fields at
			 * their initial value.
			 */
			private List<TrackingEvent> data = null;
			private String ticket = null;
			private Paging paging = null;


			public SimplifiedMessage() {}

			public String getType() {
				return this.type;
			}

			public void setType(String p) {
				this.type = p;
			}

			public Authenticate getAuthenticate() {
				return this.authenticate;
			}

			public void setAuthenticate(Authenticate p) {
				this.authenticate = p;
			}

			public List<TrackingEvent> getData() {
				return this.data;
			}

			public void setData(List<TrackingEvent> p) {
				this.data = p;
			}

			public String getTicket() {
				return this.ticket;
			}

			public void setTicket(String p) {
				this.ticket = p;
			}

			public Paging getPaging() {
				return this.paging;
			}

			public void setPaging(Paging p) {
				this.paging = p;
			}
		}
	}
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each parameter name to its Java type name and is filled once in the static block.
		 * getParameterType returns null for any name not in this map.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_appName", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_source", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * These delivery options are not sent as query parameters; they go unchanged to
		 * Utility.retrieveGetString, on the first request and on the retry.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_items = null;
		private String i_category = null;
		private String i_appName = null;
		private String i_event = null;
		private String i_source = null;
		private String i_type = null;

		/**
		 * Creates a fresh service and hands this object over as its input. The result arrives only
		 * through the listener, never as a return value.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getParameterType(String p_strParamName) {
			String strRes = null;
			if (m_hmTypes != null)
				strRes = m_hmTypes.get(p_strParamName);
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// Must stay index-aligned with getParametersTypes, so that position i in both arrays
			// describes the same parameter.
			String[] aStrRes = {
				"i_items",
				"i_category",
				"i_appName",
				"i_event",
				"i_source",
				"i_type"
			};
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = {
				"java.lang.String",
				"java.lang.String",
				"java.lang.String",
				"java.lang.String",
				"java.lang.String",
				"java.lang.String"
			};
			return aStrRes;
		}
		/**
		 * Only sets a flag that is passed with the request. Whether the call runs on a background
		 * thread depends on the listener's type, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}
		public ParametersIn withScheduleCron(String p_cronPattern) {
			scheduled = p_cronPattern;
			return this;
		}
		public ParametersIn withTimeZone(String p_timezone) {
			this.timezone = p_timezone;
			return this;
		}
		public ParametersIn withExtra(String p_extra) {
			this.extra = p_extra;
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
		public String getItems() {
			return this.i_items;
		}
		/**
		 * Setters return this so calls can chain, e.g.
		 * getInputData().setSource("s").setType("t").execute(auth, listener).
		 */
		public ParametersIn setItems(String p) {
			this.i_items = p;
			return this;
		}
		public String getCategory() {
			return this.i_category;
		}
		public ParametersIn setCategory(String p) {
			this.i_category = p;
			return this;
		}
		public String getAppName() {
			return this.i_appName;
		}
		public ParametersIn setAppName(String p) {
			this.i_appName = p;
			return this;
		}
		public String getEvent() {
			return this.i_event;
		}
		public ParametersIn setEvent(String p) {
			this.i_event = p;
			return this;
		}
		public String getSource() {
			return this.i_source;
		}
		public ParametersIn setSource(String p) {
			this.i_source = p;
			return this;
		}
		public String getType() {
			return this.i_type;
		}
		public ParametersIn setType(String p) {
			this.i_type = p;
			return this;
		}
	}
	public static class NewInstance {
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance sets the factory's implementation
			// class to ParametersIn before calling create.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		public static IService getInstance() {
			// The class name is set on the factory object and then create is called, so these two
			// steps must stay in this order.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService {
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// With an AsyncCallbackListener, a one-thread pool runs the request and
					// execute returns at once; shutdown lets the submitted task finish but accepts
					// no further tasks. With any other listener, the request runs on the caller's
					// thread and blocks until the listener has been called.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch(Exception ioe) {
					// Reached when building the runnable or a synchronous run throws. In the
					// asynchronous case, failures inside the task are handled by the runnable and
					// not here.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}

			/**
			 * Inner class that carries one call's auth, input and listener into the worker thread
			 * or the direct call.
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

				@Override
				public void run() {
					// Exceptions that still escape execute, such as one thrown by
					// listener.onError, are dropped here so the pool thread ends without
					// propagating them.
					try {
						execute();
					} catch(Exception ioe) {}
				}

				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Created before the request so that every branch below can attach a message
					// to it before a callback runs.
					IServiceParametersOut res = factOut.create();
					try {
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();
						if(aParameterNames!=null) {
						// Each filter is sent under its name without the i_ prefix, and only when
						// it is non-null. For example, with only setSource("x") called, params
						// holds the single pair source=x.
						if(((ParametersIn)p_mapIn).getItems()!=null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
						}
						if(((ParametersIn)p_mapIn).getCategory()!=null && ((ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("category", ((ParametersIn)p_mapIn).getCategory().toString()));
						}
						if(((ParametersIn)p_mapIn).getAppName()!=null && ((ParametersIn)p_mapIn).getAppName().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("appName", ((ParametersIn)p_mapIn).getAppName().toString()));
						}
						if(((ParametersIn)p_mapIn).getEvent()!=null && ((ParametersIn)p_mapIn).getEvent().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("event", ((ParametersIn)p_mapIn).getEvent().toString()));
						}
						if(((ParametersIn)p_mapIn).getSource()!=null && ((ParametersIn)p_mapIn).getSource().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("source", ((ParametersIn)p_mapIn).getSource().toString()));
						}
						if(((ParametersIn)p_mapIn).getType()!=null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String")) {
							params.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
						}
						}
						Gson gson = new Gson();
						// A null return is treated as no reply and leads to the placeholder error
						// at the end.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source!=null) {

							try {
								// A reply that cannot be parsed, or that makes response null,
								// throws here or on the status check and goes to the catch below.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// The status string picks the callback: "ERROR" goes to onError
								// with the server's code and message, "WARNING" to onWarning, and
								// "OK" to onSuccess. Any other status, including null, calls no
								// listener method at all.
								if ("ERROR".equals(response.getResponse())) {
									// 1006: session expired, log in again and retry once
									if ("1006".equals(response.getMessageCode())) {
										// Without a token, the request is not retried and the
										// server's error goes straight to onError.
										if (auth.getToken()!=null) {
											// Picks the login method by user type. An unmatched
											// type skips the login, but the request is still
											// retried with the current token.
											switch (auth.getUserType()) {
												case GeoQAuthenticate.APPLICATION_USER_AUTH: {
													auth.getLogin().loginAsApplication();
													break;
												}
												case GeoQAuthenticate.REGISTERED_USER_AUTH: {
													auth.getLogin().loginAsUser();
													break;
												}
												case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: {
													auth.getLogin().loginAsDevice();
													break;
												}
												case GeoQAuthenticate.ANONYMOUS_AUTH: {
													auth.getLogin().loginAsAnonymous();
													break;
												}
											}
											// Repeats the request with the same URL and
											// parameters, reading the token again after the login.
											// There is only one retry, so a second 1006 goes to
											// onError.
											source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
											if (source!=null) {
												try {
 													response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
													((ParametersOut)res).setMessage(response);
													if ("ERROR".equals(response.getResponse()))
														listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
													else if ("WARNING".equals(response.getResponse()))
														try { listener.onWarning(res); } catch (Exception ex) { }
													else if ("OK".equals(response.getResponse()))
														try { listener.onSuccess(res); } catch (Exception ex) { }
												} catch(Exception e) {
													// On a parse failure of the retried reply, a
													// placeholder message holding "ERROR" is attached to
													// res, and onError gets its message code and
													// message.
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
											// No token means no retry, so the first reply's error
											// code and message are reported as they are.
											listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
										}
									} else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse()))
									try { listener.onWarning(res); } catch (Exception ex) { }
								else if ("OK".equals(response.getResponse()))
									try { listener.onSuccess(res); } catch (Exception ex) { }
							} catch(Exception e) {
								// Same placeholder error for a first reply that fails to parse or
								// has no usable status object.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							// A null reply from the first request is reported with the same
							// placeholder error.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch(Exception e) {
						// Any exception not handled above ends here as code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
