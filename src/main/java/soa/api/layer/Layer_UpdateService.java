/*
 * Defines one remote operation, named by SERVICE, that sends a set of string fields to the server
 * by HTTP POST and hands the parsed reply to a callback listener. A caller fills a ParametersIn
 * and calls its execute, which gets a Service from the service factory; Service wraps the call in
 * a ConnectionRunnable and runs it on a one-thread executor for an AsyncCallbackListener, or
 * directly otherwise. The runnable turns the non-null fields into name/value pairs, puts the
 * resource id into the URL path, posts them with the authentication token and parses the JSON body
 * into ParametersOut.SimplifiedMessage with Gson. Based on the reply's status it calls onError,
 * onWarning or onSuccess, logging in again and retrying once when the reply is an error with code
 * 1006 and a token is present.
 */
package soa.api.layer;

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

public interface Layer_UpdateService {

	/**
	 * Appended as the last fixed path segment of the request URL, so changing it changes the
	 * endpoint that is called.
	 */
	String SERVICE = "soa.api.layer.update";


	/**
	 * Output parameters
	 **/
	public static class ParametersOut implements IServiceParametersOut {

		/**
		 * Holds the parsed reply, or on a failed call a fresh message whose message is ERROR; it
		 * stays null until the runnable sets it.
		 */
		private SimplifiedMessage message = null;
		
	
		public SimplifiedMessage getMessage() {
			return message;
		}
	
		public void setMessage(SimplifiedMessage p_message) {
			this.message = p_message;
		}


		/**
		 * Target class for Gson, so the JSON field names of the reply must match these field names
		 * to be filled; fields missing from the JSON stay null.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<ResourceId> data  = null;
			private String ticket = null;
			private Paging paging = null;
		
			public String getType() {
				return type;
			}
			
			public void setType(String p_type) {
				this.type = p_type;
			}
				
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			
			public void setAuthenticate(Authenticate p_authenticate) {
				this.authenticate = p_authenticate;
			}
	
			public List<ResourceId> getData() {
				return data;
			}
			
			public void setData(List<ResourceId> p_data) {
				this.data = p_data;
			}
	
			public String getTicket() {
				return ticket;
			}
			
			public void setTicket(String p_ticket) {
				this.ticket = p_ticket;
			}
	
			public Paging getPaging() {
				return paging;
			}
			
			public void setPaging(Paging p_paging) {
				this.paging = p_paging;
			}
		}
		
	}
	

	/**
	 * Input parameters
	 **/
	public static class ParametersIn implements IServiceParametersIn {


		/**
		 * Built once when the class loads and only read afterwards; its keys are the same eight
		 * names that getParametersNames returns.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		static{
			m_hmTypes=new HashMap<String, String>();
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_deletePlacesIds", "java.lang.String");
			m_hmTypes.put("i_addPlacesIds", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_icon", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
		}


		/**
		 * Uses a new Service from the factory each time and passes this object as its input, so
		 * the fields must be set before this call.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}


		/**
		 *
		 * Return the expected type for each input parameter.
		 * Returns null if given parameter is not present
		 *
		 * @param strParameterName The parameter we want to know the type
		 */
		public String getParameterType(String strParameterName) {
			// An unknown name, such as "name" without the i_ prefix, is not a key and gives null.
			String strRes=null;
			if (m_hmTypes!=null)
				strRes=m_hmTypes.get(strParameterName);
			return strRes;
		}


		/**
		 *
		 * Return the list with all the input parameter's names
		 *
		 */
		public String[] getParametersNames() {
			// A new array is built on each call, so callers may change the returned array without
			// touching later results.
			String[] aStrRes={
					"i_extra",
					"i_description",
					"i_deletePlacesIds",
					"i_addPlacesIds",
					"i_url",
					"i_icon",
					"i_resourceId",
					"i_name"};
			return aStrRes;
		}


		/**
		 *
		 * Return the list with all the types
		 *
		 */
		public String[] getParametersTypes() {
			// Positions match getParametersNames, so index 3 here is the type of i_addPlacesIds.
			String[] aStrRes={
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String"};
			return aStrRes;
		}



		/**
		 * These four request options are separate from the i_ fields: they are not sent as
		 * parameters but passed on their own to the POST call.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * Each with method returns this so calls can be chained, for example
		 * getInputData().withAsynchronousExecution().setName(n).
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
		/**
		 * Sets the value read back by getExtraHeader, not i_extra; setExtra is the method whose
		 * value is sent as the "extra" parameter.
		 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}
		
		public boolean isAsync() {
			return this.isAsync;
		}

		public String getScheduled() {
			return this.scheduled;
		}
		
		public String getTimeZone() {
			return this.timezone;
		}
		
		public String getExtraHeader() {
			return this.extra;
		}
		
		/**
		 * Each field left null is skipped when the request is built, so it is simply not sent.
		 */
		private String i_extra	= null;
		private String i_description	= null;
		private String i_deletePlacesIds	= null;
		private String i_addPlacesIds	= null;
		private String i_url	= null;
		private String i_icon	= null;
		private String i_resourceId	= null;
		private String i_name	= null;
		
		public String getExtra() {
			return i_extra;
		}
	
		public ParametersIn setExtra(String p_i_extra) {
			this.i_extra = p_i_extra;
			return this;
		}
		
		public String getDescription() {
			return i_description;
		}
	
		public ParametersIn setDescription(String p_i_description) {
			this.i_description = p_i_description;
			return this;
		}
		
		public String getDeletePlacesIds() {
			return i_deletePlacesIds;
		}
	
		public ParametersIn setDeletePlacesIds(String p_i_deletePlacesIds) {
			this.i_deletePlacesIds = p_i_deletePlacesIds;
			return this;
		}
		
		public String getAddPlacesIds() {
			return i_addPlacesIds;
		}
	
		public ParametersIn setAddPlacesIds(String p_i_addPlacesIds) {
			this.i_addPlacesIds = p_i_addPlacesIds;
			return this;
		}
		
		public String getUrl() {
			return i_url;
		}
	
		public ParametersIn setUrl(String p_i_url) {
			this.i_url = p_i_url;
			return this;
		}
		
		public String getIcon() {
			return i_icon;
		}
	
		public ParametersIn setIcon(String p_i_icon) {
			this.i_icon = p_i_icon;
			return this;
		}
		
		public String getResourceId() {
			return i_resourceId;
		}
	
		/**
		 * This value is not sent as a parameter but is added to the end of the request URL.
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
		
		public String getName() {
			return i_name;
		}
	
		public ParametersIn setName(String p_i_name) {
			this.i_name = p_i_name;
			return this;
		}
	};

	/**
	 * Entry point that builds the service and its input object through the library factories.
	 */
	public static class NewInstance {

		/**
		 * This method will generate a new parameter instance
		 * 
		 * @return method parameters instance object
		 * */
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance sets ParametersIn as the class the
			// factory creates.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		/**
		 * This method will generate a new method instance
		 * 
		 * @return method instance object
		 * */
		public static IService getInstance () {
			// Sets the factory's implementation class to Service and then asks it for an instance.
			IServiceFactory.ServiceFactory srvFact=IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		/**
		 * Implementation of the service
		 * 
		 */
		public static class Service implements IService 
		{
			/**
			 * Calls the service, in a background thread when the listener is asynchronous. All the information will be given to the listener
			 * 
			 * @param auth: Authentication and context parameters
			 * @param p_mapIn: Input parameters
			 * @param listener: Listener used to give the information
			 * */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) 
			{		
				try
				{
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// With an asynchronous listener the call returns at once and the result
					// arrives on the executor's thread; otherwise the listener is called before
					// execute returns.
					if (listener instanceof AsyncCallbackListener)
					{
					// shutdown lets the one submitted task finish while taking no new tasks, so
					// the pool's thread ends once the request is done.
					ExecutorService executor = Executors.newFixedThreadPool(1);
					executor.submit(runnable);
					executor.shutdown();
					} else {
				       runnable.execute();
					} 
				}
				catch(Exception e)
				{
					// Reached only when building or starting the runnable throws, or when
					// runnable.execute throws on the direct path.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}

			}


			/**
			 * This method will generate a new parameter instance
			 * 
			 * @return Return the input parameters
			 * */
			public IServiceParametersIn getParemetersInInstance()
			{
				// Returns a new ParametersIn with all fields null and isAsync false.
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();	
			}

			/**
			 * This method will generate a new output parameter instance
			 * 
			 * @return Return the output parameters
			 * */
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();	
			}
			
			/**
			 * Runnable that calls the service and reports the result to the listener
			 * */
		    public class ConnectionRunnable implements Runnable {
		    	/**
		    	 * Set once in the constructor and read by execute; the same listener gets every
		    	 * callback for this request.
		    	 */
		    	private GeoQAuthenticate auth = null;
		    	private IServiceParametersIn p_mapIn = null;
		    	private ICallbackListener listener = null;
		    	
		    	public ConnectionRunnable(final GeoQAuthenticate auth, final IServiceParametersIn p_mapIn, final ICallbackListener listener)
		    	{
		    		this.auth = auth;
		    		this.p_mapIn = p_mapIn;
		    		this.listener = listener;
		    	}

		        /**
		         * Any exception thrown by execute here is discarded, so on the executor thread the
		         * listener hears only what execute itself reports.
		         */
		        public void run(){
					try
					{
		            execute();
					}
					catch(Exception e){
					}
		        }

		        public void execute() throws Exception {

		        	// Built before the call so that success, warning and the error branches below
		        	// can all store their message in the same output object.
		        	IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
			    	factOut.setImplementationClassName(ParametersOut.class.getName());
			    	IServiceParametersOut res = factOut.create();

					try
					{
					// With URL U, API A and resource id R, the result is U + "json/exec/" + A +
					// "/soa.api.layer.update/" + R, since R is added below.
					String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
					ArrayList<Extra> params = new ArrayList<Extra>();

					// If p_mapIn is null no parameters are added, but the POST call below still
					// reads its options.
					if (p_mapIn != null)
					{
						String[] aParameterNames=p_mapIn.getParametersNames();
						if (aParameterNames!=null)
						{
							// Each field is a String, a final class, so the class-name test passes
							// whenever the value is non-null and only null fields are left out.
							if ((((ParametersIn)p_mapIn).getExtra() != null) && (((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("extra", (((ParametersIn)p_mapIn).getExtra()).toString()));
							}							
							if ((((ParametersIn)p_mapIn).getDescription() != null) && (((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("description", (((ParametersIn)p_mapIn).getDescription()).toString()));
							}							
							if ((((ParametersIn)p_mapIn).getDeletePlacesIds() != null) && (((ParametersIn)p_mapIn).getDeletePlacesIds().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("deletePlacesIds", (((ParametersIn)p_mapIn).getDeletePlacesIds()).toString()));
							}							
							if ((((ParametersIn)p_mapIn).getAddPlacesIds() != null) && (((ParametersIn)p_mapIn).getAddPlacesIds().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("addPlacesIds", (((ParametersIn)p_mapIn).getAddPlacesIds()).toString()));
							}							
							if ((((ParametersIn)p_mapIn).getUrl() != null) && (((ParametersIn)p_mapIn).getUrl().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("url", (((ParametersIn)p_mapIn).getUrl()).toString()));
							}							
							if ((((ParametersIn)p_mapIn).getIcon() != null) && (((ParametersIn)p_mapIn).getIcon().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("icon", (((ParametersIn)p_mapIn).getIcon()).toString()));
							}							
							// Unlike the other fields this has no class-name test and goes into
							// the URL path, not into params.
							if ((((ParametersIn)p_mapIn).getResourceId() != null)) {
								url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}														
							// Parameters are added in the fixed order extra, description,
							// deletePlacesIds, addPlacesIds, url, icon, name.
							if ((((ParametersIn)p_mapIn).getName() != null) && (((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String"))) {
								params.add(new Extra("name", (((ParametersIn)p_mapIn).getName()).toString()));
							}							
						}
					}

					// Call the service with POST
		        	Gson gson = new Gson();
					// Passes the token together with the request options set by the with methods;
					// a null result is handled as a failed call below.
					String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

					// Gson returns null for an empty body, so the response.getResponse() call
					// would throw and send control to the catch that reports ERROR.
					if (source != null)
					{
						try {
							ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
				    		((ParametersOut)res).setMessage(response);
							if ("ERROR".equals(response.getResponse()))
							{	
								// Only the message code 1006 with a token present triggers a new
								// login and one retry; any other error goes straight to onError.
								if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
								{
									// Log in again before retrying
									switch (auth.getUserType())
									{
										// The login call matches the stored user type; if no case
										// matches, no login is done and the retry reuses the old
										// token.
										case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
										case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
									}
									// Second call
									source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
									// The retry is handled like the first reply, except that a
									// second 1006 is reported through onError and not retried
									// again.
									if (source != null)
									{
										try {
											response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
											((ParametersOut)res).setMessage(response);
											if ("ERROR".equals(response.getResponse()))
											{
												listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));		
											}
											else if ("WARNING".equals(response.getResponse()))
											{
												// An exception thrown by the listener's own callback
												// is discarded here, so it does not turn into an
												// onError call.
												try { listener.onWarning(res); } catch (Exception ex) { }
											}
											else if ("OK".equals(response.getResponse()))
											{
												try { listener.onSuccess(res); } catch (Exception ex) { }
											}
										}
										catch(Exception e)
										{
											// A reply that cannot be parsed is stored as a fresh
											// message whose message is ERROR, and its code and
											// message are passed to onError.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}
									else
									{
										ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
										sm.setMessage("ERROR");
										((ParametersOut)res).setMessage(sm);
										listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
									}
								}
								else
								{
									// The error's code and message come from the server's reply.
									listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
								}
							}
							else if ("WARNING".equals(response.getResponse()))
							{
								// A response value other than ERROR, WARNING or OK reaches none of
								// the listener's methods.
								try { listener.onWarning(res); } catch (Exception ex) { }
							}
							else if ("OK".equals(response.getResponse()))
							{
								try { listener.onSuccess(res); } catch (Exception ex) { }
							}
						}
						catch(Exception e)
						{
							// Covers parse failures of the first reply as well as exceptions from
							// the login or retry steps above.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					else
					{
						// A null result from the POST call is reported the same way as a reply
						// that cannot be parsed.
						ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
						sm.setMessage("ERROR");
						((ParametersOut)res).setMessage(sm);
						listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));		
					}
		        	}
					catch(Exception e)
					{
						// Any exception escaping the steps above, including a p_mapIn that is not
						// a ParametersIn, is reported with code -1 and the text Connection error.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
		        }
		    }	
		}
	}
}
