/*
 * Posts a template's description, subType, name and type, plus an optional file, to the remote
 * JSON service's upload endpoint and reports the Gson-parsed reply to a callback listener.
 * ParametersIn gathers the fields and request options, and NewInstance builds the Service through
 * a factory. Service.execute wraps each request in a ConnectionRunnable. That runnable runs on its
 * own one-thread executor when the listener is an AsyncCallbackListener, and on the caller's
 * thread otherwise. The runnable builds the URL and parameter list, posts, stores the parsed reply
 * in a ParametersOut and calls onSuccess, onWarning or onError from the reply's response value,
 * with one repeat after a new login for code 1006 while a token is held.
 */
package soa.api.template;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.pelmerex.services.IUploadService;
import com.pelmerex.services.IUploadServiceFactory;
import com.pelmerex.util.Utility;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Template_CreateService {

	/**
	 * Service name used as a path segment of the request URL built in ConnectionRunnable.execute.
	 */
	final static String SERVICE = "soa.api.template.create";

	/**
	 * Result handed to the listener's onSuccess and onWarning; its message is the parsed reply or,
	 * when no usable reply arrives, a locally built message marked ERROR.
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
		 * Target type for Gson, which copies JSON keys matching these field names into them; here
		 * data is read as a single Template, while the response status and message code read by
		 * ConnectionRunnable are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {


			private java.lang.String type = null;

			private Authenticate authenticate  = null;

			private Template data  = null;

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

			public Template getData() {
				return data;
			}

			public void setData(Template data) {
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
	 * Holds the four template fields and the per-request options; setters and with* methods return
	 * this so calls can be chained before execute.
	 */
	class ParametersIn implements IServiceParametersIn{

		/**
		 * Static and shared by every instance, filled once when the class loads; maps each field
		 * name with its i_ prefix to its Java type name for getParameterType.
		 */
		private static HashMap<java.lang.String, java.lang.String> m_hmTypes = null;

		/**
		 * Options forwarded unchanged to retrievePostString on the first post and on any repeated
		 * one.
		 */
		private boolean isAsync = false;

		private java.lang.String scheduled = null;

		private java.lang.String timezone = null;

		private java.lang.String extra = null;

		static {
			m_hmTypes = new HashMap<java.lang.String, java.lang.String>();

			m_hmTypes.put("i_description", "java.lang.String");

			m_hmTypes.put("i_subType", "java.lang.String");

			m_hmTypes.put("i_name", "java.lang.String");

			m_hmTypes.put("i_type", "java.lang.String");

		}

		/**
		 * Runs the request without a file, so ConnectionRunnable passes a null file to
		 * retrievePostString.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener){
			NewInstance.getInstance().execute(auth, this, listener);
		}

		/**
		 * The given file is kept by ConnectionRunnable and sent with both the first post and any
		 * repeated post.
		 */
		public void execute(GeoQAuthenticate auth,  File fileToUpload, ICallbackListener listener){
			NewInstance.getInstance().execute(auth, this, fileToUpload, listener);
		}

		/**
		 * Returns the type name for a prefixed name such as i_name, and null for any name not in
		 * the map, for example name without its prefix.
		 */
		public java.lang.String getParameterType(java.lang.String parameter) {

			java.lang.String strRes = null;

			if (m_hmTypes != null){
				strRes = m_hmTypes.get(parameter);
			}

			return strRes;
		}

		/**
		 * Builds a new array on each call, in the same order as getParametersTypes;
		 * ConnectionRunnable only checks that it is not null.
		 */
		public java.lang.String[] getParametersNames(){

			java.lang.String[] aStrRes = {

				"i_description"

				,"i_subType"

				,"i_name"

				,"i_type"

			};

			return aStrRes;
		}

		/**
		 * Parallel to getParametersNames: entry i is the type of name i.
		 */
		public java.lang.String[] getParametersTypes(){

			java.lang.String[] aStrRes = {

				"java.lang.String"

				,"java.lang.String"

				,"java.lang.String"

				,"java.lang.String"

			};

			return aStrRes;
		}

		/**
		 * Only sets a flag forwarded to retrievePostString; which thread runs the request is
		 * decided by the listener type, not by this flag.
		 */
		public ParametersIn withAsynchronousExecution(){

			isAsync = true;

			return this;

		}

		/**
		 * Stored as given, with no validation here.
		 */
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
		 * Sent as the description form field when not null; subType, name and type below follow
		 * the same rule.
		 */
		private java.lang.String i_description = null;

		public java.lang.String getDescription(){

			return i_description;

		}

		public ParametersIn setDescription(java.lang.String p_i_description){

			i_description= p_i_description;
	
			return this;

		}

		private java.lang.String i_subType = null;

		public java.lang.String getSubType(){

			return i_subType;

		}

		public ParametersIn setSubType(java.lang.String p_i_subType){

			i_subType= p_i_subType;
	
			return this;

		}

		private java.lang.String i_name = null;

		public java.lang.String getName(){

			return i_name;

		}

		public ParametersIn setName(java.lang.String p_i_name){

			i_name= p_i_name;
	
			return this;

		}

		private java.lang.String i_type = null;

		public java.lang.String getType(){

			return i_type;

		}

		public ParametersIn setType(java.lang.String p_i_type){

			i_type= p_i_type;
	
			return this;

		}

	}

	/**
	 * Entry point for callers: getInputData yields a fresh ParametersIn and getInstance a Service,
	 * each built by a factory told which class to create.
	 */
	class NewInstance{

		public static ParametersIn getInputData(){
			// The cast holds because getParemetersInInstance sets its factory to ParametersIn's
			// class name before create().
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IUploadService getInstance(){

			// The class name is set before create() on every call so that create() builds this
			// file's Service.
			IUploadServiceFactory.ServiceFactory srvFact = IUploadServiceFactory.ServiceFactory.getInstance();

			srvFact.setImplementationClassName(Service.class.getName());

			return srvFact.create();
		}

		public static class Service implements IUploadService{

			/**
			 * For an AsyncCallbackListener this returns at once; shutdown() accepts no new tasks
			 * but still lets the submitted one run. For any other listener the request runs here
			 * and returns after the listener has been called.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, File p_fileToUpload, ICallbackListener listener){

				try{

					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, p_fileToUpload, listener);

					if (listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}else{
						runnable.execute();
					}

				}catch(java.lang.Exception ex){
					// Reached when creating or starting the runnable throws, or when a synchronous
					// execute throws past its own handlers.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
				
			}

			/**
			 * Same dispatch as the file variant, with a null file.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,  ICallbackListener listener){
				try{

					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, null, listener);

					if (listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}else{
						runnable.execute();
					}

				}catch(java.lang.Exception ex){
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
			 * Carries one request's inputs to whichever thread runs it; fields are set once in the
			 * constructor.
			 */
			public class ConnectionRunnable implements Runnable{

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				private File file = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, File p_fileToUpload, ICallbackListener listener){
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
					this.file = p_fileToUpload;
				}

				/**
				 * Executor entry point: exceptions leaving execute are dropped, so an asynchronous
				 * caller hears only what execute itself sends to the listener.
				 */
				public void run(){
					try{
						execute();
					}catch(java.lang.Exception ex){
					}
				}

				/**
				 * The output holder is created first so each branch can attach a message to it
				 * before calling the listener.
				 */
				public void execute() throws Exception{
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();

					try{

						// No separator is added after auth.getURL(), so the base must end with
						// one; base B/ and api A give
						// B/json/exec/A/soa.api.template.create/upload.
						java.lang.String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE + "/upload";
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						java.lang.String source = null;
						// Only non-null fields are added, in the order description, subType, name,
						// type and without the i_ prefix; name A and type T with the others null
						// give [name=A, type=T].
						if (p_mapIn != null){
							java.lang.String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null){
								if (((ParametersIn)p_mapIn).getDescription() != null){
									if (((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String")){
										params.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString()));
									}
								}
								if (((ParametersIn)p_mapIn).getSubType() != null){
									if (((ParametersIn)p_mapIn).getSubType().getClass().getName().equals("java.lang.String")){
										params.add(new Extra("subType", ((ParametersIn)p_mapIn).getSubType().toString()));
									}
								}
								if (((ParametersIn)p_mapIn).getName() != null){
									if (((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")){
										params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
									}
								}
								if (((ParametersIn)p_mapIn).getType() != null){
									if (((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String")){
										params.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
									}
								}
							}
						}

						Gson gson = new Gson();

						// The same url, options, params and file are reused unchanged by the
						// repeated post below.
						source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params, this.file);
						if (source != null){
							try{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// ERROR goes to onError, WARNING to onWarning and OK to onSuccess;
								// any other response value, null included, calls no listener
								// method.
								if ("ERROR".equals(response.getResponse())){
									// Expired session: log in again and repeat the request once
									if ( "1006".equals(response.getMessageCode()) && auth.getToken() != null){
										// For a user type outside these four cases no login is
										// made, yet the post below is still repeated with the
										// current token.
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
										// Second and last attempt: an ERROR here goes straight to
										// onError, so the request is sent at most twice.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params, this.file);
										if (source != null){
											try{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse())){
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}else if ("WARNING".equals(response.getResponse())){
													// Listener exceptions are swallowed so they can't
													// reach the catch below and add an onError after the
													// warning or success callback.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}else if ("OK".equals(response.getResponse())){
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(java.lang.Exception ex){
												// If the second reply can't be parsed or dispatched,
												// res gets a local message marked ERROR and onError
												// receives that message's code and text.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}else{
											// A null body from the repeated post is reported the
											// same way as an unparsable one.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}else{
										// An ERROR with any other code, or while no token is held,
										// is reported with the server's code and message and not
										// repeated.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}else if ("WARNING".equals(response.getResponse())){
									try { listener.onWarning(res); } catch (Exception ex) { }
								}else if ("OK".equals(response.getResponse())){
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}catch(java.lang.Exception ex){
								// A failure parsing or dispatching the first reply, including one
								// thrown by the login calls or the repeated post, ends here.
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
