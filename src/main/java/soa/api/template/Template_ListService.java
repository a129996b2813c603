/*
 * Runs one remote list request over HTTP GET and hands the decoded JSON reply to a callback
 * listener. A caller gets a ParametersIn from NewInstance.getInputData, sets optional string
 * filters and execution options through chained setters, then calls execute with an authenticate
 * object and a listener. The service builds the URL from the authenticate object and SERVICE, and
 * sends each non-null input as a named query parameter through Utility. It parses the reply with
 * Gson into SimplifiedMessage and calls onSuccess, onWarning or onError according to its status.
 * For error code "1006" with a token present, it logs in again for the user type and retries once.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Template_ListService {
 /**
  * Last segment of the request path, so the request goes to auth.getURL() + "json/exec/" +
  * auth.getApi() + "/soa.api.template.list".
  */
 public static final String SERVICE = "soa.api.template.list";
 
 /**
  * Holds the reply for the listener; message stays null until execute stores either the parsed
  * reply or a synthesized error message.
  */
 public static class ParametersOut implements IServiceParametersOut {
  private SimplifiedMessage message = null;
  public SimplifiedMessage getMessage() {
    return message;
  }
  public void setMessage(SimplifiedMessage message) {
    this.message = message;
  }

  /**
   * Gson fills these fields by matching JSON keys to field names. The status, message code and
   * message getters that execute reads are inherited rather than declared here.
   */
  public static class SimplifiedMessage extends Bean {
    private String type = null;
    private Authenticate authenticate = null;
    /**
     * Stays null when the JSON reply has no data key, so readers must check for null before
     * iterating.
     */
    private List<Template> data = null;
    private String ticket = null;
    private Paging paging = null;

    public String getType() {
      return this.type;
    }

    public void setType(String type) {
       this.type = type;
    }

    public Authenticate getAuthenticate() {
      return this.authenticate;
    }

    public void setAuthenticate(Authenticate authenticate) {
       this.authenticate = authenticate;
    }

    public List<Template> getData() {
      return this.data;
    }

    public void setData(List<Template> data) {
       this.data = data;
    }

    public String getTicket() {
      return this.ticket;
    }

    public void setTicket(String ticket) {
       this.ticket = ticket;
    }

    public Paging getPaging() {
      return this.paging;
    }

    public void setPaging(Paging paging) {
       this.paging = paging;
    }

  }

 }


 public static class ParametersIn implements IServiceParametersIn {
  /**
   * Static map shared by every instance and filled once by the static block; keys keep the "i_"
   * prefix, unlike the request parameter names.
   */
  private static HashMap<String, String> m_hmTypes = null;
  /**
   * These four options never become query parameters; execute passes them unchanged as separate
   * arguments to retrieveGetString.
   */
  private boolean isAsync = false;
  private String scheduled = null;
  private String timezone = null;
  private String extra = null;
  /**
   * A null input means the parameter is left out of the request entirely.
   */
  private String i_items = null;
  private String i_subType = null;
  private String i_offset = null;
  private String i_type = null;

  static {
    m_hmTypes = new HashMap<String, String>();
    m_hmTypes.put("i_items","java.lang.String");
    m_hmTypes.put("i_subType","java.lang.String");
    m_hmTypes.put("i_offset","java.lang.String");
    m_hmTypes.put("i_type","java.lang.String");
  };

  /**
   * Builds a fresh service for each call, and the listener's type, not isAsync, decides whether
   * the work runs on another thread.
   */
  public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
    NewInstance.getInstance().execute(auth, this, listener);
  }

  /**
   * Returns null for names not in the map, for example "items", because the keys carry the "i_"
   * prefix.
   */
  public String getParameterType(String parameter) {
      String strRes = null;
      if (m_hmTypes != null) {
          strRes = m_hmTypes.get(parameter);
      }
      return strRes;
  }

  /**
   * Execute only checks that this array is non-null before adding parameters, so its contents do
   * not decide which parameters are sent.
   */
  public String[] getParametersNames() {
      String[] aStrRes = new String[] {"i_items","i_subType","i_offset","i_type"};
      return aStrRes;
  }

  public String[] getParametersTypes() {
      String[] aStrRes = new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
      return aStrRes;
  }


  /**
   * Only sets a flag that is forwarded to the HTTP helper; it does not move the call off the
   * caller's thread.
   */
  public ParametersIn withAsynchronousExecution() {
    isAsync = true;
    return this;
  }

  public ParametersIn withScheduleCron(String cronPattern) {
    scheduled = cronPattern;
    return this;
  }

  public ParametersIn withTimeZone(String timezone) {
    this.timezone = timezone;
    return this;
  }

  public ParametersIn withExtra(String extra){
    this.extra = extra;
    return this;
  }

  public boolean isAsync() {
    return isAsync;
  }

  public String getScheduled() {
    return scheduled;
  }

  public String getTimeZone() {
    return timezone;
  }

  public String getExtraHeader() {
    return extra;
  }
  
  public String getItems() {
    return this.i_items;
  }

  /**
   * The request drops the "i_" prefix, so setItems("20") sends items=20; like the other setters it
   * returns this for chaining.
   */
  public ParametersIn setItems(String p_i_items) {
    this.i_items = p_i_items;
    return this;
  }

  public String getSubType() {
    return this.i_subType;
  }

  public ParametersIn setSubType(String p_i_subType) {
    this.i_subType = p_i_subType;
    return this;
  }

  public String getOffset() {
    return this.i_offset;
  }

  public ParametersIn setOffset(String p_i_offset) {
    this.i_offset = p_i_offset;
    return this;
  }

  public String getType() {
    return this.i_type;
  }

  public ParametersIn setType(String p_i_type) {
    this.i_type = p_i_type;
    return this;
  }

 }

 public static class NewInstance {
  /**
   * The cast holds because getParemetersInInstance points the factory at ParametersIn before
   * creating the object.
   */
  public static ParametersIn getInputData(){
    return (ParametersIn) getInstance().getParemetersInInstance();
  }

  /**
   * The factory is obtained through getInstance and reconfigured on every call, so the class name
   * must be set before create.
   */
  public static IService getInstance(){
    IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
    srvFact.setImplementationClassName(Service.class.getName());
    return srvFact.create();
  }

  public static class Service implements IService {

    /**
     * Captures the call's arguments so the same work can run either directly or on an executor
     * thread.
     */
    public class ConnectionRunnable implements Runnable {
      private GeoQAuthenticate auth = null;
      private IServiceParametersIn p_mapIn = null;
      private ICallbackListener listener = null;

      public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
        this.auth = auth;
        this.p_mapIn = p_mapIn;
        this.listener = listener;
      }

      /**
       * Entry point for the executor path; execute's own outer catch already turns request
       * failures into onError.
       */
      @Override
      public void run() {
        try {
          execute();
        } catch (Exception e) {
        }
      }

      public void execute() throws Exception {
        // The output object is created before the request so that every branch, including the
        // failure branches, can attach a message to it.
        IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factOut.setImplementationClassName(ParametersOut.class.getName());
        IServiceParametersOut res = factOut.create();

        try {
          String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

          ArrayList<Extra> params = new ArrayList<Extra>();
          String[] aParameterNames = p_mapIn.getParametersNames();
          if (aParameterNames != null) {
            // Apply parameters
            if(((ParametersIn) p_mapIn).getItems() != null && ((ParametersIn) p_mapIn).getItems().getClass().getName().equals("java.lang.String")){
              params.add(new Extra("items", (((ParametersIn) p_mapIn).getItems()).toString()));
            }

            if(((ParametersIn) p_mapIn).getSubType() != null && ((ParametersIn) p_mapIn).getSubType().getClass().getName().equals("java.lang.String")){
              params.add(new Extra("subType", (((ParametersIn) p_mapIn).getSubType()).toString()));
            }

            if(((ParametersIn) p_mapIn).getOffset() != null && ((ParametersIn) p_mapIn).getOffset().getClass().getName().equals("java.lang.String")){
              params.add(new Extra("offset", (((ParametersIn) p_mapIn).getOffset()).toString()));
            }

            if(((ParametersIn) p_mapIn).getType() != null && ((ParametersIn) p_mapIn).getType().getClass().getName().equals("java.lang.String")){
              params.add(new Extra("type", (((ParametersIn) p_mapIn).getType()).toString()));
            }

          }

          Gson gson = new Gson();
          // The token is read here, so a re-login that changes it must happen before the retry
          // call builds a new request.
          String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
          // A null body skips parsing and reports a synthesized error message instead.
          if(source != null) {
            try {
              ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
              ((ParametersOut) res).setMessage(response);
              // A status other than ERROR, WARNING or OK gets no callback at all.
              if("ERROR".equals(response.getResponse())) {
                // Only this code triggers a re-login; any other ERROR code goes straight to
                // onError.
                if("1006".equals(response.getMessageCode())){
                  // Without a token there is nothing to refresh, so the original error is
                  // reported.
                  if (auth.getToken() != null) {
                    switch (auth.getUserType()) {
                      case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication();
                              break;
                      case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser();
                              break;
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice();
                              break;
                      case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous();
                              break;
                      // An unrecognised user type performs no login, but the request is still
                      // retried with the current token.
                      default:
                        break;
                    }
                    // Single retry: a second "1006" or any other error on this reply goes to
                    // onError without another login.
                    source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                    if (source != null) {
                      try {
                        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                        ((ParametersOut) res).setMessage(response);
                        if ("ERROR".equals(response.getResponse())) {
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        } else if ("WARNING".equals(response.getResponse())) {
                          // Exceptions thrown by the listener are swallowed here so they cannot
                          // reach the outer catch and cause a second "Connection error" callback.
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        } else if ("OK".equals(response.getResponse())) {
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }
                      } catch (Exception e) {
                        // The error code passed to onError comes from this freshly built object's
                        // getter, not from the server.
                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut) res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }
                    } else {
                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut) res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  } else {
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }else{
                  listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                }
              } else if("WARNING".equals(response.getResponse())) {
                try { listener.onWarning(res); } catch (Exception ex) { }
              } else if("OK".equals(response.getResponse())) {
                try { listener.onSuccess(res); } catch (Exception ex) { }
              }
            } catch (Exception e) {
              // Reached when the first reply cannot be parsed or read; the listener receives a
              // synthesized error instead of the raw text.
              ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
              sm.setMessage("ERROR");
              ((ParametersOut) res).setMessage(sm);
              listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          } else {
            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
            sm.setMessage("ERROR");
            ((ParametersOut) res).setMessage(sm);
            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
          }

        } catch (Exception e) {
          // Catches request failures.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }
    }


    /**
     * An AsyncCallbackListener sends the work to a background thread and this method returns
     * before any callback; any other listener is called back before this method returns.
     */
    public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
      try {
        ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);

        if(listener instanceof AsyncCallbackListener){
          // A new one-thread pool is created per call; shutdown after submit still lets the
          // submitted task finish, and the thread then ends.
          ExecutorService executor = Executors.newFixedThreadPool(1);
          executor.submit(runnable);
          executor.shutdown();
        }else{
          // On this path an exception escaping execute reaches the catch below and becomes a
          // "Connection error" callback.
          runnable.execute();
        }
      } catch (Exception e) {
        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
      }
    }

    /**
     * Sets the factory's implementation class before create, so the returned object is a
     * Template_ListService.ParametersIn.
     */
    public IServiceParametersIn getParemetersInInstance(){
        IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        srvFact.setImplementationClassName(Template_ListService.ParametersIn.class.getName());
        return srvFact.create();
    };

    /**
     * Same pattern for the output type; execute builds its own output object rather than calling
     * this method.
     */
    public IServiceParametersOut getParemetersOutInstance(){
        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(Template_ListService.ParametersOut.class.getName());
        return srvFact.create();
    };

  }

 }

}
