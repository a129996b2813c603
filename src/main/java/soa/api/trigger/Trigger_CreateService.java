/*
 * Client binding for the remote service "soa.api.trigger.create": a caller fills a ParametersIn,
 * calls its execute with an authentication object and a listener, and gets the parsed reply back
 * through the listener. ParametersIn.execute asks NewInstance for a factory-built Service, which
 * wraps the request in a ConnectionRunnable and runs it on a one-thread executor when the listener
 * is an AsyncCallbackListener, otherwise on the caller's thread. The runnable turns each non-null
 * parameter into an Extra, posts them with Utility.retrievePostString, parses the JSON into
 * ParametersOut.SimplifiedMessage with Gson and calls onError, onWarning or onSuccess. For an
 * ERROR with message code 1006 while a token is held, it logs in again through the shared auth
 * object and repeats the post once with the renewed token.
 */
package soa.api.trigger;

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
 * Service to create a trigger. Each non-null input parameter
 * (<code>i_description</code>, <code>i_days</code>, <code>i_key</code>,
 * <code>i_placeId</code>, <code>i_text</code>, <code>i_name</code>,
 * <code>i_events</code>, <code>i_type</code>, <code>i_template</code>,
 * <code>i_extra</code>, <code>i_layerId</code>, <code>i_data</code>,
 * <code>i_url</code>, <code>i_timeTo</code>, <code>i_timeFrom</code>) is sent
 * to the server without its <code>i_</code> prefix.
 */
public interface Trigger_CreateService {
	/**
	 * Last path segment of the request URL, which is built as auth URL + "json/exec/" + api + "/"
	 * + SERVICE.
	 */
	public static final String SERVICE = "soa.api.trigger.create";

	/**
	 * Result object handed to onSuccess and onWarning; execute replaces its message on every
	 * parse, so after a token retry it holds the second reply, not the first.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Stays null until execute stores either the parsed reply or an error placeholder.
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return this.message;
		}

		public void setMessage(final SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the reply body; status, message code and message text used by execute
		 * are not declared here, so they come from Bean, and Gson fills every field from the JSON
		 * key of the same name.
		 */
		@SuppressWarnings("javadoc")
		public static class SimplifiedMessage extends Bean {

			/**
			 * Keys absent from the reply leave these fields null.
			 */
			private String type = null;
			private Authenticate authenticate = null;
			private ResourceId data = null;
			private String ticket = null;
			private Paging paging = null;

			public String getType() {
				return this.type;
			}

			public void setType(final String type) {
				this.type = type;
			}

			public Authenticate getAuthenticate() {
				return this.authenticate;
			}

			public void setAuthenticate(final Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public ResourceId getData() {
				return this.data;
			}

			public void setData(final ResourceId data) {
				this.data = data;
			}

			public String getTicket() {
				return this.ticket;
			}

			public void setTicket(final String ticket) {
				this.ticket = ticket;
			}

			public Paging getPaging() {
				return this.paging;
			}

			public void setPaging(final Paging paging) {
				this.paging = paging;
			}
		}

	};

	/**
	 * Holds two separate groups of state: the request options (isAsync, scheduled, timezone,
	 * extra), passed to retrievePostString as their own arguments, and the fifteen i_ fields,
	 * which become the posted parameters; every setter returns this so calls can be chained.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Static, so it is shared by all instances and built once by the static initializer below.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		/**
		 * Distinct from i_extra: this value goes out as the extra-header argument, while i_extra
		 * is posted as the parameter "extra".
		 */
		private String extra = null;

		private String i_description = null;
		private String i_days = null;
		private String i_key = null;
		private String i_placeId = null;
		private String i_text = null;
		private String i_name = null;
		private String i_events = null;
		private String i_type = null;
		private String i_template = null;
		private String i_extra = null;
		private String i_layerId = null;
		private String i_data = null;
		private String i_url = null;
		private String i_timeTo = null;
		private String i_timeFrom = null;

		static {
			// Keys keep the i_ prefix, matching getParametersNames rather than the names posted to
			// the server.
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_days", "java.lang.String");
			m_hmTypes.put("i_key", "java.lang.String");
			m_hmTypes.put("i_placeId", "java.lang.String");
			m_hmTypes.put("i_text", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_events", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
			m_hmTypes.put("i_template", "java.lang.String");
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_data", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_timeTo", "java.lang.String");
			m_hmTypes.put("i_timeFrom", "java.lang.String");
		}

		public void execute(final GeoQAuthenticate auth,
				final ICallbackListener listener) {

			// Builds a fresh Service through the factory on every call; the outcome reaches the
			// caller only through the listener.
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getParameterType(final String parameter) {

			// Returns null for any name that is not a key, e.g. "description" without its prefix.
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		public String[] getParametersNames() {

			// A new array on each call, so a caller that edits it changes nothing else; index i
			// lines up with getParametersTypes()[i].
			final String[] aStrRes = { "i_description", "i_days", "i_key",
					"i_placeId", "i_text", "i_name", "i_events", "i_type",
					"i_template", "i_extra", "i_layerId", "i_data", "i_url",
					"i_timeTo", "i_timeFrom" };

			return aStrRes;
		}

		public String[] getParametersTypes() {

			// Fifteen entries, index-aligned with getParametersNames.
			final String[] aStrRes = { "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String", "java.lang.String",
					"java.lang.String" };

			return aStrRes;
		}

		/**
		 * Marks this request as asynchronous.
		 * 
		 * @return this instance
		 */
		public ParametersIn withAsynchronousExecution() {
			// Only sets the flag passed to retrievePostString; whether the request runs on another
			// thread depends solely on the listener type in Service.execute.
			this.isAsync = true;
			return this;
		}

		/**
		 * Sets the cron pattern used to schedule this request.
		 * 
		 * @param cronPattern
		 * @return this instance
		 */
		public ParametersIn withScheduleCron(final String cronPattern) {
			// Left null unless set; the value is passed to retrievePostString as given.
			this.scheduled = cronPattern;
			return this;
		}

		/**
		 * Sets the time zone sent together with the scheduled request.
		 * 
		 * @param timezone
		 * @return this instance
		 */
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}

		/**
		 * Sets the header value returned by getExtraHeader, not the posted "extra" parameter,
		 * which setExtra sets.
		 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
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

		public String getDescription() {
			return this.i_description;
		}

		/**
		 * A null value leaves the parameter out of the request altogether, while an empty string
		 * is non-null and is still posted; the other setters follow the same rule.
		 */
		public ParametersIn setDescription(final String p_i_description) {
			this.i_description = p_i_description;
			return this;
		}

		public String getDays() {
			return this.i_days;
		}

		public ParametersIn setDays(final String p_i_days) {
			this.i_days = p_i_days;
			return this;
		}

		public String getKey() {
			return this.i_key;
		}

		public ParametersIn setKey(final String p_i_key) {
			this.i_key = p_i_key;
			return this;
		}

		public String getPlaceId() {
			return this.i_placeId;
		}

		public ParametersIn setPlaceId(final String p_i_placeId) {
			this.i_placeId = p_i_placeId;
			return this;
		}

		public String getText() {
			return this.i_text;
		}

		public ParametersIn setText(final String p_i_text) {
			this.i_text = p_i_text;
			return this;
		}

		public String getName() {
			return this.i_name;
		}

		public ParametersIn setName(final String p_i_name) {
			this.i_name = p_i_name;
			return this;
		}

		public String getEvents() {
			return this.i_events;
		}

		public ParametersIn setEvents(final String p_i_events) {
			this.i_events = p_i_events;
			return this;
		}

		public String getType() {
			return this.i_type;
		}

		public ParametersIn setType(final String p_i_type) {
			this.i_type = p_i_type;
			return this;
		}

		public String getTemplate() {
			return this.i_template;
		}

		public ParametersIn setTemplate(final String p_i_template) {
			this.i_template = p_i_template;
			return this;
		}

		public String getExtra() {
			return this.i_extra;
		}

		/**
		 * Posted as the parameter "extra"; unrelated to withExtra.
		 */
		public ParametersIn setExtra(final String p_i_extra) {
			this.i_extra = p_i_extra;
			return this;
		}

		public String getLayerId() {
			return this.i_layerId;
		}

		public ParametersIn setLayerId(final String p_i_layerId) {
			this.i_layerId = p_i_layerId;
			return this;
		}

		public String getData() {
			return this.i_data;
		}

		public ParametersIn setData(final String p_i_data) {
			this.i_data = p_i_data;
			return this;
		}

		public String getUrl() {
			return this.i_url;
		}

		public ParametersIn setUrl(final String p_i_url) {
			this.i_url = p_i_url;
			return this;
		}

		public String getTimeTo() {
			return this.i_timeTo;
		}

		public ParametersIn setTimeTo(final String p_i_timeTo) {
			this.i_timeTo = p_i_timeTo;
			return this;
		}

		public String getTimeFrom() {
			return this.i_timeFrom;
		}

		public ParametersIn setTimeFrom(final String p_i_timeFrom) {
			this.i_timeFrom = p_i_timeFrom;
			return this;
		}
	};

	/**
	 * Factory class used to create this service instance
	 */
	public static class NewInstance {

		/**
		 * The cast holds because getParemetersInInstance points the input factory at ParametersIn
		 * before creating the instance.
		 */
		public static Trigger_CreateService.ParametersIn getInputData() {
			return (Trigger_CreateService.ParametersIn) NewInstance.getInstance()
					.getParemetersInInstance();
		}

		public static IService getInstance() {
			// The factory is obtained through getInstance, and the implementation class name is
			// set on it right before create so that create builds this Service class.
			final IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory
					.getInstance();
			srvFact.setImplementationClassName(Trigger_CreateService.NewInstance.Service.class
					.getName());
			return srvFact.create();
		}

		public static class Service implements IService {

			public Service() {
			}

			public void execute(final GeoQAuthenticate auth,
					final IServiceParametersIn p_mapIn,
					final ICallbackListener listener) {

				try {
					// The request inputs are captured now, so the runnable works with these
					// references even when it runs later on the executor thread.
					final ConnectionRunnable runnable = new ConnectionRunnable(
							auth, p_mapIn, listener);
					// asynchronous listeners run the request on a separate thread
					if (listener instanceof AsyncCallbackListener) {
						// A new single-thread pool for each request; shutdown right after submit
						// lets the submitted task finish, after which the pool takes no more
						// tasks, and this method returns without waiting.
						final ExecutorService executor = Executors
								.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Synchronous path: every listener callback fires before this method
						// returns.
						runnable.execute();
					}
				} catch (final Exception e) {
					// Catches failures raised while creating or submitting the runnable, or
					// escaping the synchronous run, and reports them with code "-1".
					listener.onError(new com.pelmerex.Error("-1",
							"Connection error"));
				}
			}

			/**
			 * Performs one request and its single optional retry, reporting every outcome through
			 * the captured listener.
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

				@Override
				public void run() {
					// Delegates to execute, which reports its own failures through the listener.
					try {
						this.execute();
					} catch (Exception e) {
					}
				}

				public void execute() throws Exception {
					// The result object is created before the request so the error branches below
					// can attach a placeholder message to it.
					final IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					factOut.setImplementationClassName(Trigger_CreateService.ParametersOut.class
							.getName());

					final IServiceParametersOut res = factOut.create();

					try {
						// No separator is inserted between auth.getURL() and "json/exec/", so the
						// base URL has to end with "/" for the path to be well formed.
						final String url = auth.getURL()
								+ "json/exec/"
								+ auth.getApi()
								+ "/" + Trigger_CreateService.SERVICE;

						// Parameters
						final ArrayList<Extra> params = new ArrayList<Extra>();
						// Params stays empty when there is no input object or no parameter names.
						if (p_mapIn != null) {
							final String[] aParameterNames = p_mapIn
									.getParametersNames();
							if (aParameterNames != null) {

								// Each block casts p_mapIn to ParametersIn, so any other
								// implementation throws ClassCastException, which the outer catch
								// reports as "Connection error"; since the fields are Strings, the
								// class-name test passes whenever the value is non-null, e.g.
								// setDays("mon") adds Extra("days", "mon").
								if (((ParametersIn) p_mapIn).getDescription() != null
										&& ((ParametersIn) p_mapIn)
												.getDescription().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra(
											"description",
											((ParametersIn) p_mapIn)
													.getDescription()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getDays() != null
										&& ((ParametersIn) p_mapIn).getDays()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("days",
											((ParametersIn) p_mapIn).getDays()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getKey() != null
										&& ((ParametersIn) p_mapIn).getKey()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("key",
											((ParametersIn) p_mapIn).getKey()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getPlaceId() != null
										&& ((ParametersIn) p_mapIn)
												.getPlaceId().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("placeId",
											((ParametersIn) p_mapIn)
													.getPlaceId().toString()));
								}

								if (((ParametersIn) p_mapIn).getText() != null
										&& ((ParametersIn) p_mapIn).getText()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("text",
											((ParametersIn) p_mapIn).getText()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getName() != null
										&& ((ParametersIn) p_mapIn).getName()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("name",
											((ParametersIn) p_mapIn).getName()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getEvents() != null
										&& ((ParametersIn) p_mapIn)
												.getEvents().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("events",
											((ParametersIn) p_mapIn)
													.getEvents().toString()));
								}

								if (((ParametersIn) p_mapIn).getType() != null
										&& ((ParametersIn) p_mapIn).getType()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("type",
											((ParametersIn) p_mapIn).getType()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getTemplate() != null
										&& ((ParametersIn) p_mapIn)
												.getTemplate().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("template",
											((ParametersIn) p_mapIn)
													.getTemplate().toString()));
								}

								// Posts i_extra as "extra"; the header value from withExtra
								// travels separately.
								if (((ParametersIn) p_mapIn).getExtra() != null
										&& ((ParametersIn) p_mapIn).getExtra()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("extra",
											((ParametersIn) p_mapIn)
													.getExtra().toString()));
								}

								if (((ParametersIn) p_mapIn).getLayerId() != null
										&& ((ParametersIn) p_mapIn)
												.getLayerId().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("layerId",
											((ParametersIn) p_mapIn)
													.getLayerId().toString()));
								}

								if (((ParametersIn) p_mapIn).getData() != null
										&& ((ParametersIn) p_mapIn).getData()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("data",
											((ParametersIn) p_mapIn).getData()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getUrl() != null
										&& ((ParametersIn) p_mapIn).getUrl()
												.getClass().getName()
												.equals("java.lang.String")) {
									params.add(new Extra("url",
											((ParametersIn) p_mapIn).getUrl()
													.toString()));
								}

								if (((ParametersIn) p_mapIn).getTimeTo() != null
										&& ((ParametersIn) p_mapIn)
												.getTimeTo().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("timeTo",
											((ParametersIn) p_mapIn)
													.getTimeTo().toString()));
								}

								// The blocks run in field order, so the params list keeps the
								// order description, days, key, ... timeFrom.
								if (((ParametersIn) p_mapIn).getTimeFrom() != null
										&& ((ParametersIn) p_mapIn)
												.getTimeFrom().getClass()
												.getName()
												.equals("java.lang.String")) {
									params.add(new Extra("timeFrom",
											((ParametersIn) p_mapIn)
													.getTimeFrom().toString()));
								}
							}
						}

						final Gson gson = new Gson();
						// Sends the stored token together with the request options and params; a
						// null return is handled as an error below.
						String source = Utility.getInstance()
								.retrievePostString(url, auth.getToken(),
										p_mapIn.isAsync(), p_mapIn.getScheduled(),
										p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								// Malformed JSON throws here and ends in the catch below, which
								// reports a placeholder error.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source,
										ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);

								// Status strings are matched exactly; any status other than ERROR,
								// WARNING or OK calls no listener method.
								if ("ERROR".equals(response.getResponse())) {
									// on error code 1006 renew the token and retry
									if ("1006".equals(response.getMessageCode())
											&& auth.getToken() != null) {
										// renew token
										switch (auth.getUserType()) {
										// Re-login is chosen by user type and updates the token
										// that the retry reads through auth.getToken(); a user
										// type matching none of these cases skips login and
										// retries with the same token.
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

										// retry
										source = Utility.getInstance()
												.retrievePostString(url,
														auth.getToken(),
														p_mapIn.isAsync(),
														p_mapIn.getScheduled(),
														p_mapIn.getTimeZone(),
														p_mapIn.getExtraHeader(), params);

										// If the retry returns null, it is reported through onError
										// as for a null first response.
										if (source != null) {
											// Parses and dispatches the second reply just like the
											// first, except that no further retry happens: a
											// second 1006 reply is passed straight to onError.
											try {
												response = gson.fromJson(source,
														ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);

												if ("ERROR".equals(response
														.getResponse())) {
													listener.onError(new com.pelmerex.Error(
															response.getMessageCode(),
															response.getMessage()));
												} else if ("WARNING"
														.equals(response
																.getResponse())) {
													// Exceptions thrown by the listener are caught here
													// so they cannot reach the catch below and cause
													// onError after onWarning.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK"
														.equals(response
																.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// Retry reply could not be parsed: a fresh
												// SimplifiedMessage with its message set to "ERROR"
												// replaces the stored reply, and its code and
												// message are passed to onError.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm
														.getMessageCode(), sm
														.getMessage()));
											}
										} else {
											// Retry returned null: handled with the same
											// placeholder as a parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm
													.getMessageCode(), sm
													.getMessage()));
										}
									} else {
										// Any other error code, or no token held, is passed on
										// with the server's own code and message and no retry.
										listener.onError(new com.pelmerex.Error(
												response.getMessageCode(),
												response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse())) {
									// Listener exceptions are kept from reaching the parse-failure
									// catch, as in the retry branch.
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {
								// First reply could not be parsed: the stored reply becomes a
								// placeholder whose message is "ERROR".
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {
							// First post returned null: same placeholder handling as a parse
							// failure.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}

					} catch (final Exception e) {
						// Covers exceptions from URL building, casting, posting and re-login; all
						// are reported with code "-1" and "Connection error".
						listener.onError(new com.pelmerex.Error("-1",
								"Connection error"));
					}
				}
			}

			/**
			 * Used by NewInstance.getInputData; sets the input factory's implementation class to
			 * ParametersIn so the returned object can be cast to it.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				final IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				srvFact.setImplementationClassName(Trigger_CreateService.ParametersIn.class
						.getName());
				return srvFact.create();
			}

			/**
			 * execute does not call this; it configures the output factory on its own before
			 * creating the result.
			 */
			public IServiceParametersOut getParemetersOutInstance() {
				final IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				srvFact.setImplementationClassName(Trigger_CreateService.ParametersOut.class
						.getName());
				return srvFact.create();
			}
		}
	}
}
