/*
 * Uploads a file to the remote storage service with a POST and passes the parsed JSON reply to a
 * callback listener. Callers take a ParametersIn from NewInstance, set the optional extra, path
 * and appname values and any request options, then call execute with or without a File. Service
 * wraps these inputs in a ConnectionRunnable, which runs on the caller's thread or, for an
 * AsyncCallbackListener, on a new one-thread pool. The runnable builds the upload URL and posts
 * the parameters and file through Utility. It decodes the reply into
 * ParametersOut.SimplifiedMessage, whose data is a ResourceId, and calls onSuccess, onWarning or
 * onError, retrying once after re-login on code 1006.
 */
package soa.api.storage;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.pelmerex.services.IUploadService;
import com.pelmerex.services.IUploadServiceFactory;
import com.pelmerex.util.Utility;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface Storage_UploadFileService {
    /**
     * The service name goes into the exec URL before a trailing /upload segment; for example, base
     * "B/" and api "A" give "B/json/exec/A/soa.api.storage.upload-file/upload".
     */
    public final static String SERVICE = "soa.api.storage.upload-file";

    public static class NewInstance {
        /**
         * Returns a fresh input object; the cast holds because getParemetersInInstance configures
         * its factory with ParametersIn's class name.
         */
        public static ParametersIn getInputData() {
            return (ParametersIn) NewInstance.getInstance()
                    .getParemetersInInstance();
        }

        /**
         * Configures the upload factory with Service's class name and then creates an instance on
         * each call, so the set call must precede create.
         */
        public static IUploadService getInstance() {
            IUploadServiceFactory.ServiceFactory srvFact = IUploadServiceFactory.ServiceFactory
                    .getInstance();
            srvFact.setImplementationClassName(Service.class.getName());
            return srvFact.create();
        }

        public static class Service implements IUploadService {
            /**
             * For a synchronous listener the upload runs inline, so callbacks fire before this
             * method returns; for an AsyncCallbackListener the runnable goes to a new
             * single-thread pool and this returns at once.
             */
            public void execute(GeoQAuthenticate auth,
                                IServiceParametersIn p_mapIn, File p_fileToUpload,
                                ICallbackListener listener) {
                try {
                    ConnectionRunnable runnable = new ConnectionRunnable(auth,
                            p_mapIn, p_fileToUpload, listener);

                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors
                                .newFixedThreadPool(1);
                        executor.submit(runnable);
                        // shutdown lets the submitted upload finish while refusing further tasks,
                        // so the pool's thread ends after this one request.
                        executor.shutdown();
                    } else {
                        runnable.execute();
                    }
                } catch (Exception e) {
                    listener.onError(new com.pelmerex.Error("-1",
                            "Connection error"));
                }
            }

            /**
             * This variant takes no file: the runnable is given a null file, which is passed on to
             * Utility as is.
             */
            @Override
            public void execute(GeoQAuthenticate auth,
                                IServiceParametersIn p_mapIn,
                                ICallbackListener listener) {
                try {
                    ConnectionRunnable runnable = new ConnectionRunnable(auth,
                            p_mapIn, null, listener);

                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors
                                .newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    } else {
                        runnable.execute();
                    }
                } catch (Exception e) {
                    listener.onError(new com.pelmerex.Error("-1",
                            "Connection error"));
                }
            }

            /**
             * Carries one upload's authentication, inputs, listener and file, so it can run inline
             * through execute or on a pool thread through run.
             */
            public class ConnectionRunnable implements Runnable {
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;
                private File file = null;

                public ConnectionRunnable(GeoQAuthenticate auth,
                                          IServiceParametersIn p_mapIn, File p_fileToUpload,
                                          ICallbackListener listener) {
                    super();
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                    this.file = p_fileToUpload;
                }

                /**
                 * Entry point for the pool thread; execute reports request failures to the
                 * listener itself, and an exception that still escapes is caught here and not
                 * passed on.
                 */
                public void run() {
                    try {
                        execute();
                    } catch (Exception e) {
                    }
                }

                public void execute() throws Exception {
                    // Configured with ParametersOut's class name so that res can be cast to
                    // ParametersOut when a reply is stored.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory
                            .getInstance();
                    factOut.setImplementationClassName(ParametersOut.class
                            .getName());

                    IServiceParametersOut res = factOut.create();

                    try {
                        // Unlike the list service, this URL carries an extra /upload segment after
                        // the service name.
                        String url = auth.getURL() + "json/exec/"
                                + auth.getApi() + "/" + Storage_UploadFileService.SERVICE
                                + "/upload";

                        ArrayList<Extra> params = new ArrayList<Extra>();


                        // Parameters are gathered only for a non-null input with a non-null name
                        // list; extra, path and appname are each added under their short name only
                        // when set, so unset values are left out of the request.
                        if (p_mapIn != null) {
                            String[] aParameterNames = p_mapIn.getParametersNames();
                            if (aParameterNames != null) {
                                if (((ParametersIn) p_mapIn).getExtra() != null && ((ParametersIn) p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("extra", ((ParametersIn) p_mapIn).getExtra().toString()));
                                }
                                if (((ParametersIn) p_mapIn).getPath() != null && ((ParametersIn) p_mapIn).getPath().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("path", ((ParametersIn) p_mapIn).getPath().toString()));
                                }
                                if (((ParametersIn) p_mapIn).getAppname() != null && ((ParametersIn) p_mapIn).getAppname().getClass().getName().equals("java.lang.String")) {
                                    params.add(new Extra("appname", ((ParametersIn) p_mapIn).getAppname().toString()));
                                }
                            }
                        }
                        Gson gson = new Gson();

                        // Posts the parameters and file with the current token, the async flag,
                        // cron schedule, time zone and extra header; the file is null when the
                        // file-less execute was used.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params, this.file);

                        if (source != null) {
                            try {
                                // Gson fills SimplifiedMessage from the JSON, and the message is
                                // stored in res before any callback so the listener can read it
                                // from the result.
                                ParametersOut.SimplifiedMessage response = gson
                                        .fromJson(source,
                                                ParametersOut.SimplifiedMessage.class);
                                ((ParametersOut) res).setMessage(response);
                                // Only ERROR, WARNING and OK are dispatched; any other response
                                // value calls no listener method.
                                if ("ERROR".equals(response.getResponse())) {
                                    // Only code 1006 with a non-null token takes the re-login
                                    // path; with no token, or for any other code, the server's
                                    // code and message go straight to onError.
                                    if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                                        // Log in again with the current user type, then retry the upload once
                                        switch (auth.getUserType()) {
                                            // A user type matched by none of these cases skips the
                                            // login, and the retry is still sent with the
                                            // unchanged token.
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

                                        // The retry posts the same URL, parameters and file but
                                        // reads the token again, so it uses the one set by the
                                        // login; its reply gets no further retry, so a second 1006
                                        // goes to onError.
                                        source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params, this.file);

                                        if (source != null) {
                                            try {
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                                ((ParametersOut) res).setMessage(response);
                                                if ("ERROR".equals(response
                                                        .getResponse())) {
                                                    // An error from the retry is reported with the
                                                    // server's own code and message.
                                                    listener.onError(new com.pelmerex.Error(
                                                            response.getMessageCode(),
                                                            response.getMessage()));
                                                } else if ("WARNING"
                                                        .equals(response.getResponse())) {
                                                    // Exceptions from the listener's callbacks are
                                                    // caught here, so they do not become error reports.
                                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                                } else if ("OK".equals(response
                                                        .getResponse())) {
                                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                                }
                                            } catch (Exception e) {
                                                // An undecodable retry reply is replaced by a
                                                // placeholder message set to ERROR, which is stored
                                                // in res; its code and message are passed to
                                                // onError.
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");
                                                ((ParametersOut) res).setMessage(sm);
                                                listener.onError(new com.pelmerex.Error(
                                                        sm.getMessageCode(),
                                                        sm.getMessage()));
                                            }
                                        } else {
                                            // A null retry reply is handled the same way as an
                                            // undecodable one.
                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                            sm.setMessage("ERROR");
                                            ((ParametersOut) res).setMessage(sm);
                                            listener.onError(new com.pelmerex.Error(
                                                    sm.getMessageCode(),
                                                    sm.getMessage()));
                                        }
                                    } else {
                                        listener.onError(new com.pelmerex.Error(
                                                response.getMessageCode(), response
                                                .getMessage()));
                                    }
                                } else if ("WARNING".equals(response
                                        .getResponse())) {
                                    // As with the retry, exceptions thrown by the listener's
                                    // callbacks are caught here.
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                } else if ("OK".equals(response.getResponse())) {
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            } catch (Exception e) {
                                // An undecodable first reply gets the same placeholder ERROR
                                // message, which is stored in res before onError is called.
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((ParametersOut) res).setMessage(sm);
                                listener.onError(new com.pelmerex.Error(sm
                                        .getMessageCode(), sm.getMessage()));
                            }
                        } else {
                            // A null first reply also ends in the placeholder ERROR message, with
                            // no retry attempted.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            ((ParametersOut) res).setMessage(sm);
                            listener.onError(new com.pelmerex.Error(sm
                                    .getMessageCode(), sm.getMessage()));
                        }
                    } catch (Exception e) {
                        // Any other failure during the request, such as one raised by Utility, is
                        // reported with code -1 and a fixed connection error text.
                        listener.onError(new com.pelmerex.Error("-1",
                                "Connection error"));
                    }
                }
            }

            /**
             * Both factory methods set the implementation class on the factory returned by
             * getInstance just before create, as NewInstance.getInstance does.
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory
                        .getInstance();
                srvFact.setImplementationClassName(ParametersIn.class.getName());
                return srvFact.create();
            }

            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory
                        .getInstance();
                srvFact.setImplementationClassName(ParametersOut.class
                        .getName());
                return srvFact.create();
            }
        }
    }

    public static class ParametersIn implements IServiceParametersIn {
        /**
         * Maps each input name to its Java type name; the map is filled once when the class loads,
         * and getParameterType returns null for any name not listed.
         */
        private static HashMap<String, String> m_hmTypes = null;
        static {
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_path", "java.lang.String");
            m_hmTypes.put("i_appname", "java.lang.String");
        }

        /**
         * Request options set through the with methods are handed to Utility separately from the
         * parameter list; extra here is the extra header, separate from i_extra.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * These values go into the parameter list; i_extra is sent under the name extra.
         */
        private String i_extra = null;
        private String i_path = null;
        private String i_appname = null;

        /**
         * Runs through a newly created Service without a file, so the runnable passes a null file
         * to Utility.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
            Storage_UploadFileService.NewInstance.getInstance().execute(
                    auth, this, listener);
        }

        /**
         * Runs through a newly created Service with the given file, which is posted along with the
         * parameters.
         */
        public void execute(GeoQAuthenticate auth, File file, ICallbackListener listener) {
            Storage_UploadFileService.NewInstance.getInstance().execute(
                    auth, this, file, listener);
        }

        /**
         * Returns null for a name that is not in m_hmTypes, such as "path" rather than "i_path".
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
            String[] aStrRes = {"i_extra", "i_path", "i_appname"};
            return aStrRes;
        }

        public String[] getParametersTypes() {
            String[] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String"};
            return aStrRes;
        }

        /**
         * The with and set methods return this, so calls can be chained before execute.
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

        public String getExtra() {
            return this.i_extra;
        }

        public ParametersIn setExtra(String p_i_extra) {
            this.i_extra = p_i_extra;
            return this;
        }

        public String getPath() {
            return this.i_path;
        }

        public ParametersIn setPath(String p_i_path) {
            this.i_path = p_i_path;
            return this;
        }

        public String getAppname() {
            return this.i_appname;
        }

        public ParametersIn setAppname(String p_i_appname) {
            this.i_appname = p_i_appname;
            return this;
        }
    }

    public static class ParametersOut implements IServiceParametersOut {
        /**
         * This is the Gson target for the upload reply; response, message code and message come
         * through getters inherited from Bean, and data holds a ResourceId rather than the Node
         * used by the list service.
         */
        public static class SimplifiedMessage extends Bean {
            private String type = null;
            private Authenticate authenticate = null;
            private ResourceId data = null;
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

            public ResourceId getData() {
                return data;
            }

            public void setData(ResourceId data) {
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

        /**
         * Set by the runnable before any callback; after a failed decode or a null reply it holds
         * the placeholder ERROR message.
         */
        private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage() {
            return message;
        }

        public void setMessage(SimplifiedMessage message) {
            this.message = message;
        }
    }
}
