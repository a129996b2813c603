/*
 * Sends a bulk location update to a remote JSON exec endpoint and reports the outcome through a
 * callback listener. Callers get a ParametersIn from NewInstance.getInputData(), set the body
 * values and any execution options, then call execute, which hands the object to Service.execute.
 * Service wraps the request in a ConnectionRunnable. The runnable runs on a one-thread executor
 * when the listener is an AsyncCallbackListener, and on the caller's thread otherwise. The
 * runnable builds the URL and name/value parameters, posts them with the token held by auth, and
 * parses the JSON reply into ParametersOut. When the reply carries code 1006, it logs in again and
 * repeats the post once.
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

public interface UserLocation_UpdateLocationBulkService {
	/**
	 * The same identifier is hard-coded at the end of the URL built in ConnectionRunnable.execute,
	 * so the two must change together.
	 */
	final public static String SERVICE = "soa.api.user.location.update-location-bulk";
	/**
	 * Result object passed to onWarning and onSuccess. It holds the parsed reply, and the retry
	 * path replaces that reply with the second one.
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
		 * Gson target for the JSON reply, filled field by field by name. The getResponse,
		 * getMessageCode and getMessage calls made on it in execute are inherited from Bean.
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
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each body parameter name to its declared type and is filled once when the class
		 * loads. getParameterType returns null for any name not in it.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_extra","java.lang.String");
			m_hmTypes.put("i_updates","java.lang.String");
			m_hmTypes.put("i_resourceId","java.lang.String");
		}
		/**
		 * Execution options, passed as separate arguments to retrievePostString rather than as
		 * body parameters. The field extra here is distinct from the body value i_extra.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Each call creates a new service through the factory and runs this object with it. The
		 * listener's type decides whether the call blocks.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}
		public String getParameterType(String parameter) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}
		/**
		 * Order matches getParametersTypes. ConnectionRunnable.execute only checks that this array
		 * is non-null before reading the fields.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = {"i_extra","i_updates","i_resourceId"};
			return aStrRes;
		}
		public String[] getParametersTypes() {
			String[] aStrRes = {"java.lang.String","java.lang.String","java.lang.String"};
			return aStrRes;
		}
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}
		public ParametersIn withScheduleCron(String cronPattern) {
			scheduled = cronPattern;
			return this;
		}
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		/**
		 * Sets the value returned by getExtraHeader, not the i_extra body value that setExtra
		 * sets.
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
		 * Body values. Each null one is left out of the request, and i_resourceId goes into the
		 * URL path instead of the parameter list.
		 */
		private String i_extra = null;
		private String i_updates = null;
		private String i_resourceId = null;
		public String getExtra() {
			return i_extra;
		}
		public ParametersIn setExtra(String p_i_extra) {
			this.i_extra = p_i_extra;
			return this;
		}
		public String getUpdates() {
			return i_updates;
		}
		public ParametersIn setUpdates(String p_i_updates) {
			this.i_updates = p_i_updates;
			return this;
		}
		public String getResourceId() {
			return i_resourceId;
		}
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	}
	public static class NewInstance {
		/**
		 * The cast holds because getParemetersInInstance sets the parameters-in factory to
		 * ParametersIn's class name just before create.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The implementation class name must be set on the shared factory before create, or
			// create would not build this Service.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
		public static class Service implements IService {
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
					ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						// A new single-thread pool is made per call. shutdown lets the submitted
						// task finish but accepts no more, so the pool ends after this one
						// request.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Synchronous path: the listener gets its callback on the caller's thread
						// before Service.execute returns.
						runnable.execute();
					}
				}
				catch(Exception e) {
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
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
						ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}
				public void run() {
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
						// The base URL from auth gets no separator of its own. With base B and api
						// A, the URL is B + "json/exec/" + A +
						// "/soa.api.user.location.update-location-bulk", so B must end with its
						// own slash.
						String url = auth.getURL() + "json/exec/"+auth.getApi()+"/soa.api.user.location.update-location-bulk";
						ArrayList<Extra> params = new ArrayList<Extra>();
						if (p_mapIn != null) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {
								// Each non-null body value is added under its name without the i_
								// prefix, so i_updates is sent as updates.
								if (((ParametersIn)p_mapIn).getExtra() != null) {
									if (((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
										params.add(new Extra("extra",((ParametersIn)p_mapIn).getExtra().toString()));
									}
								}
								if (((ParametersIn)p_mapIn).getUpdates() != null) {
									if (((ParametersIn)p_mapIn).getUpdates().getClass().getName().equals("java.lang.String")) {
										params.add(new Extra("updates",((ParametersIn)p_mapIn).getUpdates().toString()));
									}
								}
								if (((ParametersIn)p_mapIn).getResourceId() != null) {
									// The resource id becomes an extra path segment. With id 42
									// the URL ends in update-location-bulk/42.
									url += ("/"+((ParametersIn)p_mapIn).getResourceId().toString());
								}
							}
						}
						Gson gson = new Gson();
						// A null result from the post skips parsing and goes to the final else
						// branch, which reports an error.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(),
							p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null) {
							try {
								// The reply is stored in res before its status is checked, so the
								// listener can read it in every branch.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// Status dispatch: ERROR goes to onError, WARNING to onWarning and
								// OK to onSuccess. Any other status, or none, fires no callback.
								if ("ERROR".equals(response.getResponse())) {
									// expired session: log in again with the same user type and retry once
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
										default:
											break;
										}
										// The second post reuses the same URL and parameters, and
										// its reply is handled with no further retry, so a
										// repeated 1006 goes to onError.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(),
												p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else if ("WARNING".equals(response.getResponse())) {
													// Exceptions thrown by the listener are caught here
													// so they do not reach the outer catch and fire
													// onError after onWarning.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch(Exception e) {
												// When the retry reply can't be parsed, a
												// placeholder message marked ERROR replaces the
												// stored reply, and onError gets its code and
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
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch(Exception e) {
								// A parse failure on the first reply, or an exception from the
								// login calls, ends here with the same placeholder error.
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
					}
					catch(Exception e) {
						// Catches failures before the first reply is parsed, such as an exception
						// from building the URL or from retrievePostString, and reports the fixed
						// code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
