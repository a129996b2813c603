/*
 * Calls the remote create-anonymous user operation over HTTP and reports its outcome to a callback
 * listener. A caller fills a ParametersIn with up to seven string inputs and optional execution
 * settings, then runs it through the Service. The Service runs the call on the calling thread, or
 * on a one-thread executor when the listener is an AsyncCallbackListener. ConnectionRunnable
 * builds the endpoint URL from the authentication object, posts the inputs that are set, parses
 * the JSON reply with Gson into a SimplifiedMessage stored in a ParametersOut, and routes it to
 * onSuccess, onWarning or onError. A reply with error code 1006 makes it log in again for the
 * current user type and post once more.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Groups the operation name, the factory entry points and the input and output classes for one
 * remote operation; the interface itself declares no methods.
 */
public interface User_CreateAnonymousService
{
    /**
     * Operation name appended as the last segment of the request URL built in
     * ConnectionRunnable.execute.
     */
    public static final String SERVICE = "soa.api.user.create-anonymous";

    public static class NewInstance
    {
        /**
         * Gives a fresh input object by asking a new Service for its ParametersIn instance; the
         * cast holds because getParemetersInInstance configures its factory with the ParametersIn
         * class name.
         */
        public static ParametersIn getInputData()
        {
            return (ParametersIn)getInstance().getParemetersInInstance();
        }

        /**
         * Builds a Service through the service factory; the implementation class name is set
         * before create, since create builds the class named by that setting.
         */
        public static IService getInstance()
        {
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();

            srvFact.setImplementationClassName(Service.class.getName());

            return srvFact.create();

        }

        /**
         * Implements the service contract: execute picks direct or threaded delivery, and the two
         * factory methods supply this operation's input and output classes.
         */
        public static class Service
            implements IService
        {
            /**
             * Carries one request's authentication, inputs and listener, so the same work can run
             * either directly through execute or on an executor through run.
             */
            public class ConnectionRunnable
                implements Runnable
            {
                /**
                 * Supplies the base URL, api segment, token, user type and login helper used both
                 * for the request and for the 1006 re-login.
                 */
                private GeoQAuthenticate auth = null;
                /**
                 * Read as a ParametersIn: it is cast to that class when the post parameters are
                 * gathered.
                 */
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
                {
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

                /**
                 * Executor entry point; exceptions escaping execute are discarded here, so on the
                 * threaded path the listener is the only channel for results and failures.
                 */
                @Override
                public void run()
                {
                    try
                    {
                        this.execute();
                    }
                    catch (Exception err)
                    {
                    }
                }

                /**
                 * Runs one full request on the current thread: gather inputs, post, parse,
                 * optionally log in again and retry, then notify the listener. Failures in the
                 * main body are turned by the outer catch into onError with code -1.
                 */
                public void execute()
                    throws Exception
                {
                    // Output holder used by every branch below; each reply, or an ERROR
                    // placeholder, is stored in it before the listener is called, so onSuccess and
                    // onWarning receive it with its message set.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();

                    factOut.setImplementationClassName(ParametersOut.class.getName());

                    IServiceParametersOut res = factOut.create();

                    try
                    {
                        // No separator is added before "json/exec/", so getURL must end with one;
                        // with an api value A the path ends in
                        // json/exec/A/soa.api.user.create-anonymous.
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + User_CreateAnonymousService.SERVICE;

                        // Form parameters for the post; only inputs that are set are added, so an
                        // unset input is absent from the request rather than sent empty.
                        ArrayList<Extra> params = new ArrayList<Extra>();

                        if (this.p_mapIn != null)
                        {
                            // The names array is only tested for null; the values are then read
                            // through ParametersIn getters, so an input object of another
                            // IServiceParametersIn class fails the cast and ends in the outer
                            // catch as a connection error.
                            String[] aParameterNames = this.p_mapIn.getParametersNames();

                            if (aParameterNames != null)
                            {
                                // Each input is added only when non-null and its runtime class is
                                // String, which holds for any non-null value of these String
                                // fields. The order of the checks fixes the list order, extra
                                // first and platform last. This is the body input set by setExtra,
                                // not the header set by withExtra.
                                if ((((ParametersIn)this.p_mapIn).getExtra() != null) && (((ParametersIn)this.p_mapIn).getExtra().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("extra", ((ParametersIn)this.p_mapIn).getExtra().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getVersion() != null) && (((ParametersIn)this.p_mapIn).getVersion().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("version", ((ParametersIn)this.p_mapIn).getVersion().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getKey() != null) && (((ParametersIn)this.p_mapIn).getKey().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("key", ((ParametersIn)this.p_mapIn).getKey().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getDeviceId() != null) && (((ParametersIn)this.p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("deviceId", ((ParametersIn)this.p_mapIn).getDeviceId().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getNotificationsToken() != null) && (((ParametersIn)this.p_mapIn).getNotificationsToken().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("notificationsToken", ((ParametersIn)this.p_mapIn).getNotificationsToken().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getDevice() != null) && (((ParametersIn)this.p_mapIn).getDevice().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("device", ((ParametersIn)this.p_mapIn).getDevice().toString()));
                                }

                                if ((((ParametersIn)this.p_mapIn).getPlatform() != null) && (((ParametersIn)this.p_mapIn).getPlatform().getClass().getName().equals("java.lang.String")))
                                {
                                    params.add(new Extra("platform", ((ParametersIn)this.p_mapIn).getPlatform().toString()));
                                }

                            }
                        }

                        Gson gson = new Gson();

                        // Posts with the token, asynchronous flag, cron schedule, time zone and
                        // extra header taken from the input object; a null result is handled as a
                        // failed call by the else branch at the end.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

                        if (source != null)
                        {
                            try
                            {
                                // Gson maps the JSON reply onto SimplifiedMessage and the Bean
                                // fields it inherits; the status, code and message below are read
                                // through those inherited getters.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);

                                ((ParametersOut)res).setMessage(response);

                                // Only "ERROR", "WARNING" and "OK" are handled. Any other response
                                // value calls no listener method. Any exception while parsing or
                                // handling the reply falls to the catch below and is reported as
                                // an ERROR message.
                                if ("ERROR".equals(response.getResponse()) == true)
                                {
                                    // Code 1006: log in again with the current user type and retry the call once
                                    if (("1006".equals(response.getMessageCode()) == true) && (auth.getToken() != null))
                                    {
                                        // Only the token for the current user type is renewed; a
                                        // user type matching none of the four cases skips login,
                                        // but the post below is still repeated with the existing
                                        // token.
                                        switch (auth.getUserType())
                                        {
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

                                        // The token is read again so the repeat uses what the
                                        // login just stored; this second post is the only retry,
                                        // since its reply is dispatched without checking for code
                                        // 1006.
                                        source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

                                        if (source != null)
                                        {
                                            try
                                            {
                                                // Replaces both the local response and the stored
                                                // message, so listeners see only the retry's reply.
                                                response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);

                                                ((ParametersOut)res).setMessage(response);

                                                // An ERROR on the retry, including a second 1006,
                                                // goes straight to onError.
                                                if ("ERROR".equals(response.getResponse()) == true)
                                                {
                                                    this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                                }
                                                else if ("WARNING".equals(response.getResponse()) == true)
                                                {
                                                    // Exceptions thrown by the listener's onWarning or
                                                    // onSuccess are swallowed so they are not reported
                                                    // as a parse failure.
                                                    try { this.listener.onWarning(res); } catch (Exception ex) { }
                                                }
                                                else if ("OK".equals(response.getResponse()) == true)
                                                {
                                                    try { this.listener.onSuccess(res); } catch (Exception ex) { }
                                                }

                                            }
                                            catch (Exception err)
                                            {
                                                // Parsing or dispatching the retry reply failed: a
                                                // new message with text ERROR replaces the stored
                                                // one, and its code and text go to onError.
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();

                                                sm.setMessage("ERROR");

                                                ((ParametersOut)res).setMessage(sm);

                                                this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                                            }

                                        }
                                        else
                                        {
                                            // The retry post returned null; reported the same way
                                            // as a failed parse.
                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();

                                            sm.setMessage("ERROR");

                                            ((ParametersOut)res).setMessage(sm);

                                            this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                                        }


                                    }
                                    else
                                    {
                                        // An ERROR whose code is not 1006, or a 1006 while no
                                        // token is held, is passed on unchanged without retry.
                                        this.listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                    }

                                }
                                else if ("WARNING".equals(response.getResponse()) == true)
                                {
                                    // Listener exceptions from onWarning and onSuccess are
                                    // swallowed here as on the retry path.
                                    try { this.listener.onWarning(res); } catch (Exception ex) { }
                                }
                                else if ("OK".equals(response.getResponse()) == true)
                                {
                                    try { this.listener.onSuccess(res); } catch (Exception ex) { }
                                }

                            }
                            catch (Exception err)
                            {
                                // The reply was not valid JSON for SimplifiedMessage or its
                                // handling threw; the listener gets an ERROR built the same way as
                                // the retry fallback.
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();

                                sm.setMessage("ERROR");

                                ((ParametersOut)res).setMessage(sm);

                                this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                            }

                        }
                        else
                        {
                            // No reply text came back from the first post.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();

                            sm.setMessage("ERROR");

                            ((ParametersOut)res).setMessage(sm);

                            this.listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                        }

                    }
                    catch (Exception err)
                    {
                        // Catches failures from building the URL, reading the inputs or posting,
                        // and reports them with the fixed code -1.
                        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));

                    }

                }

            }

            /**
             * Chooses the thread by listener type: with an AsyncCallbackListener the call returns
             * at once and the result arrives later on a worker thread; any other listener gets its
             * callback before this method returns.
             */
            @Override
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
            {
                try
                {
                    ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);

                    if (listener instanceof AsyncCallbackListener)
                    {
                        // A new one-thread pool per call; shutdown right after submit lets the
                        // queued task finish and then ends the pool's thread, so no executor is
                        // kept between calls.
                        ExecutorService executor = Executors.newFixedThreadPool(1);

                        executor.submit(runnable);

                        executor.shutdown();

                    }
                    else
                    {
                        // Direct path; exceptions escaping execute are reported below with code
                        // -1.
                        runnable.execute();
                    }

                }
                catch (Exception e)
                {
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }

            }

            /**
             * Sets the class name before create so the result is a ParametersIn, which
             * getInputData relies on when it casts.
             */
            @Override
            public IServiceParametersIn getParemetersInInstance()
            {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();

                srvFact.setImplementationClassName(ParametersIn.class.getName());

                return srvFact.create();

            }

            /**
             * Supplies the output class; ConnectionRunnable builds its own ParametersOut the same
             * way instead of calling this.
             */
            @Override
            public IServiceParametersOut getParemetersOutInstance()
            {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();

                srvFact.setImplementationClassName(ParametersOut.class.getName());

                return srvFact.create();

            }

        }

    }

    /**
     * Holds two groups of state: execution settings (asynchronous flag, cron schedule, time zone,
     * extra header) set by the with* methods, and seven string inputs set by the set* methods;
     * both kinds return this so calls chain.
     */
    public static class ParametersIn
        implements IServiceParametersIn
    {
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * Maps each input name, with its i_ prefix, to its Java type name; filled once when the
         * class loads.
         */
        private static HashMap<String, String> m_hmTypes = null;

        static
        {
            m_hmTypes = new HashMap<String, String>();

            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_version", "java.lang.String");
            m_hmTypes.put("i_key", "java.lang.String");
            m_hmTypes.put("i_deviceId", "java.lang.String");
            m_hmTypes.put("i_notificationsToken", "java.lang.String");
            m_hmTypes.put("i_device", "java.lang.String");
            m_hmTypes.put("i_platform", "java.lang.String");

        }

        /**
         * Shortcut that creates a Service and runs it with this object as the input; threading
         * follows the listener type as in Service.execute.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener)
        {
            NewInstance.getInstance().execute(auth, this, listener);
        }

        /**
         * Returns null for a name not in the table, including a name given without the i_ prefix.
         */
        @Override
        public String getParameterType(String parameter)
        {
            String strRes = null;

            if (m_hmTypes != null)
            {
                strRes = m_hmTypes.get(parameter);
            }

            return strRes;


        }

        /**
         * Returns a new array each call, in the same order as getParametersTypes index for index;
         * ConnectionRunnable only checks that it is non-null.
         */
        @Override
        public String[] getParametersNames()
        {
            String[] aStrRes = new String[] {
                "i_extra",
                "i_version",
                "i_key",
                "i_deviceId",
                "i_notificationsToken",
                "i_device",
                "i_platform"
                };

            return aStrRes;


        }

        @Override
        public String[] getParametersTypes()
        {
            String[] aStrRes = new String[] {
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String",
                "java.lang.String"
                };

            return aStrRes;


        }

        /**
         * Only sets the flag passed to retrievePostString; whether the call runs on a worker
         * thread is decided by the listener type, not by this flag.
         */
        public ParametersIn withAsynchronousExecution()
        {
            this.isAsync = true;

            return this;

        }

        /**
         * Stored as given and passed on as the schedule argument of the post; no pattern check is
         * done here.
         */
        public ParametersIn withScheduleCron(String cronPattern)
        {
            this.scheduled = cronPattern;

            return this;

        }

        public ParametersIn withTimeZone(String timezone)
        {
            this.timezone = timezone;

            return this;

        }

        /**
         * Sets the extra header returned by getExtraHeader, which is separate from the extra body
         * input set by setExtra.
         */
        public ParametersIn withExtra(String extra)
        {
            this.extra = extra;

            return this;

        }

        @Override
        public boolean isAsync()
        {
            return this.isAsync;
        }

        @Override
        public String getScheduled()
        {
            return this.scheduled;
        }

        @Override
        public String getTimeZone()
        {
            return this.timezone;
        }

        @Override
        public String getExtraHeader()
        {
            return this.extra;
        }

        /**
         * Input values sent as form parameters named without the i_ prefix; a null value is left
         * out of the request.
         */
        private String i_extra = null;
        private String i_version = null;
        private String i_key = null;
        private String i_deviceId = null;
        private String i_notificationsToken = null;
        private String i_device = null;
        private String i_platform = null;

        public String getExtra()
        {
            return this.i_extra;
        }

        public User_CreateAnonymousService.ParametersIn setExtra(String p_i_extra)
        {
            this.i_extra = p_i_extra;

            return this;

        }

        public String getVersion()
        {
            return this.i_version;
        }

        public User_CreateAnonymousService.ParametersIn setVersion(String p_i_version)
        {
            this.i_version = p_i_version;

            return this;

        }

        public String getKey()
        {
            return this.i_key;
        }

        public User_CreateAnonymousService.ParametersIn setKey(String p_i_key)
        {
            this.i_key = p_i_key;

            return this;

        }

        public String getDeviceId()
        {
            return this.i_deviceId;
        }

        public User_CreateAnonymousService.ParametersIn setDeviceId(String p_i_deviceId)
        {
            this.i_deviceId = p_i_deviceId;

            return this;

        }

        public String getNotificationsToken()
        {
            return this.i_notificationsToken;
        }

        public User_CreateAnonymousService.ParametersIn setNotificationsToken(String p_i_notificationsToken)
        {
            this.i_notificationsToken = p_i_notificationsToken;

            return this;

        }

        public String getDevice()
        {
            return this.i_device;
        }

        public User_CreateAnonymousService.ParametersIn setDevice(String p_i_device)
        {
            this.i_device = p_i_device;

            return this;

        }

        public String getPlatform()
        {
            return this.i_platform;
        }

        public User_CreateAnonymousService.ParametersIn setPlatform(String p_i_platform)
        {
            this.i_platform = p_i_platform;

            return this;

        }

    }

    /**
     * Filled by ConnectionRunnable with the parsed reply, or with an ERROR placeholder, before the
     * listener is called.
     */
    public static class ParametersOut
        implements IServiceParametersOut
    {
        private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage()
        {
            return this.message;
        }

        public void setMessage(SimplifiedMessage message)
        {
            this.message = message;
        }

        /**
         * Reply shape for Gson; fields absent from the JSON stay null. The status, code and
         * message read by ConnectionRunnable come from Bean.
         */
        public static class SimplifiedMessage
            extends Bean
        {
            private String type = null;
            private Authenticate authenticate = null;
            private Data data = null;
            private String ticket = null;
            private Paging paging = null;

            public String getType()
            {
                return this.type;
            }

            public void setType(String type)
            {
                this.type = type;
            }

            public Authenticate getAuthenticate()
            {
                return this.authenticate;
            }

            public void setAuthenticate(Authenticate authenticate)
            {
                this.authenticate = authenticate;
            }

            public Data getData()
            {
                return this.data;
            }

            public void setData(Data data)
            {
                this.data = data;
            }

            public String getTicket()
            {
                return this.ticket;
            }

            public void setTicket(String ticket)
            {
                this.ticket = ticket;
            }

            public Paging getPaging()
            {
                return this.paging;
            }

            public void setPaging(Paging paging)
            {
                this.paging = paging;
            }

        }

    }

}
