/*
 * Client stub for one remote call, the service named by SERVICE. Callers fill a ParametersIn
 * through its chained setters and call its execute, which gets a Service from NewInstance and
 * hands itself over. Service wraps the call in a ConnectionRunnable. It runs the runnable on a
 * one-thread executor when the listener is an AsyncCallbackListener, and on the calling thread
 * otherwise. The runnable turns each non-null input into a named Extra, POSTs them with the token
 * from GeoQAuthenticate, and parses the JSON reply with Gson into ParametersOut.SimplifiedMessage.
 * The reply's status word picks onSuccess, onWarning or onError, and an ERROR with code 1006 first
 * triggers one login and one repeated POST.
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface User_CreateService
{
	/**
	 * Appended last to the request path: with getURL() giving B and getApi() giving A, the POST
	 * goes to Bjson/exec/A/soa.api.user.create, so B has to carry its own trailing slash.
	 */
	public static final String SERVICE = "soa.api.user.create";

    /**
     * Result holder that the runnable creates through the output factory. It is filled with the
     * parsed reply, or with a fresh message set to ERROR when no reply could be read. Listeners
     * receive this object in onSuccess and onWarning.
     */
    public static class ParametersOut implements IServiceParametersOut
    {
    	private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage(){ return message; }
        public void setMessage(SimplifiedMessage message){ this.message = message; }

        /**
         * Gson fills these fields by matching JSON keys to field names. It skips keys with no
         * matching field, and keys absent from the reply leave the null defaults in place.
         */
        public static class SimplifiedMessage extends Bean
        {
            private String        		  type = null;
            private Authenticate  		  authenticate = null;
            private Data        		  data = null;
            private String        		  ticket = null;
            private Paging              paging = null;

            public String getType() { return type; }
            public void setType(String type) { this.type = type; }

            public Authenticate getAuthenticate() { return authenticate; }
            public void setAuthenticate(Authenticate authenticate) { this.authenticate = authenticate; }

            public Data getData() { return data; }
            public void setData(Data data) { this.data = data; }

            public String getTicket() { return ticket; }
            public void setTicket(String ticket) { this.ticket = ticket; }

            public Paging getPaging() { return paging; }
            public void setPaging(Paging paging) { this.paging = paging; }
        }
    }

    public static class ParametersIn implements IServiceParametersIn
    {
        /**
         * Name-to-type table answered by getParameterType, filled once when the class loads; all
         * ten inputs are typed as strings.
         */
        private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null;

        static
        {
            m_hmTypes = new java.util.HashMap<java.lang.String, java.lang.String>();
	        m_hmTypes.put("i_extra", "java.lang.String");
	        m_hmTypes.put("i_version", "java.lang.String");
	        m_hmTypes.put("i_password", "java.lang.String");
	        m_hmTypes.put("i_key", "java.lang.String");
	        m_hmTypes.put("i_email", "java.lang.String");
	        m_hmTypes.put("i_deviceId", "java.lang.String");
	        m_hmTypes.put("i_notificationsToken", "java.lang.String");
	        m_hmTypes.put("i_device", "java.lang.String");
	        m_hmTypes.put("i_username", "java.lang.String");
	        m_hmTypes.put("i_platform", "java.lang.String");
        }

        /**
         * Runs the call through a fresh Service. Whether this blocks until the listener is called
         * depends on the listener type, as decided in Service.execute.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener) 
        { 
        	NewInstance.getInstance().execute(auth, this, listener);
        }

        /**
         * Returns null for any name not in the table, for example "email" without the i_ prefix.
         */
        public String getParameterType(String parameter)
        {
            java.lang.String strRes = null;

            if(m_hmTypes!=null)
            {
                strRes = m_hmTypes.get(parameter);
            }
            return(strRes);
        }

        /**
         * Built fresh on each call, so a caller may change the array. Its order must stay
         * index-aligned with getParametersTypes and agree with the table above.
         */
        public String[] getParametersNames()
        {
            java.lang.String[] aStrRes = {"i_extra","i_version","i_password","i_key","i_email","i_deviceId","i_notificationsToken","i_device","i_username","i_platform"};

            return(aStrRes);
        }

        /**
         * Parallel to getParametersNames: entry k is the type of name k.
         */
        public String[] getParametersTypes()
        {
            java.lang.String[] aStrRes = {"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};

            return(aStrRes);
        }

				/**
				 * Execution options, not request fields. They go to retrievePostString as separate
				 * arguments and are never added to the posted parameter list.
				 */
				private boolean isAsync 	= false;
				private String scheduled 	= null;
				private String timezone 	= null;
				private String extra 		= null;

				/**
				 * withExtra sets the value returned by getExtraHeader. This is separate from
				 * setExtra below, whose value is sent as the "extra" parameter.
				 */
				public ParametersIn withAsynchronousExecution() { isAsync = true; return this; }
				public ParametersIn withScheduleCron(String cronPattern) { scheduled = cronPattern; return this; }
				public ParametersIn withTimeZone(String timezone) { this.timezone = timezone; return this; }
				public ParametersIn withExtra(String extra) { this.extra = extra; return this; }

				public boolean isAsync() { return isAsync; }
				public String getScheduled() { return scheduled; }
				public String getTimeZone() { return timezone; }
				public String getExtraHeader() { return extra; }


        /**
         * Each non-null request field is sent under its name without the i_ prefix; a null one is
         * left out of the request entirely.
         */
        private java.lang.String  i_extra = null;
        public java.lang.String getExtra() { return i_extra; }
        public ParametersIn setExtra(java.lang.String p_i_extra) { this.i_extra = p_i_extra; return(this); }

        private java.lang.String  i_version = null;
        public java.lang.String getVersion() { return i_version; }
        public ParametersIn setVersion(java.lang.String p_i_version) { this.i_version = p_i_version; return(this); }

        private java.lang.String  i_password = null;
        public java.lang.String getPassword() { return i_password; }
        public ParametersIn setPassword(java.lang.String p_i_password) { this.i_password = p_i_password; return(this); }

        private java.lang.String  i_key = null;
        public java.lang.String getKey() { return i_key; }
        public ParametersIn setKey(java.lang.String p_i_key) { this.i_key = p_i_key; return(this); }

        private java.lang.String  i_email = null;
        public java.lang.String getEmail() { return i_email; }
        public ParametersIn setEmail(java.lang.String p_i_email) { this.i_email = p_i_email; return(this); }

        private java.lang.String  i_deviceId = null;
        public java.lang.String getDeviceId() { return i_deviceId; }
        public ParametersIn setDeviceId(java.lang.String p_i_deviceId) { this.i_deviceId = p_i_deviceId; return(this); }

        private java.lang.String  i_notificationsToken = null;
        public java.lang.String getNotificationsToken() { return i_notificationsToken; }
        public ParametersIn setNotificationsToken(java.lang.String p_i_notificationsToken) { this.i_notificationsToken = p_i_notificationsToken; return(this); }

        private java.lang.String  i_device = null;
        public java.lang.String getDevice() { return i_device; }
        public ParametersIn setDevice(java.lang.String p_i_device) { this.i_device = p_i_device; return(this); }

        private java.lang.String  i_username = null;
        public java.lang.String getUsername() { return i_username; }
        public ParametersIn setUsername(java.lang.String p_i_username) { this.i_username = p_i_username; return(this); }

        private java.lang.String  i_platform = null;
        public java.lang.String getPlatform() { return i_platform; }
        public ParametersIn setPlatform(java.lang.String p_i_platform) { this.i_platform = p_i_platform; return(this); }
    }

    public static class NewInstance
    {
    	/**
    	 * Gets an input object through a new Service's input factory and casts it, which works
    	 * because that factory is set to build ParametersIn.
    	 */
    	public static ParametersIn getInputData() { return (ParametersIn) NewInstance.getInstance().getParemetersInInstance(); }

        /**
         * The class name must be set before create(), since create() builds whatever
         * implementation the factory names at that moment; here that is this file's Service.
         */
        public static IService getInstance()
        {
            IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
            srvFact.setImplementationClassName( Service.class.getName() );

            return(srvFact.create());
        }

        public static class Service implements IService
        {
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
            {
                try
                {
                    // Building the runnable does no I/O; the work starts in execute() or run().
                    Service.ConnectionRunnable runnable = new Service.ConnectionRunnable(auth, p_mapIn, listener);

                    if( listener instanceof AsyncCallbackListener )
                    {
                        // A one-thread pool per call. Calling shutdown() right after submit still
                        // lets the queued task finish, but the pool accepts no further tasks, so
                        // its thread can end once the call is done.
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit( runnable );
                        executor.shutdown();
                    }
                    else
                    {
                        // Synchronous path: the listener is called on this thread before execute
                        // returns. Any exception escaping the runnable lands in the catch below as
                        // a connection error.
                        runnable.execute();
                    }
                }
                catch(Exception e)
                {
                    listener.onError(new com.pelmerex.Error("-1","Connection error"));
                }
            }

            public IServiceParametersIn getParemetersInInstance()
            {
                IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                // Same set-then-create order as in getInstance, here yielding a ParametersIn.
                srvFact.setImplementationClassName( ParametersIn.class.getName() );

                return( srvFact.create() );
            }

            public IServiceParametersOut getParemetersOutInstance()
            {
                IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                srvFact.setImplementationClassName( ParametersOut.class.getName() );

                return( srvFact.create() );
            }

            /**
             * Holds one call's auth, input and listener; each call builds its own instance.
             */
            public class ConnectionRunnable implements java.lang.Runnable
            {
                private GeoQAuthenticate  auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
                {
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    this.listener = listener;
                }

                /**
                 * Entry point on the executor thread. Anything execute() throws is dropped here,
                 * so in async mode the listener hears nothing if the output factory fails before
                 * the guarded block.
                 */
                public void run()
                {
                    try
                    {
                        execute();
                    }
                    catch(Exception e)
                    {
                    }
                }

                public void execute() throws Exception
                {
                    // Created outside the try below, so a failure here escapes execute(). It
                    // reaches the caller's catch in sync mode and run() in async mode.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factOut.setImplementationClassName( ParametersOut.class.getName() );
                    IServiceParametersOut res = factOut.create();

                    try
                    {
                        // From here on, any exception ends in the connection-error callback at the
                        // bottom. This includes a null p_mapIn, which skips parameter collection
                        // and then fails at the POST.
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

                        java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();

                        if(p_mapIn!=null)
                        {
							String[] aParameterNames = p_mapIn.getParametersNames();

							if(aParameterNames!=null)
							{
								// The order of these checks fixes the order of the posted
								// parameters. An empty string is non-null, so it is still sent.
								if( ((ParametersIn) p_mapIn).getExtra()!=null && ((ParametersIn) p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) { params.add( new Extra("extra", String.valueOf( ((ParametersIn) p_mapIn).getExtra() ) ) ); }
								if( ((ParametersIn) p_mapIn).getVersion()!=null && ((ParametersIn) p_mapIn).getVersion().getClass().getName().equals("java.lang.String")) { params.add( new Extra("version", String.valueOf( ((ParametersIn) p_mapIn).getVersion() ) ) ); }
								if( ((ParametersIn) p_mapIn).getPassword()!=null && ((ParametersIn) p_mapIn).getPassword().getClass().getName().equals("java.lang.String")) { params.add( new Extra("password", String.valueOf( ((ParametersIn) p_mapIn).getPassword() ) ) ); }
								if( ((ParametersIn) p_mapIn).getKey()!=null && ((ParametersIn) p_mapIn).getKey().getClass().getName().equals("java.lang.String")) { params.add( new Extra("key", String.valueOf( ((ParametersIn) p_mapIn).getKey() ) ) ); }
								if( ((ParametersIn) p_mapIn).getEmail()!=null && ((ParametersIn) p_mapIn).getEmail().getClass().getName().equals("java.lang.String")) { params.add( new Extra("email", String.valueOf( ((ParametersIn) p_mapIn).getEmail() ) ) ); }
								if( ((ParametersIn) p_mapIn).getDeviceId()!=null && ((ParametersIn) p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String")) { params.add( new Extra("deviceId", String.valueOf( ((ParametersIn) p_mapIn).getDeviceId() ) ) ); }
								if( ((ParametersIn) p_mapIn).getNotificationsToken()!=null && ((ParametersIn) p_mapIn).getNotificationsToken().getClass().getName().equals("java.lang.String")) { params.add( new Extra("notificationsToken", String.valueOf( ((ParametersIn) p_mapIn).getNotificationsToken() ) ) ); }
								if( ((ParametersIn) p_mapIn).getDevice()!=null && ((ParametersIn) p_mapIn).getDevice().getClass().getName().equals("java.lang.String")) { params.add( new Extra("device", String.valueOf( ((ParametersIn) p_mapIn).getDevice() ) ) ); }
								if( ((ParametersIn) p_mapIn).getUsername()!=null && ((ParametersIn) p_mapIn).getUsername().getClass().getName().equals("java.lang.String")) { params.add( new Extra("username", String.valueOf( ((ParametersIn) p_mapIn).getUsername() ) ) ); }
								if( ((ParametersIn) p_mapIn).getPlatform()!=null && ((ParametersIn) p_mapIn).getPlatform().getClass().getName().equals("java.lang.String")) { params.add( new Extra("platform", String.valueOf( ((ParametersIn) p_mapIn).getPlatform() ) ) ); }
							}
                        }

                        java.lang.String source = null;
                        com.google.gson.Gson gson = new com.google.gson.Gson();

			            // The token is read at call time. The async flag, cron schedule, time zone
			            // and extra header travel as separate arguments, while params carries the
			            // request fields.
			            source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
			            if(source!=null)
			            {
					        try
					        {
						        // A reply that Gson cannot map to SimplifiedMessage throws here
						        // and is reported through the catch below as an ERROR message.
						        ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
			                    ((ParametersOut) res).setMessage(response);

								// Only ERROR enters the renewal check. The comparisons are
								// case-sensitive and tolerate a null status because the literal is
								// on the left.
								if( "ERROR".equals( response.getResponse() ) )
								{
									// "1006": the session has to be renewed before the call is repeated
									if("1006".equals( response.getMessageCode() ) && auth.getToken()!=null)
									{
										// The login kind follows the user type. For any other type
										// no login is made, yet the POST below is still repeated.
										switch(auth.getUserType())
										{
											case GeoQAuthenticate.APPLICATION_USER_AUTH: { auth.getLogin().loginAsApplication(); break; }
											case GeoQAuthenticate.REGISTERED_USER_AUTH: { auth.getLogin().loginAsUser(); break; }
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: { auth.getLogin().loginAsDevice(); break; }
											case GeoQAuthenticate.ANONYMOUS_AUTH: { auth.getLogin().loginAsAnonymous(); break; }
											default: { break; }
										}

										// Repeated only once. auth.getToken() is read again, so
										// any token the login stored in auth is sent. A second
										// 1006 goes straight to onError without another retry.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
							            if(source!=null)
							            {
				  					        try
				  					        {
							  			        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
				  			  					((ParametersOut) res).setMessage(response);

				  								// Same dispatch as for the first reply. A status
				  								// other than ERROR, WARNING or OK calls no listener
				  								// method.
				  								if("ERROR".equals( response.getResponse()))
				  								{
				  									listener.onError( new com.pelmerex.Error( response.getMessageCode(), response.getMessage()) );
				  								}
				  								else if( "WARNING".equals( response.getResponse() ) )
				  								{
				  									// Listener failures are swallowed so they do not
				  									// fall into the parse catch and produce a second,
				  									// error callback for the same reply.
				  									try { listener.onWarning(res); } catch (Exception ex) { }
				  								}
				  								else if( "OK".equals( response.getResponse() ) )
				  								{
				  									try { listener.onSuccess(res); } catch (Exception ex) { }
				  								}
										        }
										        catch(Exception e)
										        {
										            // The message text is set to ERROR and its code is
										            // whatever a new message holds; both are passed to
										            // onError.
										            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
										            sm.setMessage("ERROR");

											        ((ParametersOut) res).setMessage(sm);

										            listener.onError( new com.pelmerex.Error( sm.getMessageCode(), sm.getMessage()) );
										        }
										    }
										    else
										    {
										        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
										        sm.setMessage("ERROR");

										        ((ParametersOut) res).setMessage(sm);

										        listener.onError( new com.pelmerex.Error( sm.getMessageCode(), sm.getMessage()) );
										    }
									    }
			  							else
			  							{
			  								// An ERROR without code 1006, or with no token to
			  								// renew, is reported as it came.
			  								listener.onError( new com.pelmerex.Error( response.getMessageCode(), response.getMessage()) );
			  							}
			  						}
			  						else if( "WARNING".equals( response.getResponse() ) )
			  						{
			  							// Wrapped for the same reason as in the retry branch: a
			  							// throwing listener must not trigger onError for a reply
			  							// that was read.
			  							try { listener.onWarning(res); } catch (Exception ex) { }
			  						}
			  						else if( "OK".equals( response.getResponse() ) )
			  						{
			  							try { listener.onSuccess(res); } catch (Exception ex) { }
			  						}
				       			}
			  			        catch(Exception e)
					       		{
					                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
					                sm.setMessage("ERROR");

						  	        ((ParametersOut) res).setMessage(sm);

					                listener.onError( new com.pelmerex.Error( sm.getMessageCode(), sm.getMessage()) );
		      					}
		      		        }
		      		        else
		      		        {
		                        // No body came back from the POST; this is reported the same way
		                        // as an unreadable body.
		                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
		                        sm.setMessage("ERROR");

		      			        ((ParametersOut) res).setMessage(sm);

		                        listener.onError( new com.pelmerex.Error( sm.getMessageCode(), sm.getMessage()) );
		      		        }
                    }
                    catch(Exception e)
                    {
                    	// Catches failures from URL building, parameter collection and the POST
                    	// itself, and reports them with code -1.
                    	listener.onError(new com.pelmerex.Error("-1","Connection error"));
                    }
                }
            }
        }
    }
};
