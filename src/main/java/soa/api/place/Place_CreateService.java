/*
 * Defines the client call for the soa.api.place.create service, which sends place fields to the
 * server and reports the parsed JSON reply to a callback. A caller fills a ParametersIn through
 * its chained setters and calls execute, which obtains a Service through the factories in
 * NewInstance. Service wraps the call in a ConnectionRunnable and runs it on the caller's thread,
 * or on a one-thread executor when the callback is an AsyncCallbackListener. The runnable posts
 * the non-null fields, parses the reply into a ParametersOut, and picks onError, onWarning or
 * onSuccess from the reply's response value. On error code 1006 it logs in again and retries once.
 */
package soa.api.place;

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
import java.util.concurrent.ExecutorService;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Groups the service identifier, the input and output holders, and the factory and implementation
 * under one name; the runnable repeats the SERVICE value as a literal when it builds the URL.
 */
public interface Place_CreateService {

  /**
   * Service unique identifier
   */
  public static final String SERVICE = "soa.api.place.create";

  /**
   * Result holder handed to onSuccess, onWarning and onError paths; the runnable stores the parsed
   * reply here before any callback is called, so listeners always see the message for that reply.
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
     * Gson target for the server's JSON reply; the getResponse, getMessageCode, getMessage and
     * setMessage(String) calls made on it elsewhere are inherited from Bean, not declared here.
     */
    public static class SimplifiedMessage extends Bean {

      private String type = null;
      private Authenticate authenticate = null;
      private Place data = null;
      private String ticket = null;
      private Paging paging = null;

      public String getType() {
        return type;
      }

      public void setType(String type) {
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

      public String getTicket() {
        return ticket;
      }

      public void setTicket(String ticket) {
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
   * Input holder with two kinds of setters: the with* methods set request options that go to
   * retrievePostString, and the set* methods set the ten place fields that become POST parameters.
   */
  public static class ParametersIn implements IServiceParametersIn {

    /**
     * Request options, passed unchanged to retrievePostString; extra here is the header value from
     * withExtra, separate from the i_extra field set by setExtra.
     */
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;

    /**
     * Maps each field name to its Java type name for getParameterType; the static block fills it
     * once when the class is loaded, so it holds all ten names.
     */
    private static java.util.HashMap<String, String> m_hmTypes = null;

    static{
      m_hmTypes = new java.util.HashMap<String, String>();
      m_hmTypes.put("i_extra", "java.lang.String");
      m_hmTypes.put("i_longitude", "java.lang.String");
      m_hmTypes.put("i_description", "java.lang.String");
      m_hmTypes.put("i_layerId", "java.lang.String");
      m_hmTypes.put("i_key", "java.lang.String");
      m_hmTypes.put("i_url", "java.lang.String");
      m_hmTypes.put("i_latitude", "java.lang.String");
      m_hmTypes.put("i_events", "java.lang.String");
      m_hmTypes.put("i_name", "java.lang.String");
      m_hmTypes.put("i_radius", "java.lang.String");
    }

    /**
     * Builds a new Service for each call and passes this object as its input.
     */
    public void execute(GeoQAuthenticate p_Auth, ICallbackListener p_Callback) {
      NewInstance.getInstance().execute(p_Auth, this, p_Callback);
    }

    /**
     * Returns null for a name that is not one of the ten keys, for example "name" without its i_
     * prefix.
     */
    public String getParameterType(String p_parameterName) {
      String strRes = null;
      if (m_hmTypes != null) {
        strRes = m_hmTypes.get(p_parameterName);
      }
      return strRes;
    }

    /**
     * Builds a new array on each call, so a caller that changes it does not affect later calls;
     * its order matches getParametersTypes index by index.
     */
    public String[] getParametersNames() {
      String[] aStrRes = { "i_extra", "i_longitude", "i_description", "i_layerId", "i_key", "i_url", "i_latitude", "i_events", "i_name", "i_radius" };

      return aStrRes;
    }

    /**
     * All ten fields are strings, so every entry is the same class name.
     */
    public String[] getParametersTypes() {
      String[] aStrRes = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };

      return aStrRes;
    }

    /**
     * Each with* method returns this so options can be chained with the set* calls before execute.
     */
    public ParametersIn withAsynchronousExecution() {
      this.isAsync = true;
      return this;
    }

    public ParametersIn withScheduleCron(String pattern) {
      this.scheduled = pattern;
      return this;
    }

    public ParametersIn withTimeZone(String timezone) {
      this.timezone = timezone;
      return this;
    }

    /**
     * Sets the header value read by getExtraHeader, not the i_extra parameter that setExtra sets.
     */
    public ParametersIn withExtra(String strExtra) {
      this.extra = strExtra;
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
     * A field left null is not sent at all; the runnable skips every null field when building
     * parameters.
     */
    private String i_extra = null;
    private String i_longitude = null;
    private String i_description = null;
    private String i_layerId = null;
    private String i_key = null;
    private String i_url = null;
    private String i_latitude = null;
    private String i_events = null;
    private String i_name = null;
    private String i_radius = null;

    public String getExtra() {
      return i_extra;
    }

    /**
     * Sets the i_extra field, which is sent as the POST parameter extra; compare withExtra, which
     * sets a header value.
     */
    public ParametersIn setExtra(String p_i_extra) {
      this.i_extra = p_i_extra;
      return this;
    }

    public String getLongitude() {
      return i_longitude;
    }

    public ParametersIn setLongitude(String p_i_longitude) {
      this.i_longitude = p_i_longitude;
      return this;
    }

    public String getDescription() {
      return i_description;
    }

    public ParametersIn setDescription(String p_i_description) {
      this.i_description = p_i_description;
      return this;
    }

    public String getLayerId() {
      return i_layerId;
    }

    public ParametersIn setLayerId(String p_i_layerId) {
      this.i_layerId = p_i_layerId;
      return this;
    }

    public String getKey() {
      return i_key;
    }

    public ParametersIn setKey(String p_i_key) {
      this.i_key = p_i_key;
      return this;
    }

    public String getUrl() {
      return i_url;
    }

    public ParametersIn setUrl(String p_i_url) {
      this.i_url = p_i_url;
      return this;
    }

    public String getLatitude() {
      return i_latitude;
    }

    public ParametersIn setLatitude(String p_i_latitude) {
      this.i_latitude = p_i_latitude;
      return this;
    }

    public String getEvents() {
      return i_events;
    }

    public ParametersIn setEvents(String p_i_events) {
      this.i_events = p_i_events;
      return this;
    }

    public String getName() {
      return i_name;
    }

    public ParametersIn setName(String p_i_name) {
      this.i_name = p_i_name;
      return this;
    }

    public String getRadius() {
      return i_radius;
    }

    public ParametersIn setRadius(String p_i_radius) {
      this.i_radius = p_i_radius;
      return this;
    }

  }

  /**
   * Entry point for obtaining the service and a blank input object through the shared factories.
   */
  public static class NewInstance {

    public static ParametersIn getInputData() {
      // The cast holds because getParemetersInInstance sets ParametersIn as the class for the
      // factory to create.
      return (ParametersIn)getInstance().getParemetersInInstance();
    }

    public static IService getInstance() {
      // The implementation class name is set on the factory instance right before create, so the
      // created service is this file's Service.
      IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
      srvFact.setImplementationClassName(Service.class.getName());
      return srvFact.create();
    }

    public static class Service implements IService {

      /**
       * Any exception thrown while setting up or running the call synchronously becomes one
       * onError with code -1 and "Connection error".
       */
      public void execute(GeoQAuthenticate p_Auth, IServiceParametersIn p_mapIn, ICallbackListener p_Callback) {

        try {

          ConnectionRunnable runnable = new ConnectionRunnable(p_Auth, p_mapIn, p_Callback);

          // Only an AsyncCallbackListener moves the work off the caller's thread; any other
          // listener is called back before execute returns.
          if (p_Callback instanceof AsyncCallbackListener) {
            // Service executor
            ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            executor.shutdown();

          } else {
            runnable.execute();
          }

        } catch (Exception e) {
          p_Callback.onError(new com.pelmerex.Error("-1", "Connection error"));
        }

      }

      /**
       * Both factory methods set the implementation class on the shared factory before create, as
       * getInstance does.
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

      /**
       * Non-static inner class, so each instance belongs to the Service that created it; it holds
       * the authentication, input and callback for one call.
       */
      public class ConnectionRunnable implements Runnable {

        private GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener p_Callback = null;

        public ConnectionRunnable(GeoQAuthenticate p_Auth, IServiceParametersIn p_mapIn, ICallbackListener p_Callback) {
          this.auth = p_Auth;
          this.p_mapIn = p_mapIn;
          this.p_Callback = p_Callback;
        }

        /**
         * Entry used by the executor; execute already turns its own failures into onError, so only
         * exceptions that escape it, such as one thrown by onError, are dropped here.
         */
        public void run() {
          try  {

            execute();

          } catch (Exception e) {
            // Ignore
          }
        }

        @SuppressWarnings("unchecked")
        public void execute() throws Exception {

          // A fresh ParametersOut is created per call, so replies from concurrent calls are never
          // stored in the same holder.
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut res = factOut.create();

          try {

            // The endpoint is the base URL from the authentication object, then json/exec/, the
            // API value, a slash and the service name.
            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + "soa.api.place.create";
            ArrayList<Extra> params = new ArrayList();
            if (this.p_mapIn != null) {
              String[] aParameterNames = this.p_mapIn.getParametersNames();
              if (aParameterNames != null) {
                // Fields are appended in a fixed order, extra, longitude, description, layerId,
                // key, url, latitude, events, name, radius, and each is sent under its name
                // without the i_ prefix.
                if (((ParametersIn)p_mapIn).getExtra() != null) {
                  // String is final, so this test holds for every non-null value; for example,
                  // setName("Park") alone yields the single parameter name=Park.
                  if (((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getLongitude() != null) {
                  if (((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getDescription() != null) {
                  if (((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getLayerId() != null) {
                  if (((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("layerId", ((ParametersIn)p_mapIn).getLayerId().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getKey() != null) {
                  if (((ParametersIn)p_mapIn).getKey().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("key", ((ParametersIn)p_mapIn).getKey().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getUrl() != null) {
                  if (((ParametersIn)p_mapIn).getUrl().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("url", ((ParametersIn)p_mapIn).getUrl().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getLatitude() != null) {
                  if (((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getEvents() != null) {
                  if (((ParametersIn)p_mapIn).getEvents().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("events", ((ParametersIn)p_mapIn).getEvents().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getName() != null) {
                  if (((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
                  }
                }
                if (((ParametersIn)p_mapIn).getRadius() != null) {
                  if (((ParametersIn)p_mapIn).getRadius().getClass().getName().equals("java.lang.String")) {
                    params.add(new Extra("radius", ((ParametersIn)p_mapIn).getRadius().toString()));
                  }
                }
              }
            }

            Gson gson = new Gson();

            // The token, async flag, cron pattern, time zone and extra header are passed with the
            // parameters; a null return means no reply text and is handled as an error below.
            String source = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
            if (source != null) {

              try {

                // A reply that Gson cannot parse, or that parses to null, throws on the next lines
                // and lands in the catch below.
                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)res).setMessage(response);

                // Only ERROR, WARNING and OK are handled; a reply with any other response value,
                // or none, sets the message but calls no callback.
                if ("ERROR".equals(response.getResponse())) {
                  // Expired token: log in again and retry once
                  if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                    // Logs in again with the method that matches how the session was first opened;
                    // an unmatched user type skips the login, and the retry is still sent with the
                    // current token.
                    switch(this.auth.getUserType()) {
                    case GeoQAuthenticate.APPLICATION_USER_AUTH:
                      this.auth.getLogin().loginAsApplication();
                      break;
                    case GeoQAuthenticate.REGISTERED_USER_AUTH:
                      this.auth.getLogin().loginAsUser();
                      break;
                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                      this.auth.getLogin().loginAsDevice();
                      break;
                    case GeoQAuthenticate.ANONYMOUS_AUTH:
                      this.auth.getLogin().loginAsAnonymous();
                      break;
                    }
                    // The retry reuses the same URL and parameters but reads the token again, so
                    // it carries whatever token the new login stored.
                    source = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
                    if (source != null) {
                      try {

                        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                        ((ParametersOut)res).setMessage(response);

                        if ("ERROR".equals(response.getResponse())) {

                          // An error on the retry is reported directly; there is no second retry,
                          // even if it is again code 1006.
                          p_Callback.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        }
                        else if ("WARNING".equals(response.getResponse())) {
                          // Exceptions thrown by the listener are swallowed, so a failing
                          // onWarning or onSuccess never leads to a second onError call.
                          try { p_Callback.onWarning(res); } catch (Exception ex) { }
                        }
                        else if ("OK".equals(response.getResponse())) {
                          try { p_Callback.onSuccess(res); } catch (Exception ex) { }
                        }

                      } catch (Exception e) {
                        // A parse failure on the retried reply replaces the stored message with
                        // one whose message is set to "ERROR"; the error code passed on is
                        // whatever that new object's getMessageCode returns.
                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut)res).setMessage(sm);
                        p_Callback.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                      }
                    }
                    else {
                      // No reply text on the retry is reported the same way as an unreadable
                      // reply.
                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut)res).setMessage(sm);
                      p_Callback.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  }
                  else {
                    // Errors with any code other than 1006, or with no token held, are reported
                    // once, without logging in again.
                    p_Callback.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }
                else if ("WARNING".equals(response.getResponse())) {
                  // As on the retry path, listener exceptions are dropped so the outcome is
                  // reported through one callback only.
                  try { p_Callback.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse())) {
                  try { p_Callback.onSuccess(res); } catch (Exception ex) { }
                }

              } catch (Exception e) {
                // Any exception while parsing the first reply lands here. It is
                // reported with a message of "ERROR" instead of the server's.
                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((ParametersOut)res).setMessage(sm);
                p_Callback.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

              }
            }
            else {
              // No reply text on the first request goes straight to onError with an "ERROR"
              // message object, without trying to log in.
              ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
              sm.setMessage("ERROR");
              ((ParametersOut)res).setMessage(sm);
              p_Callback.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

            }

          } catch (Exception e) {
            // Exceptions thrown outside the inner handlers, such as from building the URL, from
            // the request itself or from the login calls, end here and are reported as code -1.
            p_Callback.onError(new com.pelmerex.Error("-1", "Connection error"));
          }

        }

      }

    }

  }
}
