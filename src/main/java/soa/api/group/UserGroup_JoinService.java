/*
 * Sends the join request as an HTTP POST and passes the parsed JSON reply, whose data is a list of
 * ResourceId, to a callback listener. A caller fills a ParametersIn from NewInstance.getInputData
 * with an id and a resource id, then calls execute with an auth object and a listener.
 * Service.execute runs a ConnectionRunnable on a one-thread executor or on the calling thread. The
 * runnable sends the id as a request parameter and appends the resource id to the URL. It parses
 * the reply, retries once after a fresh login on code 1006, and reports through onError, onWarning
 * or onSuccess.
 */
package soa.api.group;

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

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Bean;
import soa.api.common.services.ResourceId;

public interface UserGroup_JoinService {
	/**
	 * Forms the last fixed URL segment, before the optional resource id.
	 */
	public static final String SERVICE = "soa.api.group.join";
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each input name to its Java type name for getParameterType; names not in it give
		 * null.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_id", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		public void execute(com.pelmerex.GeoQAuthenticate auth, com.pelmerex.ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, (IServiceParametersIn)this, listener);
		}

		public String getParameterType(String strParameterName) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(strParameterName);
			}
			return strRes;
		}

		public String[] getParametersNames() {
			// A new array on each call whose order matches getParametersTypes, so the two line up
			// by index.
			String aStrRes[] = new String[] {"i_id", "i_resourceId"};
			return aStrRes;
		}
		
		public String[] getParametersTypes() {
			String aStrRes[] = new String[] {"java.lang.String", "java.lang.String"};
			return aStrRes;
		}
		
		/**
		 * Options set by the chained with... methods and passed as they are to the POST helper.
		 * They stay false or null until set.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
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
		
		
		/**
		 * Sent as the "id" request parameter when non-null.
		 */
		private String i_id = null;
		public String getId() {
			return i_id;
		}
		public ParametersIn setId(String i_id) {
			this.i_id = i_id;
			return this;
		}
		
		/**
		 * When non-null it becomes an extra path segment; it is never sent as a parameter.
		 */
		private String i_resourceId = null;
		public String getResourceId() {
			return i_resourceId;
		}
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}
		
	}
	
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Set by execute before any listener call, so onWarning and onSuccess can read the reply
		 * through it.
		 */
		private ParametersOut.SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the reply body; data holds ResourceId entries, and the status and code
		 * checked by execute come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private soa.api.common.services.Authenticate authenticate = null;
			private java.util.List<ResourceId> data = null;
			private String ticket = null;
			private soa.api.common.services.Paging paging = null;
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public soa.api.common.services.Authenticate getAuthenticate() {
				return authenticate;
			}
			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) {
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
			public soa.api.common.services.Paging getPaging() {
				return paging;
			}
			public void setPaging(soa.api.common.services.Paging paging) {
				this.paging = paging;
			}
		}
	}
	
	public static class NewInstance {
		public static ParametersIn getInputData() {
			// Goes through a service instance so that the ParametersIn comes from the parameters
			// factory.
			IService srvInstance = NewInstance.getInstance();
			return (ParametersIn)srvInstance.getParemetersInInstance();
		}
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// Setting the class name before create is what makes the factory build this file's
			// Service.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
		
		public static class Service implements IService {
		
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// An AsyncCallbackListener gets a fresh single-thread pool; shutdown after
					// submit lets the task finish. Other listeners run the task on this thread,
					// and an escaping exception is reported as -1 Connection error.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}
					else {
						runnable.execute();
					}
				}
				catch (Exception e) {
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
			
			/**
			 * Holds one call's inputs for either thread. run ignores escaping exceptions because
			 * nothing reads the submitted future.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
						ICallbackListener listener) {
					super();
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}
				public void run() {
					try {
						execute();
					}
					catch (Exception e) {
					}
				}
				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Made up front so that the parsed reply or the synthesized ERROR message
					// rides on one object to the listener.
					IServiceParametersOut res = factOut.create();
					try {
						// getURL must end with a slash, since none is inserted before json/exec.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						// This check covers only parameter building. The request call below reads
						// p_mapIn's options directly, so a null p_mapIn ends in the outer catch as
						// -1 Connection error.
						if (p_mapIn != null) {
							String [] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {
															
								// A non-null id always passes the String class-name test, so only
								// null is left out.
								if (((ParametersIn)p_mapIn).getId() != null) {
									if (((ParametersIn)p_mapIn).getId().getClass().getName().equals("java.lang.String")) {
										params.add(new Extra("id", ((ParametersIn)p_mapIn).getId().toString()));
									}
								}
								// The resource id is passed as a path segment
								if (((ParametersIn)p_mapIn).getResourceId() != null) {
									// With a resource id of 42, the URL ends in
									// soa.api.group.join/42, and the retry reuses that same URL.
									url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
								}
								
							}
						}
						
						Gson gson = new Gson();
						// A null body is reported through onError with a synthesized ERROR message
						// rather than parsed.
						String source = (Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params));
						if (source != null) {
							try {
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// Replies whose status is none of ERROR, WARNING or OK reach no
								// listener method.
								if ("ERROR".equals(response.getResponse())) {
									// Error 1006: log in again with the same user type and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// The login matches the session's user type, so the retry
										// sends a fresh token. A default type still retries with
										// the old token, and a throwing login falls into the parse
										// catch below.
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
										// Only one retry is made: a second ERROR goes to onError
										// whatever its code.
										source = (Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params));
										// A null body on the retry is reported as on the first
										// request.
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse())) {
													// The empty catch keeps a throwing listener from
													// reaching the catch below and firing onError after
													// a warning or success was delivered.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch (Exception e) {
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else {
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}
									else {
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}
								else if ("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse())) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch (Exception e) {
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else {
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					catch (Exception e) {
						// Only failures before parsing land here: URL or parameter building, a
						// null p_mapIn, or the first POST. Later ones are handled inside.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
