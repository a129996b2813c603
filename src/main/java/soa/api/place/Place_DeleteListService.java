/*
 * Sends a delete-list request for places to a remote JSON service and reports the parsed reply to
 * a callback listener. A caller gets a ParametersIn from NewInstance.getInputData, may set the
 * async, schedule, time-zone and extra-header options, and calls execute, which builds a Service
 * through the service factory and hands itself to it. Service.execute wraps the work in a
 * ConnectionRunnable. That runnable runs on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the calling thread otherwise. ConnectionRunnable posts to a URL
 * built from the authentication object and SERVICE, and Gson parses the body into a
 * SimplifiedMessage stored in a ParametersOut. It then calls onSuccess, onWarning or onError from
 * the reply's response value, logging in again and retrying once when the reply is an ERROR with
 * code "1006".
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/**
 * This resource deletes a list of places.
 */
public interface Place_DeleteListService {
    /**
     * Service's name.
     */
    public final static String SERVICE = "soa.api.place.delete-list";

    /**
     * Information carrier for the service.
     */
    public static class ParametersOut implements IServiceParametersOut {
        /**
         * SimplifiedMessage
         */
        private SimplifiedMessage message = null;


        // Properties

        /**
        * Getter for SimplifiedMessage
        */
        public SimplifiedMessage getMessage() {
            return message;
        }

        /**
        * Setter for SimplifiedMessage
        */
        public void setMessage(SimplifiedMessage message) {
            // ConnectionRunnable.execute calls this before any listener callback, with either the
            // Gson-parsed reply or a locally built error message, so the holder that onSuccess or
            // onWarning receives already carries its message.
            this.message = message;
        }

        // Classes

        /**
         * Container class for the output.
         */
        public static class SimplifiedMessage extends Bean {
            /**
             * type
             */
            private String type = null;
            /**
             * authenticate
             */
            private Authenticate authenticate = null;
            /**
             * data
             */
            private List<ResourceId> data = null;
            /**
             * ticket
             */
            private String ticket = null;
            /**
             * paging
             */
            private Paging paging = null;


            // Properties

            /**
            * Getter for type
            */
            public String getType() {
                // Like the other fields of this class, type is filled by Gson, which matches JSON
                // keys to field names; a key absent from the reply leaves the field at its null
                // initial value.
                return type;
            }

            /**
            * Setter for type
            */
            public void setType(String type) {
                this.type = type;
            }

            /**
            * Getter for authenticate
            */
            public Authenticate getAuthenticate() {
                return authenticate;
            }

            /**
            * Setter for authenticate
            */
            public void setAuthenticate(Authenticate authenticate) {
                this.authenticate = authenticate;
            }

            /**
            * Getter for data
            */
            public List<ResourceId> getData() {
                // Holds the reply's "data" array as ResourceId objects; it is null when the reply
                // has no such key, so readers must check before iterating.
                return data;
            }

            /**
            * Setter for data
            */
            public void setData(List<ResourceId> data) {
                this.data = data;
            }

            /**
            * Getter for ticket
            */
            public String getTicket() {
                return ticket;
            }

            /**
            * Setter for ticket
            */
            public void setTicket(String ticket) {
                this.ticket = ticket;
            }

            /**
            * Getter for paging
            */
            public Paging getPaging() {
                return paging;
            }

            /**
            * Setter for paging
            */
            public void setPaging(Paging paging) {
                this.paging = paging;
            }

        }

    }

    /**
     * Information carrier for the service.
     */
    public static class ParametersIn implements IServiceParametersIn {
        /**
         * control if is asynconous or not
         */
        private boolean isAsync = false;

        /**
         * Scheduled string
         */
        private String scheduled = null;

        /**
         * Time zone
         */
        private String timezone = null;

        /**
         * Extra header information
         */
        private String extra = null;

        // Parameters

        /**
         * HashMap relating parameter names to types
         */
        private static HashMap<String, String> m_hmTypes = null;

        // Methods

        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            (NewInstance.getInstance()).execute(auth, this, listener);
        }

        // Interface specifications

        /**
         * getParameterType
         */
        public String getParameterType(String parameter) {
            String strRes = null;

            // No type table is filled for this service, so the guard leaves strRes null and every
            // name yields null.
            if (m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }

            return strRes;
        }

        /**
         * getParametersNames
         */
        public String[] getParametersNames() {
            // The delete-list request declares no named parameters. ConnectionRunnable.execute
            // sends an empty parameter list for it.
            return null;
        }

        /**
         * getParametersTypes
         */
        public String[] getParametersTypes() {
            return null;
        }

        // Properties

        /**
         * indicate if is asyncrhonous
         * 
         * @return ParametersIn
         */
        public ParametersIn withAsynchronousExecution() {
            // Only sets the flag that ConnectionRunnable passes to retrievePostString for the
            // server. It does not choose the local threading, which Service.execute decides from
            // the listener's type.
            this.isAsync = true;
            return this;
        }

        /**
         * Schedule string
         * 
         * @return ParametersIn
         */
        public ParametersIn withScheduleCron(String cronPattern) {
            // Stored as given, with no validation. It is forwarded unchanged, with the time zone
            // and extra header, on the first request and on the retry.
            this.scheduled = cronPattern;
            return this;
        }

        /**
         * Time zone
         * 
         * @return ParametersIn
         */
        public ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * Extra headers
         * 
         * @return ParametersIn
         */
        public ParametersIn withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Asynch getter
         * 
         * @return boolean
         */
        public boolean isAsync() {
            return isAsync;
        }

        /**
         * Getter for scheduler
         * 
         * @return string
         */
        public String getScheduled() {
            return scheduled;
        }

        /**
         * Getter for timezone
         * 
         * @return string
         */
        public String getTimeZone() {
            return timezone;
        }

        /**
         * Getter for extra header
         * 
         * @return string
         */
        public String getExtraHeader() {
            return extra;
        }

    }

    /**
     * NewInstance
     */
    public static class NewInstance {
        /**
         * getInputData
         */
        public static ParametersIn getInputData() {
            // Builds a Service and asks it for an input holder. The cast holds because
            // getParemetersInInstance gives ParametersIn as the class for the factory to create. A
            // typical call chains the with methods on the result and then calls execute.
            return (ParametersIn) (NewInstance.getInstance().getParemetersInInstance());
        }

        /**
         * getInstance
         */
        public static IService getInstance() {
            // The implementation class name is set right before create, so that the factory builds
            // this file's Service; the two calls must stay in this order.
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(Service.class.getName());
            return srvFact.create();
        }

        /**
         * Class that implements the service.
         */
        public static class Service implements IService {
            /**
             * Executes the service
             */
            public void execute(final GeoQAuthenticate auth, final IServiceParametersIn p_mapIn, final ICallbackListener listener) {
                // Exceptions from the synchronous path land in the catch below. In the
                // asynchronous branch the work runs on the worker thread, where run() catches them
                // instead.
                try {
                    final ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);

                    // The listener's type chooses the threading, not the isAsync flag. With an
                    // AsyncCallbackListener this method returns at once and callbacks arrive on
                    // the worker thread; with any other listener, its callback has run by the time
                    // execute returns.
                    if (listener instanceof AsyncCallbackListener) {
                        // Each call makes a new single-thread pool. Calling shutdown right after
                        // submit still lets the queued task run, then lets the thread end, so no
                        // pool outlives the request.
                        final ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else
                        runnable.execute();

                } catch (final Exception e) {
                    // Reports, with the fixed code "-1", a failure of the synchronous run or of
                    // handing the task to the executor; listener is expected to be non-null.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }

            /**
             * Helper for input parameters
             */
            public IServiceParametersIn getParemetersInInstance() {
                // Same set-then-create order as getInstance, here for the input holder that
                // getInputData casts to ParametersIn.
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                srvFact.setImplementationClassName(ParametersIn.class.getName());
                return srvFact.create();
            }

            /**
             * Helper for output parameters
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName(ParametersOut.class.getName());
                return srvFact.create();
            }

            /**
             * Class that runs the connection.
             */
            public class ConnectionRunnable implements Runnable {
                /**
                 * Captured once by the constructor and read by whichever thread runs the request.
                 * No other code in this class writes these fields.
                 */
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;


                // Methods

                /**
                 * Constructs the instance.
                 */
                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                    // p_mapIn keeps the interface type, so execute reads the options only through
                    // IServiceParametersIn methods and needs no cast.
                    this.auth = auth;

                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

                /**
                 * Run
                 */
                public void run() {
                    // Entry point used by the executor thread. execute reports request failures to
                    // the listener itself.
                    try {
                        execute();
                    } catch (final Exception e) {
                    }
                }

                /**
                 * Execute
                 */
                public void execute() throws Exception {
                    // The result holder is created before the request, so one object carries the
                    // parsed or fallback message to whichever callback fires. Failures here happen
                    // outside the try below and propagate out of execute.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut res = factOut.create();

                    // The URL is the base from auth, then json/exec/, the API name and SERVICE,
                    // with no separator added before json/exec/. A base "B/" and API "A" give
                    // "B/json/exec/A/soa.api.place.delete-list". Failures anywhere in this block
                    // fall to the final catch.
                    try {
                        // Constructs the url
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

                        // Parameter list
                        ArrayList<Extra> params = new ArrayList<Extra>();

                        if (p_mapIn != null) {
                            p_mapIn.getParametersNames();
                        }

                        // Constructs the object for JSON conversion
                        Gson gson = new Gson();

                        // One POST carrying the token, the four ParametersIn options and the empty
                        // params list. A null result means no body was returned and leads to the
                        // last else branch.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(),
                                p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

                        if (source != null) {
                            try {
                                // Gson turns an empty body into null, so getResponse below then
                                // throws and the matching catch reports a local error.
                                // getResponse, getMessageCode and getMessage are inherited from
                                // Bean.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                ((ParametersOut) res).setMessage(response);

                                // Return the correct response
                                if ("ERROR".equals(response.getResponse())) {
                                    // Only an ERROR with code "1006" while auth holds a token
                                    // leads to a new login and a single retry. Any other ERROR
                                    // goes straight to onError with the server's code and message.
                                    if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                                        // Log in again with the current user type, then retry
                                        switch (auth.getUserType()) {
                                        // A user type outside these four cases makes no login
                                        // call; the retry below still runs.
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

                                        // The token is read from auth again here, after the login
                                        // call. This is the only retry, so a second "1006" reply
                                        // goes to onError.
                                        source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(),
                                                p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                        // If the retry returns no body, the listener gets onError
                                        // through a message built locally.
                                        if (source != null) {
                                            try {
                                                // The retry's reply replaces the first one in res,
                                                // so the listener sees only the latest message.
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                                ((ParametersOut) res).setMessage(response);

                                                // Return the correct response
                                                if ("ERROR".equals(response.getResponse())) {
                                                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                                } else if ("WARNING".equals(response.getResponse())) {
                                                    // An exception thrown by the listener's onWarning or
                                                    // onSuccess is caught here. It therefore cannot
                                                    // reach an outer catch and cause an extra onError
                                                    // after a callback has already run.
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                } else if ("OK".equals(response.getResponse())) {
                                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                                }
                                            } catch (final Exception e) {
                                                // A retry body that fails to parse, or parses to
                                                // null, is replaced by a new SimplifiedMessage whose
                                                // message is "ERROR". Its code is whatever a fresh
                                                // Bean holds, and that pair is passed to onError.
                                                final ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");
                                                ((ParametersOut) res).setMessage(sm);
                                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                                            }
                                        } else {
                                            final ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((ParametersOut) res).setMessage(sm);
                                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                                        }
                                    } else {
                                        // ERROR replies with another code, or a "1006" when there
                                        // is no token to refresh, are reported once with no retry.
                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                    }
                                } else if ("WARNING".equals(response.getResponse())) {
                                    // Same guard on listener exceptions as on the retry path. A
                                    // response value other than ERROR, WARNING or OK, including a
                                    // missing one, matches no branch, and no callback is made.
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                } else if ("OK".equals(response.getResponse())) {
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            } catch (final Exception e) {
                                // Covers a parse failure or null parse result on the first reply.
                                // It also covers an exception thrown by the login or the retry
                                // request, since both run inside this try.
                                final ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((ParametersOut) res).setMessage(sm);
                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                            }
                        } else {
                            // The first request returned no body, so no login is tried. The
                            // listener gets a single onError built from a local "ERROR" message.
                            final ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((ParametersOut) res).setMessage(sm);
                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                        }
                    } catch (final Exception e) {
                        // Outermost handler, with the fixed code "-1". It is reached by failures
                        // while building the URL or sending the first request.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }

                }
            }
        }
    }
}
