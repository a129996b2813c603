/*
 * Wraps the remote service soa.api.place.info, which fetches one place by its resource identifier.
 * A ParametersIn carries that identifier plus async, cron, time zone and extra-header options. Its
 * execute call gets a Service from the factory, whose ConnectionRunnable appends the identifier to
 * the request path, fetches the JSON body, and parses it with Gson into a SimplifiedMessage
 * holding a single Place. The parsed response value routes to onSuccess, onWarning or onError,
 * with one login and retry when the reply is error 1006 and a token is set. An
 * AsyncCallbackListener moves the work to a new single-thread executor; other listeners block the
 * caller.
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

public interface Place_InfoService {
  /**
   * Identifier of the remote service; the resource id, when set, is appended after it in the
   * request URL.
   */
  public static final String SERVICE = "soa.api.place.info";

  /**
   * Holds the parsed reply when onSuccess or onWarning is called; the fallback error paths store a
   * message with text ERROR instead.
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
     * Gson fills this from the reply body by field name; the response, message code and message
     * text read by execute are inherited from Bean.
     */
    public static class SimplifiedMessage  extends Bean {
      
      private java.lang.String type = null;
      private Authenticate authenticate = null;
      /**
       * A single Place rather than a list; null if the reply carries no data key.
       */
      private Place data = null;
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
      public Place getData() {
        return data;
      }
      public void setData(Place data) {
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
     * Static lookup built once in the static block, with i_resourceId as its only key; any other
     * name yields null from getParameterType.
     */
    private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null;
    private java.lang.String i_resourceId = null;
    
    static {
      m_hmTypes = new java.util.HashMap<java.lang.String, java.lang.String>();
      m_hmTypes.put("i_resourceId", "java.lang.String");
    }
    
    /**
     * Builds a fresh Service on every call and passes this object in, so setResourceId must be
     * called first; the listener's type decides whether the work runs on another thread.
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
      java.lang.String[] aStrRes = { "i_resourceId" };
      return aStrRes;
    }
    
    public java.lang.String[] getParametersTypes() {
      java.lang.String[] aStrRes = { "java.lang.String" };
      return aStrRes;
    }
    
    /**
     * Stores a flag that is passed through to the fetch; it does not move the call to another
     * thread.
     */
    public ParametersIn withAsynchronousExecution() {
      isAsync = true;
      return this;
    }
    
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
    
    public java.lang.String getResourceId() {
      return i_resourceId;
    }
    
    /**
     * Not sent as an Extra: execute appends this value to the URL path instead.
     */
    public ParametersIn setResourceId(java.lang.String p_i_resourceId) {
      this.i_resourceId = p_i_resourceId;
      return this;
    }
  }
  
  public static class NewInstance {
    /**
     * A Service is created here only as a source of a new ParametersIn, which is why the cast
     * holds.
     */
    public static ParametersIn getInputData() {
      return (ParametersIn) (getInstance().getParemetersInInstance());
    }


    
    /**
    * Return a new instance of the service.
    * @return the service created by the service factory
    */
    public static IService getInstance() {
      // setImplementationClassName configures the factory returned by getInstance, so it has to
      // precede create for a Service to be built.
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
         * Called on the executor thread; exceptions that escape execute are discarded here, so the
         * listener hears nothing about them.
         */
        public void run() {
          try {
            execute();
          } catch (Exception e) {
          }
        }
        
        public void execute() throws Exception {
          
          // Created before the try, so a failure here is not turned into Connection error by that
          // block; Service.execute catches it when running synchronously, run drops it otherwise.
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut res = factOut.create();

          try {
            // getURL is joined with no separator, so it must end with a slash; with base B/ and
            // API a the URL starts as B/json/exec/a/soa.api.place.info.
            java.lang.String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            
            // Remains empty for this service, since the only input goes into the path.
            java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
            
            java.lang.String[] aParameterNames = p_mapIn.getParametersNames();
            if (aParameterNames != null) {
  	  		// The cast throws ClassCastException for another IServiceParametersIn type, reported
  	  		// by the outer catch as Connection error.
  	  		if (((ParametersIn) p_mapIn).getResourceId() != null) {
  				// The id is appended as given, with no escaping; with id 42 the URL ends
  				// soa.api.place.info/42, and with no id it stops at the service name.
  				url = url + "/" + ((ParametersIn) p_mapIn).getResourceId().toString();
  			}
      
            }

            // Object <-> JSON
            com.google.gson.Gson gson = new com.google.gson.Gson();

            // String representation recovered for JSON response
            java.lang.String source = com.pelmerex.util.Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params); 
            // A null body from the fetch goes to the else branch's fallback error without parsing.
            if (source != null) {
              try {

                // A null or malformed parse result throws here or at getResponse and ends in the
                // e2 handler.
                ParametersOut.SimplifiedMessage response =  gson.fromJson( source, ParametersOut.SimplifiedMessage.class );
                ((ParametersOut) res).setMessage(response);
                
                // Only exact ERROR, WARNING and OK values trigger a callback; any other response
                // value leaves the parsed message in res and the listener uncalled.
                if ("ERROR".equals(response.getResponse())) {
                  // For 1006 with a token set, the code logs in again for user types 1 to 4 and
                  // repeats the request once. A null retry body is reported as the generic error.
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
                    if (source2 != null) {
                      // The repeat's reply is routed the same way as the first, but a second 1006
                      // is reported through onError with no further login.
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
                  // onWarning and onSuccess exceptions are swallowed so they do not reach the e2
                  // handler, which would add an error callback.
                  try { listener.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse())) {
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }
                
              } catch (Exception e2) {
                // Gson parse failures end here with an Error built from a new message whose text
                // is ERROR and whose code was never set.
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
            // Failures in building the URL, the cast or the fetch are all reported as code -1,
            // Connection error.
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
          
          // Threading follows the listener: an AsyncCallbackListener gets a new one-thread pool
          // per call and this method returns without waiting, while other listeners block until
          // the request and its callbacks finish.
          if (listener instanceof AsyncCallbackListener) {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            // After shutdown the pool takes no new tasks, finishes the submitted one and then lets
            // its thread end.
            executor.shutdown();
          } else {
            runnable.execute();
          }
        } catch (Exception e) {
          // Reached on the synchronous path when runnable.execute throws, for example from the
          // output factory.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
        
      }

      /**
       * Sets ParametersIn as the class for the shared input factory, then creates one new
       * instance.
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
