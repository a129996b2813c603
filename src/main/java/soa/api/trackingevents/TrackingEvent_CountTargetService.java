/*
 * Defines the client for the "count-target" remote service: callers build a ParametersIn with
 * target, appName, category, event and type, then call execute with authentication and a callback
 * listener. Service.execute wraps the call in a ConnectionRunnable, which runs on a one-thread
 * pool for async listeners and inline otherwise. The runnable turns the non-null fields into query
 * extras, performs a GET on a URL built from the authentication data, and parses the JSON reply
 * into a SimplifiedMessage held by ParametersOut. On error code 1006 with a token present it logs
 * in again once and repeats the request before reporting OK, WARNING or ERROR to the listener.
 */
package soa.api.trackingevents;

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
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

/**
 * Nested types share this interface's SERVICE constant, which both names the remote operation and
 * ends the request URL.
 */
public interface TrackingEvent_CountTargetService
{
  /**
   * Service Name.
   */
  public static final String SERVICE = "soa.api.trackingevents.count-target";

  /**
   * Service Parameters Out Class.
   */
  public static class ParametersOut implements IServiceParametersOut
  {
    /**
     * Stays null until the runnable stores the parsed reply or a synthesized error message; the
     * listener receives this wrapper, not the message alone.
     */
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage()
    {
      return(message);
    }

    public void setMessage(SimplifiedMessage message)
    {
      this.message = message;
    }

    /**
     * Service Response Class.
     */
    public static class SimplifiedMessage extends Bean
    {
      /**
       * Gson fills these fields from the reply's JSON keys of the same names; the response status,
       * message code and message text read by the runnable come from the Bean superclass.
       */
      private String type = null;
      private Authenticate authenticate = null;
      /**
       * The count result itself, present when the reply carries a "data" object.
       */
      private Count data = null; 
      private String ticket = null;
      private Paging paging = null;

      public String getType()
      {
        return(type);
      }

      public void setType(String type)
      {
        this.type = type;
      }

      public Authenticate getAuthenticate()
      {
        return(authenticate);
      }

      public void setAuthenticate(Authenticate authenticate)
      {
        this.authenticate = authenticate;
      }

      public Count getData()
      {
        return(data);
      }

      public void setData(Count data)
      {
        this.data = data;
      }

      public String getTicket()
      {
        return(ticket);
      }

      public void setTicket(String ticket)
      {
        this.ticket = ticket;
      }

      public Paging getPaging()
      {
        return(paging);
      }

      public void setPaging(Paging paging)
      {
        this.paging = paging;
      }
    }
  }


  /**
   * Service Parameters In Class.
   */
  public static class ParametersIn implements IServiceParametersIn
  {
    // executions parameters
    private boolean isAsync = false;
    /**
     * Execution options set through the with* builders and read by the runnable when it calls
     * retrieveGetString.
     */
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;

    /**
     * List of types.
     */
    private static HashMap<String,String> m_hmTypes = null;
    static 
    {
      // Built once per class load; every declared parameter is a String, matching the two arrays
      // returned below.
      m_hmTypes = new HashMap<String,String>();
      m_hmTypes.put("i_target", "java.lang.String");
      m_hmTypes.put("i_appName", "java.lang.String");
      m_hmTypes.put("i_category", "java.lang.String");
      m_hmTypes.put("i_event", "java.lang.String");
      m_hmTypes.put("i_type", "java.lang.String");
    }

    /**
     * Variables.
     */
    private String i_target = null;
    private String i_appName = null;
    private String i_category = null;
    private String i_event = null;
    private String i_type = null;

    /**
     * Executes the service with the current parameters.
     * @param auth Authentication information.
     * @param listener Callback to manage response.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    {
      // Each call asks NewInstance for a fresh service object and passes this instance as the
      // parameter source.
      NewInstance.getInstance().execute(auth, this, listener);
    }

    @Override
    public String getParameterType(String parameter)
    {
      String strRes = null;
      
      // Names not in the map, such as "target" without the prefix, yield null.
      if (m_hmTypes != null)
      {
        strRes = m_hmTypes.get(parameter);
      }
      return(strRes);
    }

    @Override
    public String[] getParametersNames()
    {
      // Order matches getParametersTypes index for index; the runnable only checks this array for
      // null before reading the fields directly.
      String[] aStrRes = {"i_target", "i_appName", "i_category", "i_event", "i_type"};
      return(aStrRes);
    }

    @Override
    public String[] getParametersTypes()
    {
      // Parallel to getParametersNames: element i is the type of parameter i.
      String[] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
      return(aStrRes);
    }

    public ParametersIn withAsynchronousExecution()
    {
      // Only stored and forwarded; whether the call runs on a background thread is decided by the
      // listener type in Service.execute, not by this flag.
      this.isAsync = true;
      return(this);
    }

    public ParametersIn withScheduleCron(String cronPattern)
    {
      // The cron pattern is passed through unchanged to the request helper; no parsing happens
      // here.
      this.scheduled = cronPattern;
      return(this);
    }

    public ParametersIn withTimeZone(String timezone)
    {
      this.timezone = timezone;
      return(this);
    }

    public ParametersIn withExtra(String extra)
    {
      this.extra = extra;
      return(this);
    }

    @Override
    public boolean isAsync()
    {
      return(this.isAsync);
    }

    @Override
    public String getScheduled()
    {
      return(this.scheduled);
    }

    @Override
    public String getTimeZone()
    {
      return(this.timezone);
    }

    @Override
    public String getExtraHeader()
    {
      return(this.extra);
    }

    /**
     * Returns the variable i_target value.
     * @return i_target value.
     */
    public String getTarget(){return(this.i_target);}

    /**
     * Assigns value to variable i_target.
     * @param p_i_target New value of i_target.
     */
    public ParametersIn setTarget(String p_i_target)
    {
      // Returns this so setters and with* builders can be chained before execute.
      this.i_target = p_i_target;
      return(this);
    }

    /**
     * Returns the variable i_appName value.
     * @return i_appName value.
     */
    public String getAppName(){return(this.i_appName);}

    /**
     * Assigns value to variable i_appName.
     * @param p_i_appName New value of i_appName.
     */
    public ParametersIn setAppName(String p_i_appName)
    {
      this.i_appName = p_i_appName;
      return(this);
    }

    /**
     * Returns the variable i_category value.
     * @return i_category value.
     */
    public String getCategory(){return(this.i_category);}

    /**
     * Assigns value to variable i_category.
     * @param p_i_category New value of i_category.
     */
    public ParametersIn setCategory(String p_i_category)
    {
      this.i_category = p_i_category;
      return(this);
    }

    /**
     * Returns the variable i_event value.
     * @return i_event value.
     */
    public String getEvent(){return(this.i_event);}

    /**
     * Assigns value to variable i_event.
     * @param p_i_event New value of i_event.
     */
    public ParametersIn setEvent(String p_i_event)
    {
      this.i_event = p_i_event;
      return(this);
    }

    /**
     * Returns the variable i_type value.
     * @return i_type value.
     */
    public String getType(){return(this.i_type);}

    /**
     * Assigns value to variable i_type.
     * @param p_i_type New value of i_type.
     */
    public ParametersIn setType(String p_i_type)
    {
      this.i_type = p_i_type;
      return(this);
    }
  }

  /**
   * Factory helpers to map the service.
   */
  public static class NewInstance
  {
    /**
     * Returns a new instance of the service input parameters.
     * @return Parameters mapped to the service.
     */
    public static TrackingEvent_CountTargetService.ParametersIn getInputData()
    {
      // The cast holds because getParemetersInInstance sets ParametersIn as the implementation
      // class before creating the object.
      return((TrackingEvent_CountTargetService.ParametersIn)NewInstance.getInstance().getParemetersInInstance());
    }

    /**
     * Returns an instance of the service.
     * @return The service instance.
     */
    public static com.pelmerex.services.IService getInstance()
    {
      // The factory is obtained as a shared instance, so its implementation class name must be set
      // right before create for the created object to be this Service.
      IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
      srvFact.setImplementationClassName(Service.class.getName());
      return(srvFact.create());
    }

    /**
     * Service Class
     */
    public static class Service implements IService
    {
      /**
       * Execute the service. 
       * @param auth Authentication info.
       * @param p_mapIn Map of parameters in.
       * @param listener Callback to manage response.
       */
      @Override
      public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
      {
        try
        {
          // Construction only stores references; no request is made until execute or run is
          // called.
          ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
          // Only listeners of this type get a background thread; any other listener blocks the
          // caller until the callback has fired.
          if(listener instanceof com.pelmerex.AsyncCallbackListener)
          {
            // A new single-thread pool per call; shutdown right after submit lets the queued task
            // finish and then lets the pool's thread end without further calls.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            executor.shutdown();
          }
          else 
          {
            runnable.execute();
          }
        }
        catch (Exception e)
        {
          // Reached when creating or submitting the runnable throws, or when the synchronous path
          // lets an exception escape.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }
      
      /**
       * Service Connection Runnable Class
       */
      public class ConnectionRunnable implements Runnable
      {
        /**
         * Captured at construction so the background thread sees the same authentication,
         * parameters and listener as the caller.
         */
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
        {
          this.auth = auth;
          this.p_mapIn = p_mapIn;
          this.listener = listener;
        }
        
        @Override
        public void run()
        {
          // Exceptions from execute are dropped here, since run cannot throw checked exceptions
          // and the listener has normally been told already.
          try 
          {
            execute();
          } 
          catch (Exception e)
          {
          }
        }
        
        /**
         * Executes the service. 
         * @throws Exception .
         */
        public void execute() throws Exception
        {
          // The output wrapper is created before the request so every branch below can attach a
          // message to the same object.
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(TrackingEvent_CountTargetService.ParametersOut.class.getName());
          IServiceParametersOut res = factOut.create();
          try
          {
            // No separator is added after auth.getURL(), so it must end with one; for example base
            // "B/" and api "A" give "B/json/exec/A/soa.api.trackingevents.count-target".
            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            ArrayList<Extra> params = new ArrayList<Extra>();
  
            // Adding Inputs.
            String aParameterNames[] = p_mapIn.getParametersNames();
            // The names array is only a guard here; the fields below are read through their
            // getters instead of by name.
            if (aParameterNames != null)
            {
              // Each input is added only when non-null, under its name without the "i_" prefix;
              // because String is final, the class-name test passes for any non-null value, so an
              // unset field is simply left out of the query.
              if (((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getTarget() != null && ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getTarget().getClass().getName().equals("java.lang.String"))
              {
                params.add(new Extra("target", ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getTarget().toString()));
              }
              if (((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getAppName() != null && ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getAppName().getClass().getName().equals("java.lang.String"))
              {
                params.add(new Extra("appName", ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getAppName().toString()));
              }
              if (((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getCategory() != null && ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String"))
              {
                params.add(new Extra("category", ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getCategory().toString()));
              }
              if (((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getEvent() != null && ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getEvent().getClass().getName().equals("java.lang.String"))
              {
                params.add(new Extra("event", ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getEvent().toString()));
              }
              if (((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getType() != null && ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
              {
                params.add(new Extra("type", ((TrackingEvent_CountTargetService.ParametersIn)p_mapIn).getType().toString()));
              }
            }
            // One Gson instance serves both the first parse and the parse of the retry reply.
            Gson gson = new Gson();
  
            // Executing service.
            String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
            // A null body means no reply was obtained; the else branch synthesizes an error
            // message instead of parsing.
            if (source != null) 
            {
              try
              {
                // A body that is not valid JSON for SimplifiedMessage throws here and is handled
                // by the catch below.
                TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage.class); 
                ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(response);
                // Status comparisons put the literal first, so a reply without a status matches
                // none of the three branches and no listener method is called.
                if ("ERROR".equals(response.getResponse()))
                {
                  // Error 1006 with a token: log in again by user type and retry.
                  if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
                  {
                    // Re-login uses the method matching how the session was opened; an unknown
                    // user type skips login and the request below is simply repeated.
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
                      default:
                        break;
                    }
  
                    // Retry service.
                    // Executing service.
                    source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                    // Only one retry is made; a second 1006 is reported as an ordinary error
                    // rather than triggering another login.
                    if (source != null) 
                    {
                      try
                      {
                        response = gson.fromJson(source, TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage.class); 
                        ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(response);
                        
                        if ("ERROR".equals(response.getResponse()))
                        {
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        }
                        else if ("WARNING".equals(response.getResponse()))
                        {
                          // Exceptions thrown by the listener's own handler are swallowed so they
                          // are not mistaken for a service failure.
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        }
                        else if ("OK".equals(response.getResponse()))
                        {
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }
                      }
                      catch (Exception e)
                      {
                        // Reached when the retry body fails to parse; the synthesized message
                        // replaces the partly used reply so the listener sees an error state.
                        TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }
                    }
                    else
                    {
                      // The retry produced no body, handled the same way as a failed first
                      // request.
                      TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  }
                  else
                  {
                    // Any ERROR other than 1006, or a 1006 when no token was held, is passed
                    // straight to the listener with the server's code and text.
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }
                else if ("WARNING".equals(response.getResponse()))
                {
                  // WARNING and OK hand the whole ParametersOut to the listener, whose message was
                  // set just after parsing.
                  try { listener.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse()))
                {
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }
              }
              catch (Exception e)
              {
                // Also reached if the listener's onError above throws, in which case the listener
                // is called again with this synthesized error.
                TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }
            }
            else
            {
              // The first request returned no body; the listener gets an error built from a
              // message whose only set value is "ERROR".
              TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_CountTargetService.ParametersOut.SimplifiedMessage();
              sm.setMessage("ERROR");
              ((TrackingEvent_CountTargetService.ParametersOut)res).setMessage(sm);
              listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          }
          catch (Exception e)
          {
            // Last catch-all for failures outside the inner handlers, such as building the URL
            // from a null auth or an exception thrown by onError in the branches above.
            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }
      }

      /**
       * Returns an instance of the service input parameters.
       * @return Parameters mapped to the service.
       */
      @Override
      public IServiceParametersIn getParemetersInInstance()
      {
        // Same shared-factory pattern as getInstance: the class name is set immediately before
        // create so the result can be cast to ParametersIn.
        IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        srvFact.setImplementationClassName(TrackingEvent_CountTargetService.ParametersIn.class.getName());
        return(srvFact.create());
      }

      /**
       * Returns an instance of the service output parameters.
       * @return Parameters mapped to the service.
       */
      @Override
      public IServiceParametersOut getParemetersOutInstance()
      {
        // Mirrors the output factory setup in execute, so callers get an empty ParametersOut whose
        // message is still null.
        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(TrackingEvent_CountTargetService.ParametersOut.class.getName());
        return(srvFact.create());
      }
    }
  }
}
