/*
 * Runs a remote find query for tracking events and reports the outcome through a callback
 * listener. Callers fill a ParametersIn with up to five optional string filters and optional
 * execution settings, then execute it with an authentication object and a listener. NewInstance
 * supplies a factory-created Service, which runs a ConnectionRunnable on a one-thread executor
 * when the listener is an AsyncCallbackListener, or on the calling thread otherwise. The runnable
 * builds the URL, sends the non-null filters, parses the JSON reply into a SimplifiedMessage with
 * Gson, and calls onSuccess, onWarning or onError. On message code 1006 with a token present, it
 * logs in again and repeats the request once.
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

public interface TrackingEvent_FindService {
	/**
	 * Last segment of the request URL: a base URL "B/" and API "x" give
	 * "B/json/exec/x/soa.api.trackingevents.find".
	 */
	public static final String SERVICE = "soa.api.trackingevents.find";

	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Filled once by the static block; getParameterType looks names up here and returns null
		 * for any name not listed, such as "category" without the i_ prefix.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_appName", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_label", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Execution settings kept apart from the filters; both the first and the repeated request
		 * pass them unchanged to retrieveGetString.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Gets a new Service on each call, so results reach the caller only through the listener
		 * and never as a return value.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			(NewInstance.getInstance()).execute(auth, this, listener);
		}

		@Override
		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// Listed in the same order as getParametersTypes, so index i in both arrays describes
			// the same parameter.
			String[] aStrRes = { "i_category", "i_appName", "i_event",
					"i_label", "i_type", };
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = { "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String", "java.lang.String", };
			return aStrRes;
		}

		/**
		 * These with-methods and the setters return this, so calls chain, for example
		 * setCategory("c").withAsynchronousExecution().
		 */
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

		/**
		 * Each filter defaults to null, and a null filter is left out of the request entirely.
		 */
		private String i_category = null;

		public String getCategory() {
			return this.i_category;
		}

		public ParametersIn setCategory(String p_i_category) {
			this.i_category = p_i_category;
			return this;
		}

		private String i_appName = null;

		public String getAppName() {
			return this.i_appName;
		}

		public ParametersIn setAppName(String p_i_appName) {
			this.i_appName = p_i_appName;
			return this;
		}

		private String i_event = null;

		public String getEvent() {
			return this.i_event;
		}

		public ParametersIn setEvent(String p_i_event) {
			this.i_event = p_i_event;
			return this;
		}

		private String i_label = null;

		public String getLabel() {
			return this.i_label;
		}

		public ParametersIn setLabel(String p_i_label) {
			this.i_label = p_i_label;
			return this;
		}

		private String i_type = null;

		public String getType() {
			return this.i_type;
		}

		public ParametersIn setType(String p_i_type) {
			this.i_type = p_i_type;
			return this;
		}
	}

	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Holds the parsed reply or, when no usable reply was obtained, a fresh message whose
		 * message text is set to "ERROR".
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return this.message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the reply body; the response status, message code and message text read
		 * by the runnable are inherited from Bean, since this class declares none of those
		 * accessors.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			private Authenticate authenticate = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			/**
			 * Gson fills this from the reply's matching field; it stays null if the reply has no
			 * such field.
			 */
			private List<TrackingEvent> data = null;

			public List<TrackingEvent> getData() {
				return data;
			}

			public void setData(List<TrackingEvent> data) {
				this.data = data;
			}

			private String ticket = null;

			public String getTicket() {
				return ticket;
			}

			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			private Paging paging = null;

			public Paging getPaging() {
				return paging;
			}

			public void setPaging(Paging paging) {
				this.paging = paging;
			}
		}
	}

	public static class NewInstance {
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance sets the factory's implementation
			// class name to ParametersIn.
			return (ParametersIn) (NewInstance.getInstance())
					.getParemetersInInstance();
		}

		/**
		 * Sets the implementation class name and then creates, as two steps on the factory
		 * returned by getInstance.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory
					.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService {
			@Override
			public void execute(final GeoQAuthenticate auth,
					final IServiceParametersIn p_mapIn,
					final ICallbackListener listener) {
				try {
					final ConnectionRunnable runnable = new ConnectionRunnable(
							auth, p_mapIn, listener);
					// Calling shutdown right after submit lets the one submitted task finish,
					// refuses further tasks, and lets the pool's thread end afterwards. On the
					// synchronous path, every callback has run before this execute returns.
					if (listener instanceof AsyncCallbackListener) {
						final ExecutorService executor = Executors
								.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (final Exception e) {
					// Reached when creating or submitting the runnable fails, or when the
					// synchronous execute throws from outside its own handlers, such as while
					// creating the output object.
					listener.onError(new com.pelmerex.Error("-1",
							"Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}

			/**
			 * An inner class, so each instance refers to the Service that created it; it keeps the
			 * three call arguments for use on whichever thread runs it.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth,
						IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * On the executor thread, anything thrown by execute stops here and is not passed
				 * on.
				 */
				@Override
				public void run() {
					try {
						this.execute();
					} catch (final Exception e) {
					}
				}

				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					factOut.setImplementationClassName(ParametersOut.class
							.getName());
					// Created before the request, so that any outcome, including the fallback
					// error, can be stored in it before the listener is called.
					final IServiceParametersOut res = factOut.create();

					try {
						final String url = auth.getURL() + "json/exec/"
								+ auth.getApi() + "/" + SERVICE;

						final ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn
								.getParametersNames();
						// The class-name check always passes for a non-null value because String
						// is final, so each filter is sent exactly when it is non-null. For
						// example, a category of "sales" with the other filters null sends a
						// single parameter category=sales.
						if (aParameterNames != null) {
							if (((ParametersIn) p_mapIn).getCategory() != null
									&& ((ParametersIn) p_mapIn)
											.getCategory()
											.getClass()
											.getName()
											.equals("java.lang.String")) {
								params.add(new Extra("category",
										((ParametersIn) p_mapIn).getCategory()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getAppName() != null
									&& ((ParametersIn) p_mapIn)
											.getAppName()
											.getClass()
											.getName()
											.equals("java.lang.String")) {
								params.add(new Extra("appName",
										((ParametersIn) p_mapIn).getAppName()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getEvent() != null
									&& ((ParametersIn) p_mapIn)
											.getEvent()
											.getClass()
											.getName()
											.equals("java.lang.String")) {
								params.add(new Extra("event",
										((ParametersIn) p_mapIn).getEvent()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getLabel() != null
									&& ((ParametersIn) p_mapIn)
											.getLabel()
											.getClass()
											.getName()
											.equals("java.lang.String")) {
								params.add(new Extra("label",
										((ParametersIn) p_mapIn).getLabel()
												.toString()));
							}
							if (((ParametersIn) p_mapIn).getType() != null
									&& ((ParametersIn) p_mapIn)
											.getType()
											.getClass()
											.getName()
											.equals("java.lang.String")) {
								params.add(new Extra("type",
										((ParametersIn) p_mapIn).getType()
												.toString()));
							}
						}
						Gson gson = new Gson();
						// A null source means no reply was obtained and leads to the fallback
						// error at the end.
						String source = Utility.getInstance()
								.retrieveGetString(url, auth.getToken(),
										p_mapIn.isAsync(),
										p_mapIn.getScheduled(),
										p_mapIn.getTimeZone(),
										p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								ParametersOut.SimplifiedMessage response = gson
										.fromJson(source,
												ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// The status picks the callback. An empty reply makes Gson return
								// null, so this dereference throws and the catch below reports the
								// fallback error. A status other than ERROR, WARNING or OK,
								// including null, triggers no callback.
								if ("ERROR".equals(response.getResponse())) {
									// Code 1006: session expired, log in again and retry once
									if ("1006".equals(
											response.getMessageCode())
											&& auth.getToken() != null) {
										// The login method depends on the user type. An unlisted
										// type skips login, and the request is still repeated with
										// the unchanged token.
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
											auth.getLogin().loginAsAnonymous();
											break;
										default:
											break;
										}
										// Reuses the same URL and parameters. This reply is
										// handled like the first, except that a second 1006 code
										// goes to onError instead of triggering another retry.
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
												response = gson
														.fromJson(
																source,
																ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res)
														.setMessage(response);
												if ("ERROR".equals(response
														.getResponse())) {
													listener.onError(new com.pelmerex.Error(
															response.getMessageCode(),
															response.getMessage()));
												} else if ("WARNING"
														.equals(response
																.getResponse())) {
													// Exceptions thrown by the listener are swallowed
													// here; otherwise they would fall into the catch
													// below and produce an extra onError after the
													// warning.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response
														.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (final Exception e) {
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												// The error's code and text are read back from this
												// fresh object, so they are whatever it holds after
												// setMessage("ERROR").
												sm.setMessage("ERROR");
												((ParametersOut) res)
														.setMessage(sm);
												listener.onError(new com.pelmerex.Error(
														sm.getMessageCode(), sm
																.getMessage()));
											}
										} else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(
													sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										// Any ERROR with a code other than 1006, or a 1006 code
										// sent without a token, goes straight to onError with no
										// retry.
										listener.onError(new com.pelmerex.Error(
												response.getMessageCode(),
												response.getMessage()));
									}
								} else if ("WARNING".equals(response
										.getResponse())) {
									// Catching here keeps a failing onWarning out of the parse
									// catch, which would otherwise report a spurious error.
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									// Same reason: a throwing onSuccess must not be turned into an
									// onError for a reply that succeeded.
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (final Exception e) {
								// Malformed JSON ends here with the same fallback "ERROR" message.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm
										.getMessageCode(), sm.getMessage()));
							}
						} else {
							// The first request returned no text, so the listener gets the
							// fallback error without any retry.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm
									.getMessageCode(), sm.getMessage()));
						}
					} catch (final Exception e) {
						// Failures outside the parse handlers, such as from retrieveGetString or
						// the re-login calls, become a fixed connection error with code "-1".
						listener.onError(new com.pelmerex.Error("-1",
								"Connection error"));
					}
				}
			}
		}
	}
}
