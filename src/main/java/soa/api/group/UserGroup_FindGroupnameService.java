/*
 * Sends the find-groupname request as an HTTP GET and passes the parsed JSON reply to a callback
 * listener. A caller gets a ParametersIn from NewInstance.getInputData, sets items, offset, name
 * and any execution options, then calls execute with an auth object and a listener.
 * Service.execute runs a ConnectionRunnable either on a one-thread executor or on the calling
 * thread, depending on the listener type. The runnable builds the URL and query parameters, sends
 * the request and parses the body into ParametersOut.SimplifiedMessage. On error code 1006 it logs
 * in again, retries once, and then reports through onError, onWarning or onSuccess.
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

public interface UserGroup_FindGroupnameService {
	/**
	 * Appended as the last URL segment by ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.group.find-groupname";
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Maps each input parameter name to its Java type name. It is filled once in the static
		 * block and read only by getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
		}

		public void execute(com.pelmerex.GeoQAuthenticate auth, com.pelmerex.ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, (IServiceParametersIn)this, listener);
		}

		/**
		 * Returns null for any name not in the map; for example, "items" without the i_ prefix
		 * gives null.
		 */
		public String getParameterType(String strParameterName) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(strParameterName);
			}
			return strRes;
		}

		public String[] getParametersNames() {
			// A fresh array on each call, in the same order as getParametersTypes, so entry i of
			// one pairs with entry i of the other. ConnectionRunnable only checks it for null and
			// then reads the getters directly.
			String aStrRes[] = new String[] {"i_items", "i_offset", "i_name"};
			return aStrRes;
		}
		
		public String[] getParametersTypes() {
			String aStrRes[] = new String[] {"java.lang.String", "java.lang.String", "java.lang.String"};
			return aStrRes;
		}
		
		/**
		 * Execution options set by the chained with... methods and passed unchanged to the request
		 * helper with the token. Until a with... call they stay false or null.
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
		 * The request inputs are kept as strings; a null value leaves that parameter out of the
		 * query, and each setter returns this so calls chain.
		 */
		private String i_items = null;
		public String getItems() {
			return i_items;
		}
		public ParametersIn setItems(String i_items) {
			this.i_items = i_items;
			return this;
		}
		
		private String i_offset = null;
		public String getOffset() {
			return i_offset;
		}
		public ParametersIn setOffset(String i_offset) {
			this.i_offset = i_offset;
			return this;
		}
		
		private String i_name = null;
		public String getName() {
			return i_name;
		}
		public ParametersIn setName(String i_name) {
			this.i_name = i_name;
			return this;
		}
		
	}
	
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Holds the parsed or synthesized reply; execute sets it before calling the listener, so
		 * onWarning and onSuccess receive it on the ParametersOut they get.
		 */
		private ParametersOut.SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills this from the reply body; the status, message code and message text that
		 * execute checks come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private soa.api.common.services.Authenticate authenticate = null;
			private java.util.List<Data> data = null;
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
			public java.util.List<Data> getData() {
				return data;
			}
			public void setData(java.util.List<Data> data) {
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
			// Asks a new service for its parameter object, so callers get a ParametersIn built
			// through the parameters factory.
			IService srvInstance = NewInstance.getInstance();
			return (ParametersIn)srvInstance.getParemetersInInstance();
		}
		public static IService getInstance() {
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name must be set before create so that the factory builds this file's
			// Service.
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
		
		public static class Service implements IService {
		
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// An AsyncCallbackListener gets a new single-thread pool. Calling shutdown
					// right after submit still lets the queued task run to the end, and then the
					// thread exits. Any other listener runs the request on the calling thread, and
					// an exception that escapes it becomes a -1 Connection error.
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
				// Both factory getters set this file's parameter class right before create.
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
			 * Carries one call's auth, parameters and listener to whichever thread runs it. run
			 * drops any exception that escapes execute, since the future returned by submit is
			 * discarded.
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
					// Created before the request so that the same object can carry either the
					// parsed reply or a synthesized ERROR message to the listener.
					IServiceParametersOut res = factOut.create();
					try {
						// No separator is added after getURL, so its value must end with a slash;
						// with an api of v1 the tail reads
						// json/exec/v1/soa.api.group.find-groupname.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						String [] aParameterNames = p_mapIn.getParametersNames();
						if (aParameterNames != null) {
														
							// Each non-null input becomes a query parameter named without the i_
							// prefix, in the order items, offset, name. A non-null String passes
							// the class-name test, so only null values are left out.
							if (((ParametersIn)p_mapIn).getItems() != null && 
								((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
							}
							
							if (((ParametersIn)p_mapIn).getOffset() != null && 
								((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
							}
							
							if (((ParametersIn)p_mapIn).getName() != null && 
								((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
							}
							
						}
						Gson gson = new Gson();
						// A null result skips parsing and is reported through onError with the
						// synthesized ERROR message.
						String source = (Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params));
						if (source != null) {
							try {
								// Gson returns null for an empty body, so the getResponse call
								// below throws and lands in the same catch as malformed JSON.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// A status other than ERROR, WARNING or OK triggers no listener
								// call.
								if ("ERROR".equals(response.getResponse())) {
									// Error 1006: log in again with the same user type and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// The login matches the session's user type, so the retry
										// reads a fresh token from auth.getToken. An unknown type
										// skips the login but still retries. A login that throws
										// is caught by the parse catch and reported as the
										// synthesized ERROR.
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
										// This is the only retry: an ERROR on the second reply,
										// code 1006 included, goes straight to onError.
										source = (Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params));
										// A null body on the retry is reported through onError,
										// as on the first request.
										if (source != null) {
											try {
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse())) {
													// Listener exceptions are swallowed here so that
													// they can't reach the catch below and cause an
													// extra onError after onWarning or onSuccess has
													// run.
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
								// Reached on a parse failure.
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
						// Reached when building the URL or parameters or the first request throws.
						// Exceptions from parsing, re-login or the retry are handled by the inner
						// catches.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
