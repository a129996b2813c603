package soa.api.trigger;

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

/**
 * This interface contains all the classes needed to describe this web service (input, output), how to execute it (NewInstance) and a reference to the service name.
 * These classes can be found on the inside of this main one.
 */
public interface Trigger_DeleteService {

	// Service Name.
  public static final String SERVICE = "soa.api.trigger.delete";

  /**
   * class container for outputs, beans and enumerations.
   */
  public class ParametersOut implements IServiceParametersOut {

		// Output data. 
		/**
		 * Message response 
		 */
		public static class SimplifiedMessage extends soa.api.common.services.Bean {

			// Message data. 
			private java.lang.String type = null;
			/**
			 * Gson fills these fields by their Java names, so renaming one stops the matching JSON
			 * key from being read. Keys missing from the reply leave the field null.
			 */
			private soa.api.common.services.Authenticate authenticate = null;
			/**
			 * Gson builds each element as a ResourceId from the declared generic type of this
			 * field.
			 */
			private java.util.List<soa.api.common.services.ResourceId> data = null;
			private java.lang.String ticket = null;
			private soa.api.common.services.Paging paging = null;

			// Getters and Setters. 
			/**
			 * Get the type field 
			 */
			public java.lang.String getType(){
				return type;
			}
			/**
			 * Set the type field with the given parameter p_type
			 * @param p_type The value to be set.
			 */
			public void setType(java.lang.String p_type){
  			type = p_type;
  		}
			/**
			 * Get the authenticate field 
			 */
			public soa.api.common.services.Authenticate getAuthenticate(){
				return authenticate;
			}
			/**
			 * Set the authenticate field with the given parameter p_authenticate
			 * @param p_authenticate The value to be set.
			 */
			public void setAuthenticate(soa.api.common.services.Authenticate p_authenticate){
  			authenticate = p_authenticate;
  		}
			/**
			 * Get the data field 
			 */
			public java.util.List<soa.api.common.services.ResourceId> getData(){
				return data;
			}
			/**
			 * Set the data field with the given parameter p_data
			 * @param p_data The value to be set.
			 */
			public void setData(java.util.List<soa.api.common.services.ResourceId> p_data){
  			data = p_data;
  		}
			/**
			 * Get the ticket field 
			 */
			public java.lang.String getTicket(){
				return ticket;
			}
			/**
			 * Set the ticket field with the given parameter p_ticket
			 * @param p_ticket The value to be set.
			 */
			public void setTicket(java.lang.String p_ticket){
  			ticket = p_ticket;
  		}
			/**
			 * Get the paging field 
			 */
			public soa.api.common.services.Paging getPaging(){
				return paging;
			}
			/**
			 * Set the paging field with the given parameter p_paging
			 * @param p_paging The value to be set.
			 */
			public void setPaging(soa.api.common.services.Paging p_paging){
  			paging = p_paging;
  		}
		}

  	// Output data. 
		private SimplifiedMessage message = null;

  	// Getters and Setters. 
    /**
     * Get the message field 
     */
    public SimplifiedMessage getMessage(){
      return message;
    }
    /**
     * Set the message field with the given parameter p_message
     * 
     * @param p_message The value to be set.
     */
    public void setMessage(SimplifiedMessage p_message){
      message = p_message;
    }
  }
  
  /**
	 * class container for inputs, beans and enumerations.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		// Input data. 
		private static HashMap<String, String> m_hmTypes = null;
  	/**
  	 * Call options handed to Utility with the request. All stay off or null unless a with...
  	 * method sets them.
  	 */
  	private boolean isAsync = false;
  	private String scheduled = null;
  	private String timezone = null;
  	private String extra = null;
  	/**
  	 * Becomes the last path segment of the request URL. When it is null, no segment is added and
  	 * the request is still sent.
  	 */
  	private java.lang.String i_resourceId = null;

  	static {
  		// Filled once when the class loads and shared by every instance. Nothing in this class
  		// writes to it afterwards.
  		m_hmTypes=new HashMap<String, String>();
  		m_hmTypes.put("i_resourceId", "java.lang.String");
  	}
    
    /**
     * Passes this object as the input of a service from NewInstance. Whether the call blocks
     * depends on the listener type (see Service.execute).
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
      (NewInstance. 
            getInstance()).
            execute(auth, this, listener);
    }

    /**
     * Returns null for any name not in m_hmTypes, for example "resourceId" without the i_ prefix.
     */
    public String getParameterType(String p_strName){
      String strRes=null; 
      if (m_hmTypes!=null){
        strRes = m_hmTypes.get(p_strName);
      }
      return strRes;
    }
    
    /**
     * Kept in the same order as getParametersTypes, so index i of one describes index i of the
     * other.
     */
    public String [] getParametersNames(){
      String []aStrRes=new String[]{"i_resourceId"};
      return aStrRes;
    }
    
    public String [] getParametersTypes(){
      String []aStrRes=new String[]{"java.lang.String"};
      return aStrRes;
    }

   
    /**
     * Makes the service run asynchronously
     */
    public ParametersIn withAsynchronousExecution(){
      // This flag only travels with the request. The HTTP call still runs on the calling thread
      // unless the listener is an AsyncCallbackListener.
      this.isAsync = true;
      return this;
    }

    /**
     * Schedules the service with the given cron pattern
     */
    public ParametersIn withScheduleCron(String cronPattern){
      // The pattern is passed on as given, with no check here.
      this.scheduled = cronPattern;
      return this;
    }

    /**
     * Force the service time zone
     */
    public ParametersIn withTimeZone(String timezone){
      this.timezone = timezone;
      return this;
    }


    /**
     * Service Extra Header
     */
    public ParametersIn withExtra(String extra){
      this.extra = extra;
      return this;
    }

    
    public boolean isAsync(){
      return isAsync;
    }
    
    public String getScheduled(){
      return scheduled;
    }

    public String getTimeZone(){
      return timezone;
    }

    public String getExtraHeader(){
      return extra;
    }

	  /**
	   * Get the i_resourceId field 
	   */
	  public java.lang.String getResourceId(){
  		return i_resourceId;
  	}
	  /**
	   * Set the i_resourceId field with the given parameter p_i_resourceId
	   * @param p_i_resourceId The value to be set.
	   */
	  public ParametersIn setResourceId(java.lang.String p_i_resourceId){
			// Returns this so setters and with... calls can be chained.
			i_resourceId = p_i_resourceId;
			return this;
  	}	
    
  }
  
	/**
	 * Used as a Factory to provide instances of types described into this and executing the service.
	 * It can be used as a facade to run this service and to create all the necessary entities related.
	 */
	public static class NewInstance { 

		/**
		 * create() builds the class whose name was last set on the factory, so the name is set
		 * right before every create() call.
		 */
		public static IService getInstance(){
			// Set the real implementation of this service in the service factory.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static ParametersIn getInputData(){
			// This cast holds only while getParemetersInInstance names ParametersIn as the
			// implementation class.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static class Service implements IService {

			/**
			 * Runs the request on the caller's thread, or on a new single-thread pool when the
			 * listener is an AsyncCallbackListener. Results reach the caller only through listener
			 * callbacks.
			 */
			public void execute(final GeoQAuthenticate auth, IServiceParametersIn p_mapIn, final ICallbackListener listener){
				try {
		      final IServiceParametersIn fmapIn = p_mapIn;
					ConnectionRunnable runnable = this.new ConnectionRunnable(auth, fmapIn, listener);
					if (listener instanceof AsyncCallbackListener){
						// Each call gets its own pool. shutdown() right after submit lets the
						// queued task finish and then lets the thread end, so no pool stays
						// running.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						// On this path, an exception that escapes execute() is reported below as
						// error "-1".
						runnable.execute();
					}
				} catch (Exception e) {
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
		  public class ConnectionRunnable implements Runnable {
		    private GeoQAuthenticate auth = null;
		    private IServiceParametersIn p_mapIn = null;
		    private ICallbackListener listener = null;
		    
		    public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
		      this.auth=auth;
		      this.p_mapIn=p_mapIn;
		      this.listener=listener;
		    }
		
		    /**
		     * Anything thrown on the pool thread is dropped here. The listener only hears what
		     * execute() reports itself.
		     */
		    public void run(){
		      try {
		        execute();
		      } catch (Exception e) {
		      }
		    }
		
	    	/**
	    	 * Posts once. If the reply is ERROR with code "1006" while a token is held, it logs in
	    	 * again by user type and posts exactly once more. A reply whose response is none of
	    	 * ERROR, WARNING or OK triggers no callback.
	    	 */
	    	public void execute() throws Exception {
	      	// Creation of the output class instance
		      IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		      factOut.setImplementationClassName(ParametersOut.class.getName());
		      IServiceParametersOut res = factOut.create();
		
	        try {
	          // No separator is added after getURL(). With getApi() "v2" and resource id "42", the
	          // path ends in json/exec/v2/soa.api.trigger.delete/42.
	          String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
	          
	          // Stays empty for this service, because the resource id travels in the path instead.
	          ArrayList<Extra> params=new ArrayList<Extra>();
	          if (p_mapIn!=null){
	           	// Get the parameters if there is any and adding to the URL
	          	String []aParameterNames=p_mapIn.getParametersNames();
	          	if (aParameterNames!=null){
	          		// The cast requires this file's ParametersIn. Any other implementation throws
	          		// ClassCastException, which is reported as error "-1".
	          		if (((ParametersIn)p_mapIn).getResourceId()!=null){
	                  url = url + "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
	                }
	              }
	        	}
	          
	          // Creating the message parser
	          Gson gson = new Gson();
	            
	          // Call the post to the API
	          String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
	          
	          // Deserialise the string to an object
	          if (source!=null){

	          	// Parsing json text
              try {

                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);  
                ((ParametersOut)res).setMessage(response);

                if ("ERROR".equals(response.getResponse())){

                  // Error 1006: log in again and repeat the call
                  if ("1006".equals(response.getMessageCode()) && auth.getToken()!=null){
                    
                    // Logs in again with the same kind of identity. An unknown user type skips the
                    // login and repeats the call with the current token.
                    switch (auth.getUserType()){
                      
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

                      default:
                      break;

                    }

                    // There is only one retry, so a second "1006" goes to onError like any other
                    // error.
                    source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
          
                    // Deserialise the string to an object
                    if (source!=null){

                      // Parsing json text
                      try {

                        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);  
                        ((ParametersOut)res).setMessage(response);

                        if ("ERROR".equals(response.getResponse())){
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        } else if ("WARNING".equals(response.getResponse())){
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        } else if ("OK".equals(response.getResponse())){
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }

                      } catch (Exception e){
                        // Exception parsing json
                        ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut)res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }

                    } else {

                      // Null text
                      ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut)res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

                    }
                    
                    

                  } else {
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }

                } else if ("WARNING".equals(response.getResponse())){
                  try { listener.onWarning(res); } catch (Exception ex) { }
                } else if ("OK".equals(response.getResponse())){
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }

              } catch (Exception e){
                
                // Exception parsing json
                ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
                // A parse failure replaces the result with a new message set to "ERROR" instead of
                // the partly read reply.
                sm.setMessage("ERROR");
                ((ParametersOut)res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }

	          } else {

              // Null text
              ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
              // A null body from the transport is reported the same way as unparsable JSON.
              sm.setMessage("ERROR");
              ((ParametersOut)res).setMessage(sm);
              listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));

	          }

	          

	        } catch (Exception e) {
	          // Catches transport failures, the cast above and anything else thrown in this block,
	          // and reports all of them as code "-1".
	          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	        } 
	
	      }
	
	    } 
		
		  public IServiceParametersIn getParemetersInInstance(){
				// Creation of the input parameters class instance
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				// The cast in getInputData depends on this class name.
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}

      public IServiceParametersOut getParemetersOutInstance(){
        // Creation of the output parameters class instance
        IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(ParametersOut.class.getName());
        return srvFact.create();
      }

		}
	}
}
