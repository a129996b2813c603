/*
 * Client for the remote "soa.api.group.subscription" call, which sends an optional id as a GET
 * parameter and passes the parsed JSON reply to a callback listener. NewInstance obtains the
 * Service and its ParametersIn through the factories. A caller fills ParametersIn through its
 * chained setters and calls its execute, which hands the object to Service.execute. Service wraps
 * the request in a ConnectionRunnable, which runs on a one-thread executor when the listener is an
 * AsyncCallbackListener and on the caller's thread otherwise. The runnable builds the URL from the
 * auth object, stores the parsed reply in ParametersOut, re-logs in and retries once on message
 * code "1006", then reports through onSuccess, onWarning or onError.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface UserGroup_SubscriptionService
{
	/**
	 * Service name, used as the last path segment of the request URL built in
	 * ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.group.subscription";
	
	/**
	 * Static entry points that set the implementation class name on a factory before asking it to
	 * create the object.
	 */
	public static class NewInstance
	{
		/**
		 * Gets an input object by creating a Service and asking it for one; the cast holds because
		 * getParemetersInInstance names this file's ParametersIn on the factory.
		 */
		public static ParametersIn getInputData()
		{
			ParametersIn parametersIn = (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
			
			return parametersIn;
		}
		
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
		
			// Must be set before create so that the factory produces this file's Service.
			srvFact.setImplementationClassName(UserGroup_SubscriptionService.NewInstance.Service.class.getName());
			
			IService service = srvFact.create();
		      
			return service;
		}
		
		public static class Service implements IService
		{
			public Service(){}
		    
			/**
			 * Runs one request. A null input is replaced by an empty ParametersIn, so the request
			 * then goes out without an id. For an AsyncCallbackListener the work goes to a new
			 * single-thread executor and this method returns at once; shutdown lets the submitted
			 * task finish and then ends the thread. Any other listener has the request run on the
			 * calling thread before this method returns.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
		    {
		    		try
		    		{
		    			ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn != null ? p_mapIn : new ParametersIn(), listener);
		    			if (listener instanceof AsyncCallbackListener)
		    			{
		    				ExecutorService executor = Executors.newFixedThreadPool(1);
		    				executor.submit(runnable);
		    				executor.shutdown();
		    			}
		    			else
		    			{
		    				runnable.execute();
		    			}
		    		}
		    		catch(Exception e)
	    		{
		    			// Failures while setting up, or escaping execute on the synchronous path,
		    			// reach the listener as code "-1".
		    			listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	    		}
		    }
		    
		    /**
		     * Builds an input object of this file's ParametersIn class through the input factory.
		     */
		    public IServiceParametersIn getParemetersInInstance()
		    {
		    		IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				
				srvFact.setImplementationClassName(UserGroup_SubscriptionService.ParametersIn.class.getName());
				
				IServiceParametersIn service = srvFact.create();
				      
				return service;
		    }
		    
		    /**
		     * Builds an output object of this file's ParametersOut class through the output
		     * factory.
		     */
		    public IServiceParametersOut getParemetersOutInstance()
		    {
		    		IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				
				srvFact.setImplementationClassName(UserGroup_SubscriptionService.ParametersOut.class.getName());
				
				IServiceParametersOut service = srvFact.create();
				      
				return service;
		    }
		    
		    /**
		     * Carries one request's auth, input and listener from Service.execute to the thread
		     * that performs it; as an inner class, each instance also refers to the Service that
		     * created it.
		     */
		    public class ConnectionRunnable implements Runnable
		    {
		    		private GeoQAuthenticate auth = null;
		    		private IServiceParametersIn p_mapIn = null;
		    		private ICallbackListener listener = null;
		    		
		    		public ConnectionRunnable (GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
		    		{
		    			this.auth = auth;
		    			this.p_mapIn = p_mapIn;
		    			this.listener = listener;
		    		}

		        /**
		         * Executor entry point: execute reports its own failures to the listener, and
		         * anything that still escapes, such as a failure creating the output object, is
		         * dropped here without a callback.
		         */
		        public void run()
		        {
		        		try
		        		{
		        			execute();
		        		}
		        		catch(Exception e)
	    			{
		        			//do nothing;
	    			}
		        }
		     
		        /**
		         * Performs the GET and routes the result. The parsed reply is stored in res before
		         * the listener is called, so onWarning and onSuccess read it through
		         * ParametersOut.getMessage. Exceptions thrown by onWarning or onSuccess are
		         * swallowed. A response value other than ERROR, WARNING or OK leaves the listener
		         * uncalled.
		         */
		        public void execute() throws Exception
		        {
		        		IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		            factOut.setImplementationClassName(UserGroup_SubscriptionService.ParametersOut.class.getName());
		            IServiceParametersOut res = factOut.create();
		            		        	
		        		try
		        		{
				        	// Shape: auth URL + "json/exec/" + api +
				        	// "/soa.api.group.subscription"; the parts are joined with no added
				        	// separator after the auth URL.
				        	String url = auth.getURL() + "json/" + "exec/" + auth.getApi() + "/" + UserGroup_SubscriptionService.SERVICE;
				        	ArrayList<Extra> params = new ArrayList<Extra>();
				        	String[] aParameterNames = p_mapIn.getParametersNames();
				        
				        	// The id becomes the query parameter "id" only when it is set; getId
				        	// returns a String, so the class-name check passes for any non-null
				        	// id. With setId("42") the list holds one Extra("id", "42"); with no
				        	// id it stays empty.
				        	if (aParameterNames != null) 
				         	if (((ParametersIn) p_mapIn).getId() != null) if (((ParametersIn) p_mapIn).getId().getClass().getName().equals("java.lang.String")) { params.add(new Extra("id", ((ParametersIn) p_mapIn).getId().toString())); }
				        	
					 		Gson gson = new Gson();
					 		
					 		// Sends the token and the input's async flag, cron pattern, time zone
					 		// and extra header along with params; a null reply is treated as a
					 		// failed call and reported in the else branch below.
					 		String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
					 		if (source!=null)
					 		{
					 			try
					 			{
						 			UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage.class);
						 			((UserGroup_SubscriptionService.ParametersOut) res).setMessage(response); 
						 			
						 			// An ERROR reply whose message code is "1006", while a token
						 			// is held, triggers one re-login and retry; any other ERROR
						 			// goes straight to onError with the server's code and message.
						 			if ("ERROR".equals(response.getResponse())) 
						 			{
						 				if("1006".equals(response.getMessageCode()) && auth.getToken()!=null)
						 				{
						 					//renovar token
						 					switch (auth.getUserType())
						 					{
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
						 					// Second and final attempt: its reply is routed the
						 					// same way, but a further ERROR, including another
						 					// "1006", goes to onError with no more retries.
						 					source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
								 			if (source!=null)
								 			{
								 				try
								 				{
								 					response = gson.fromJson(source, UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage.class);
								 					((UserGroup_SubscriptionService.ParametersOut) res).setMessage(response); 
								 					if ("ERROR".equals(response.getResponse())) 		listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
								 					else if ("WARNING".equals(response.getResponse())) 	try { listener.onWarning(res); } catch (Exception ex) { }
								 					else if ("OK".equals(response.getResponse())) 		try { listener.onSuccess(res); } catch (Exception ex) { }
								 				}
								 				catch(Exception e)
											{
								 					// A parse or routing failure on the retried reply
								 					// replaces the stored message with one whose message
								 					// text is "ERROR" and reports it as an error.
								 					UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage sm = new UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage();
								 					sm.setMessage("ERROR");
								 					((UserGroup_SubscriptionService.ParametersOut) res).setMessage(sm); 
								 					listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
								 			}
								 			else
								 			{
								 				UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage sm = new UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage();
								 				sm.setMessage("ERROR");
								 				((UserGroup_SubscriptionService.ParametersOut) res).setMessage(sm);
								 				listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
								 			}
						 				}
						 				else
						 				{
						 					listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
						 				}
						 			}
						 			else if ("WARNING".equals(response.getResponse())) 	try { listener.onWarning(res); } catch (Exception ex) { }
						 			else if ("OK".equals(response.getResponse())) 		try { listener.onSuccess(res); } catch (Exception ex) { }
					 			}
					 			catch(Exception e)
				    			{
					 				// Same placeholder as for the retry, used when the first reply
					 				// cannot be parsed or routed.
					 				UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage sm = new UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage();
						 			sm.setMessage("ERROR");
						 			((UserGroup_SubscriptionService.ParametersOut) res).setMessage(sm); 
						 			listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
				    			}
					 		}
					 		else
					 		{
					 			// No reply at all is reported the same way as an unparsable one.
					 			UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage sm = new UserGroup_SubscriptionService.ParametersOut.SimplifiedMessage();
					 			sm.setMessage("ERROR");
					 			((UserGroup_SubscriptionService.ParametersOut) res).setMessage(sm);
					 			listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
					 		}
					 	}
		        		catch(Exception e)
		        		{
		        			// Covers failures while building the URL, reading the input or
		        			// fetching.
		        			listener.onError(new com.pelmerex.Error("-1", "Connection error"));
		        		}
		        }
		    }
		}
	}
	
	/**
	 * Request options for this service, filled by chained calls that each return this; i_id is the
	 * only named parameter.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps parameter name to Java type name; it is built once when the class loads and shared
		 * by all instances.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_id = null;
		
		static
	    {
			m_hmTypes = new HashMap<String, String>();
			
	      m_hmTypes.put("i_id", "java.lang.String");
	    }
	    
	    /**
	     * Shortcut that sends this object as the input of a newly created Service.
	     */
	    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
	    {
	    		UserGroup_SubscriptionService.NewInstance.getInstance().execute(auth, this, listener);
	    }
	    
		/**
		 * Returns null for any name other than "i_id".
		 */
		public String getParameterType(String parameter)
	    {
	      String strRes = null;
	      
	      if (m_hmTypes != null)
	      {
	    	  strRes = m_hmTypes.get(parameter);
	      }
	      
	      return strRes;
	    }	
    
	    public String[] getParametersNames()
		{
			// Names and types are parallel arrays: entry 0 of each describes i_id.
			String[] aStrRes = {"i_id"};
			return aStrRes;
		}
		
		public String[] getParametersTypes()
		{
			String[] aStrRes = {"java.lang.String"};
			return aStrRes;
		}
		
		/**
		 * Sets the async flag that is passed to the fetch. Whether the request runs on a
		 * background thread depends only on the listener type, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			return this;
		}
		
		public ParametersIn withScheduleCron(String cronPattern)
		{
			// Stored as given and passed to the fetch; the pattern is not checked here.
			scheduled = cronPattern;
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}
		
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}
		
		public boolean isAsync()
		{
			return isAsync;
		}
		
		public String getScheduled()
		{
			return scheduled;
		}
		
		public String getTimeZone()
		{
			return timezone;
		}
		
		public String getExtraHeader()
		{
			return extra;
		}
		
	    public String getId()
	    {
	    		return i_id;
	    }
	    
	    /**
	     * A null id leaves the "id" parameter out of the request.
	     */
	    public ParametersIn setId(String p_i_id)
	    {
	    		i_id = p_i_id;
	    		return this;
	    }
	}
	
	/**
	 * Result passed to the listener; it holds either the parsed reply or the "ERROR" placeholder
	 * set by ConnectionRunnable.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;
		
		public ParametersOut() {}
		
	    public SimplifiedMessage getMessage()
	    {
	    		return message;
	    }
	    
	    public void setMessage(SimplifiedMessage p_message)
	    {
	    		message = p_message;
	    }
    
	    /**
	     * Gson target for the JSON reply, with fields filled by name; the response, message code
	     * and message read by ConnectionRunnable come from Bean.
	     */
	    public static class SimplifiedMessage extends Bean
	    {
	    		private String type = null;
	    	    private Authenticate authenticate = null;
	    	    /**
	    	     * Data resolves to a type in this package, since it is not imported.
	    	     */
	    	    private java.util.List<Data> data = null;
	    	    private String ticket = null;
	    	    private Paging paging = null;
	    	    
	    	    public String getType()
	    	    {
	    	    		return this.type;
	    	    }

	    	    public void setType(String p_type)
	    	    {
	    	    		this.type = p_type;
	    	    }

	    	    public Authenticate getAuthenticate()
	    	    {
	    	    		return this.authenticate;
	    	    }

	    	    public void setAuthenticate(Authenticate p_authenticate)
	    	    {
	    	    		this.authenticate = p_authenticate;
	    	    }

	    	    public java.util.List<Data> getData()
	    	    {
	    	    		return this.data;
	    	    }

	    	    public void setData(java.util.List<Data> p_data)
	    	    {
	    	    		this.data = p_data;
	    	    }
	    	    
	    	    public String getTicket()
	    	    {
	    	    		return this.ticket;
	    	    }

	    	    public void setTicket(String p_ticket)
	    	    {
	    	    		this.ticket = p_ticket;
	    	    }
	    	    
	    	    public Paging getPaging()
	    	    {
	    	    		return this.paging;
	    	    }

	    	    public void setPaging(Paging p_paging)
	    	    {
	    	    		this.paging = p_paging;
	    	    }
	    }
	}
}
