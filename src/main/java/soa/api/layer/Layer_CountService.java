/*
 * Client for the remote "soa.api.layer.count" call, which takes no named parameters and returns a
 * single count object in its reply. NewInstance obtains the Service and its ParametersIn through
 * the factories. ParametersIn.execute passes the input to Service.execute, which runs a
 * ConnectionRunnable on a one-thread executor for an AsyncCallbackListener and on the caller's
 * thread otherwise. The runnable issues a GET with an empty parameter list and parses the JSON
 * into ParametersOut. It re-logs in and retries once on message code "1006", then reports through
 * onSuccess, onWarning or onError.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Layer_CountService
{
  /**
   * Service name, used as the last path segment of the request URL built in
   * ConnectionRunnable.execute.
   */
  public static final String SERVICE = "soa.api.layer.count";
  
  public static class NewInstance
  {
    /**
     * The cast holds because getParemetersInInstance names this file's ParametersIn on the
     * factory.
     */
    public static ParametersIn getInputData()
    {
      ParametersIn parametersIn = (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
      
      return parametersIn;
    }
    
    public static IService getInstance()
    {
      IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
    
      // Set before create so that the factory produces this file's Service.
      srvFact.setImplementationClassName(Service.class.getName());
      
      IService service = srvFact.create();
      
      return service;
    }
    
    public static class Service implements IService
    {    
    		public Service(){}
        
    		/**
    		 * The input is passed on unchanged. A null input makes execute throw when it reads the
    		 * parameter names, and its catch then reports code "-1" to the listener, on the
    		 * executor thread when running asynchronously. For an AsyncCallbackListener this
    		 * method returns at once, and shutdown lets the single submitted task finish before
    		 * the thread ends.
    		 */
    		public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
        {
    			try
    			{
    				ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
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
        
        public IServiceParametersIn getParemetersInInstance()
        {
        		IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        		// Names this file's ParametersIn class so that the factory creates it.
        		srvFact.setImplementationClassName(Layer_CountService.ParametersIn.class.getName());
			IServiceParametersIn service = srvFact.create(); 
			return service;
        }
        
        public IServiceParametersOut getParemetersOutInstance()
        {
        		IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        		// Names this file's ParametersOut class so that the factory creates it.
        		srvFact.setImplementationClassName(Layer_CountService.ParametersOut.class.getName());
			IServiceParametersOut service = srvFact.create();
			return service;
        }
        
        /**
         * Carries one request's auth, input and listener from Service.execute to the thread that
         * performs it.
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
	         * Executor entry point: execute reports its own failures, and anything that still
	         * escapes, such as a failure creating the output object, is dropped here without a
	         * callback.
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
	         * Performs the GET and routes the result; the parsed reply is stored in res before the
	         * listener is called, so onWarning and onSuccess read it through getMessage.
	         * Exceptions thrown by those two callbacks are swallowed, and a response value other
	         * than ERROR, WARNING or OK leaves the listener uncalled.
	         */
	        public void execute() throws Exception
	        {
	        		IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
	            factOut.setImplementationClassName(Layer_CountService.ParametersOut.class.getName());
	            IServiceParametersOut res = factOut.create();
	            		        	
	        		try
	        		{
			        	// Shape: auth URL + "json/exec/" + api + "/soa.api.layer.count".
			        	String url = auth.getURL() + "json/" + "exec/" + auth.getApi() + "/" + Layer_CountService.SERVICE;
			        	// Stays empty, so the request carries only the options taken from
			        	// ParametersIn.
			        	ArrayList<Extra> params = new ArrayList<Extra>();
			        	String[] aParameterNames = p_mapIn.getParametersNames();
			        				
				 		Gson gson = new Gson();
				 		
						// Sends the token and the input's async flag, cron pattern, time zone and
						// extra header; a null reply is reported in the else branch below.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
				 		if (source!=null)
				 		{
				 			try
				 			{
					 			Layer_CountService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, Layer_CountService.ParametersOut.SimplifiedMessage.class);
					 			((Layer_CountService.ParametersOut) res).setMessage(response); 
					 			// An ERROR reply with message code "1006", while a token is held,
					 			// triggers one re-login and retry; any other ERROR goes to onError
					 			// with the server's code and message.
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
					 					// Final attempt: a further ERROR, including another
					 					// "1006", goes to onError with no more retries.
					 					source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
							 			if (source!=null)
							 			{
							 				try
							 				{
							 					response = gson.fromJson(source, Layer_CountService.ParametersOut.SimplifiedMessage.class);
							 					((Layer_CountService.ParametersOut) res).setMessage(response); 
							 					if ("ERROR".equals(response.getResponse())) 		listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
							 					else if ("WARNING".equals(response.getResponse())) 	try { listener.onWarning(res); } catch (Exception ex) { }
							 					else if ("OK".equals(response.getResponse())) 		try { listener.onSuccess(res); } catch (Exception ex) { }
							 				}
							 				catch(Exception e)
										{
							 					// A parse or routing failure on the retried reply
							 					// stores a message whose text is "ERROR" and reports
							 					// it.
							 					Layer_CountService.ParametersOut.SimplifiedMessage sm = new Layer_CountService.ParametersOut.SimplifiedMessage();
							 					sm.setMessage("ERROR");
							 					((Layer_CountService.ParametersOut) res).setMessage(sm); 
							 					listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
							 			}
							 			else
							 			{
							 				Layer_CountService.ParametersOut.SimplifiedMessage sm = new Layer_CountService.ParametersOut.SimplifiedMessage();
							 				sm.setMessage("ERROR");
							 				((Layer_CountService.ParametersOut) res).setMessage(sm);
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
				 				// Same placeholder, used when the first reply cannot be parsed or
				 				// routed.
				 				Layer_CountService.ParametersOut.SimplifiedMessage sm = new Layer_CountService.ParametersOut.SimplifiedMessage();
					 			sm.setMessage("ERROR");
					 			((Layer_CountService.ParametersOut) res).setMessage(sm); 
					 			listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
								}
				 		}
				 		else
				 		{
				 			// No reply at all is reported the same way as an unparsable one.
				 			Layer_CountService.ParametersOut.SimplifiedMessage sm = new Layer_CountService.ParametersOut.SimplifiedMessage();
				 			sm.setMessage("ERROR");
				 			((Layer_CountService.ParametersOut) res).setMessage(sm);
				 			listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
				 		}
				 	}
	        		catch(Exception e)
	        		{
	        			// Covers failures while building the URL, reading the input or fetching.
	        			listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	        		}
	        }
	    }
    }
  }
  
  /**
   * Holds only execution options, set by chained calls that each return this. Names and types are
   * null because the request has no named parameters, and getParameterType returns null for every
   * name since no type map is built.
   */
  public static class ParametersIn implements IServiceParametersIn
  {
    private static HashMap<String, String> m_hmTypes = null;
    private boolean isAsync = false;
	private String scheduled = null;
	private String timezone = null;
	private String extra = null;
    
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    {
    		// Shortcut that sends this object as the input of a newly created Service.
    		Layer_CountService.NewInstance.getInstance().execute(auth, this, listener);
    }
    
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
      String[] aStrRes = null;
      
      return aStrRes;
    }

    public String[] getParametersTypes()
    {
      String[] aStrRes = null;
      
      return aStrRes;
    }
    
    /**
     * Sets the async flag passed to the fetch; running on a background thread depends only on the
     * listener type.
     */
    public ParametersIn withAsynchronousExecution()
	{
		isAsync = true;
		return this;
	}
	
	/**
	 * Stored as given and passed to the fetch; the pattern is not checked here.
	 */
	public ParametersIn withScheduleCron(String cronPattern)
	{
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
  }
  
  /**
   * Result passed to the listener; it holds either the parsed reply or the "ERROR" placeholder.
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
	   * Gson target for the JSON reply, with fields filled by name; the response, message code and
	   * message come from Bean.
	   */
	  public static class SimplifiedMessage extends Bean
	  {
		  private String type = null;
		  private Authenticate authenticate = null;
		  /**
		   * A single Count rather than a list, so Gson expects a JSON object in this position of
		   * the reply.
		   */
		  private soa.api.common.services.Count data = null;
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
		    
		    public soa.api.common.services.Count getData()
		    {
		        return this.data;
		    }
	
		    public void setData(soa.api.common.services.Count p_data)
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
