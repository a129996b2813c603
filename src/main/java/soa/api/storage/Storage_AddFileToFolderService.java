/*
 * Wraps the remote call soa.api.storage.add-file-to-folder. ParametersIn holds a source path, an
 * application name and a destination path, together with the execution options.
 * NewInstance.Service chooses between running on the caller's thread and on a single worker
 * thread. ConnectionRunnable sends the non-null values through Utility.retrievePostString, parses
 * the JSON reply into ParametersOut, whose data is a list of ResourceId, and calls the listener.
 * An ERROR reply with code 1006 leads to one new login and one resend; any other outcome is
 * reported after the first attempt.
 */
package soa.api.storage;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Bean;

/**
  * Storage
  *
  * Service Name: soa.api.storage.add-file-to-folder
  */
public interface Storage_AddFileToFolderService {
	/**
	 * Last path segment of the request URL; for example, a base of B/ with an api of A yields
	 * B/json/exec/A/soa.api.storage.add-file-to-folder.
	 */
	String SERVICE = "soa.api.storage.add-file-to-folder";

	/**
	 * Carries the parsed reply to onWarning and onSuccess; it holds null until a reply or a
	 * substituted error message is stored.
	 */
	class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;

	   	public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills these fields by name from the reply body and ignores JSON fields it has no
		 * match for. The response, message code and message accessors used below are inherited
		 * from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private java.lang.String type = null;

			private soa.api.common.services.Authenticate authenticate = null;

			/**
			 * Here the payload is a list of ResourceId, which Gson builds from a JSON array; it
			 * stays null when the reply has no data field.
			 */
			private java.util.List<soa.api.common.services.ResourceId> data = null;

			private java.lang.String ticket = null;

			private soa.api.common.services.Paging paging = null;

			public SimplifiedMessage() {
			}

			public java.lang.String getType() {
				return type;
			}

			public void setType(java.lang.String type) {
				this.type = type;
			}

			public soa.api.common.services.Authenticate getAuthenticate() {
				return authenticate;
			}

			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public java.util.List<soa.api.common.services.ResourceId> getData() {
				return data;
			}

			public void setData(java.util.List<soa.api.common.services.ResourceId> data) {
				this.data = data;
			}

			public java.lang.String getTicket() {
				return ticket;
			}

			public void setTicket(java.lang.String ticket) {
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

	class ParametersIn implements IServiceParametersIn {
		/**
		 * Filled once by the static block and shared by every instance; getParameterType looks up
		 * i_fromPath, i_appname or i_toPath here and returns null for any other name.
		 */
		private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null;
		
		/**
		 * Forwarded unchanged to both request attempts; a default instance sends isAsync false and
		 * null for the schedule, time zone and extra header.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		static {
			m_hmTypes = new java.util.HashMap<java.lang.String, java.lang.String>();
			m_hmTypes.put("i_fromPath", "java.lang.String");
			m_hmTypes.put("i_appname", "java.lang.String");
			m_hmTypes.put("i_toPath", "java.lang.String");
		}

		/**
		 * Each value is optional: ConnectionRunnable skips a null one, so the request carries only
		 * the keys that were set.
		 */
		private java.lang.String i_fromPath = null;
		private java.lang.String i_appname = null;
		private java.lang.String i_toPath = null;

		public ParametersIn() {
		}

		/**
		 * Delegates to a freshly created Service, so the listener type, not this object, decides
		 * whether the call blocks.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener){
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getParameterType(String parameter){
			String strRes = null;
			if(m_hmTypes != null){
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		public String[] getParametersNames(){
			// Order matches getParametersTypes position by position; all three types are String.
			String[] aStrRes = {
				"i_fromPath",
				"i_appname",
				"i_toPath"
			};
			return aStrRes;
		}

		public String[] getParametersTypes(){
			String[] aStrRes = {
				"java.lang.String",
				"java.lang.String",
				"java.lang.String"
			};
			return aStrRes;
		}

		/**
	 * Request to run the service asynchronously
	 * @return the object
	 */
		public ParametersIn withAsynchronousExecution() {
			// Sets only a flag passed to the request helper; calling it does not move the call off
			// the current thread.
			this.isAsync = true;
			return this;
		}

		/**
	 * Set the computation task to be periodically executed using CRON syntax
	 * @return the object
	 */
		public ParametersIn withScheduleCron(String cronPattern) {
			this.scheduled = cronPattern;
			return this;
		}

		/**
	 * Set the time zone
	 * @return the object
	 */
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}

		/**
	 * Set an additional header sent with the request
	 * @return the object
	 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		public boolean isAsync(){
			return this.isAsync;
		}

		public String getScheduled(){
			return this.scheduled;
		}

		public String getTimeZone(){
			return this.timezone;
		}

		public String getExtraHeader(){
			return this.extra;
		}

		/**
	 * Path of the file to add
	 * @return the value of the parameter i_fromPath
	 */
		public java.lang.String getFromPath() {
			return i_fromPath;
		}

		/**
	 * Path of the file to add
	 * @return the object
	 */
		public ParametersIn setFromPath(java.lang.String p_i_fromPath) {
			// Returns this, allowing setFromPath(a).setAppname(b).setToPath(c).execute(auth,
			// listener).
			i_fromPath = p_i_fromPath;
			return this;
		}

		/**
	 * Application name
	 * @return the value of the parameter i_appname
	 */
		public java.lang.String getAppname() {
			return i_appname;
		}

		/**
	 * Application name
	 * @return the object
	 */
		public ParametersIn setAppname(java.lang.String p_i_appname) {
			i_appname = p_i_appname;
			return this;
		}

		/**
	 * Destination folder path
	 * @return the value of the parameter i_toPath
	 */
		public java.lang.String getToPath() {
			return i_toPath;
		}

		/**
	 * Destination folder path
	 * @return the object
	 */
		public ParametersIn setToPath(java.lang.String p_i_toPath) {
			i_toPath = p_i_toPath;
			return this;
		}

	}

	class NewInstance {
		public static ParametersIn getInputData(){
			// The cast holds because getParemetersInInstance gives the factory the ParametersIn
			// class name.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance(){
			// Each call asks the factory for a new Service after naming this file's implementation
			// class.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService {
			/**
		 * PUBLIC FUNCTION IService.execute()
		 * @param auth GeoQAuthenticate object related to the current login
		 * @param p_mapIn ParametersIn object used to execute the service.
		 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
				try {
					// Built up front so the same work can run synchronously or be handed to the
					// executor.
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if(listener instanceof AsyncCallbackListener) {
						// An async listener gets a single-thread pool per call; shutdown after
						// submit still runs the queued task, then lets the thread end, and this
						// method returns without waiting.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Otherwise the request, any retry and the listener callback all complete
						// on the caller's thread.
						runnable.execute();
					}
				} catch (Exception e) {
					// Catches exceptions raised in this method; the request's own failures are
					// reported inside ConnectionRunnable.execute.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance(){
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}

			public IServiceParametersOut getParemetersOutInstance(){
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}

			public class ConnectionRunnable implements Runnable {
				/**
				 * Set once by the constructor; the runnable handles a single request with these
				 * values.
				 */
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				public void run(){
					// Executor entry point; an exception escaping execute is dropped here and
					// never reaches the Future, which submit's caller discards anyway.
					try{
						execute();
					}catch(Exception e){
					}
				}
				
				public void execute() throws Exception {
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// New result per request; the same object goes to the listener whether the
					// first or the retried reply is kept.
					IServiceParametersOut res = factOut.create();
					try{
						String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						if(p_mapIn != null) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if(aParameterNames != null) {
								// Keys drop the i_ prefix, and the class-name test holds for any
								// non-null String. Values are added in the order fromPath,
								// appname, toPath; for example, with appname unset, params holds
								// fromPath and then toPath.
								if(((ParametersIn)p_mapIn).getFromPath() != null && ((ParametersIn)p_mapIn).getFromPath().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("fromPath", ((ParametersIn)p_mapIn).getFromPath().toString()));
								}
								if(((ParametersIn)p_mapIn).getAppname() != null && ((ParametersIn)p_mapIn).getAppname().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("appname", ((ParametersIn)p_mapIn).getAppname().toString()));
								}
								if(((ParametersIn)p_mapIn).getToPath() != null && ((ParametersIn)p_mapIn).getToPath().getClass().getName().equals("java.lang.String")) {
									params.add(new Extra("toPath", ((ParametersIn)p_mapIn).getToPath().toString()));
								}
							}
						}
						com.google.gson.Gson gson = new com.google.gson.Gson();
						// First attempt, sent with the current token and every option from the
						// input.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if(source != null){
							try{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// Dispatch compares exact strings; a response value outside ERROR,
								// WARNING and OK, or a missing one, ends the request with no
								// listener call.
								if("ERROR".equals(response.getResponse())) {
									// 1006: expired session, log in again and retry once
									if("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										// Chooses the re-login method from the user type; an
										// unlisted type skips login but still resends.
										switch(auth.getUserType()){
										case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
										case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
										}
										// Reuses the same url and params, and only the token may
										// differ; this is the final attempt, so another 1006 is
										// reported as an error.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if(source != null){
											try{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												if("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}else if("WARNING".equals(response.getResponse())) {
													// An exception from the listener's own onWarning is
													// swallowed here; otherwise the enclosing catch
													// would add an onError after the warning.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if("OK".equals(response.getResponse())) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(Exception e){
												// A retried reply that Gson cannot turn into a
												// usable message is replaced by a fresh ERROR-marked
												// message, as on the first attempt.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}else{
											// No body on the retry is reported the same way as a
											// parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}else{
										// An ERROR that is not 1006, or that arrives without a
										// token, goes straight to onError with the server's code
										// and message.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}else if("WARNING".equals(response.getResponse())) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								}else if("OK".equals(response.getResponse())) {
									// As with onWarning, a throwing onSuccess is contained so it
									// cannot trigger a follow-up onError.
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}catch(Exception e){
								// Reached when Gson cannot parse the body or when it yields null. The
								// listener gets onError with the code and message of a fresh message
								// after setMessage("ERROR").
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}else{
							// A null first-attempt body skips parsing and reports the substituted
							// ERROR message.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}catch(Exception e){
						// Catches failures in building the request or calling the helper, such as
						// a null auth, and reports code -1 with a fixed text.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
