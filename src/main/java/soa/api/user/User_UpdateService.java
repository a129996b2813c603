/*
 * Sends a user update request to a remote JSON endpoint and reports the outcome through a callback
 * listener. A caller fills a ParametersIn and calls execute on it. Service.execute wraps the call
 * in a ConnectionRunnable, run on a one-thread executor for an AsyncCallbackListener and on the
 * caller's thread otherwise. ConnectionRunnable posts the non-null extra, version, password, email
 * and notifications token as form fields, adds an optional resource id to the URL path, and parses
 * the body into ParametersOut.SimplifiedMessage. The response value picks onError, onWarning or
 * onSuccess, and an ERROR with code 1006 while a token is held triggers a fresh login and one
 * retry.
 */
package soa.api.user;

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

public interface User_UpdateService {
    /**
     * The service name becomes a path segment of the request URL. For example, base "B/" and api
     * "A" give "B/json/exec/A/soa.api.user.update", before any resource id is added.
     */
    public static final String SERVICE = "soa.api.user.update";
    public static class NewInstance {
        /**
         * Creates a fresh Service and asks it for an input object. The cast holds because
         * getParemetersInInstance names ParametersIn as the class to create.
         */
        public static ParametersIn getInputData() {
            return (ParametersIn) User_UpdateService.NewInstance.getInstance().getParemetersInInstance();
        }
        /**
         * The class name is set on the factory just before create, so each call yields a new
         * Service of this file; nothing is cached here.
         */
        public static IService getInstance() {
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName(User_UpdateService.NewInstance.Service.class.getName());
            return srvFact.create();
        }
        public static class Service implements IService {
            public Service() {
                super();
            }
            /**
             * Exceptions thrown while building the runnable, or during a synchronous run, become
             * error "-1"/"Connection error". Exceptions on the executor thread never reach this
             * catch.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try{
                    ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
                    if(listener instanceof AsyncCallbackListener) {
                        // A new single-thread pool is made for each call. Calling shutdown right
                        // after submit lets the queued task finish while refusing further work, so
                        // the thread ends once the request completes.
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        // Without an AsyncCallbackListener, the request and every callback run on
                        // the caller's thread before execute returns.
                        runnable.execute();
                    }
                } catch(Exception e) {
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
            /**
             * Holds the three execute arguments so the same request logic can run inline through
             * execute or on an executor through run.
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
                 * Exceptions escaping execute are dropped here. On the executor path, a failure
                 * outside execute's inner try, such as creating the output object, therefore
                 * produces no callback.
                 */
                public void run() {
                    try{
                        execute();
                    } catch(Exception e) {
                    }
                }
                public void execute() throws Exception{
                    // The output object is created before the try block, so a factory failure here
                    // propagates out of execute instead of reaching the catch at the end.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut res = factOut.create();
                    try {
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + User_UpdateService.SERVICE;
                        ArrayList<Extra> params = new ArrayList<Extra>();
                        if(p_mapIn != null) {
                            String[] aParameterNames = p_mapIn.getParametersNames();
                            // Form fields are added in a fixed order: extra, version, password,
                            // email, notificationsToken. Each is added only when non-null, and a
                            // non-null String always passes the class-name test. A p_mapIn that is
                            // not a ParametersIn throws ClassCastException, which the outer catch
                            // reports as Connection error.
                            if(aParameterNames != null) {
                                if(((ParametersIn) p_mapIn).getExtra() != null && ((ParametersIn) p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("extra", ((ParametersIn) p_mapIn).getExtra().toString()));
                                }
                                if(((ParametersIn) p_mapIn).getVersion() != null && ((ParametersIn) p_mapIn).getVersion().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("version", ((ParametersIn) p_mapIn).getVersion().toString()));
                                }
                                if(((ParametersIn) p_mapIn).getPassword() != null && ((ParametersIn) p_mapIn).getPassword().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("password", ((ParametersIn) p_mapIn).getPassword().toString()));
                                }
                                if(((ParametersIn) p_mapIn).getEmail() != null && ((ParametersIn) p_mapIn).getEmail().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("email", ((ParametersIn) p_mapIn).getEmail().toString()));
                                }
                                if(((ParametersIn) p_mapIn).getNotificationsToken() != null && ((ParametersIn) p_mapIn).getNotificationsToken().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("notificationsToken", ((ParametersIn) p_mapIn).getNotificationsToken().toString()));
                                }
                                // The resource id is added to the URL path instead of the body, as
                                // is and without encoding. An id of "42" makes the URL end in
                                // "/soa.api.user.update/42". The retry below reuses this url, so
                                // both attempts target the same path.
                                if(((ParametersIn) p_mapIn).getResourceId() != null) {
                                    url += ("/"+((ParametersIn) p_mapIn).getResourceId().toString());
                                }
                            }
                        }
                        Gson gson = new Gson();
                        // The token, async flag, cron schedule, time zone and extra header come
                        // from auth and the input object. A null p_mapIn skips the parameter block
                        // above but throws here, which ends in the outer catch.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if(source != null) {
                            try{
                                // The parsed message is stored in res before dispatch so listeners
                                // receive it. getResponse, getMessageCode and getMessage come from
                                // Bean.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                ((ParametersOut) res).setMessage(response);
                                // Only ERROR, WARNING and OK lead to a callback. Any other
                                // response value, including null, ends the call without notifying
                                // the listener.
                                if("ERROR".equals(response.getResponse())) {
                                    // Code 1006 with a token present causes a single re-login and
                                    // retry. Without a token, or with any other code, the server's
                                    // code and message go straight to onError.
                                    if("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                                        // Log in again with the current user type, then retry
                                        switch(auth.getUserType()) {
                                            case GeoQAuthenticate.APPLICATION_USER_AUTH :
                                                auth.getLogin().loginAsApplication();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_USER_AUTH :
                                                auth.getLogin().loginAsUser();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_MOBILE_AUTH :
                                                auth.getLogin().loginAsDevice();
                                                break;
                                            case GeoQAuthenticate.ANONYMOUS_AUTH :
                                                auth.getLogin().loginAsAnonymous();
                                                break;
                                            // An unmatched user type performs no login, yet the
                                            // request below is still repeated with the unchanged
                                            // token. A login call that throws ends in the outer
                                            // Connection error.
                                            default:
                                                break;
                                        }
                                        // auth.getToken() is read again so the repeat uses the
                                        // token set by the login. The same params list is posted
                                        // again, and a second 1006 goes to onError with no further
                                        // retry.
                                        source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                        // If the repeat returns null, the locally built message
                                        // is reported.
                                        if(source != null) {
                                            try{
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                                ((ParametersOut) res).setMessage(response);
                                                if("ERROR".equals(response.getResponse())) {
                                                    listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
                                                } else if("WARNING".equals(response.getResponse())) {
                                                    // Exceptions from the listener's onWarning and
                                                    // onSuccess are swallowed, so they cannot fall into
                                                    // the catch below and be reported as a parse
                                                    // failure.
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                } else if("OK".equals(response.getResponse())) {
                                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                                }
                                            } catch(Exception e) {
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                // Only the message text is set to "ERROR". The code
                                                // passed to onError is whatever a fresh
                                                // SimplifiedMessage holds.
                                                sm.setMessage("ERROR");
                                                ((ParametersOut) res).setMessage(sm);
                                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                                            }
                                        } else {
                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((ParametersOut) res).setMessage(sm);
                                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                                        }
                                    }
                                    else {
                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
                                    }
                                }
                                else if("WARNING".equals(response.getResponse())) {
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                }
                                else if("OK".equals(response.getResponse())) {
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            } catch(Exception e) {
                                // Reached when the body does not parse as SimplifiedMessage.
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((ParametersOut) res).setMessage(sm);
                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                            }
                        } else {
                            // A null body from the first request gets the same locally built ERROR
                            // message.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((ParametersOut) res).setMessage(sm);
                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                        }
                    } catch(Exception e) {
                        // Also reached when onError itself throws in a branch above, which makes
                        // onError run a second time, with "-1".
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
            }
        }
    }
    /**
     * Input object for the call. The with-methods set request options handed to retrievePostString
     * and return this for chaining, while the set-methods fill the values sent as form fields or,
     * for the resource id, as a URL path segment.
     */
    public class ParametersIn implements IServiceParametersIn {
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        /**
         * Request option returned by getExtraHeader and sent as the extra header. It is separate
         * from i_extra below, which is posted as the "extra" form field.
         */
        private String extra = null;
        private String i_extra = null;
        private String i_version = null;
        private String i_password = null;
        private String i_email = null;
        private String i_notificationsToken = null;
        /**
         * Listed among the parameter names and types like the others, yet execute places it in the
         * URL path rather than the form fields.
         */
        private String i_resourceId = null;
        /**
         * Maps each i_-prefixed parameter name to its Java type name and is filled once when the
         * class loads. getParameterType returns null for names not listed here.
         */
        private static HashMap<String, String> m_hmTypes = null;
        static{
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_version", "java.lang.String");
            m_hmTypes.put("i_password", "java.lang.String");
            m_hmTypes.put("i_email", "java.lang.String");
            m_hmTypes.put("i_notificationsToken", "java.lang.String");
            m_hmTypes.put("i_resourceId", "java.lang.String");
        }
        public ParametersIn() {
            super();
        }
        /**
         * Runs this input through a newly created Service, so threading follows the listener's
         * type.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            User_UpdateService.NewInstance.getInstance().execute(auth, this, listener);
        }
        public String getParameterType(String parameter) {
            String strRes = null;
            if(m_hmTypes != null) {
                    strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }
        /**
         * Returns a new six-entry array on each call. Its order matches getParametersTypes index
         * by index.
         */
        public String[] getParametersNames() {
            String[] aStrRes = new String[]{"i_extra","i_version","i_password","i_email","i_notificationsToken","i_resourceId"};
            return aStrRes;
        }
        public String[] getParametersTypes() {
            String[] aStrRes = new String[]{"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
            return aStrRes;
        }
        /**
         * Sets the isAsync flag sent with the request. Whether the call runs on another thread is
         * decided by the listener type in Service.execute, not by this flag.
         */
        public ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }
        /**
         * The pattern is passed unchanged as the scheduled argument; it is not checked here.
         */
        public ParametersIn withScheduleCron(String cronPattern) {
            this.scheduled = cronPattern;
            return this;
        }
        public ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }
        /**
         * Sets the extra header value. Use setExtra to post an "extra" form field instead.
         */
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
        public String getExtra() {
            return this.i_extra;
        }
        /**
         * Sets the value posted as the "extra" form field; null leaves the field out of the
         * request.
         */
        public ParametersIn setExtra(String p_i_extra) {
            this.i_extra = p_i_extra;
            return this;
        }
        public String getVersion() {
            return this.i_version;
        }
        public ParametersIn setVersion(String p_i_version) {
            this.i_version = p_i_version;
            return this;
        }
        public String getPassword() {
            return this.i_password;
        }
        /**
         * The password is held as a String and posted as the "password" form field when non-null.
         */
        public ParametersIn setPassword(String p_i_password) {
            this.i_password = p_i_password;
            return this;
        }
        public String getEmail() {
            return this.i_email;
        }
        public ParametersIn setEmail(String p_i_email) {
            this.i_email = p_i_email;
            return this;
        }
        public String getNotificationsToken() {
            return this.i_notificationsToken;
        }
        public ParametersIn setNotificationsToken(String p_i_notificationsToken) {
            this.i_notificationsToken = p_i_notificationsToken;
            return this;
        }
        public String getResourceId() {
            return this.i_resourceId;
        }
        /**
         * Sets the id added to the URL after the service name; null leaves the URL unchanged.
         */
        public ParametersIn setResourceId(String p_i_resourceId) {
            this.i_resourceId = p_i_resourceId;
            return this;
        }
    }
    /**
     * Result holder handed to onWarning and onSuccess. Error paths also set its message, but
     * onError receives only an Error object.
     */
    public class ParametersOut implements IServiceParametersOut {
        private SimplifiedMessage message = null;
        public ParametersOut() {
            super();
        }
        public SimplifiedMessage getMessage() {
            return message;
        }
        public void setMessage(SimplifiedMessage message) {
            this.message = message;
        }
        /**
         * Gson fills these fields from JSON keys with the same names, next to the values read
         * through Bean's getters. Keys missing from the body leave a field null.
         */
        public static class SimplifiedMessage extends Bean {
            private String type = null;
            private Authenticate authenticate = null;
            private List<ResourceId> data = null;
            private String ticket = null;
            private Paging paging = null;
            public SimplifiedMessage() {
                super();
            }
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
}
