/*
 * Calls the remote ui.deploy operation, which takes no input parameters, and passes the decoded
 * reply to a callback listener. ParametersIn.execute gets a Service from NewInstance.
 * Service.execute runs a ConnectionRunnable on a one-thread executor for an AsyncCallbackListener,
 * or on the calling thread otherwise. The runnable sends a POST with an empty parameter list
 * through Utility and parses the JSON into ParametersOut.SimplifiedMessage, whose data is a list
 * of ResourceId. It then calls onSuccess, onWarning or onError. Error code 1006 with a token
 * present triggers one re-login by user type and one repeat of the request.
 */
package soa.api.voilapp.ui;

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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface Voilapp_DeployService {

    /**
     * The same string is written literally at the end of the URL in ConnectionRunnable.execute, so
     * keep both in step.
     */
    public static final String SERVICE = "soa.api.voilapp.ui.deploy";

    /**
     * Carries only request options and no operation parameters; with-methods return this for
     * chaining, e.g. getInputData().withAsynchronousExecution().execute(auth, listener).
     */
    public static class ParametersIn implements IServiceParametersIn {

        /**
         * Nothing here assigns this map, so it stays null and getParameterType returns null for
         * every name.
         */
        private static HashMap<String, String> m_hmTypes = null;
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * Gets a Service through NewInstance on each call and passes this object to it as the
         * input.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            NewInstance.getInstance().execute(auth, this, listener);
        }

        public String getParameterType(String parameter) {
            String strRes = null;
            if (m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }

        /**
         * A null result here means the operation declares no parameters.
         */
        public String[] getParametersNames() {
            return null;
        }

        public String[] getParametersTypes() {
            return null;
        }

        /**
         * Only sets the flag sent with the request; which thread runs the call depends on the
         * listener type in Service.execute.
         */
        public Voilapp_DeployService.ParametersIn withAsynchronousExecution() {
            isAsync = true;
            return this;
        }

        /**
         * The pattern is passed unchanged to the request as its scheduled value.
         */
        public Voilapp_DeployService.ParametersIn withScheduleCron(String cronPattern) {
            scheduled = cronPattern;
            return this;
        }

        public Voilapp_DeployService.ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Voilapp_DeployService.ParametersIn withExtra(String extra) {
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
    }

    /**
     * Output holder given to onSuccess and onWarning; message holds either the decoded reply or a
     * SimplifiedMessage with message "ERROR" built on failure.
     */
    public static class ParametersOut implements IServiceParametersOut {

        private Voilapp_DeployService.ParametersOut.SimplifiedMessage message = null;

        public Voilapp_DeployService.ParametersOut.SimplifiedMessage getMessage() {
            return message;
        }

        public void setMessage(Voilapp_DeployService.ParametersOut.SimplifiedMessage message) {
            this.message = message;
        }

        /**
         * Gson fills these fields from matching JSON keys, and data is a list of ResourceId. The
         * status, code and message that execute reads are inherited from Bean.
         */
        public static class SimplifiedMessage extends Bean {

            private String type = null;
            private Authenticate authenticate = null;
            private List<ResourceId> data = null;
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

            public List<ResourceId> getData() {
                return data;
            }

            public void setData(List<ResourceId> data) {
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
     * Static entry points that get the service and a blank input object through the factories.
     */
    public static class NewInstance {

        /**
         * The cast relies on the factory returning the class that getParemetersInInstance names,
         * which is ParametersIn.
         */
        public static Voilapp_DeployService.ParametersIn getInputData() {
            return (ParametersIn) getInstance().getParemetersInInstance();
        }

        /**
         * Sets Service's class name on the factory before create, so create is asked for this
         * file's Service.
         */
        public static IService getInstance() {

            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(Voilapp_DeployService.NewInstance.Service.class.getName());
            return srvFact.create();
        }

        public static class Service implements IService {

            /**
             * An AsyncCallbackListener gets a fresh single-thread pool per call, shut down right
             * after submit so its thread ends once the task finishes. Any other listener runs the
             * request on the caller's thread, and this method returns only after the callback.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try {
                    Voilapp_DeployService.NewInstance.Service.ConnectionRunnable runnable = new Voilapp_DeployService.NewInstance.Service.ConnectionRunnable(auth, p_mapIn, listener);
                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        runnable.execute();
                    }
                } catch (Exception e) {
                    // Only covers building the runnable and the synchronous path; exceptions
                    // inside an executor task are caught by run instead.
                    listener.onError(new Error("-1", "Connection error"));
                }
            }

            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                srvFact.setImplementationClassName(Voilapp_DeployService.ParametersIn.class.getName());
                return srvFact.create();
            }

            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName(Voilapp_DeployService.ParametersOut.class.getName());
                return srvFact.create();
            }

            /**
             * Holds one request's auth, input and listener; execute does the work and run is the
             * executor's entry point.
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
                 * Exceptions from execute are caught here and not passed on, since run cannot
                 * throw checked exceptions.
                 */
                public void run() {
                    try {
                        execute();
                    } catch (Exception e) {
                    }
                }

                /**
                 * res exists before the request so that success, warning and every failure branch
                 * can attach a message to the same object.
                 */
                public void execute() throws Exception {
                    IServiceParametersOut res = null;
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(Voilapp_DeployService.ParametersOut.class.getName());
                    res = factOut.create();
                    try {

                        // No separator is added after getURL(); base "base/" with api "v1" gives
                        // "base/json/exec/v1/soa.api.voilapp.ui.deploy".
                        String url = this.auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.voilapp.ui.deploy";
                        // Stays empty, so the POST carries no operation parameters.
                        ArrayList<Extra> params = new ArrayList<Extra>();
                        if (p_mapIn != null) {
                            p_mapIn.getParametersNames();
                        }
                        Gson gson = new Gson();
                        // POST rather than GET; a null result is treated as failure below.
                        String source = Utility.getInstance().retrievePostString(url, this.auth.getToken(),
                                p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if (source != null) {
                            try {
                                // The reply is stored on res before its status is checked. A parse
                                // failure, or a null result from fromJson, drops into the catch
                                // below.
                                Voilapp_DeployService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, Voilapp_DeployService.ParametersOut.SimplifiedMessage.class);
                                ((Voilapp_DeployService.ParametersOut) res).setMessage(response);
                                if ("ERROR".equals(response.getResponse())) {
                                    // Retries only when a token was sent, and only once; the
                                    // repeated reply is dispatched without a further retry.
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
                                            // An unknown user type logs in with nothing, but the
                                            // request is still repeated with the current token.
                                            default:
                                                break;
                                        }

                                        // The token is read again after login, so the repeat uses
                                        // whatever token the login left on auth.
                                        source = Utility.getInstance().retrievePostString(url, this.auth.getToken(),
                                                p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
                                                p_mapIn.getExtraHeader(), params);
                                        if (source != null) {
                                            try {
                                                response = gson.fromJson(source, Voilapp_DeployService.ParametersOut.SimplifiedMessage.class);
                                                ((Voilapp_DeployService.ParametersOut) res).setMessage(response);
                                                if ("ERROR".equals(response.getResponse())) {
                                                    listener.onError(new Error(response.getMessageCode(), response.getMessage()));
                                                } else if ("WARNING".equals(response.getResponse())) {
                                                    // Listener exceptions are caught so they cannot fall
                                                    // into the catch below and produce a second callback
                                                    // through onError.
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                } else if ("OK".equals(response.getResponse())) {
                                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                                }
                                            } catch (Exception e) {
                                                // An undecodable repeated reply becomes a
                                                // SimplifiedMessage with message "ERROR", stored on
                                                // res and reported through onError.
                                                Voilapp_DeployService.ParametersOut.SimplifiedMessage sm = new Voilapp_DeployService.ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");
                                                ((Voilapp_DeployService.ParametersOut) res).setMessage(sm);
                                                listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                                            }
                                        } else {
                                            // A null result from the repeated request is reported
                                            // the same way as an undecodable one.
                                            Voilapp_DeployService.ParametersOut.SimplifiedMessage sm = new Voilapp_DeployService.ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((Voilapp_DeployService.ParametersOut) res).setMessage(sm);
                                            listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                                        }
                                    } else {
                                        // Errors other than 1006, or 1006 with no token, reach the
                                        // listener with the server's own code and message.
                                        listener.onError(new Error(response.getMessageCode(), response.getMessage()));
                                    }
                                } else if ("WARNING".equals(response.getResponse())) {
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                } else if ("OK".equals(response.getResponse())) {
                                    // Any response value other than ERROR, WARNING or OK, null
                                    // included, produces no callback.
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            } catch (Exception e) {
                                Voilapp_DeployService.ParametersOut.SimplifiedMessage sm = new Voilapp_DeployService.ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((Voilapp_DeployService.ParametersOut) res).setMessage(sm);
                                listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                            }
                        } else {
                            // A null POST result ends here with the same "ERROR" message as a
                            // parse failure.
                            Voilapp_DeployService.ParametersOut.SimplifiedMessage sm = new Voilapp_DeployService.ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((Voilapp_DeployService.ParametersOut) res).setMessage(sm);
                            listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
                        }
                    } catch (Exception e) {
                        // Catches anything outside the inner handlers, such as a null auth or an
                        // exception from the request, and reports code -1.
                        listener.onError(new Error("-1", "Connection error"));
                    }
                }
            }
        }
    }
}
