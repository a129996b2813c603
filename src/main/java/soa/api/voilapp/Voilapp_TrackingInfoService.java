/*
 * Calls the remote tracking-info operation with optional longitude and latitude strings and passes
 * the decoded reply to a callback listener. A caller fills a ParametersIn, usually obtained from
 * NewInstance.getInputData, and calls its execute, which gets a Service from NewInstance.
 * Service.execute wraps the call in a ConnectionRunnable. That runnable goes to a one-thread
 * executor when the listener is an AsyncCallbackListener, and runs on the calling thread
 * otherwise. The runnable builds the URL and query parameters, performs a GET through Utility,
 * parses the JSON into ParametersOut.SimplifiedMessage with Gson and calls onSuccess, onWarning or
 * onError. When the reply carries error code 1006 and a token was sent, it logs in again once and
 * repeats the request.
 */
package soa.api.voilapp;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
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

public interface Voilapp_TrackingInfoService {

    /**
     * The same string is also written literally at the end of the request URL in
     * ConnectionRunnable.execute, so the two must change together.
     */
    public static final String SERVICE = "soa.api.voilapp.tracking-info";

    /**
     * Static entry points that get the service and a blank input object through the factories.
     */
    public static class NewInstance {

        /**
         * The cast relies on the factory returning an instance of the class that
         * getParemetersInInstance names, which is ParametersIn.
         */
        public static ParametersIn getInputData() {
            return (ParametersIn) getInstance().getParemetersInInstance();
        }

        /**
         * Sets Service's class name on the factory before calling create, so create is asked for
         * this file's Service.
         */
        public static IService getInstance() {

            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(Voilapp_TrackingInfoService.NewInstance.Service.class.getName());
            return srvFact.create();
        }

        public static class Service implements IService {

            /**
             * The thread is chosen by listener type, not by the ParametersIn async flag. An
             * AsyncCallbackListener gets a new single-thread pool per call, and shutdown right
             * after submit still lets the queued task run before the thread ends. Any other
             * listener runs the request on the caller's thread, and this method returns only after
             * the callback.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try {
                    Voilapp_TrackingInfoService.NewInstance.Service.ConnectionRunnable runnable = new Voilapp_TrackingInfoService.NewInstance.Service.ConnectionRunnable(auth, p_mapIn, listener);
                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        runnable.execute();
                    }
                } catch (Exception e) {
                    // Reached when the runnable cannot be built or the synchronous execute throws;
                    // on the executor path, exceptions inside the task do not come here because
                    // run catches them.
                    listener.onError(new Error("-1", "Connection error"));
                }
            }

            /**
             * The object returned here is what getInputData casts to ParametersIn.
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                srvFact.setImplementationClassName(Voilapp_TrackingInfoService.ParametersIn.class.getName());
                return srvFact.create();
            }

            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName(Voilapp_TrackingInfoService.ParametersOut.class.getName());
                return srvFact.create();
            }

            /**
             * Holds one request's auth, input and listener, captured at construction; execute does
             * the work and run lets an executor call it.
             */
            public class ConnectionRunnable implements Runnable {

                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
                        ICallbackListener listener) {
                    super();
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

                /**
                 * Runnable.run cannot throw checked exceptions, so anything execute throws is
                 * caught here and not passed on; on the executor path the listener hears only what
                 * execute itself reports.
                 */
                public void run() {
                    try {
                        execute();
                    } catch (Exception e) {
                    }
                }

                /**
                 * The output object is created before any network work so that every failure
                 * branch below can attach a SimplifiedMessage to it; res is also the object handed
                 * to onSuccess and onWarning.
                 */
                public void execute() throws Exception {
                    IServiceParametersOut res = null;
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(Voilapp_TrackingInfoService.ParametersOut.class.getName());
                    res = factOut.create();
                    try {

                        // No separator is inserted between getURL() and "json/exec/", so the base
                        // must end with one. For example, base "base/" and api "v1" give
                        // "base/json/exec/v1/soa.api.voilapp.tracking-info".
                        String url = this.auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.voilapp.tracking-info";
                        ArrayList<Extra> params = new ArrayList<Extra>();
                        // With this file's ParametersIn the names array is never null, so the
                        // block below runs. The casts mean that any other IServiceParametersIn
                        // implementation throws ClassCastException, which the outer catch reports
                        // as a connection error.
                        String[] aParameterNames = p_mapIn.getParametersNames();
                        if (aParameterNames != null) {
                            // getLongitude returns a String, so the class-name test passes
                            // whenever the value is non-null, and a null coordinate is simply left
                            // out. The wire names are longitude and latitude, not the i_ field
                            // names. Example: longitude "12.5" with latitude null gives a single
                            // Extra, longitude=12.5.
                            if (((Voilapp_TrackingInfoService.ParametersIn) p_mapIn).getLongitude() != null
                                    && ((Voilapp_TrackingInfoService.ParametersIn) p_mapIn)
                                            .getLongitude().getClass().getName().equals("java.lang.String")) {
                                params.add(new Extra("longitude", ((Voilapp_TrackingInfoService.ParametersIn) p_mapIn).getLongitude().toString()));
                            }
                            if (((Voilapp_TrackingInfoService.ParametersIn) p_mapIn).getLatitude() != null
                                    && ((Voilapp_TrackingInfoService.ParametersIn) p_mapIn)
                                            .getLatitude().getClass().getName().equals("java.lang.String")) {
                                params.add(new Extra("latitude", ((Voilapp_TrackingInfoService.ParametersIn) p_mapIn).getLatitude().toString()));
                            }
                        }
                        Gson gson = new Gson();
                        // A null result is treated as failure below. The async flag, cron pattern,
                        // time zone and extra header travel with the request but do not decide
                        // which thread runs it.
                        String source = Utility.getInstance().retrieveGetString(url, this.auth.getToken(),
                                p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if (source != null) {
                            try {
                                // The reply is stored on res before its status is checked, so
                                // warning and success listeners see it. A parse failure, or a null
                                // result from fromJson, ends in the catch below because response
                                // is used next.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(response);
                                if ("ERROR".equals(response.getResponse())) {
                                    // Code 1006 is retried only when a token was sent. After the
                                    // re-login the request is repeated exactly once, and the
                                    // second reply is dispatched with no further retry.
                                    if ("1006".equals(response.getMessageCode()) && this.auth.getToken() != null) {

                                        // Log in again according to the user type, then repeat the request
                                        switch (this.auth.getUserType()) {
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
                                            // An unrecognised user type performs no login, yet the
                                            // request below is still repeated with the current
                                            // token.
                                            default:
                                                break;
                                        }

                                        // The token is read from auth again here, so the repeat
                                        // carries whatever token the login left there.
                                        source = Utility.getInstance().retrieveGetString(url, this.auth.getToken(),
                                                p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
                                                p_mapIn.getExtraHeader(), params);
                                        if (source != null) {
                                            try {
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                                ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(response);
                                                // The second reply is dispatched like the first,
                                                // except that a 1006 here goes straight to onError.
                                                if ("ERROR".equals(response.getResponse())) {
                                                    listener.onError(new Error(response.getMessageCode(), response.getMessage()));
                                                } else if ("WARNING".equals(response.getResponse())) {
                                                    // Listener exceptions are caught here so they cannot
                                                    // reach the catch below and cause an extra onError
                                                    // after a warning or success.
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                } else if ("OK".equals(response.getResponse())) {
                                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                                }
                                            } catch (Exception e) {
                                                // A repeated reply that cannot be decoded gets a
                                                // SimplifiedMessage whose message is "ERROR". It is
                                                // stored on res, and its code and message go to
                                                // onError.
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");
                                                ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(sm);
                                                listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                                            }
                                        } else {
                                            // A null result from the repeated request is handled
                                            // the same way as an undecodable one.
                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(sm);
                                            listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                                        }
                                    } else {
                                        // Any ERROR other than 1006, or a 1006 sent without a
                                        // token, goes straight to the listener with the server's
                                        // code and message.
                                        listener.onError(new Error(response.getMessageCode(), response.getMessage()));
                                    }
                                } else if ("WARNING".equals(response.getResponse())) {
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                } else if ("OK".equals(response.getResponse())) {
                                    // OK is the last status tested; any other response value, null
                                    // included, produces no callback.
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            } catch (Exception e) {
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(sm);
                                listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                            }
                        } else {
                            // A null GET result ends here with the same "ERROR" message as a parse
                            // failure.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((Voilapp_TrackingInfoService.ParametersOut) res).setMessage(sm);
                            listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                        }
                    } catch (Exception e) {
                        // Catches failures outside the inner handlers, such as an exception thrown
                        // by the request or a null auth, and reports code -1.
                        listener.onError(new Error("-1", "Connection error"));
                    }
                }
            }
        }
    }

    /**
     * Output holder given to onSuccess and onWarning; message holds either the decoded reply or a
     * SimplifiedMessage built on failure.
     */
    public static class ParametersOut implements IServiceParametersOut {

        private Voilapp_TrackingInfoService.ParametersOut.SimplifiedMessage message = null;

        public Voilapp_TrackingInfoService.ParametersOut.SimplifiedMessage getMessage() {
            return message;
        }

        public void setMessage(Voilapp_TrackingInfoService.ParametersOut.SimplifiedMessage message) {
            this.message = message;
        }

        /**
         * Gson fills these fields from matching JSON keys, and data carries the TrackingInfo
         * payload. The response status, message code and message that execute reads are inherited
         * from Bean.
         */
        public static class SimplifiedMessage extends Bean {

            private String type = null;
            private Authenticate authenticate = null;
            private TrackingInfo data = null;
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

            public TrackingInfo getData() {
                return data;
            }

            public void setData(TrackingInfo data) {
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
     * Holds the two coordinate strings plus request options. Setters and with-methods return this
     * so calls chain, e.g. getInputData().setLongitude("12.5").setLatitude("41.9").execute(auth,
     * listener).
     */
    public static class ParametersIn implements IServiceParametersIn {

        /**
         * Shared by all instances and filled once by the static block; the keys are the field
         * names with their i_ prefix.
         */
        private static HashMap<String, String> m_hmTypes = null;
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        private String i_longitude = null;	//  FIRST PARAMETER
        private String i_latitude = null;	//  SECOND PARAMETER

        static {
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_longitude", "java.lang.String");
            m_hmTypes.put("i_latitude", "java.lang.String");

        }

        /**
         * Gets a Service through NewInstance on each call and passes this object to it as the
         * input.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            Voilapp_TrackingInfoService.NewInstance.getInstance().execute(auth, this, listener);
        }

        /**
         * Lookup uses the i_ names, so getParameterType("i_latitude") returns "java.lang.String"
         * while "latitude" returns null.
         */
        public String getParameterType(String parameter) {
            String strRes = null;
            if (m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }

        /**
         * Returns a new array on each call, in the same order as getParametersTypes.
         */
        public String[] getParametersNames() {
            String[] aStrRes = {"i_longitude", "i_latitude"};
            return aStrRes;
        }

        public String[] getParametersTypes() {
            String[] aStrRes = {"java.lang.String", "java.lang.String"};
            return aStrRes;
        }

        /**
         * Only sets the flag sent with the request; the thread that runs the call is chosen by the
         * listener type in Service.execute.
         */
        public Voilapp_TrackingInfoService.ParametersIn withAsynchronousExecution() {
            isAsync = true;
            return this;
        }

        /**
         * The pattern is passed unchanged to the request as its scheduled value.
         */
        public Voilapp_TrackingInfoService.ParametersIn withScheduleCron(String cronPattern) {
            scheduled = cronPattern;
            return this;
        }

        public Voilapp_TrackingInfoService.ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Voilapp_TrackingInfoService.ParametersIn withExtra(String extra) {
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

        public String getLongitude() {
            return i_longitude;
        }

        public Voilapp_TrackingInfoService.ParametersIn setLongitude(String p_i_longitude) {
            this.i_longitude = p_i_longitude;
            return this;
        }

        public String getLatitude() {
            return i_latitude;
        }

        public Voilapp_TrackingInfoService.ParametersIn setLatitude(String p_i_latitude) {
            this.i_latitude = p_i_latitude;
            return this;
        }
    }
}
