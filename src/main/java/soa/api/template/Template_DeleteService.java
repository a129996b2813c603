/*
 * Deletes a template by posting to the remote JSON service with the resource id as the last path
 * segment, then reports the Gson-parsed reply to a callback listener. ParametersIn carries the id
 * and request options, and NewInstance builds the Service through a factory. Service.execute runs
 * a ConnectionRunnable on its own one-thread executor for an AsyncCallbackListener, and on the
 * caller's thread otherwise. The runnable posts with an empty parameter list and no file, then
 * maps the reply's response value to onSuccess, onWarning or onError, with one repeat after a new
 * login for code 1006 while a token is held.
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

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface Template_DeleteService {

	/**
	 * Service name placed in the URL path just before the resource id.
	 */
	final static String SERVICE = "soa.api.template.delete";

	/**
	 * Passed to onSuccess and onWarning; its message is the parsed reply or, when no usable reply
	 * arrives, a locally built message marked ERROR.
	 */
	class ParametersOut implements IServiceParametersOut{

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills these fields from matching JSON keys; here data is read as a list of
		 * ResourceId entries.
		 */
		public static class SimplifiedMessage extends Bean {


			private java.lang.String type = null;

			private Authenticate authenticate  = null;

			private java.util.List<ResourceId> data  = null;

			private java.lang.String ticket  = null;

			private Paging paging  = null;

			public java.lang.String getType() {
				return type;
			}

			public void setType(java.lang.String type) {
				this.type = type;
			}

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public java.util.List<ResourceId> getData() {
				return data;
			}

			public void setData(java.util.List<ResourceId> data) {
				this.data = data;
			}

			public java.lang.String getTicket() {
				return ticket;
			}

			public void setTicket(java.lang.String ticket) {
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

	/**
	 * Holds only the resource id plus the request options; there is no file variant of execute,
	 * because this service posts without a file.
	 */
	class ParametersIn implements IServiceParametersIn{

		/**
		 * Static, shared by every instance and filled once at class load with the single prefixed
		 * field name and its type.
		 */
		private static HashMap<java.lang.String, java.lang.String> m_hmTypes = null;

		/**
		 * Options forwarded unchanged to both the first post and any repeated post.
		 */
		private boolean isAsync = false;

		private java.lang.String scheduled = null;

		private java.lang.String timezone = null;

		private java.lang.String extra = null;

		static {
			m_hmTypes = new HashMap<java.lang.String, java.lang.String>();

			m_hmTypes.put("i_resourceId", "java.lang.String");

		}

		/**
		 * Whether this returns before the listener is called depends on the listener type, as
		 * decided in Service.execute.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener){
			NewInstance.getInstance().execute(auth, this, listener);
		}

		/**
		 * Returns String's class name for i_resourceId and null for any other name, including
		 * resourceId without the prefix.
		 */
		public java.lang.String getParameterType(java.lang.String parameter) {

			java.lang.String strRes = null;

			if (m_hmTypes != null){
				strRes = m_hmTypes.get(parameter);
			}

			return strRes;
		}

		/**
		 * New one-element array on each call; ConnectionRunnable only checks that it is not null
		 * before reading the id.
		 */
		public java.lang.String[] getParametersNames(){

			java.lang.String[] aStrRes = {

				"i_resourceId"

			};

			return aStrRes;
		}

		public java.lang.String[] getParametersTypes(){

			java.lang.String[] aStrRes = {

				"java.lang.String"

			};

			return aStrRes;
		}

		/**
		 * Sets a flag forwarded to retrievePostString; the thread choice comes from the listener
		 * type, not from this flag.
		 */
		public ParametersIn withAsynchronousExecution(){

			isAsync = true;

			return this;

		}

		public ParametersIn withScheduleCron(java.lang.String cronPattern){

			scheduled = cronPattern;

			return this;

		}

		public ParametersIn withTimeZone(java.lang.String timezone){

			this.timezone = timezone;

			return this;

		}

		public ParametersIn withExtra(java.lang.String extra){

			this.extra = extra;

			return this;

		}

		public boolean isAsync(){

			return isAsync;

		}

		public java.lang.String getScheduled(){

			return scheduled;

		}

		public java.lang.String getTimeZone(){

			return timezone;

		}

		public java.lang.String getExtraHeader(){

			return extra;

		}

		/**
		 * Appended as is to the URL path when not null; when null the post goes to the bare
		 * service URL.
		 */
		private java.lang.String i_resourceId = null;

		public java.lang.String getResourceId(){

			return i_resourceId;

		}

		public ParametersIn setResourceId(java.lang.String p_i_resourceId){

			i_resourceId= p_i_resourceId;
	
			return this;

		}

	}

	class NewInstance{

		/**
		 * The cast is valid because the factory is given ParametersIn's class name before
		 * create().
		 */
		public static ParametersIn getInputData(){
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance(){

			// The class name is set before create() on each call so the factory builds this file's
			// Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();

			srvFact.setImplementationClassName(Service.class.getName());

			return srvFact.create();
		}

		public static class Service implements IService{

			/**
			 * Asynchronous listeners get a dedicated one-thread executor that is shut down right
			 * after submit, which still lets the queued task run. Other listeners wait on the
			 * caller's thread until the listener has been called.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,  ICallbackListener listener){
				try{

					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);

					if (listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}else{
						runnable.execute();
					}

				}catch(java.lang.Exception ex){
					// Reports code -1 when creating or starting the runnable fails, or when a
					// synchronous execute throws.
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

			/**
			 * Bundles one request's inputs, set once in the constructor and read by execute on
			 * whichever thread runs it.
			 */
			public class ConnectionRunnable implements Runnable{

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * Exceptions leaving execute are dropped, so an asynchronous caller learns only
				 * what execute itself passes to the listener.
				 */
				public void run(){
					try{
						execute();
					}catch(java.lang.Exception ex){
					}
				}

				public void execute() throws Exception{
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Created before any branch so each failure path can attach a message to it
					// before onError.
					IServiceParametersOut res = factOut.create();

					try{

						// No slash is added after auth.getURL(), so the base must end with one.
						java.lang.String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						java.lang.String source = null;
						if (p_mapIn != null){
							java.lang.String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null){
								// The resource id goes into the path
								if (((ParametersIn)p_mapIn).getResourceId() != null){
									// For id 42 the URL ends in soa.api.template.delete/42; the id
									// never goes into params, which stays empty.
									url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
								}
							}
						}

						Gson gson = new Gson();

						// This overload takes no file; the same url, options and empty params are
						// reused by the repeated post.
						source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null){
							try{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// ERROR, WARNING and OK map to onError, onWarning and onSuccess; a
								// reply with any other response value calls no listener method.
								if ("ERROR".equals(response.getResponse())){
									// Expired session: log in again and repeat the request once
									if ( "1006".equals(response.getMessageCode()) && auth.getToken() != null){
										// User types outside the four cases skip the login, but
										// the post below is still repeated.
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
										// Second and last attempt: an ERROR here is reported
										// without another login.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (source != null){
											try{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())){
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}else if ("WARNING".equals(response.getResponse())){
													// Listener exceptions are swallowed so they cannot
													// fall into the catch below and produce an onError
													// after a success or warning.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if ("OK".equals(response.getResponse())){
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(java.lang.Exception ex){
												// If the second reply cannot be parsed or
												// dispatched, res gets a local ERROR message and
												// onError receives its code and text.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}else{
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}else{
										// Any other error code, or an error while no token is
										// held, goes to onError with the server's code and
										// message.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}else if ("WARNING".equals(response.getResponse())){
									try { listener.onWarning(res); } catch (Exception ex) { }
								}else if ("OK".equals(response.getResponse())){
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}catch(java.lang.Exception ex){
								// Parse or dispatch failures of the first reply, and exceptions
								// from the login calls or the repeated post, are reported here.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}else{
							// A null body from the first post takes the same path as an unparsable
							// reply.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}

					}catch(java.lang.Exception ex){
						// Catches what the inner handlers do not, such as an exception from the
						// first retrievePostString call, and reports code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

			}



		}

	}

}
