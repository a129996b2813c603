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

/**
 * Client definition of the "User-Nearby" service.
 */
public interface User_NearbyService
{
    /**
     * Constant which contains the User-Nearby service unique name
     */
    public final static String SERVICE = "soa.api.user.nearby";    
    /**
     * Class which contains the definition of parameters you must send to the service
     */
    public class ParametersIn implements IServiceParametersIn
    {
    	/**
    	 * Call options default to a synchronous call with no schedule, time zone or extra, and
    	 * each null is handed unchanged to the request helper.
    	 */
    	private boolean   isAsync     = false;
    	private String    scheduled   = null;
    	private String    timezone    = null;
    	private String    extra       = null;
    	/**
    	 * Service inputs are kept as text and sent without parsing, so the caller chooses the
    	 * number format. A null field is left out of the request.
    	 */
    	private String    i_longitude  = null;
    	private String    i_distance  = null;
    	private String    i_latitude  = null;
        /**
         * List which contains "name of the parameter" and "type of the parameter" informations about the parameters
         */
        private static HashMap<String,String> m_hmTypes = null;
        /**
         * Keys are the field names with their "i_" prefix, matching getParametersNames. They are
         * not the names sent on the wire, which drop the prefix. Keep this map, both arrays and
         * the request building in execute in step when adding a parameter.
         */
        static
        {
            m_hmTypes = new HashMap<String, String>();

            m_hmTypes.put("i_longitude", java.lang.String.class.getName());
            m_hmTypes.put("i_distance", java.lang.String.class.getName());
            m_hmTypes.put("i_latitude", java.lang.String.class.getName());
        }
        /**
         * Method which executes the service call with this parameter instance
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener)
        {
            // Each call gets a fresh Service from the factory and hands over this instance, so the
            // options and values set before this point are the ones sent.
            NewInstance.getInstance().execute(auth, this, listener);
        }
        /**
         * Method which returns the type of the given parameter
         *
         * @return  String which represents the type of the parameter, or null if unknown
         */
        @Override
        public String getParameterType(String parameter)
        {
            String strRes = null;
            // The static block fills the map before any instance exists. A name not in the map
            // yields null, and that includes a wire name such as "longitude".
            if(m_hmTypes != null)
            {
                strRes = m_hmTypes.get(parameter);
            }
            return strRes;
        }
        /**
         * Method which returns the names of parameters for this class
         *
         * @return  String array which represents the name of parameters for this class
         */
        @Override
        public String[] getParametersNames()
        {
            // A new array is built on every call, so a caller may change it without affecting
            // later calls. Index i here pairs with index i of getParametersTypes.
            String[] aStrRes = new String[]
            {
                "i_longitude", 
"i_distance", 
"i_latitude"
            };
            return aStrRes;
        }
        /**
         * Method which returns the types of parameters for this class
         *
         * @return  String array which represents the types of parameters for this class
         */
        @Override
        public String[] getParametersTypes()
        {
            // Same length and order as getParametersNames, with every entry being the String class
            // name.
            String[] aStrRes = new String[]
            {
                java.lang.String.class.getName(), 
java.lang.String.class.getName(), 
java.lang.String.class.getName()
            };
            return aStrRes;
        }
        /**
         * Method which marks the HTTP call for this service as asynchronous.
         *
         * @return  this instance
         */
        public ParametersIn withAsynchronousExecution()
        {
        	// Nothing on this class clears the flag, so an instance marked here stays asynchronous
        	// for every later call.
        	isAsync = true;
        	return this;
        }
        /**
         * Method which specifies the scheduling configuration for the 
         * service call as an expression in "crontab" format.
         *
         * @return  this instance
         */
        public ParametersIn withScheduleCron(String cronPattern)
        {
        	// Stored as given without checking the pattern, and sent with every call made through
        	// this instance.
        	scheduled = cronPattern;
        	return this;
        }
        /**
         * Method which specifies the time zone to be used for the service call.
         * 
         * @return  this instance
         */
        public ParametersIn withTimeZone(String timezone)
        {
            this.timezone = timezone;
            return this;
        }
        /**
         * Method which specifies the custom extra to be used for the service call.
         * 
         * @return this instance
         */
        public ParametersIn withExtra(String extra)
        {
            this.extra = extra;
            return this;
        }
        /**
         * Method which returns the flag which determines if the call must be
         * done synchronously, or asynchronously.
         * 
         * @return boolean
         */
        @Override
        public boolean isAsync()
        {
        	return isAsync;
        }
        /**
         * Method which gets the scheduling configuration for the 
         * service call as an expression in "crontab" format.
         *
         * @return  the cron pattern
         */
        @Override
        public String getScheduled()
        {
        	return scheduled;
        }
        /**
         * Method which returns the time zone to be used for the service call.
         * 
         * @return the time zone
         */
        @Override
        public String getTimeZone()
        {
            return timezone;
        }
        /**
         * Method which returns the custom extra to be used for the service call.
         * 
         * @return the extra value
         */
        @Override
        public String getExtraHeader()
        {
            return extra;
        }
        /**
         * Property which contains the first parameter of the parameters
         */
        public String getLongitude()
        {
            return i_longitude;
        }
        /**
         * Method which sets the longitude and returns this instance
         *
         * @return  this instance
         */
        public ParametersIn setLongitude(String p_i_longitude)
        {
            i_longitude = p_i_longitude;
            return this;
        }
        /**
         * Property which contains the second parameter of the parameters
         */
        public String getDistance()
        {
            return i_distance;
        }
        /**
         * Method which sets the distance and returns this instance
         *
         * @return  this instance
         */
        public ParametersIn setDistance(String p_i_distance)
        {
            i_distance = p_i_distance;
            return this;
        }
        /**
         * Property which contains the third parameter of the parameters
         */
        public String getLatitude()
        {
            return i_latitude;
        }
        /**
         * Method which sets the latitude and returns this instance
         *
         * @return  this instance
         */
        public ParametersIn setLatitude(String p_i_latitude)
        {
            i_latitude = p_i_latitude;
            return this;
        }
    }
    /**
     * Class which contains the definition of returned parameters from the service
     */
     public class ParametersOut implements IServiceParametersOut
    {
    	/**
    	 * Stays null until ConnectionRunnable.execute decodes a reply or builds a placeholder
    	 * message.
    	 */
    	private SimplifiedMessage	message	=	null;
    	
        /**
         * Get message.
         * 
         * @return SimplifiedMessage instance
         */
		public SimplifiedMessage getMessage()
        {
			return message;
		}
		/**
		 * Set message.
		 * 
		 * @param message
		 */
		public void setMessage(SimplifiedMessage message)
        {
			this.message = message;
		}
        
		/**
		 * Message class.
		 */
		public static class SimplifiedMessage extends Bean
		{
			/**
			 * Gson fills these fields from the reply JSON by field name, and a field missing from
			 * the reply stays null. The response status, message code and message text read in
			 * execute come from Bean.
			 */
			private String								type			=	null;
			private Authenticate						authenticate	=	null;
			/**
			 * Nearby results are decoded as Device entries. This is null, not an empty list, when
			 * the reply has no data field.
			 */
			private List<Device>						data			=	null;
			private String								ticket			=	null;
			private Paging								paging			=	null;

			public String getType()
			{
				return type;
			}
			public void setType(String type)
			{
				this.type = type;
			}
			public Authenticate getAuthenticate()
			{
				return authenticate;
			}
			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}
			public List<Device> getData()
			{
				return data;
			}
			public void setData(List<Device> data)
			{
				this.data = data;
			}
			public String getTicket()
			{
				return ticket;
			}
			public void setTicket(String ticket)
			{
				this.ticket = ticket;
			}
			public Paging getPaging()
			{
				return paging;
			}
			public void setPaging(Paging paging)
			{
				this.paging = paging;
			}
		}	
    }
    /**
     * Class which contains the creation method of an instance of this service and the method which allows the service call.
     */
    public class NewInstance
    {
        /**
         * Method which returns the instance of parameter class
         *
         * @return  IServiceParametersIn instance
         */
        public static ParametersIn getInputData()
        {
            // The cast holds because getParemetersInInstance names ParametersIn as the class for
            // the factory to create.
            ParametersIn res = (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
            return res;
        }
        /**
         * Method which returns the instance of this service class
         *
         * @return  IService instance
         */
        public static IService getInstance()
        {
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            // The class name must be set before create, which builds the instance from the name
            // currently set on the shared factory.
            srvFact.setImplementationClassName(Service.class.getName());
            IService res = srvFact.create();
            return res;
        }
        /**
         * This class contains the properties and the methods to execute service call
         */
        public static class Service implements IService
        {
            /**
             * Method which executes service call
             *
             * @param   auth the geo q authentication info
             * @param   p_mapIn instance of service IN params
             * @param   listener instance of service callback
             */
            @Override
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
            {
                try
                {
                    ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
                    // Async listeners get the call on a new single-thread pool. Calling shutdown
                    // right after submit still runs the queued task and then lets the thread end.
                    // Any other listener is served on the caller's thread, which blocks until the
                    // reply is handled.
                    if(listener instanceof AsyncCallbackListener)
                    {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runnable);
                        executor.shutdown();
                    }
                    else
                    {
                        runnable.execute();
                    }
                }
                catch(Exception e)
                {
                    // The code "-1" marks a failure on this side, as opposed to a code reported by
                    // the server.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }
            /**
             * Method which returns the instance of parameter IN class for this service
             *
             * @return  IServiceParametersIn instance
             */
            @Override
            public IServiceParametersIn getParemetersInInstance()
            {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                srvFact.setImplementationClassName(ParametersIn.class.getName());
                IServiceParametersIn res = srvFact.create();
                return res;
            }
            /**
             * Method which returns the instance of parameter OUT class for this service
             *
             * @return  IServiceParametersOut instance
             */
            @Override
            public IServiceParametersOut getParemetersOutInstance()
            {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName(ParametersOut.class.getName());
                IServiceParametersOut res = srvFact.create();
                return res;
            }
            /**
             * This class contains the runnable implementation for the service
             */
            public class ConnectionRunnable implements Runnable
            {
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;
                /**
                 * Constructor of this class used for inject GeoQ Authentication instance
                 * and the instances of the service IN, service Callback
                 */
                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
                {
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }
                /**
                 * Method which executes the service call, ignoring any exception
                 */
                @Override
                public void run()
                {
                    // run cannot throw checked exceptions. Failures inside execute's own try have
                    // already gone to the listener before reaching here.
                    try
                    {
                        this.execute();
                    }
                    catch(Exception e)
                    {
                    }
                }
                /**
                 * Method which executes the service call synchronously
                 */
                public void execute() throws Exception
                {
                    // res is created before the request, so every outcome below sets its message
                    // on the same object the listener receives, placeholder error cases included.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut res = factOut.create();
                    try
                    {
                        // auth.getURL() must end with a slash, since nothing is inserted before
                        // "json/exec/". With a base of B/ and an api of A the result is
                        // B/json/exec/A/soa.api.user.nearby.
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
                        ArrayList<Extra> params = new ArrayList<Extra>();

                        // Only the presence of the names array is checked, and the values come
                        // from the typed getters. If p_mapIn is not a ParametersIn, the cast
                        // throws and the outer catch reports -1.
                        String[] aParameterNames = p_mapIn.getParametersNames();
                        if(aParameterNames != null)
                        {
                        // The class-name test always passes for a non-null value, since the getter
                        // returns String, so null values are the only ones left out. Entries go in
                        // the order longitude, distance, latitude, under wire names without the
                        // "i_" prefix.
                        if(((ParametersIn)p_mapIn).getLongitude() != null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
                        {
                        	params.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));
                        }
                        if(((ParametersIn)p_mapIn).getDistance() != null && ((ParametersIn)p_mapIn).getDistance().getClass().getName().equals("java.lang.String"))
                        {
                        	params.add(new Extra("distance", ((ParametersIn)p_mapIn).getDistance().toString()));
                        }
                        if(((ParametersIn)p_mapIn).getLatitude() != null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
                        {
                        	params.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));
                        }
                        }
                        Gson gson = new Gson();
                        // Sent as a GET with the current token and the call options. A null body
                        // means no reply text and takes the error branch at the end.
                        String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if(source != null)
                        {
                            try
                            {
                                // Gson returns null for an empty body. The getResponse call below
                                // then throws into the catch, which reports an error.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                
                                ((ParametersOut)res).setMessage(response);

                                // A status other than ERROR, WARNING or OK reaches none of the
                                // listener methods, though res still holds the decoded reply.
                                if("ERROR".equals(response.getResponse()))
                                {
                                    // Error 1006: log in again with the same user type and retry once
                                    if("1006".equals(response.getMessageCode()))
                                    {
                                        // The login-and-retry path is taken only when a token was
                                        // sent. Without one, the 1006 error goes straight to the
                                        // listener.
                                        if(auth.getToken() != null)
                                        {
                                            // User types 1 to 4 pick the matching login. Any other
                                            // value skips login, and the retry goes out with the
                                            // token as it stands.
                                            switch(auth.getUserType())
                                            {
                                                case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                                {
                                                    auth.getLogin().loginAsApplication();
                                                    break;
                                                }
                                                case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                                {
                                                    auth.getLogin().loginAsUser();
                                                    break;
                                                }
                                                case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                                {
                                                    auth.getLogin().loginAsDevice();
                                                    break;
                                                }
                                                case GeoQAuthenticate.ANONYMOUS_AUTH:
                                                {
                                                    auth.getLogin().loginAsAnonymous();
                                                    break;
                                                }
                                            }

                                            // Same URL and parameters as the first attempt, but
                                            // the token is read from auth again so a token changed
                                            // by the login above is picked up.
                                            source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                            if(source != null)
                                            {
                                                try
                                                {
                                                    response = gson.fromJson(source,ParametersOut.SimplifiedMessage.class);
                                                    
                                                    ((ParametersOut)res).setMessage(response);

                                                    // The retry runs once, so a second 1006 is reported
                                                    // as a plain error instead of starting another
                                                    // login.
                                                    if("ERROR".equals(response.getResponse()))
                                                    {
                                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
                                                    }
                                                    else if("WARNING".equals(response.getResponse()))
                                                    {
                                                        try { listener.onWarning(res); } catch (Exception ex) { }
                                                    }
                                                    else if("OK".equals(response.getResponse()))
                                                    {
                                                        try { listener.onSuccess(res); } catch (Exception ex) { }
                                                    }
                                                }
                                                catch(Exception e)
                                                {
                                                    // res gets a placeholder whose message text is
                                                    // ERROR. The code sent to onError is whatever a new
                                                    // SimplifiedMessage holds.
                                                    ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                    sm.setMessage("ERROR");
                                                    
                                                    ((ParametersOut)res).setMessage(sm);
                                                    
                                                    listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                                                }
                                            }
                                            else
                                            {
                                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                                sm.setMessage("ERROR");

                                                ((ParametersOut)res).setMessage(sm);

                                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                                            }
                                        }
                                        else
                                        {
                                            listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
                                        }
                                    }
                                    else
                                    {
                                        listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
                                    }
                                }
                                else if("WARNING".equals(response.getResponse()))
                                {
                                    try { listener.onWarning(res); } catch (Exception ex) { }
                                }
                                else if("OK".equals(response.getResponse()))
                                {
                                    try { listener.onSuccess(res); } catch (Exception ex) { }
                                }
                            }
                            catch(Exception e)
                            {
                                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                                sm.setMessage("ERROR");
                                
                                ((ParametersOut)res).setMessage(sm);
                                
                                listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                            }
                        }
                        else
                        {
                            // No reply text at all, handled like a decoding failure with an ERROR
                            // placeholder.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            
                            ((ParametersOut)res).setMessage(sm);

                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                        }
                    }
                    catch(Exception e)
                    {
                        // Failures building the URL or sending the request are reported with the
                        // local code -1.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
            }
        }
    }
}
