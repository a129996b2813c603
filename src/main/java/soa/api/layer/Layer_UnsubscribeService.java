/*
 * Defines the client for the layer unsubscribe service, which sends a POST request with an
 * optional id parameter and an optional resource id appended to the path, then hands the parsed
 * JSON reply to a callback listener. A caller fills a ParametersIn, usually from
 * NewInstance.getInputData, and calls execute, which passes it to a new Service. Service runs a
 * ConnectionRunnable either on the calling thread or, for an AsyncCallbackListener, on a
 * one-thread executor. The runnable builds the URL, posts the request, parses the reply with Gson
 * into a SimplifiedMessage inside a ParametersOut, and chooses onError, onWarning or onSuccess
 * from its response value. Message code 1006 triggers a new login and one retry.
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

/**
 * Removes layer subscriptions; a resource id, when given, is appended to the service path.<br>
 * This is the service:<br>
 * <font size='2'>soa.api.layer.unsubscribe</font>
 */
public interface Layer_UnsubscribeService 
{
  /**
   * Path segment after "json/exec/<api>/"; a resource id, when set, is added after it.
   */
  public static final String SERVICE = "soa.api.layer.unsubscribe";
  
  /**
   * Holds the parsed reply and is passed to onWarning and onSuccess; it is filled before any
   * callback runs.
   */
  public static class ParametersOut implements IServiceParametersOut
  {
    /**
     * Gson maps JSON keys onto these fields by name and leaves absent ones null. The response,
     * message code and message values that execute checks are read through methods inherited from
     * Bean.
     */
    public static class SimplifiedMessage extends Bean
    {
      private String type = null;
      private Authenticate authenticate = null;
      /**
       * Resource ids returned by the unsubscribe call; null if the reply lacks "data".
       */
      private List<ResourceId> data = null;
      private String ticket = null;
      private Paging paging = null;

      public String getType()
      {
        return type;
      }

      public void setType(String type)
      {
        this.type = type;
      }

      public Authenticate getAuthenticate()
      {
        return authenticate;
      }

      public void setAuthenticate(Authenticate authenticate)
      {
        this.authenticate = authenticate;
      }

      public List<ResourceId> getData()
      {
        return data;
      }

      public void setData(List<ResourceId> data)
      {
        this.data = data;
      }

      public String getTicket()
      {
        return ticket;
      }

      public void setTicket(String ticket)
      {
        this.ticket = ticket;
      }

      public Paging getPaging()
      {
        return paging;
      }

      public void setPaging(Paging paging)
      {
        this.paging = paging;
      }

    }
    
    /**
     * Null before execute; a placeholder after a parse failure or an empty reply.
     */
    private SimplifiedMessage message = null;
    
    public SimplifiedMessage getMessage()
    {
      return message;
    }
    
    public void setMessage(SimplifiedMessage message)
    {
      this.message = message;
    }
    
  }

  /**
   * Chained setters build the request, for example getInputData().setResourceId("42").setId("7"),
   * before calling execute.
   */
  public static class ParametersIn implements IServiceParametersIn
  {
    /**
     * Static name-to-type table shared by all instances; it lists both parameters, and
     * getParameterType returns null for any other name.
     */
    private static HashMap<String,String>m_hmTypes = null;
    
    static
    {
      m_hmTypes = new HashMap<String, String>();
      m_hmTypes.put("i_id", "java.lang.String");
      m_hmTypes.put("i_resourceId", "java.lang.String");
    }

    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;

    private String i_id = null;
    /**
     * Optional; when set, it becomes an extra path segment instead of a request parameter.
     */
    private String i_resourceId = null;
    
    /**
     * Each call creates a new Service, and the listener type alone decides whether the request
     * runs on another thread.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    {
      NewInstance.getInstance().execute(auth, this, listener);
    }

    public String getParameterType(String parameter)
    {
      String strRes = null;
      
      if(m_hmTypes != null)
      {
        strRes = m_hmTypes.get(parameter);
      }
      
      return strRes;
    }
    
    /**
     * Parallel to getParametersTypes: the entry at each index pairs a name with its type, in the
     * same order as m_hmTypes.
     */
    public String[] getParametersNames()
    {
      String[] aStrRes = {"i_id", "i_resourceId"};
      return aStrRes;
    }
    
    public String[] getParametersTypes()
    {
      String[] aStrRes = {"java.lang.String", "java.lang.String"};
      return aStrRes;
    }
    
    /**
     * The flag is only forwarded to retrievePostString; thread choice depends on the listener.
     */
    public ParametersIn withAsynchronousExecution() 
    {
      this.isAsync = true;
      return this;
    }

    /**
     * Forwarded as given to the request call; null when the method is never called.
     */
    public ParametersIn withScheduleCron(String cronPattern) 
    {
      this.scheduled = cronPattern;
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
      return this.isAsync;
    }

    public String getScheduled()
    {
      return this.scheduled;
    }

    public String getTimeZone()
    {
      return this.timezone;
    }

    public String getExtraHeader()
    {
      return this.extra;
    }
    
    public String getId()
    {
      return i_id;
    }
    
    public ParametersIn setId(String p_i_id)
    {
      this.i_id = p_i_id;
      return this;
    }
    

    /**
     * Read by execute to extend the URL.
     */
    public String getResourceId()
    {
      return i_resourceId;
    }
    
    /**
     * Returns this so it can be chained with the other setters.
     */
    public ParametersIn setResourceId(String p_i_resourceId)
    {
      this.i_resourceId = p_i_resourceId;
      return this;
    }
    

  }

  public static class NewInstance
  {
    /**
     * The factory is told to create ParametersIn, so the cast succeeds.
     */
    public static ParametersIn getInputData()
    {
      return (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
    }
    
    /**
     * Sets the implementation class and creates the service in that order; create uses whatever
     * class name was set last.
     */
    public static IService getInstance()
    {
      IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
      srvFact.setImplementationClassName(Service.class.getName()); // need to indicate the implementation class name.
      return srvFact.create();
    }

    /**
     * Service implementation for this request: it sends the call and creates the input and output
     * objects through their factories.
     */
    public static class Service implements IService
    {
      /**
       * Setup failures, and on the synchronous path any exception from the request, become a
       * single "-1" "Connection error" report.
       */
      public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
      {
        try
        {
          ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
          
          if (listener instanceof AsyncCallbackListener)
          {            
            // A one-thread pool is made for each call; shutdown after submit still runs the
            // submitted task, then lets the thread end.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit ( runnable );              
            executor.shutdown();
          }
          else
          {
            // Synchronous path: exceptions from execute propagate to the catch below.
            runnable.execute();
          }
        }
        catch (Exception e)
        {
          // For example, a failure while creating the runnable or submitting it.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }

      public IServiceParametersIn getParemetersInInstance()
      {
        IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        srvFact.setImplementationClassName(ParametersIn.class.getName()); // need to indicate the implementation class name.
        return srvFact.create();
      }

      public IServiceParametersOut getParemetersOutInstance()
      {
        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(ParametersOut.class.getName()); // need to indicate the implementation class name.
        return srvFact.create();
      }
      
      /**
       * Bundles the call's inputs for use on whichever thread runs it.
       */
      public class ConnectionRunnable implements Runnable 
      {
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
        {
          this.auth = auth;
          this.p_mapIn = p_mapIn;
          this.listener = listener;
        }
        
        /**
         * Executor entry point; results are delivered only through listener calls inside execute.
         */
        public void run() 
        {
          try
          {
            execute();
          }
          catch(Exception e)
          {
          }
        }
        
        /**
         * Posts the request, parses the reply and issues the matching listener call; a response
         * other than "ERROR", "WARNING" or "OK" produces no callback.
         */
        public void execute() throws Exception
        {
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName()); 
          IServiceParametersOut res = factOut.create();
          
          try 
          {
            // Uses the auth values as they are when the call starts.
            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + Layer_UnsubscribeService.SERVICE;
            ArrayList<Extra> params = new ArrayList<Extra>();

                
            // Parameters are read only when an input object is present and reports parameter
            // names.
            if (p_mapIn != null)
            {
              String[] aParameterNames = p_mapIn.getParametersNames();
              if (aParameterNames != null)
              {

                // A non-null id goes into params under the key "id"; params is handed to
                // retrievePostString.
                if ((((ParametersIn) p_mapIn).getId() != null) && (((ParametersIn) p_mapIn).getId().getClass().getName().equals("java.lang.String")))
                {
                  // parameter was defined as a get parameter
                  params.add(new Extra("id", ((ParametersIn) p_mapIn).getId().toString()));
                }
                
                // With resource id "42" the URL becomes ".../soa.api.layer.unsubscribe/42"; a null
                // resource id leaves the path unchanged.
                if (((ParametersIn) p_mapIn).getResourceId() != null)
                {
                  // parameter was defined in the path
                  url += ("/" + ((ParametersIn) p_mapIn).getResourceId().toString());
                }
                
              }
            }            
            Gson gson = new Gson();
            // First POST; the token is read again before any retry, so a fresh login is used
            // there.
            String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
            if (source != null) 
            {
              try
              {
                // The reply is stored in res first, so the listener sees the message that decided
                // the branch.
                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)res).setMessage(response);
                if ("ERROR".equals(response.getResponse()))
                {
                  // Only code 1006 with a non-null token leads to a new login and one retry; all
                  // other errors are reported directly.
                  if ("1006".equals(response.getMessageCode()) && (auth.getToken() != null))
                  {
                    // The login method follows the user type; an unrecognised type skips login and
                    // retries with the same token.
                    switch(auth.getUserType())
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
                      default:
                        break;
                    }
                    
                    // allow another call
                    source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                    if (source != null) 
                    {
                      try
                      {
                        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                        ((ParametersOut)res).setMessage(response);
                        // The retry's outcome is final: a repeated 1006 is sent to onError.
                        if ("ERROR".equals(response.getResponse()))
                        {
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        }
                        else if ("WARNING".equals(response.getResponse()))
                        {
                          // The listener's exception is dropped so the outer catch does not follow
                          // a delivered warning with an error.
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        }
                        else if ("OK".equals(response.getResponse()))
                        {
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }
                      }
                      catch(Exception e)
                      {
                        // Parsing or dispatching the retry failed; a placeholder message replaces
                        // the stored reply.
                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut)res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }
                    }
                    else
                    {
                      // The retry produced no body and is treated as an unreadable reply.
                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut)res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  }
                  else
                  {
                    // Passes on the server's code and message unchanged.
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }
                else if ("WARNING".equals(response.getResponse()))
                {
                  // The try around the listener call keeps a listener exception from reaching the
                  // catch below, which would add an error after the warning.
                  try { listener.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse()))
                {
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }
              }              
              catch(Exception e)
              {
                // Also catches exceptions from the new login or the retry request, which report
                // the placeholder error instead of "-1".
                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((ParametersOut)res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }
            }
            else
            {
              // An empty first reply produces the placeholder error without any retry.
              ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
              sm.setMessage("ERROR");
              ((ParametersOut)res).setMessage(sm);
              listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          } 
          catch (Exception e) 
          {
            // Any exception in this block, such as one while sending the request, becomes
            // error "-1" "Connection error".
            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }
      }
    }


  }
}
