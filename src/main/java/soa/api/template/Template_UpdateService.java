/*
 * Sends one update request to a remote JSON service and reports the outcome through a callback
 * listener. ParametersIn collects six string fields and per-call options: an async flag, a cron
 * schedule, a time zone and an extra header. NewInstance builds a Service through a factory.
 * Service.execute wraps the call in a ConnectionRunnable and runs it on a one-thread pool when the
 * listener is an AsyncCallbackListener, or on the caller's thread otherwise. ConnectionRunnable
 * posts the request, parses the reply with Gson into SimplifiedMessage and calls onError,
 * onWarning or onSuccess. On error code "1006" it logs in again and retries once.
 */
package soa.api.template;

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

/**
 * Client for the soa.api.template.update service.
 */
public interface Template_UpdateService {

	/**
	 * Forms the last path segment of the request URL built in ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.template.update";

	/**
	 * This is the object handed to onWarning and onSuccess. Its message is replaced on each parse,
	 * and also by the placeholder error message.
	 */
	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return (this.message);
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills these fields from JSON keys of the same names. The response status, message
		 * code and message read in execute are not declared here, so they come from the Bean
		 * supertype.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;

			private Authenticate authenticate = null;

			private List<ResourceId> data = null;

			private String ticket = null;

			private Paging paging = null;

			public String getType() {
				return (this.type);
			}

			public void setType(String type) {
				this.type = type;
			}

			public Authenticate getAuthenticate() {
				return (this.authenticate);
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public List<ResourceId> getData() {
				return (this.data);
			}

			public void setData(List<ResourceId> data) {
				this.data = data;
			}

			public String getTicket() {
				return (this.ticket);
			}

			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			public Paging getPaging() {
				return (this.paging);
			}

			public void setPaging(Paging paging) {
				this.paging = paging;
			}
		}
	}

	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Static and filled once by the static block, so all instances share it. Its keys must
		 * match the names returned by getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		private boolean isAsync = false;

		private String scheduled = null;

		private String timezone = null;

		private String extra = null;

		private String i_description = null;

		private String i_subType = null;

		private String i_url = null;

		private String i_resourceId = null;

		private String i_name = null;

		private String i_type = null;

		static {

			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_subType", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Each call builds a new Service through the factory and runs it with this object as
		 * input. Results go only to cb, never back through a return value.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener cb) {

			NewInstance.getInstance().execute(auth, this, cb);
		}

		/**
		 * Returns null for any name not registered in m_hmTypes.
		 */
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

			// Entries line up by index with the types array in getParametersTypes. A new parameter
			// must be added to both arrays and to m_hmTypes.
			String[] aStrRes = { "i_description", "i_subType", "i_url", "i_resourceId", "i_name", "i_type" };
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes() {

			String[] aStrRes = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return aStrRes;
		}

		/**
		 * Sets this service as asynchronous.
		 */
		public ParametersIn withAsynchronousExecution() {

			this.isAsync = true;
			return this;
		}

		/**
		 * Sets a cron pattern for the scheduled execution of this service.
		 */
		public ParametersIn withScheduleCron(String cronPattern) {

			// Stored as given with no validation, then passed unchanged to retrievePostString with
			// every request, retries included.
			this.scheduled = cronPattern;
			return this;
		}

		/**
		 * The time zone for this client.
		 */
		public ParametersIn withTimeZone(String timezone) {

			this.timezone = timezone;
			return this;
		}

		/**
		 * Indicates an extra HTTP HEADER parameter.
		 */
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

		public String getDescription() {
			return this.i_description;
		}

		public ParametersIn setDescription(String p_i_description) {
			this.i_description = p_i_description;
			return this;
		}

		public String getSubType() {
			return this.i_subType;
		}

		public ParametersIn setSubType(String p_i_subType) {
			this.i_subType = p_i_subType;
			return this;
		}

		public String getUrl() {
			return this.i_url;
		}

		public ParametersIn setUrl(String p_i_url) {
			this.i_url = p_i_url;
			return this;
		}

		public String getResourceId() {
			return this.i_resourceId;
		}

		/**
		 * The resource id is never sent as a named parameter. Instead, execute appends it to the
		 * URL path.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}

		public String getName() {
			return this.i_name;
		}

		public ParametersIn setName(String p_i_name) {
			this.i_name = p_i_name;
			return this;
		}

		public String getType() {
			return this.i_type;
		}

		public ParametersIn setType(String p_i_type) {
			this.i_type = p_i_type;
			return this;
		}
	}

	public static class NewInstance {

		public static ParametersIn getInputData() {
			// The cast is valid because getParemetersInInstance names ParametersIn as the class
			// for the factory to create.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {

			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name must be set before create, because that name decides which service
			// class the factory builds.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService {

			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {

				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {

						// Each async call gets its own single-thread pool. shutdown lets the
						// submitted task finish but takes no new work, so execute returns at once
						// and the callbacks fire on the pool thread.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {

						runnable.execute();
					}
				} catch (Exception e) {

					// Catches failures that escape the synchronous run or occur while submitting,
					// and reports them as code "-1".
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

				@Override
				public void run() {

					try {
						// Runnable.run cannot throw checked exceptions, so they are dropped here.
						// execute has already reported its own failures to the listener.
						execute();
					} catch (Exception e) {

					}
				}

				public void execute() throws Exception {

					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// One result object serves the whole call. A retry overwrites its message
					// instead of creating a new object.
					IServiceParametersOut res = factOut.create();

					try {

						// With base B and API name A this builds B + "json/exec/" + A +
						// "/soa.api.template.update". No slash is inserted after B, so B must end
						// with one.
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + Template_UpdateService.SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn != null) {

							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {

								// Each field is sent only when it is non-null, and its name drops
								// the "i_" prefix, so i_description goes out as "description". An
								// empty string is still sent.
								if (((ParametersIn) p_mapIn).getDescription() != null && ((ParametersIn) p_mapIn).getDescription().getClass().getName().equals("java.lang.String")) {

									params.add(new Extra("description", ((ParametersIn) p_mapIn).getDescription().toString()));
								}

								if (((ParametersIn) p_mapIn).getSubType() != null && ((ParametersIn) p_mapIn).getSubType().getClass().getName().equals("java.lang.String")) {

									params.add(new Extra("subType", ((ParametersIn) p_mapIn).getSubType().toString()));
								}

								if (((ParametersIn) p_mapIn).getUrl() != null && ((ParametersIn) p_mapIn).getUrl().getClass().getName().equals("java.lang.String")) {

									params.add(new Extra("url", ((ParametersIn) p_mapIn).getUrl().toString()));
								}

								if (((ParametersIn) p_mapIn).getResourceId() != null) {
									// For resource id "42" the URL becomes
									// ".../soa.api.template.update/42".
									url += "/" + ((ParametersIn) p_mapIn).getResourceId().toString();
								}

								if (((ParametersIn) p_mapIn).getName() != null && ((ParametersIn) p_mapIn).getName().getClass().getName().equals("java.lang.String")) {

									params.add(new Extra("name", ((ParametersIn) p_mapIn).getName().toString()));
								}

								if (((ParametersIn) p_mapIn).getType() != null && ((ParametersIn) p_mapIn).getType().getClass().getName().equals("java.lang.String")) {

									params.add(new Extra("type", ((ParametersIn) p_mapIn).getType().toString()));
								}

							}
						}

						Gson gson = new Gson();
						// A null body from this call is treated as a failure in the else branch
						// further down.
						String source = Utility.getInstance().retrievePostString(url, this.auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {

							try {

								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// Only "ERROR", "WARNING" and "OK" lead to a callback. Any other
								// status value ends the call with no listener notification.
								if ("ERROR".equals(response.getResponse())) {

									// Retrying needs both error code "1006" and an existing token.
									// The retry runs only once, and its result is reported as it
									// is, even if the same error comes back.
									if ("1006".equals(response.getMessageCode()) && this.auth.getToken() != null) {
										// Re-authenticate and repeat service
										switch (this.auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH:
												// The user is an application.
												this.auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH:
												// The user is a normal user.
												this.auth.getLogin().loginAsUser();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												// The user is a device.
												this.auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH:
												// The user is anonymous.
												this.auth.getLogin().loginAsAnonymous();
												break;
										}

										// repeat the request with the new token
										source = Utility.getInstance().retrievePostString(url, this.auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null) {

											try {

												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {

													this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if ("WARNING".equals(response.getResponse())) {

													// Exceptions thrown by the listener's own callbacks
													// are swallowed here, so they are never turned into
													// a second onError.
													try { this.listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response.getResponse())) {

													try { this.listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {

												// When the reply cannot be parsed, a new placeholder
												// message is set as the result. The listener gets an
												// error built from that placeholder's code and
												// message.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {

											// A null body on the retry is handled the same way as
											// a parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {

										this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse())) {

									try { this.listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {

									try { this.listener.onSuccess(res); } catch (Exception ex) { }
								}
							} catch (Exception e) {

								// This covers a parse failure, or any other exception, raised
								// while handling the first reply.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						} else {

							// A null body from the first request produces the same placeholder
							// error.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} catch (Exception e) {

						// Catches anything else thrown in this method, including an exception from
						// onError inside the branches above. It reports every such case as code
						// "-1" with "Connection error".
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}

	}
}
