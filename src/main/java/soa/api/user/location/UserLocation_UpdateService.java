/*
 * Defines the client side of the remote operation named by SERVICE, which sends a location update
 * and reports the outcome to a callback listener. ParametersIn gathers seven string inputs and a
 * few execution options; its execute asks NewInstance for a Service, which runs a
 * ConnectionRunnable either on a one-thread executor or inline. The runnable builds the endpoint
 * URL, posts the non-null inputs, and parses the JSON reply with Gson into a SimplifiedMessage
 * held by a ParametersOut. The reply status picks onSuccess, onWarning or onError, and message
 * code 1006 triggers one re-login and one retry.
 */
package soa.api.user.location;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.util.Utility;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;

public interface UserLocation_UpdateService {
    /**
     * Operation name, appended as the last fixed segment of the request URL built in
     * ConnectionRunnable.execute.
     */
    public static final String SERVICE = "soa.api.user.location.update";

    //--------------------------LISTA DE PARAMETROS DE SALIDA------------------------------------------
    public static class ParametersOut implements com.pelmerex.services.IServiceParametersOut {
    /**
     * Holds the parsed reply; the runnable sets it before any listener callback, so listeners read
     * the outcome through getMessage on the result they receive.
     */
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage() {
        return message;
    }

    public void setMessage(SimplifiedMessage message) {
        this.message = message;
    }



    //--------------------------LISTA DE TIPOS EMBEBIDOS------------------------------------------

    public static class SimplifiedMessage extends soa.api.common.services.Bean{
        /**
         * Gson fills these fields by matching JSON keys to field names, so renaming a field
         * silently stops it being populated from the reply.
         */
        private String type = null;
        private soa.api.common.services.Authenticate authenticate = null;
        /**
         * Stays null when the reply has no such key; callers must check before iterating.
         */
        private java.util.List<soa.api.common.services.ResourceId> data = null;
        private String ticket = null;
        private soa.api.common.services.Paging paging = null;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public soa.api.common.services.Authenticate getAuthenticate() {
            return authenticate;
        }

        public void setAuthenticate(soa.api.common.services.Authenticate authenticate) {
            this.authenticate = authenticate;
        }

        public java.util.List<soa.api.common.services.ResourceId> getData() {
            return data;
        }

        public void setData(java.util.List<soa.api.common.services.ResourceId> data) {
            this.data = data;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public soa.api.common.services.Paging getPaging() {
            return paging;
        }

        public void setPaging(soa.api.common.services.Paging paging) {
            this.paging = paging;
        }
    }

    }

    //-------------------LISTA DE PARAMETROS DE ENTRADA---------------------------------------------------
    public static class ParametersIn implements com.pelmerex.services.IServiceParametersIn {
        /**
         * Static map from input name to declared Java type, shared by all instances and filled
         * once when the class loads; it holds the same seven names as getParametersNames.
         */
        private  static HashMap<String, String> m_hmTypes = null;

        static {
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_longitude", "java.lang.String");
            m_hmTypes.put("i_apikey", "java.lang.String");
            m_hmTypes.put("i_timestamp", "java.lang.String");
            m_hmTypes.put("i_deviceId", "java.lang.String");
            m_hmTypes.put("i_latitude", "java.lang.String");
            m_hmTypes.put("i_resourceId", "java.lang.String");

        }

        /**
         * Execution options sent alongside the request, kept apart from the seven request inputs
         * below; all are null or false until a with-method sets them.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

        /**
         * Does nothing itself beyond obtaining a fresh Service from the factory and handing over
         * this object, so the inputs must be set before the call.
         */
        public void execute(final GeoQAuthenticate auth, ICallbackListener  listener){
            com.pelmerex.services.IService service = NewInstance.getInstance();
            service.execute(auth, this, listener);
        }

        /**
         * Returns null for any name not in the seven listed, including the bare names without the
         * i_ prefix.
         */
        public String getParameterType(String parameter) {
            String strRes = null;
            if(m_hmTypes != null) {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }

        /**
         * Builds a new array on each call, so callers may change it freely; positions match
         * getParametersTypes entry for entry.
         */
        public  String[] getParametersNames(){
            String[] aStrRes = {
                    "i_extra",
                    "i_longitude",
                    "i_apikey",
                    "i_timestamp",
                    "i_deviceId",
                    "i_latitude",
                    "i_resourceId"
            };
            return aStrRes;
        }

        /**
         * Parallel to getParametersNames: index n here is the type of the name at index n there,
         * so both lists must change together.
         */
        public  String[] getParametersTypes(){
            String[] aStrRes = {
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
         * The with-methods return this so options can be chained; the flag is passed on as the
         * async argument of the POST.
         */
        public ParametersIn withAsynchronousExecution(){
            isAsync = true;
            return this;
        }

        /**
         * The pattern is stored as given and only passed through with the request; nothing here
         * checks its syntax.
         */
        public ParametersIn withScheduleCron(String cronPattern){
            scheduled = cronPattern;
            return this;
        }

        public ParametersIn withTimeZone(String timezone){
            this.timezone = timezone;
            return this;
        }

        /**
         * Sets the extra value that goes out as the header-level extra via getExtraHeader, which
         * differs from setExtra below, whose value is posted as the form parameter named extra.
         */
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

        /**
         * Read by the runnable and passed to retrievePostString with the async flag, schedule and
         * time zone.
         */
        public String getExtraHeader() {
            return extra;
        }


        /**
         * Request input posted as parameter extra when non-null; unrelated to the extra field set
         * by withExtra.
         */
        private String i_extra = null;

        public String getExtra(){
            return i_extra;
        }

        public ParametersIn setExtra(String p_i_extra){
            this.i_extra = p_i_extra;
            return this;
        }

        private String i_longitude = null;

        public String getLongitude(){
            return i_longitude;
        }

        public ParametersIn setLongitude(String p_i_longitude){
            this.i_longitude = p_i_longitude;
            return this;
        }

        private String i_apikey = null;

        public String getApikey(){
            return i_apikey;
        }

        public ParametersIn setApikey(String p_i_apikey){
            this.i_apikey = p_i_apikey;
            return this;
        }

        private String i_timestamp = null;

        public String getTimestamp(){
            return i_timestamp;
        }

        public ParametersIn setTimestamp(String p_i_timestamp){
            this.i_timestamp = p_i_timestamp;
            return this;
        }

        private String i_deviceId = null;

        public String getDeviceId(){
            return i_deviceId;
        }

        public ParametersIn setDeviceId(String p_i_deviceId){
            this.i_deviceId = p_i_deviceId;
            return this;
        }

        private String i_latitude = null;

        public String getLatitude(){
            return i_latitude;
        }

        public ParametersIn setLatitude(String p_i_latitude){
            this.i_latitude = p_i_latitude;
            return this;
        }

        /**
         * Unlike the other inputs, this one is never posted as a parameter; when non-null it is
         * appended to the URL as a path segment.
         */
        private String i_resourceId = null;

        public String getResourceId(){
            return i_resourceId;
        }

        public ParametersIn setResourceId(String p_i_resourceId){
            this.i_resourceId = p_i_resourceId;
            return this;
        }

        }

        //---------------------CLASE DE CREACION DE INSTANCIA---------------------------------------------
        public static class NewInstance {
            /**
             * The cast holds because getParemetersInInstance sets ParametersIn as the class to
             * build.
             */
            public static ParametersIn getInputData(){
                return (ParametersIn)getInstance().getParemetersInInstance();
            }

            /**
             * The implementation class name must be set on the factory before create(), otherwise
             * the factory would not build this Service.
             */
            public static com.pelmerex.services.IService getInstance(){
                com.pelmerex.services.IServiceFactory.ServiceFactory srvFact = com.pelmerex.services.IServiceFactory.ServiceFactory.getInstance();
                srvFact.setImplementationClassName(Service.class.getName());
                return srvFact.create();
            }

            //---------------------CLASE PRINCIPAL----------------------------------------------------------
            public static class Service implements com.pelmerex.services.IService {

                public Service() {
                }

                /**
                 * Chooses the threading from the listener type: an AsyncCallbackListener gets the
                 * work on a separate thread, any other listener gets it on the calling thread
                 * before this method returns.
                 */
                public void execute(final GeoQAuthenticate auth, final com.pelmerex.services.IServiceParametersIn p_mapIn, final com.pelmerex.ICallbackListener listener){
                    try {
                        ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
                        if(listener instanceof com.pelmerex.AsyncCallbackListener) {
                            // A pool of one thread per call; shutdown right after submit lets the
                            // queued task finish and then lets the thread end, so nothing has to
                            // be closed later.
                            ExecutorService executor = Executors.newFixedThreadPool(1);
                            executor.submit(runnable);
                            executor.shutdown();
                        } else {
                            // Runs inline, so any exception thrown while setting up or sending
                            // reaches the catch below and becomes error -1.
                            runnable.execute();
                        }
                    } catch (Exception e) {
                        // Reached only on the calling thread; failures inside the async task are
                        // handled within the runnable and never come here.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }

                /**
                 * Clase que implementa el comportamiento del servicio
                 */
                public class ConnectionRunnable implements Runnable{
                    /**
                     * Captured at construction and only read afterwards, so the runnable works on
                     * the objects it was given rather than copies.
                     */
                    private GeoQAuthenticate auth = null;
                    private com.pelmerex.services.IServiceParametersIn p_mapIn = null;
                    private ICallbackListener listener = null;

                    public ConnectionRunnable(final GeoQAuthenticate auth, final com.pelmerex.services.IServiceParametersIn p_mapIn, final com.pelmerex.ICallbackListener listener) {
                        this.auth = auth;
                        this.p_mapIn = p_mapIn;
                        this.listener = listener;
                    }

                    /**
                     * Entry point on the executor thread; anything execute throws is dropped here,
                     * so on that path only the runnable's own handlers report errors.
                     */
                    public void run() {
                        try {
                            execute();
                        } catch(Exception e) {

                        }
                    }

                    /**
                     * Builds the URL and parameters, posts once, parses the reply and dispatches
                     * to the listener, all inside one try whose catch turns any unhandled
                     * exception into error -1.
                     */
                    public void execute() throws Exception {
                        com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factOut = com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                        factOut.setImplementationClassName(soa.api.user.location.UserLocation_UpdateService.ParametersOut.class.getName());
                        // The result object is created before the request so every outcome,
                        // including failures, can attach a SimplifiedMessage to it.
                        com.pelmerex.services.IServiceParametersOut res = factOut.create();
                        //llamado a rest
                        try{

                            // Example: with a URL of B/ and an api of A, the base becomes
                            // B/json/exec/A/soa.api.user.location.update, and a resourceId of 42
                            // makes it .../soa.api.user.location.update/42.
                            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + soa.api.user.location.UserLocation_UpdateService.SERVICE;
                            java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
                            // The casts below assume p_mapIn is a ParametersIn; any other type
                            // throws ClassCastException, which the outer catch reports as error
                            // -1.
                            if(p_mapIn != null){
                                String[] aParameterNames = p_mapIn.getParametersNames();

                                if(aParameterNames != null){

                                    // Each getter returns a String, so the class-name test holds
                                    // whenever the value is non-null; in effect every non-null
                                    // input is added, in the order extra, longitude, apikey,
                                    // timestamp, deviceId, latitude.
                                    if(((ParametersIn)p_mapIn).getExtra() != null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("extra", ((ParametersIn) p_mapIn).getExtra().toString()));
                                    }

                                    if(((ParametersIn)p_mapIn).getLongitude() != null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("longitude", ((ParametersIn) p_mapIn).getLongitude().toString()));
                                    }

                                    if(((ParametersIn)p_mapIn).getApikey() != null && ((ParametersIn)p_mapIn).getApikey().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("apikey", ((ParametersIn) p_mapIn).getApikey().toString()));
                                    }

                                    if(((ParametersIn)p_mapIn).getTimestamp() != null && ((ParametersIn)p_mapIn).getTimestamp().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("timestamp", ((ParametersIn) p_mapIn).getTimestamp().toString()));
                                    }

                                    if(((ParametersIn)p_mapIn).getDeviceId() != null && ((ParametersIn)p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("deviceId", ((ParametersIn) p_mapIn).getDeviceId().toString()));
                                    }

                                    if(((ParametersIn)p_mapIn).getLatitude() != null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String")){
                                        params.add(new Extra("latitude", ((ParametersIn) p_mapIn).getLatitude().toString()));
                                    }


                                    // Only this input shapes the path; a null resourceId leaves
                                    // the URL ending in the operation name.
                                    if(((ParametersIn)p_mapIn).getResourceId() != null){
                                        url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
                                    }

                                }
                            }

                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // p_mapIn is dereferenced here whether or not the earlier null check
                            // passed, so a null p_mapIn ends in the outer catch and error -1.
                            String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                            // A null body gets a SimplifiedMessage marked ERROR and an onError
                            // call instead of parsing.
                            if(source != null){
                                try {
                                    // If Gson throws or yields null, the next dereference fails
                                    // and the catch below reports ERROR; a status other than
                                    // ERROR, WARNING or OK calls no listener method at all.
                                    soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage.class);
                                    ((soa.api.user.location.UserLocation_UpdateService.ParametersOut)res).setMessage(response);

                                    // Errores del API
                                    if("ERROR".equals(response.getResponse())){
                                        // Codigo 1006: reautenticar y reintentar
                                        if("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
                                            // Only for code 1006 with a token present: the login
                                            // matching the user type is redone, which is expected
                                            // to refresh the token read again below; an unlisted
                                            // user type skips the login but still retries.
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
                                            }

                                            // Exactly one retry with the same URL and parameters;
                                            // a second failure, including another 1006, is
                                            // reported to the listener and is not retried again.
                                            source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                            if (source != null) {
                                                try {
                                                    response = gson.fromJson(source, soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage.class);
                                                    ((soa.api.user.location.UserLocation_UpdateService.ParametersOut) res).setMessage(response);

                                                    // Errores del API
                                                    if ("ERROR".equals(response.getResponse())) {
                                                        // After the retry an ERROR is passed straight to
                                                        // onError with the code and message from the reply.
                                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                                    } else if ("WARNING".equals(response.getResponse())) {
                                                        try { listener.onWarning(res); } catch (Exception ex) { }
                                                    } else if ("OK".equals(response.getResponse())) {
                                                        try { listener.onSuccess(res); } catch (Exception ex) { }
                                                    }

                                                } catch (Exception e) {
                                                    // A parse failure on the retried reply is reported
                                                    // the same way as a parse failure on the first
                                                    // reply.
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
                                            // An ERROR with any other code, or code 1006 without a
                                            // token, goes straight to onError without a retry.
                                            listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                                        }
                                    } else if ("WARNING".equals(response.getResponse())){
                                        // Exceptions thrown by the listener's own onWarning or
                                        // onSuccess are caught and dropped, so they never turn
                                        // into an onError call.
                                        try { listener.onWarning(res); } catch (Exception ex) { }
                                    }else if ("OK".equals(response.getResponse())){
                                        try { listener.onSuccess(res); } catch (Exception ex) { }
                                    }


                                } catch (Exception e){
                                    // The reply could not be parsed or dispatched; a fresh message
                                    // marked ERROR replaces whatever was set on the result before
                                    // onError is called.
                                    soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage sm = new soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage();
                                    sm.setMessage("ERROR");
                                    ((soa.api.user.location.UserLocation_UpdateService.ParametersOut)res).setMessage(sm);
                                    listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                                }
                            } else{
                                // Same error path as a parse failure, taken when the POST returned
                                // no body.
                                soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage sm = new soa.api.user.location.UserLocation_UpdateService.ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                ((soa.api.user.location.UserLocation_UpdateService.ParametersOut)res).setMessage(sm);
                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                            }
                        } catch (Exception e){
                            // Catches anything from URL building, the casts or the POST itself and
                            // reports the fixed code -1.
                            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                        }

                    }

                }

                /**
                 * Sets ParametersIn as the class to build before create(), which is what makes the
                 * cast in getInputData valid.
                 */
                public com.pelmerex.services.IServiceParametersIn getParemetersInInstance() {
                    com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory srvFact = com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                    srvFact.setImplementationClassName(ParametersIn.class.getName());
                    return srvFact.create();
                }

                /**
                 * Builds the same kind of result object that ConnectionRunnable.execute creates,
                 * for callers that need an empty ParametersOut.
                 */
                public IServiceParametersOut getParemetersOutInstance() {
                    com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factOut = com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(soa.api.user.location.UserLocation_UpdateService.ParametersOut.class.getName());
                    return  factOut.create();
                }


            }
        }

    }
