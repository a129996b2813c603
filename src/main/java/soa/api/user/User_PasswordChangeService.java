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

/**
 * Client definition of the "User - Password Change" service.
 * The service changes the user password; it needs the user's ticket and the new password.
 */
public interface User_PasswordChangeService
{
    /**
     * Constant which contains the User - Password Change service unique name
     */
    public final static String SERVICE = "soa.api.user.password-change";    
    /**
     * Class which contains the definition of parameters you must send to the service
     */
    public class ParametersIn implements IServiceParametersIn
    {
    	/**
    	 * Call options default to a synchronous call with no schedule, time zone or extra. Each
    	 * null is passed unchanged to the request helper.
    	 */
    	private boolean   isAsync     = false;
    	private String    scheduled   = null;
    	private String    timezone    = null;
    	private String    extra       = null;
    	/**
    	 * Password and ticket are kept exactly as given and sent without checks. A null field is
    	 * left out of the request.
    	 */
    	private String    i_password  = null;
    	private String    i_ticket  = null;
        /**
         * List which contains "name of the parameter" and "type of the parameter" informations about the parameters
         */
        private static HashMap<String,String> m_hmTypes = null;
        /**
         * Keys carry the "i_" prefix like getParametersNames, while the wire names built in
         * execute drop it. Keep this map, both arrays and the request building in step when adding
         * a parameter.
         */
        static
        {
            m_hmTypes = new HashMap<String, String>();

            m_hmTypes.put("i_password", java.lang.String.class.getName());
            m_hmTypes.put("i_ticket", java.lang.String.class.getName());
        }
        /**
         * Method which executes the service call with this parameter instance
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener)
        {
            // A fresh Service is obtained per call, and this instance is passed as the input, with
            // whatever options were set before the call.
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
            // The static block fills the map before any instance exists. An unknown name, or a
            // wire name such as "ticket", yields null.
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
            // A new array is built per call, so a caller may change it freely. Index i pairs with
            // index i of getParametersTypes.
            String[] aStrRes = new String[]
            {
                "i_password", 
"i_ticket"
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
            // Same length and order as getParametersNames, with both entries being the String
            // class name.
            String[] aStrRes = new String[]
            {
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
        	// Nothing resets the flag, so the instance stays asynchronous for every later call.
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
        	// Stored without validation and sent with every call made through this instance.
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
        public String getPassword()
        {
            return i_password;
        }
        /**
         * Method which sets the password and returns this instance
         *
         * @return  this instance
         */
        public ParametersIn setPassword(String p_i_password)
        {
            i_password = p_i_password;
            return this;
        }
        /**
         * Property which contains the second parameter of the parameters
         */
        public String getTicket()
        {
            return i_ticket;
        }
        /**
         * Method which sets the ticket and returns this instance
         *
         * @return  this instance
         */
        public ParametersIn setTicket(String p_i_ticket)
        {
            i_ticket = p_i_ticket;
            return this;
        }
    }
    /**
     * Class which contains the definition of returned parameters from the service
     */
     public class ParametersOut implements IServiceParametersOut
    {
    	/**
    	 * Stays null until ConnectionRunnable.execute decodes a reply or sets a placeholder.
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
			 * Gson fills these fields by name from the reply JSON, and absent fields stay null.
			 * Status, message code and message text come from Bean.
			 */
			private String								type			=	null;
			private Authenticate						authenticate	=	null;
			/**
			 * This service decodes data as ResourceId entries. The list is null when the reply has
			 * no data field.
			 */
			private List<ResourceId>					data			=	null;
			/**
			 * This ticket is read from the reply and is separate from the ticket sent through
			 * ParametersIn.
			 */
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
			public List<ResourceId> getData()
			{
				return data;
			}
			public void setData(List<ResourceId> data)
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
            // The cast holds because getParemetersInInstance configures the factory with
            // ParametersIn.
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
            // The class name must be set before create, since the shared factory builds from the
            // name currently set.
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
                    // Async listeners run the call on a new single-thread pool that is shut down
                    // right after submit. The queued task still runs and the thread then ends.
                    // Other listeners block the caller's thread until the reply is handled.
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
                    // "-1" marks a failure on this side, not a code returned by the server.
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
                    // run cannot throw checked exceptions. Errors inside execute's own try have
                    // already reached the listener.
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
                    // res exists before the request, so every outcome below sets its message on
                    // the object the listener receives.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut res = factOut.create();
                    try
                    {
                        // auth.getURL() must end with a slash. A base of B/ and an api of A give
                        // B/json/exec/A/soa.api.user.password-change.
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
                        ArrayList<Extra> params = new ArrayList<Extra>();
                        // Guards only the parameter building below. The request call still reads
                        // the call options from p_mapIn.
                        if(p_mapIn != null)
                        {
                        String[] aParameterNames = p_mapIn.getParametersNames();
                        if(aParameterNames != null)
                        {
                        // A non-null value always passes the class-name test, since the getter
                        // returns String. Password is added before ticket, both under names
                        // without the "i_" prefix.
                        if(((ParametersIn)p_mapIn).getPassword() != null && ((ParametersIn)p_mapIn).getPassword().getClass().getName().equals("java.lang.String"))
                        {
                        	params.add(new Extra("password", ((ParametersIn)p_mapIn).getPassword().toString()));
                        }
                        if(((ParametersIn)p_mapIn).getTicket() != null && ((ParametersIn)p_mapIn).getTicket().getClass().getName().equals("java.lang.String"))
                        {
                        	params.add(new Extra("ticket", ((ParametersIn)p_mapIn).getTicket().toString()));
                        }
                        }
                        }
                        Gson gson = new Gson();
                        // Sent as a POST, unlike the GET used by the nearby service, with the
                        // current token and call options. A null body takes the error branch at
                        // the end.
                        String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                        if(source != null)
                        {
                            try
                            {
                                // Gson returns null for an empty body, and the next getResponse
                                // call then throws into the catch below.
                                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                                
                                ((ParametersOut)res).setMessage(response);

                                // A status other than ERROR, WARNING or OK calls no listener
                                // method, while res still holds the reply.
                                if("ERROR".equals(response.getResponse()))
                                {
                                    // Error 1006: log in again with the same user type and retry once
                                    if("1006".equals(response.getMessageCode()))
                                    {
                                        // Login and retry happen only when a token was sent.
                                        // Otherwise the 1006 error is passed on directly.
                                        if(auth.getToken() != null)
                                        {
                                            // Types 1 to 4 choose the matching login. Any other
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

                                            // Repeats the POST with the same password and ticket.
                                            // The token is read again from auth so a token changed
                                            // by the login is used.
                                            source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                            if(source != null)
                                            {
                                                try
                                                {
                                                    response = gson.fromJson(source,ParametersOut.SimplifiedMessage.class);
                                                    
                                                    ((ParametersOut)res).setMessage(response);

                                                    // There is only one retry, so a second 1006 ends as
                                                    // an ordinary error.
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
                                                    // The placeholder message text is ERROR. The code
                                                    // given to onError is whatever a new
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
                            // An absent reply is handled like an undecodable one, with an ERROR
                            // placeholder.
                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                            sm.setMessage("ERROR");
                            
                            ((ParametersOut)res).setMessage(sm);

                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
                        }
                    }
                    catch(Exception e)
                    {
                        // Failures building the URL or sending the POST end here with the local
                        // code -1.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
            }
        }
    }
}
