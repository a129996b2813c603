/*
 * Client stub for the login-app remote call: a caller fills a ParametersIn with a username and
 * password and calls its execute with credentials and a listener. A Service built through the
 * pelmerex factories then runs a ConnectionRunnable. The runnable turns the filled fields into
 * name/value pairs and fetches the reply through Utility.retrieveGetString. It parses the reply
 * with Gson into ParametersOut.SimplifiedMessage and calls onSuccess, onWarning or onError
 * according to the reply's response field. An ERROR with code 1006 while a token is held triggers
 * one fresh login of the same user type and one repeat of the request.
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

public interface Voilapp_LoginAppService  {
    /**
     * Appended after "json/exec/" and the API name from auth, so for API name A the request goes
     * to auth.getURL() + "json/exec/A/soa.api.voilapp.login-app".
     */
    public final static String SERVICE = "soa.api.voilapp.login-app";

	/*Parameters out*/
	public class ParametersOut implements IServiceParametersOut {		
		/**
		 * Set from the parsed reply before any listener callback, so a listener receiving this
		 * object can read it. On a parse failure or a missing reply it holds a newly built message
		 * on which setMessage("ERROR") was called.
		 */
		private SimplifiedMessage message = null;

		/**
		 * @return the message
		 */
		public SimplifiedMessage getMessage() {
			return this.message;

		}

		/**
		 * @param message the message to set
		 */
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the JSON reply. Response, message code and message come from Bean and
		 * drive dispatch; each field here stays null unless the JSON carries a matching key.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Items parsed from the reply's data array as Extra objects.
			 */
			private List<Extra> data = null;
			private String ticket  = null;
			private Paging paging = null;

			/**
			 * @return the type
			 */
			public String getType() {
				return this.type;
			}

			/**
			 * @param type the type to set
			 */
			public void setType(String type) {
				this.type = type;
			}

			/**
			 * @return Authenticate
			 */
			public Authenticate getAuthenticate() {
				return this.authenticate;
			}

			/**
			 * @param authenticate the authenticate to set
			 */
			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			/**
			 * @return the data
			 */
			public List<Extra> getData() {
				return data;
			}

			/**
			 * @param data the data to set
			 */
			public void setData(List<Extra> data) {
				this.data = data;
			}

			/**
			 * @return the ticket
			 */
			public String getTicket() {
				return ticket;
			}

			/**
			 * @param ticket the ticket to set
			 */
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			/**
			 * @return the paging
			 */
			public Paging getPaging() {
				return paging;
			}

			/**
			 * @param paging the paging to set
			 */
			public void setPaging(Paging paging) {
				this.paging = paging;
			}
		}
	}

	/*Parameters in*/
	public class ParametersIn implements IServiceParametersIn{

		/**
		 * Keys are the i_-prefixed field names and values fully qualified class names; filled once
		 * when the class loads and read by getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_password", "java.lang.String");
			m_hmTypes.put("i_username", "java.lang.String");
		}

		/**
		 * Hands this object as input to a Service from NewInstance; whether the call blocks
		 * depends on the listener type.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {

			//Delegate to the service implementation
			NewInstance.getInstance().execute(auth,(IServiceParametersIn)this, listener);
		}

		/**Returns the type of the p_strName param
		 * @param parameter The parameter name
		 * @return The type
		 */
		public String getParameterType(String parameter){
			// Returns null for any name not in the map, for example "password" without its i_
			// prefix.
			String strRes = null;
			if(m_hmTypes!=null){
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		/** Returns an array with the names of the parameters
		 * @return An String array with the names of the paraemeters
		 */
		public String[] getParametersNames(){
			// A new array on each call, in the same order as getParametersTypes, so index i of
			// both describes one parameter.
			String[] aStrRes = {"i_password","i_username"};
			return aStrRes;
		}

		/** Returns an array with the types of the parameters
		 * @return An String array with the types of the parameters
		 */
		public String[] getParametersTypes(){
			String[] aStrRes = {"java.lang.String","java.lang.String"};
			return aStrRes;
		}

		/* if the service should be asynchronous or not */
		private boolean isAsync =false;
		/**
		 * Cron pattern, time zone and extra header are passed unchanged to Utility with each
		 * request; null means not set.
		 */
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Marks the request as asynchronous for Utility; threading in Service.execute follows the
		 * listener type, not this flag.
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

		private String i_password = null;

		/**
		 * @return the password parameter value
		 */
		public String getPassword() {
			return this.i_password;
		}

		/**
		 * Returns this so setters and with* calls chain, e.g.
		 * getInputData().setUsername(u).setPassword(p).withTimeZone(z).
		 */
		public ParametersIn setPassword(String p_i_password) {
			this.i_password = p_i_password;

			return this;
		}
		private String i_username = null;

		/**
		 * @return the username parameter value
		 */
		public String getUsername() {
			return this.i_username;
		}

		public ParametersIn setUsername(String p_i_username) {
			this.i_username = p_i_username;

			return this;
		}
	}

	/**The new factory instance*/
	class NewInstance {

		/**The method to get an instance of the parameters in class
		 * @return An IServiceParametersIn instance
		 */
		public static ParametersIn getInputData(){
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		/**The method to get an instance of the service class
		 * @return An IService instance
		 */
		public static IService getInstance(){
			// Names this file's Service as the implementation before create(), so the factory
			// builds this class.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService{

			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
				try{
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// An AsyncCallbackListener gets a new single-thread pool; shutdown right after
					// submit still runs the queued task but takes no more, so the thread ends with
					// the request.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// Any other listener runs the request on the calling thread, so execute
						// returns only after the request and its dispatch complete.
						runnable.execute();
					}
				}catch(Exception e){
					// Catches what is thrown on the calling thread, from the synchronous run or
					// from starting the pool; failures inside a pooled task do not come back here.
					listener.onError(new com.pelmerex.Error("-1","Connection error"));

				}
			}

			/**
			 * getInputData casts this result to ParametersIn, which holds because ParametersIn is
			 * named as the implementation.
			 */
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

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					super();
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * The executor path calls execute through here; anything execute throws stops here
				 * and is not passed to the listener.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception e) {
					}
				}

				public void execute() throws Exception {

					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Created before the try, so a failure in this factory goes to the caller of
					// execute rather than to the Connection error handler below.
					IServiceParametersOut res = factOut.create();

					try{

						final String url = auth.getURL()+"json/exec/"+auth.getApi()+"/" + SERVICE;

						ArrayList<Extra> params = new ArrayList<Extra>();

						// The names are only checked for null; the pairs come from the typed
						// getters, which requires p_mapIn to be this file's ParametersIn.
						String aParameterNames[] = p_mapIn.getParametersNames();

						if (aParameterNames != null) {
							// Password is added before username, each only when non-null; wire
							// names drop the i_ prefix, so i_password goes out as "password".
							if ( ((ParametersIn)p_mapIn).getPassword()  != null && ((ParametersIn)p_mapIn).getPassword().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("password", ((ParametersIn)p_mapIn).getPassword().toString()));
							}
							if ( ((ParametersIn)p_mapIn).getUsername()  != null && ((ParametersIn)p_mapIn).getUsername().getClass().getName().equals("java.lang.String")) {
								params.add(new Extra("username", ((ParametersIn)p_mapIn).getUsername().toString()));
							}
						}

						//Deserializing
						Gson gson = new Gson();
						// A null result counts as no reply and is handled by the final else.
						String source = Utility.getInstance().retrieveGetString(url,auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if(source!=null){
							try{
								// An exception here or in the dispatch below, such as reading a
								// null response, lands in the matching catch, which reports a
								// locally built message.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// Dispatch by response: ERROR to onError, WARNING to onWarning, OK
								// to onSuccess; any other value fires no callback. Exceptions from
								// onWarning and onSuccess are swallowed, so they never turn a
								// success into an error.
								if("ERROR".equals(response.getResponse())){
									// Error 1006: log in again with the same user type and retry once
									if ( "1006".equals( response.getMessageCode()) && auth.getToken() != null) {
										// The login follows auth.getUserType(); a type outside
										// these cases logs in nothing, but the request is still
										// repeated.
										switch (auth.getUserType()){
										case GeoQAuthenticate.APPLICATION_USER_AUTH:		 		auth.getLogin().loginAsApplication();
										break;
										case GeoQAuthenticate.ANONYMOUS_AUTH: 		auth.getLogin().loginAsAnonymous();
										break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: 			auth.getLogin().loginAsDevice();
										break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: 			auth.getLogin().loginAsUser();
										break;
										}
										// Reads auth.getToken() again after the login call, so the
										// repeat sends whatever token auth holds then. Its reply
										// is dispatched without another 1006 check, so at most two
										// requests go out.
										source = Utility.getInstance().retrieveGetString(url,auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if(source!=null){
											try{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if("ERROR".equals(response.getResponse())) listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
												else if("WARNING".equals(response.getResponse())) try { listener.onWarning(res); } catch (Exception ex) { }
												else if("OK".equals(response.getResponse())) try { listener.onSuccess(res); } catch (Exception ex) { }
											}catch(Exception e){
												// Only the message is set, so the code passed to
												// onError is whatever a new bean returns, not a
												// value from the server.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
											}
										} else {
											// A null retried reply is also turned into a bare "ERROR" message.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
										}
									} else listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
								}
								else if("WARNING".equals(response.getResponse())) try { listener.onWarning(res); } catch (Exception ex) { }
								else if("OK".equals(response.getResponse())) try { listener.onSuccess(res); } catch (Exception ex) { }
							}
							catch(Exception e){
								// Same local "ERROR" report when the first reply cannot be parsed
								// or dispatched.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
							}
						}
						else{

							// The first request returned null; reported the same way, with no
							// retry.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));

						}

					}
					catch(Exception e){
						// Failures building the URL or pairs, or inside the request itself, are
						// reported with the fixed code "-1".
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}
			}
		}
	}
}
