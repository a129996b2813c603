/*
 * Wraps the remote service soa.api.place.find-placename. A caller fills a ParametersIn with items,
 * offset and name as strings, plus async, cron, time zone and extra-header options, then calls
 * execute. That call gets a Service from the service factory and hands it the parameters and a
 * listener. ConnectionRunnable turns the set fields into name/value Extras, fetches the JSON reply
 * from a URL built from the authentication's base address and API, and parses it with Gson into a
 * SimplifiedMessage whose data is a list of Place. The reply's response value picks onSuccess,
 * onWarning or onError; error 1006 with a token present triggers a fresh login by user type and
 * one repeat of the same request.
 */
package soa.api.place;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Place_FindPlacenameService {
  /**
   * Identifier of the remote service, appended last to the request URL in
   * ConnectionRunnable.execute.
   */
  public static final String SERVICE = "soa.api.place.find-placename";

  /**
   * Result object handed to onSuccess and onWarning; before either call it holds the parsed reply,
   * and on the fallback error paths it holds a message whose text is ERROR.
   */
  public static class ParametersOut implements IServiceParametersOut {
    private SimplifiedMessage message = null;
    
    public ParametersOut() {
    }
    
    public SimplifiedMessage getMessage() {
      return message;
    }

    public void setMessage(SimplifiedMessage message) {
      this.message = message;
    }
    
    
    /**
     * Gson target for the reply body: JSON keys fill the fields of matching name, and the
     * response, message code and message text that execute reads come from Bean.
     */
    public static class SimplifiedMessage  extends Bean {
      
      private java.lang.String type = null;
      private Authenticate authenticate = null;
      /**
       * Places found by the search; stays null when the reply has no data key, since Gson leaves
       * the null initializer in place.
       */
      private java.util.List<Place> data = null;
      private java.lang.String ticket = null;
      private Paging paging = null;
      
      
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
      public java.util.List<Place> getData() {
        return data;
      }
      public void setData(java.util.List<Place> data) {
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
  
  public static class ParametersIn implements IServiceParametersIn {
    
    private boolean isAsync = false;
    private java.lang.String scheduled = null;
    private java.lang.String timezone = null;
    private java.lang.String extra = null;
    
    /**
     * Filled once by the static block and shared by every instance; getParameterType returns null
     * for any name not among its three keys.
     */
    private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null;
    private java.lang.String i_items = null;
    private java.lang.String i_offset = null;
    private java.lang.String i_name = null;
    
    static {
      m_hmTypes = new java.util.HashMap<java.lang.String, java.lang.String>();
      m_hmTypes.put("i_items", "java.lang.String");
      m_hmTypes.put("i_offset", "java.lang.String");
      m_hmTypes.put("i_name", "java.lang.String");
    }
    
    /**
     * Each call builds a new Service through the factory and passes this object as its input, so
     * the setters have to run before execute; the listener's type decides which thread does the
     * work.
     */
    public void execute(final GeoQAuthenticate auth, final ICallbackListener listener) {
      NewInstance.getInstance().execute(auth, this, listener);
    }
    
    public java.lang.String getParameterType(java.lang.String parameter) {
      java.lang.String strRes = null;
      if (m_hmTypes != null) {
        strRes = m_hmTypes.get(parameter);
      }
      return strRes;
    }
    
    public java.lang.String[] getParametersNames() {
      java.lang.String[] aStrRes = { "i_items", "i_offset", "i_name" };
      return aStrRes;
    }
    
    public java.lang.String[] getParametersTypes() {
      java.lang.String[] aStrRes = { "java.lang.String", "java.lang.String", "java.lang.String" };
      return aStrRes;
    }
    
    /**
     * Only stores the flag that is handed to the fetch; the thread the call runs on is chosen by
     * the listener type in Service.execute, not here.
     */
    public ParametersIn withAsynchronousExecution() {
      isAsync = true;
      return this;
    }
    
    /**
     * The pattern reaches the fetch unchanged, along with the time zone; nothing here checks its
     * syntax.
     */
    public ParametersIn withScheduleCron(java.lang.String cronPattern) {
      scheduled = cronPattern;
      return this;
    }
    
    public ParametersIn withTimeZone(java.lang.String timezone) {
      this.timezone = timezone;
      return this;
    }
    
    public ParametersIn withExtra(java.lang.String extra) {
      this.extra = extra;
      return this;
    }
    
    public boolean isAsync() {
      return isAsync;
    }
    
    public java.lang.String getScheduled() {
      return scheduled;
    }
    
    public java.lang.String getTimeZone() {
      return timezone;
    }
    
    public java.lang.String getExtraHeader() {
      return extra;
    }
    
    public java.lang.String getItems() {
      return i_items;
    }
    
    /**
     * Sent as the items Extra when non-null; the string is neither parsed nor range-checked here.
     */
    public ParametersIn setItems(java.lang.String p_i_items) {
      this.i_items = p_i_items;
      return this;
    }
    
    public java.lang.String getOffset() {
      return i_offset;
    }
    
    public ParametersIn setOffset(java.lang.String p_i_offset) {
      this.i_offset = p_i_offset;
      return this;
    }
    
    public java.lang.String getName() {
      return i_name;
    }
    
    public ParametersIn setName(java.lang.String p_i_name) {
      this.i_name = p_i_name;
      return this;
    }
  }
  
  public static class NewInstance {
    /**
     * Creates a Service only to ask it for a new input object; the cast holds because
     * getParemetersInInstance sets ParametersIn as the class its factory builds.
     */
    public static ParametersIn getInputData() {
      return (ParametersIn) (getInstance().getParemetersInInstance());
    }


    
    /**
    * Return a new instance of the service.
    * @return the service created by the service factory
    */
    public static IService getInstance() {
      // The factory is configured after getInstance, so setImplementationClassName has to come
      // directly before create for create to build a Service.
      com.pelmerex.services.IServiceFactory.ServiceFactory srvFact = com.pelmerex.services.IServiceFactory.ServiceFactory.getInstance();
      srvFact.setImplementationClassName(Service.class.getName());
      return srvFact.create();
    }
    
    public static class Service implements IService {
      
      /**
       * 
       * Runnable to execute ConnectionRunnable in a asynchronous mode.
       *
       */
      public class ConnectionRunnable implements java.lang.Runnable {

        private GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(final GeoQAuthenticate auth, final IServiceParametersIn p_mapIn, final ICallbackListener listener) {
          this.auth = auth;
          this.p_mapIn = p_mapIn;
          this.listener = listener;
        }
        
        /**
         * Run by the executor thread in Service.execute; execute reports most failures through the
         * listener, and whatever it still throws is dropped here without any callback.
         */
        public void run() {
          try {
            execute();
          } catch (Exception e) {
          }
        }
        
        public void execute() throws Exception {
          
          // Built outside the try below, so a factory failure is not reported as Connection error
          // by that block: it reaches the catch in Service.execute on the synchronous path or is
          // dropped by run.
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut res = factOut.create();

          try {
            // No separator follows getURL, so the base must end with a slash; with base B/ and API
            // a the URL is B/json/exec/a/soa.api.place.find-placename.
            java.lang.String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            
            java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
            
            // p_mapIn is cast to this interface's ParametersIn below; another IServiceParametersIn
            // implementation throws ClassCastException, which the outer catch reports as
            // Connection error.
            java.lang.String[] aParameterNames = p_mapIn.getParametersNames();
            if (aParameterNames != null) {
       				  // Names lose their i_ prefix when sent: i_items goes out as items, i_offset
       				  // as offset, i_name as name. Null fields are left out, so with only a name
       				  // set the list holds one Extra, and with none set the list is empty.
       				  if (((ParametersIn) p_mapIn).getItems() != null) {
                        if (((ParametersIn) p_mapIn).getItems().getClass().getName().equals("java.lang.String")) {
                            params.add(new Extra("items", ((ParametersIn) p_mapIn).getItems().toString()));
                        }
       				  }
       				  if (((ParametersIn) p_mapIn).getOffset() != null) {
                        if (((ParametersIn) p_mapIn).getOffset().getClass().getName().equals("java.lang.String")) {
                            params.add(new Extra("offset", ((ParametersIn) p_mapIn).getOffset().toString()));
                        }
       				  }
       				  if (((ParametersIn) p_mapIn).getName() != null) {
                        if (((ParametersIn) p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
                            params.add(new Extra("name", ((ParametersIn) p_mapIn).getName().toString()));
                        }
       				  }
            }

            // Object <-> JSON
            com.google.gson.Gson gson = new com.google.gson.Gson();

            // String representation recovered for JSON response
            java.lang.String source = com.pelmerex.util.Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params); 
            // A null body skips parsing and ends in the fallback error of the else branch below.
            if (source != null) {
              try {

                // A null or malformed parse result throws here or at getResponse and ends in the
                // e2 handler.
                ParametersOut.SimplifiedMessage response =  gson.fromJson( source, ParametersOut.SimplifiedMessage.class );
                ((ParametersOut) res).setMessage(response);
                
                // Response values are matched exactly; a reply whose response is none of ERROR,
                // WARNING or OK keeps its message in res but calls no listener method.
                if ("ERROR".equals(response.getResponse())) {
                  // Without a token the error goes straight to onError and no login is tried.
                  // After the login the token is read again, so the repeat sends the new one with
                  // the same URL and Extras.
                  if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                    
                    // Invalid Token
                    switch (auth.getUserType()) {
                      case GeoQAuthenticate.APPLICATION_USER_AUTH : // "Application"
                        auth.getLogin().loginAsApplication();
                        break;
                      case GeoQAuthenticate.REGISTERED_USER_AUTH : // "User"
                        auth.getLogin().loginAsUser();
                        break;
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH : // "Device"
                        auth.getLogin().loginAsDevice();
                        break;
                      case GeoQAuthenticate.ANONYMOUS_AUTH : // "Anonymous"
                        auth.getLogin().loginAsAnonymous();
                        break;
                    }

                    // Invoke the service again
                    java.lang.String source2 = com.pelmerex.util.Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),  p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params); 
                    // If the retry returns null, the generic error is reported. A second 1006 is
                    // reported as a plain error with no further retry.
                    if (source2 != null) {
                      try {
                        response =  gson.fromJson( source2, ParametersOut.SimplifiedMessage.class );
                        ((ParametersOut) res).setMessage(response);
                        if ("ERROR".equals(response.getResponse())) {
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        }
                        else if ("WARNING".equals(response.getResponse())) {
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        }
                        else if ("OK".equals(response.getResponse())) {
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }
                      } catch (Exception e3) {
                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut) res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }
                    }
                    else {
                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut) res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  }
                  else {
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }
                else if ("WARNING".equals(response.getResponse())) {
                  // Exceptions from onWarning and onSuccess are swallowed so they cannot fall into
                  // the e2 handler and produce a second, error callback.
                  try { listener.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse())) {
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }
                
              } catch (Exception e2) {
                // Parse failures land here; the listener gets an Error built from a fresh message
                // whose text is ERROR and whose message code was never set.
                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((ParametersOut) res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }
            }
            else {
              ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
              sm.setMessage("ERROR");
              ((ParametersOut) res).setMessage(sm);
              listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          }
          catch (Exception e) {
            // Covers failures in URL building, the casts and the fetch itself; each reports code
            // -1 with the text Connection error.
            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }
      }

      
      /////////////////
      /// interface ///
      /////////////////
      
      public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
        
        try {
          final ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
          
          // The thread is chosen by listener type, not by isAsync: an AsyncCallbackListener gets a
          // new one-thread pool per call and this method returns at once, while any other listener
          // runs the request on the caller's thread.
          if (listener instanceof AsyncCallbackListener) {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            // shutdown accepts no new tasks but lets the submitted one finish, after which the
            // pool's thread ends, so no pool outlives its request.
            executor.shutdown();
          } else {
            runnable.execute();
          }
        } catch (Exception e) {
          // On the synchronous path, exceptions that escape runnable.execute, such as a failing
          // output factory, are reported here as Connection error.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
        
      }

      /**
       * Configures the shared factory for ParametersIn and creates a new input object; the
       * configure and create calls belong together.
       */
      public IServiceParametersIn getParemetersInInstance() {
        IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        srvFact.setImplementationClassName(ParametersIn.class.getName());
        return srvFact.create();
      }
      
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(ParametersOut.class.getName());
        return srvFact.create();
      }
    }
  }
}
