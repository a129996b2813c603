/*
 * Sends a request to add properties to one stored file to the remote JSON service and passes the
 * parsed reply to a callback listener. A caller gets a ParametersIn from NewInstance.getInputData,
 * fills path, appname and the extra body value with the chaining setters, then calls its execute.
 * That execute builds a Service through the factory and hands it the same object. Service.execute
 * wraps the work in a ConnectionRunnable, which runs on its own thread when the listener is an
 * AsyncCallbackListener and on the caller's thread otherwise. The runnable posts the non-null
 * inputs and decodes the JSON into a SimplifiedMessage stored in a ParametersOut. When the reply
 * carries code 1006 it logs in again and repeats the request once, then calls onError, onWarning
 * or onSuccess.
 */
package soa.api.storage;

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
 * Adds properties to a file
 * @returns Response type, user authentication data and data
 */
public interface Storage_AddPropertiesFileService
{	
 	//Service name to invoke
 	public static final String SERVICE = "soa.api.storage.add-properties-file";
 	 
 	/**
    	 * Creates New instance of In parameters
    	 */
        public static class NewInstance
        {
                /**
                 * Asks a newly created Service for its input object and casts it. The cast holds
                 * because getParemetersInInstance names ParametersIn as the implementation class
                 * before the factory creates it.
                 */
                public static ParametersIn getInputData ()
             {
                 return (ParametersIn) NewInstance.getInstance ().getParemetersInInstance ();
             }

        	/**
        	 * Creates New instance of Service
        	 */
        	public static IService getInstance ()
        	{
        		// The implementation class is set by name before create, so the returned IService
        		// is the Service class below. The in-parameter and out-parameter factories follow
        		// the same set-then-create order.
        		IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance ();
                        srvFact.setImplementationClassName (Service.class.getName ());
                	return srvFact.create ();
            }

           /**
            * Service implementation
            */
            public static class Service implements IService
            {
            	/**
            	 * Executes service invoking
            	 * @param p_mapIn - Input parameters
            	 */
			    @Override public void execute (GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			    {
			    	// If building the runnable, or running it on the caller's thread, throws, the
			    	// listener gets a single onError with code -1. Work handed to the executor
			    	// reports its own failures from inside the runnable instead.
			    	try
			    	{
				    	ConnectionRunnable runnable = new ConnectionRunnable (auth, p_mapIn, listener);
				    	// Only the runtime type of the listener picks the threading mode. The
				    	// isAsync flag in the parameters plays no part here and is only sent on
				    	// with the request.
				    	if (listener instanceof AsyncCallbackListener)
				    	{
				    		//Launch service in a separated (asynchronous) thread
				    		ExecutorService executor = Executors.newFixedThreadPool (1);
				    		// A one-thread pool is created for every call. Calling shutdown right
				    		// after submit lets the task finish and then lets the thread end, so
				    		// no pool outlives the request.
				    		executor.submit (runnable);
			    			executor.shutdown ();
				    	}
				    	else
				    	{
				    		//Launch service in the same thread
				    		runnable.execute ();
				    	}
			    	}
			    	catch (Exception ex)
			    	{
			    		listener.onError(new com.pelmerex.Error ("-1", "Connection error"));
			    	}
			   }

               /**
                * Creates new instance of In Parameters
                */
                @Override public IServiceParametersIn getParemetersInInstance ()
                {
                        // Naming ParametersIn before create makes the factory return that class,
                        // which the cast in getInputData depends on.
                        IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance ();
                        srvFact.setImplementationClassName (ParametersIn.class.getName ());
                        return srvFact.create ();
                }
                
               /**
                * Creates new instance of Out Parameters
                */
                @Override public IServiceParametersOut getParemetersOutInstance ()
                {
                        // Names ParametersOut for the out factory. ConnectionRunnable.execute
                        // builds its result object with the same factory call and does not go
                        // through this method.
                        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance ();
                        srvFact.setImplementationClassName (ParametersOut.class.getName ());
                        return srvFact.create ();
                }

                /**
	 * Connection runnable
	 */
	public class ConnectionRunnable implements Runnable 
    {
		/**
		 * These fields hold the three arguments of Service.execute so the work can run later on
		 * another thread. Only the constructor sets them.
		 */
		private GeoQAuthenticate auth = null;
		private IServiceParametersIn p_mapIn = null;
    	private ICallbackListener listener = null;
    	
    	public ConnectionRunnable (GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
    	{
    		this.auth = auth;
    		this.p_mapIn = p_mapIn;
    		this.listener = listener;
    	}
    	
        /**
         * Entry point used by the executor. Exceptions from execute are caught and dropped here,
         * because a submitted task has no caller to return them to.
         */
        @Override public void run() 
        {
        	try
        	{
        		execute ();
        	}
        	catch (Exception e)
        	{
        	}
        }
        
         /**
          * Called directly on the synchronous path, so any exception it lets escape reaches the
          * try block in Service.execute.
          */
         public void execute () throws Exception	
         {
             // The result object exists before the request is sent. Every outcome, failures
             // included, can then store a SimplifiedMessage in it before the listener is called.
             IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance ();
             factOut.setImplementationClassName (Storage_AddPropertiesFileService.ParametersOut.class.getName ());
             IServiceParametersOut res  = factOut.create ();

             try
             {
                   // The endpoint joins the base URL, json/exec/, the API name, a slash and
                   // SERVICE. A base of B/ and an API of A give
                   // B/json/exec/A/soa.api.storage.add-properties-file.
                   String url = auth.getURL () + "json/exec/" + auth.getApi () + "/" + Storage_AddPropertiesFileService.SERVICE;
                   ArrayList<Extra> params = new ArrayList<Extra> ();
                   // The input is cast to this file's ParametersIn, so this method can read only
                   // inputs of that class. The name array is fetched only to check that it is not
                   // null; the getters are then read directly.
                   if (p_mapIn != null)
                   {
                           String[] aParameterNames = p_mapIn.getParametersNames();
                           if (aParameterNames != null)
                           {
				                // Each input goes into the body only when it is not null. The
				                // getters return String, a final class, so the class-name test
				                // passes for any non-null value. Body names drop the i_ prefix of
				                // the fields: i_path is sent as path, i_appname as appname and
				                // i_extra as extra.
				                if (((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getExtra () != null && ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getExtra ().getClass ().getName ().equals ("java.lang.String"))
				                    params.add (new Extra ("extra", ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getExtra ().toString ()));
				                if (((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getPath () != null && ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getPath ().getClass ().getName ().equals ("java.lang.String"))
				                    params.add (new Extra ("path", ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getPath ().toString ()));
				                if (((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getAppname () != null && ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getAppname ().getClass ().getName ().equals ("java.lang.String"))
				                    params.add (new Extra ("appname", ((Storage_AddPropertiesFileService.ParametersIn) p_mapIn).getAppname ().toString ()));
                           }
                   }
                   Gson gson = new Gson ();
                   String source = null;
                   // Passes the token, async flag, cron schedule, time zone and the withExtra
                   // value (as the extra header) to the POST helper along with the body
                   // parameters. A null result is handled below as a failed call.
                   source = Utility.getInstance ().retrievePostString (url, auth.getToken (), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                   
                   if (source != null)
                   {
                           try
                           {
                                  // Gson maps the JSON fields onto SimplifiedMessage. The result
                                  // is stored in res before any branching, so whichever callback
                                  // fires sees the parsed reply.
                                  Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage simplifiedMessage = gson.fromJson (source, Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage.class);
                                  ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (simplifiedMessage);
                                  // Three response values are handled: ERROR, WARNING and OK. Any
                                  // other value, or a missing one, ends the call with no callback
                                  // at all.
                                  if ("ERROR".equals (simplifiedMessage.getResponse ()))
                                  {
                                           //Session expired: log in again and retry
                                           if ("1006".equals (simplifiedMessage.getMessageCode ()) && auth.getToken () != null)
                                           {
                                                   // Calls the login method that matches the stored
                                                   // user type so auth holds a new token for the retry.
                                                   // If the user type matches no case, no login
                                                   // happens, but the request is still sent again.
                                                   switch (auth.getUserType ())
                                                   {
                                                           case GeoQAuthenticate.ANONYMOUS_AUTH:
                                                                     auth.getLogin ().loginAsAnonymous ();
                                                                     break;

                                                           case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                                                     auth.getLogin ().loginAsApplication ();
                                                                      break;

                                                           case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                                                     auth.getLogin ().loginAsDevice ();
                                                                     break;

                                                           case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                                                     auth.getLogin ().loginAsUser ();
                                                                     break;
                                                   }
                                                   // The retry reuses the same URL and parameter list
                                                   // and reads the token from auth again, so it picks
                                                   // up the one set by the login above. Only one retry
                                                   // is made; an ERROR in its reply goes straight to
                                                   // onError.
                                                   source = Utility.getInstance ().retrievePostString (url, auth.getToken (),p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
                                                   if (source != null)
                                                   {
                                                           try
                                                           {
                                                                   simplifiedMessage = gson.fromJson (source, Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage.class);
                                                                   ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (simplifiedMessage);
                                                                   // Exceptions thrown by the listener's onWarning and
                                                                   // onSuccess are caught and ignored, so a failing
                                                                   // listener cannot fall into the error branch below.
                                                                   // onError calls have no such wrapping.
                                                                   if ("ERROR".equals (simplifiedMessage.getResponse ()))
                                                                            listener.onError (new com.pelmerex.Error (simplifiedMessage.getMessageCode (), simplifiedMessage.getMessage ()));
                                                                   else if ("WARNING".equals (simplifiedMessage.getResponse ()))
                                                                            try { listener.onWarning (res); } catch (Exception ex) { }
                                                                   else if ("OK".equals (simplifiedMessage.getResponse ()))
                                                                           try { listener.onSuccess (res); } catch (Exception ex) { }
                                                           }
                                                           catch (Exception ex)
                                                           {
                                                                    // When the retried reply cannot be parsed, a new
                                                                    // SimplifiedMessage with its message set to ERROR is
                                                                    // stored and reported. No message code is set, so
                                                                    // the error carries whatever code a new object
                                                                    // holds.
                                                                    Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage sm = new Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage ();
                                                                    sm.setMessage ("ERROR");
                                                                    ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (sm);
                                                                    listener.onError (new com.pelmerex.Error (sm.getMessageCode (), sm.getMessage ()));
                                                           }
                                                   }
                                                   else
                                                   {
                                                           // A null reply to the retry is reported the same way
                                                           // as one that cannot be parsed.
                                                           Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage sm = new Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage ();
                                                           sm.setMessage ("ERROR");
                                                           ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (sm);
                                                           listener.onError (new com.pelmerex.Error (sm.getMessageCode (), sm.getMessage ()));
                                                   }
                                           }
                                           else
                                                   listener.onError (new com.pelmerex.Error (simplifiedMessage.getMessageCode (), simplifiedMessage.getMessage ()));
                                  }
                                  else if ("WARNING".equals (simplifiedMessage.getResponse ()))
                                           try { listener.onWarning (res); } catch (Exception ex) { }
                                  else if ("OK".equals (simplifiedMessage.getResponse ()))
                                           try { listener.onSuccess (res); } catch (Exception ex) { }
                           }
                           catch (Exception ex)
                           {
                                    // Reached when the first reply fails to parse. This includes
                                    // an empty reply: Gson returns null for it, so the getResponse
                                    // call above throws. It is reported like the retry failures.
                                    Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage sm = new Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage ();
                                    sm.setMessage ("ERROR");
                                    ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (sm);
                                    listener.onError (new com.pelmerex.Error (sm.getMessageCode (), sm.getMessage ()));
                           }
                   }
                   else
                   {
                           // A null first reply skips both parsing and the retry.
                           Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage sm = new Storage_AddPropertiesFileService.ParametersOut.SimplifiedMessage ();
                           sm.setMessage ("ERROR");
                           ((Storage_AddPropertiesFileService.ParametersOut) res).setMessage (sm);
                           listener.onError (new com.pelmerex.Error (sm.getMessageCode (), sm.getMessage ()));
                   }
             }
             catch (Exception ex)
             {
                    // Anything thrown outside the inner handlers ends as one onError with code -1.
                    // This covers building the URL or parameter list, and an exception raised by a
                    // listener's onError.
                    listener.onError(new com.pelmerex.Error ("-1", "Connection error"));
             }
         }    
    }
                
        }
    }
    
   /**
    * Service InParameters
    */
   public static class ParametersIn implements IServiceParametersIn
   {
 	    /**
 	     * A static lookup shared by all instances and filled once in the static block below. It
 	     * maps each i_-prefixed input name to its Java type name for getParameterType.
 	     */
 	    private static HashMap<String, String> m_hmTypes = null;
 	    /**
 	     * These four fields are request options, not body parameters. ConnectionRunnable.execute
 	     * passes them to the POST helper, and sends the extra field as the extra header.
 	     */
 	    private boolean isAsync = false;
       	private String scheduled = null;
        private String timezone = null;
        private String extra = null;
                   
        static
        {
            m_hmTypes = new HashMap<String, String> ();
            m_hmTypes.put ("i_extra",  "java.lang.String");
            m_hmTypes.put ("i_path",  "java.lang.String");
            m_hmTypes.put ("i_appname",  "java.lang.String");
        }

 	    /**
 	     * Builds a new Service and runs it with this object as input, so the listener decides
 	     * threading as described in Service.execute.
 	     */
 	    public void execute (GeoQAuthenticate auth, ICallbackListener listener)				               
	    {
	        Storage_AddPropertiesFileService.NewInstance.getInstance ().execute (auth, this, listener);
	    }			       

       /**
        * Retrieves type of parameter
        */
         @Override public String getParameterType (String parameter)
         {
                 // Returns null for a name not in the map, such as path written without its i_
                 // prefix.
                 String strRes = null;
                 if (m_hmTypes != null)
                         strRes = m_hmTypes.get (parameter);
                 return strRes;
         }

        /**
         * Retrieves parameters names
         */
         @Override public String[] getParametersNames()
         {
              // Returns a new array on each call, with the names in the same order as the types in
              // getParametersTypes.
              String[] aStrRes = { "i_extra", "i_path", "i_appname" };
              return aStrRes;
         }

        /**
         * Retrieves types of parameters
         */
         @Override public String[] getParametersTypes()
         {
              // Matches getParametersNames by position: three String entries for the three names.
              String[] aStrRes = { "java.lang.String", "java.lang.String", "java.lang.String", };
              return aStrRes;
         }

        /**
         * If called, service is invoked asynchronously
         */
         public ParametersIn withAsynchronousExecution ()
         {
                 // Sets only the flag that is sent to the server. Local threading is still chosen
                 // from the listener type.
                 isAsync = true;
                 return this;
         }
        
         public ParametersIn withScheduleCron (String cronPattern)
         {
                 // The pattern is stored as given and passed to the POST helper without any check
                 // here.
                 scheduled = cronPattern;
                 return this;
         }

         public ParametersIn withTimeZone (String timezone)
         {
                 this.timezone = timezone;
                 return this;
         }

         /**
          * Sets the value sent as the extra header. setExtra, by contrast, sets the extra body
          * parameter i_extra.
          */
         public ParametersIn withExtra (String extra)
         {
                 this.extra = extra;
                 return this;
         }

         @Override public boolean isAsync ()
         {
                  return isAsync;
         }

         @Override public String getScheduled ()
         {
                 return scheduled;
         }

         @Override public String getTimeZone ()
         {
                 return timezone;
         }

         @Override public String getExtraHeader ()
         {
                return extra;
        }
                                  /**
                                   * The input fields start as null, and a null field is left out
                                   * of the request body, so only the fields meant to be sent need
                                   * setting.
                                   */
                                  private String i_extra = null;
       public String getExtra ()
       {
           return i_extra;
       }
       /**
        * The setters return this so calls can be chained, for example
        * getInputData().setPath(p).setAppname(a).execute(auth, listener).
        */
       public ParametersIn setExtra (String p_i_extra)
       {
           i_extra = p_i_extra;
           return this;
       }
                                  private String i_path = null;
       public String getPath ()
       {
           return i_path;
       }
       public ParametersIn setPath (String p_i_path)
       {
           i_path = p_i_path;
           return this;
       }
                                  private String i_appname = null;
       public String getAppname ()
       {
           return i_appname;
       }
       public ParametersIn setAppname (String p_i_appname)
       {
           i_appname = p_i_appname;
           return this;
       }
  
   }
        
   
    /**
     * Service OutParameters
     */
    public static class ParametersOut implements IServiceParametersOut
    {
             /**
              * Holds the parsed reply or, after a failure, a new SimplifiedMessage whose message
              * is ERROR. It is always set before the listener is called with this object.
              */
             private SimplifiedMessage message = null;
        
            public SimplifiedMessage getMessage ()
            {
                  return message;
            }

            public void setMessage (SimplifiedMessage message)
            {
                   this.message = message;
            }
    
        
		//Simplified out message
		public static class SimplifiedMessage extends Bean
		{
			//Output type
			private String type = null;

			//Authentication
			private Authenticate authenticate = null;

			//Output data
			private List<ResourceId> data = null;

			//Output ticket
			private String ticket = null;

			//Paging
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

			/**
			 * Here data is a list of ResourceId, so Gson expects the data field of the reply to be
			 * a JSON array.
			 */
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
