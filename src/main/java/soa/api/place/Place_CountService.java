/*
 * Calls the soa.api.place.count service through Utility.retrieveGetString and hands the parsed
 * JSON reply to a callback listener. A caller fills a ParametersIn with a layer id and optional
 * async, cron schedule, time zone and extra header settings, then calls its execute. That goes
 * through NewInstance.getInstance to a factory-created Service, which wraps the call in a
 * ConnectionRunnable. The runnable runs on the caller's thread, or on a one-thread executor for an
 * AsyncCallbackListener. It builds the URL and parameters, parses the reply into
 * ParametersOut.SimplifiedMessage, tries a fresh login and one repeat on server code 1006, and
 * reports through onSuccess, onWarning or onError.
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
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

/* **********************************************************************************************
 * Count Place
 * Client for the soa.api.place.count service
 * ***********************************************************************************************/
public interface Place_CountService {

    /**
    * INTERFACE SERVICE NAME.
    */
    public static final String SERVICE = "soa.api.place.count"; 

    /**
    * OUTPUT PARAMETER RELATED TO A SERVICE 
    */
    public static class ParametersOut implements IServiceParametersOut {

        public ParametersOut() {
        }

        /**
        * ROOT ELEMENT OF RESPONSE MESSAGE
        */
        private SimplifiedMessage message = null;

        /**
         * Holds the parsed reply; execute stores it here before any listener callback, so
         * listeners read the outcome from the object they receive.
         */
        public SimplifiedMessage getMessage () {
            return message;
        }
        public void setMessage (SimplifiedMessage message) {
            this.message = message;
        }

        /**
        * RESULT SET THAT COULD CONTAIN META-DATA INFORMATION
        */
        public static class SimplifiedMessage extends Bean {
            /**
             * Gson fills the fields declared below from the JSON reply, while getResponse,
             * getMessageCode and getMessage, used by execute, are inherited from Bean.
             */
            public SimplifiedMessage (){
            }

            /**
            * CONTAINS THE VALUE OF TYPE
            */
            private String type = null;
            /**
            * CONTAINS THE VALUE OF AUTHENTICATE
            */
            private Authenticate authenticate = null;
            /**
            * CONTAINS THE VALUE OF DATA
            */
            private Count data = null;
            /**
            * CONTAINS THE VALUE OF TICKET
            */
            private String ticket = null;
            /**
            * CONTAINS THE VALUE OF PAGING
            */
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
            public Count getData() {
                return data;
            }
            public void setData(Count data) {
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
    * INPUT PARAMETERS RELATED TO A SERVICE
    */
     public static class ParametersIn implements 
       IServiceParametersIn {

         /**
          * Maps each accepted parameter name to its Java type name; it is filled once when the
          * class loads and only read afterwards, by getParameterType.
          */
         private static HashMap<String, String> m_hmTypes = null;
         static {
           m_hmTypes = new HashMap<String, String>();
          m_hmTypes.put("i_layerId", "java.lang.String"); // Layer id
        }
        public ParametersIn() {
        }

        /**
         * Sends this object to a freshly created Service, so the call takes the same path as one
         * started through NewInstance.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            soa.api.place.Place_CountService.NewInstance.getInstance().execute(auth, this, listener);
        }

        /**
         * Call options, unset by default; execute passes all four unchanged to retrieveGetString
         * together with the token, on the first request and on any repeat.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * Returns the type name of a known parameter, for example java.lang.String for i_layerId,
         * and null for any other name.
         */
        public String getParameterType(String parameter) {
            String strRes = null;
            if (m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }

        /**
         * The names and types arrays match index for index, and a new array is built on each call,
         * so a caller may change the one it gets.
         */
        public String[] getParametersNames() {
          String[] aStrRes = {"i_layerId"};
          return aStrRes;
       }

        public String[] getParametersTypes() {
          String[] aStrRes = {"java.lang.String"};
          return aStrRes;
       }

         /**
          * The with methods and setLayerId return this so settings can be chained, e.g.
          * setLayerId(id).withAsynchronousExecution().
          */
         public ParametersIn withAsynchronousExecution () {
            isAsync = true;
            return this;
        }

        public ParametersIn withScheduleCron (String cronPattern) {
            scheduled = cronPattern;
            return this;
        }

        public ParametersIn withTimeZone (String timezone) {
            this.timezone = timezone;
            return this;
        }

        public ParametersIn withExtra (String extra) {
            this.extra = extra;
            return this;
        }

        public boolean isAsync () {
            return isAsync;
        }

        public String getScheduled () {
            return scheduled;
        }

        public String getTimeZone () {
            return timezone;
        }

        public String getExtraHeader () {
            return extra;
        }

        /**
         * Sent as the query parameter layerId only when non-null; a null id sends no layer
         * parameter at all.
         */
        private String i_layerId = null; // Layer id

        public String getLayerId() {
            return i_layerId;
        }
        public ParametersIn setLayerId(String p_i_layerId) {
          this.i_layerId = p_i_layerId;
          return this;
       }

      }

      /**
        * ENTRY POINT TO CALL A SERVICE
        */
      public static class NewInstance{
    
        /**
        * THIS INSTANCE GETS A LOCAL INSTANCE OF INPUT PARAMETERS
        */
        public static ParametersIn getInputData() {
            // The cast holds because getInstance builds a Service, whose getParemetersInInstance
            // sets the ParametersIn class name on its factory before create.
            return (ParametersIn)getInstance().getParemetersInInstance();
        }

        /**
        * THIS INSTANCE WILL GET A LOCAL SERVICE FACTORY
        */
        public static IService getInstance() {
            // The factory is given the Service class name before create, so the IService returned
            // is built from this nested class.
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(Service.class.getName());
            return srvFact.create();
        }

        /**
        * MAIN SERVICE CLASS
        */
        public static class Service implements  IService
        {
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try {
                    // A null parameter object is replaced by an empty ParametersIn, so the call
                    // goes out with no layer id and default options.
                    ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn != null ? p_mapIn : new ParametersIn(), listener);
                    // An AsyncCallbackListener gets the call on a new single-thread executor, and
                    // shutdown right after submit lets that one task finish without blocking the
                    // caller; any other listener is called back on the caller's thread before
                    // execute returns.
                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        runnable.execute();
                    }
                } catch(Exception e) {
                    // Reached for exceptions from the executor setup or ones that escape the
                    // runnable's own handling; all are reported as error -1.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }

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

            public class ConnectionRunnable implements Runnable {

                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable (GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

        /**
         * Runnable.run cannot throw checked exceptions, so anything escaping execute on the
         * executor thread is caught and dropped here, with no further callback.
         */
        public void run () {
          try {
            execute();
          } catch (Exception e) {
          }
        }

        public void execute () throws Exception {
      
          // DECLARE OUTPUT RESULT
          IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName());
          // The result object exists before the request so every path, failures included, can
          // attach a SimplifiedMessage to it before calling the listener.
          IServiceParametersOut res = factOut.create();
          try {
            
            // The base URL is joined without a separator, so it must already end with '/'; with
            // API name A the path ends in json/exec/A/soa.api.place.count.
            String url = auth.getURL() + "json/exec/" + auth.getApi() + '/' + SERVICE;
            
            ArrayList<Extra> params = new ArrayList<Extra>();
            String[] aParameterNames = p_mapIn.getParametersNames();

            if (aParameterNames != null ) {
              
          // The cast throws for any other IServiceParametersIn implementation, and the outermost
          // catch turns that into error -1; the class-name test is true for every non-null String
          // id.
          if (((ParametersIn)p_mapIn).getLayerId() != null && (((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String"))) {
            params.add(new Extra("layerId", ((ParametersIn) p_mapIn).getLayerId().toString()));
        }
      }

            // DECLARE GSON
            Gson gson = new Gson();

            // An exception from the fetch ends in the outermost catch as error -1, while a null
            // reply goes to the final else branch.
            String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
            if (source != null) {
              try {
                // A parse failure, or a null result that makes getResponse throw, lands in the
                // catch further down that reports a generic ERROR.
                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)res).setMessage(response);
                // Only the response values ERROR, WARNING and OK lead to a callback; any other
                // value returns without calling the listener.
                if ("ERROR".equals(response.getResponse())) {

                // Expired token: log in again with the same user type and retry once
                if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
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

              // The repeat reuses the same URL, parameters and options but reads auth.getToken()
              // again after the login; an ERROR this time is reported as it is, with no further
              // attempt.
              source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

              if (source != null) {
                try {
                  response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                  ((ParametersOut)res).setMessage(response);
                  if ("ERROR".equals(response.getResponse())) {
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  } else if ("WARNING".equals(response.getResponse())) {
                    // Exceptions thrown by the listener are swallowed here so they cannot fall
                    // into the catch below and cause an extra onError after the callback.
                    try { listener.onWarning(res); } catch (Exception ex) { }
                  } else if ("OK".equals(response.getResponse())) {
                    try { listener.onSuccess(res); } catch (Exception ex) { }
                  }
                } catch (Exception e) {
                  // A placeholder reply replaces the one stored from the first attempt, and the
                  // error sent to the listener reads its code and message back from it.
                  ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                  sm.setMessage("ERROR");
                  ((ParametersOut)res).setMessage(sm);
                  listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                }
              } else {
                // No reply to the repeat is handled the same way as a reply that cannot be parsed.
                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((ParametersOut)res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }
            } else {
              // Any ERROR other than code 1006 with a token present is passed on with the server's
              // own code and message.
              listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
            }
          } else if ("WARNING".equals(response.getResponse())) {
            // Same guard as in the repeat branch: listener exceptions must not reach the catch
            // below.
            try { listener.onWarning(res); } catch (Exception ex) { }
          } else if ("OK".equals(response.getResponse())) {
            try { listener.onSuccess(res); } catch (Exception ex) { }
          }
        } catch(Exception e){
          // Also reached when the login or the repeated fetch throws, since both run inside the
          // try that starts with the first parse.
          ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
        sm.setMessage("ERROR");
        ((ParametersOut)res).setMessage(sm);
        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          }
          else {
          // A null first reply reports the same placeholder ERROR as a parse failure, with no
          // login attempt.
          ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
          sm.setMessage("ERROR");
          ((ParametersOut)res).setMessage(sm);
          listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
          }
        } catch (Exception e) {
          // Covers the URL build, the failed cast and fetch exceptions; when the call is
          // synchronous, an exception thrown by this onError reaches the catch in Service.execute.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }
      }
          }
      }
}
