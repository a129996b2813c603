/*
 * Client stub for the send-form remote call, which posts one form string and returns resource ids.
 * ParametersIn.execute hands the filled input to a Service from NewInstance. Its
 * ConnectionRunnable builds a single "form" pair, sends it with Utility.retrievePostString and
 * parses the text with Gson into ParametersOut.SimplifiedMessage. It then calls onSuccess,
 * onWarning or onError according to the reply's response field. When the server answers ERROR with
 * code 1006 and a token exists, the runnable logs in again as the same user type and repeats the
 * post once. An AsyncCallbackListener moves the work to a one-thread pool; any other listener
 * blocks the caller until dispatch ends.
 */
package soa.api.voilapp;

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
 * The nested types refer to SERVICE, ParametersIn and ParametersOut by simple name, which
 * ConnectionRunnable relies on when it casts its input and output.
 */
public interface Voilapp_SendFormService  {
    /**
     * Last segment of the request path; for API name A the post goes to auth.getURL() +
     * "json/exec/A/soa.api.voilapp.send-form".
     */
    public final static String SERVICE = "soa.api.voilapp.send-form";

	/*Parameters out*/
    public class ParametersOut implements IServiceParametersOut {
        /**
         * Null until execute stores the parsed or locally built reply; it is set before the
         * listener is called, so onWarning and onSuccess see it.
         */
        private SimplifiedMessage message = null;

        /**
         * @return the message
         */
        public SimplifiedMessage getMessage() {
            return this.message;

        }

        /**
         * @param message the message to set
         */
        public void setMessage(SimplifiedMessage message) {
            this.message = message;
        }

        /**
         * Parsed by Gson from the whole reply body. Response, code and message come from Bean, and
         * any field whose key is missing from the JSON stays null.
         */
        public static class SimplifiedMessage extends Bean {
            private String type = null;
            private Authenticate authenticate = null;
            /**
             * Holds the reply's data array as ResourceId objects, where the login service uses
             * Extra.
             */
            private List<ResourceId> data = null;
            private String ticket = null;
            private Paging paging = null;

            /**
             * @return the type
             */
            public String getType() {
                return this.type;
            }

            /**
             * @param type the type to set
             */
            public void setType(String type) {
                this.type = type;
            }

            /**
             * @return Authenticate
             */
            public Authenticate getAuthenticate() {
                return this.authenticate;
            }

            /**
             * @param authenticate the authenticate to set
             */
            public void setAuthenticate(Authenticate authenticate) {
                this.authenticate = authenticate;
            }

            /**
             * @return the data
             */
            public List<ResourceId> getData() {
                return data;
            }

            /**
             * @param data the data to set
             */
            public void setData(List<ResourceId> data) {
                this.data = data;
            }

            /**
             * @return the ticket
             */
            public String getTicket() {
                return ticket;
            }

            /**
             * @param ticket the ticket to set
             */
            public void setTicket(String ticket) {
                this.ticket = ticket;
            }

            /**
             * @return the paging
             */
            public Paging getPaging() {
                return paging;
            }

            /**
             * @param paging the paging to set
             */
            public void setPaging(Paging paging) {
                this.paging = paging;
            }
        }
    }

	/*Parameters in*/
    public class ParametersIn implements IServiceParametersIn {

        /**
         * Static and shared by all instances; maps the i_form field name to its Java type and is
         * loaded once in the static block.
         */
        private static HashMap<String, String> m_hmTypes = null;

        static {
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_form", "java.lang.String");
        }

        /**
         * Passes this object as the input of a Service from NewInstance; the listener decides
         * whether the call returns at once.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {

            //Delegate to the service implementation
            NewInstance.getInstance().execute(auth, (IServiceParametersIn) this, listener);
        }

        /**
         * Returns the type of the p_strName param
         *
         * @param parameter The parameter name
         * @return The type
         */
        public String getParameterType(String parameter) {
            // Null for unknown names. The key keeps its i_ prefix, so "form" gives null and
            // "i_form" gives java.lang.String.
            String strRes = null;
            if (m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }

        /**
         * Returns an array with the names of the parameters
         *
         * @return An String array with the names of the paraemeters
         */
        public String[] getParametersNames() {
            // Parallel with getParametersTypes: entry 0 of each describes i_form. Each call builds
            // a new array, so callers may change it.
            String[] aStrRes = {"i_form"};
            return aStrRes;
        }

        /**
         * Returns an array with the types of the parameters
         *
         * @return An String array with the types of the parameters
         */
        public String[] getParametersTypes() {
            String[] aStrRes = {"java.lang.String"};
            return aStrRes;
        }

        /* if the service should be asynchronous or not */
        private boolean isAsync = false;
        /**
         * Request options forwarded as is to Utility; each stays null unless its with* method is
         * called.
         */
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * Tells Utility the call is asynchronous; threading in Service.execute depends on the
         * listener, not on this flag.
         */
        public ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }

        public ParametersIn withScheduleCron(String cronPattern) {
            this.scheduled = cronPattern;
            return this;
        }

        public ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public ParametersIn withExtra(String extra) {
            this.extra = extra;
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

        private String i_form = null;

        /**
         * @return the form parameter value
         */
        public String getForm() {
            return this.i_form;
        }

        /**
         * Returns this so it chains with the with* options, for example
         * getInputData().setForm(f).withExtra(h).
         */
        public ParametersIn setForm(String p_i_form) {
            this.i_form = p_i_form;

            return this;
        }
    }

	/*The new factory instance*/
    public static class NewInstance {

		/*The method to get an instance of the parameters in class
     *@return An IServiceParametersIn instance*/
        public static ParametersIn getInputData() {
            // The cast holds because getParemetersInInstance asks its factory for ParametersIn by
            // class name.
            return (ParametersIn) getInstance().getParemetersInInstance();
        }

		/*The method to get an instance of the service class
     *@return An IService instance*/
        public static IService getInstance() {
            // Names this file's Service before create() so the factory builds this class rather
            // than another service's.
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(Service.class.getName());
            return srvFact.create();
        }

        public static class Service implements IService {

            /**
             * Builds one ConnectionRunnable per call, so each request has its own runnable holding
             * its auth, input and listener.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try {
                    ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
                    if (listener instanceof AsyncCallbackListener) {
                        // A fresh one-thread pool per call; shutdown after submit still runs the
                        // queued task and then lets the thread end.
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        // Blocking path: the caller's thread does the post, the parsing and the
                        // callback.
                        runnable.execute();
                    }
                } catch (Exception e) {
                    // Catches errors thrown on the calling thread, either from the synchronous run
                    // or from starting the pool; a failure inside a pooled task is not seen here.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));

                }
            }

            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                srvFact.setImplementationClassName(ParametersIn.class.getName());
                return srvFact.create();
            }

            /**
             * Creates an empty output through its factory; execute builds its own output the same
             * way.
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName(ParametersOut.class.getName());
                return srvFact.create();
            }

            /**
             * Runs one request and its dispatch; run is the entry point for the executor, execute
             * for the blocking path.
             */
            public class ConnectionRunnable implements Runnable {

                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                    super();
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

                /**
                 * Entry from the pool; anything execute throws stops here and is not passed to the
                 * listener.
                 */
                public void run() {
                    try {
                        execute();
                    } catch (Exception e) {
                    }
                }

                public void execute() throws Exception {

                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(ParametersOut.class.getName());
                    // Built outside the try below, so a factory failure skips the Connection error
                    // report and goes to the caller of execute.
                    IServiceParametersOut res = factOut.create();

                    try {

                        final String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

                        ArrayList<Extra> params = new ArrayList<Extra>();

                        // With a null input no pair is built here.
                        if (p_mapIn != null){
                            String aParameterNames[] = p_mapIn.getParametersNames();

                            if (aParameterNames != null) {
                                // The form value is sent under the name "form", without the i_
                                // prefix, and only when it is non-null; a non-null String always
                                // passes the class-name check.
                                if (((ParametersIn) p_mapIn).getForm() != null && ((ParametersIn) p_mapIn).getForm().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("form", ((ParametersIn) p_mapIn).getForm().toString()));
                                }
                            }
                        }

                        //Deserializing
                        Gson gson = new Gson();
                        // The post reads p_mapIn again, so a null input throws here and ends in
                        // the Connection error handler. A null result means no reply and falls to
                        // the final else.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if (source != null) {
                            try {
                                // If parsing or the dispatch below throws, including on a null
                                // response object, the catch reports a locally built ERROR message
                                // instead.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                ((ParametersOut) res).setMessage(response);
                                // ERROR goes to onError with the server's code and message.
                                // WARNING and OK hand the whole output to onWarning or onSuccess,
                                // whose exceptions are discarded. Any other response value fires
                                // nothing.
                                if ("ERROR".equals(response.getResponse())) {
                                    // Error 1006: log in again with the same user type and retry once
                                    if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                                        // Picks the login matching auth.getUserType(); a type
                                        // outside these four cases skips login, yet the post below
                                        // is still repeated.
                                        switch (auth.getUserType()) {
                                            case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                                auth.getLogin().loginAsApplication();
                                                break;
                                            case GeoQAuthenticate.ANONYMOUS_AUTH:
                                                auth.getLogin().loginAsAnonymous();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                                auth.getLogin().loginAsDevice();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                                auth.getLogin().loginAsUser();
                                                break;
                                        }
                                        // Repeated with the token auth holds after the login. Its
                                        // reply is dispatched once with no further 1006 check, so
                                        // a request is sent at most twice.
                                        source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                        if (source != null) {
                                            try {
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                                ((ParametersOut) res).setMessage(response);
                                                if ("ERROR".equals(response.getResponse()))
                                                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                                else if ("WARNING".equals(response.getResponse()))
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                else if ("OK".equals(response.getResponse())) try { listener.onSuccess(res); } catch (Exception ex) { }
                                            } catch (Exception e) {
                                                // Parsing or dispatch of the repeated reply failed.
                                                // Only the message is set, so the error code handed
                                                // on is whatever a new Bean returns.
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");
                                                ((ParametersOut) res).setMessage(sm);
                                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                                            }
                                        } else {
                                            // No reply to the repeated post; reported with the
                                            // same locally built ERROR message.
                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((ParametersOut) res).setMessage(sm);
                                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                                        }
                                    } else
                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                } else if ("WARNING".equals(response.getResponse())) try { listener.onWarning(res); } catch (Exception ex) { }
                                else if ("OK".equals(response.getResponse())) try { listener.onSuccess(res); } catch (Exception ex) { }
                            } catch (Exception e) {
                                // Same local ERROR report when the first reply cannot be parsed or
                                // dispatched.
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((ParametersOut) res).setMessage(sm);
                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                            }
                        } else {

                            // The first post returned null; no retry is attempted in this case.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((ParametersOut) res).setMessage(sm);
                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                        }

                    } catch (Exception e) {
                        // Failures building the URL or pair, or inside the post itself, are
                        // reported with the fixed code "-1" and the text "Connection error".
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
            }
        }
    }
}
