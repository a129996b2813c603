/*
 * Calls the remote app-information service named by SERVICE and hands the result, a list of
 * Parameter objects, to a callback listener. A caller gets a ParametersIn from
 * NewInstance.getInputData, sets the extra and appname inputs and any optional async, cron,
 * timezone or extra-header values, then calls execute. NewInstance creates a Service through the
 * shared factory. The Service runs a ConnectionRunnable on a one-thread executor when the listener
 * is an AsyncCallbackListener, and on the calling thread otherwise. The runnable issues a GET
 * through Utility, parses the JSON with Gson into a SimplifiedMessage held by a ParametersOut, and
 * calls onSuccess, onWarning or onError. On error code 1006 with a token present it logs in once
 * and repeats the request once.
 */
package soa.api.voilapp;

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
import soa.api.common.services.Parameter;

/**
 * Acts as a namespace: the SERVICE constant and the nested ParametersOut, ParametersIn and
 * NewInstance types are used through this interface name.
 */
public interface Voilapp_InfoAppService {	
	/**
     * Service unique name
     */
    public final static String SERVICE = "soa.api.voilapp.info-app";
	/**
     * Output data object
     */
    public class ParametersOut implements IServiceParametersOut{
        /**
         * Returned data/error/trace object
         */
        private SimplifiedMessage     message = null;
        
        /**
         * Null until ConnectionRunnable.execute stores either the parsed response or a fallback
         * message made after a failure.
         */
        public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
         * Returned data, if exists
         */
        public static class SimplifiedMessage extends Bean{    
        	/**
			 * Response type
			 */
			private String type=null;
			
			/**
			 * Gson maps JSON keys to these field names, and to inherited Bean fields, by name, so
			 * renaming a field changes which response key fills it.
			 */
			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			/**
			 * Authentication data
			 */
			private Authenticate authenticate = null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}
	
			/**
			 * Returned data
			 */
			private List<Parameter>	data = null;
						
            /**
             * Holds the Parameter list parsed from the response key data, or null when the
             * response has no such key.
             */
            public List<Parameter> getData() {
				return data;
			}

			public void setData(List<Parameter> data) {
				this.data = data;
			}

			/**
			 * Ticket, if exists
			 */
			private String ticket = null;
    
			public String getTicket() {
				return ticket;
			}

			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			/**
        	 * Paging, if exists
        	 */
        	private Paging paging = null;

			public Paging getPaging() {
				return paging;
			}

			public void setPaging(Paging paging) {
				this.paging = paging;
			}

        }    
        
    }

      /**
       * Mutable, chainable request holder. ConnectionRunnable casts its input back to this class
       * to read extra and appname, so another IServiceParametersIn type would fail that cast.
       */
      public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Parameter types by parameter name
		 */
		private static HashMap<String,String> m_hmTypes = null;

		/**
		 * Asynchronous execution activation flag
		 */
		private boolean 	isAsync	= false;
		
		/**
		 * CRON pattern
		 */
		private String 		scheduled = null;
		
		/**
		 * TimeZone
		 */
		private String 		timezone = null;
		
		/**
	     * Extra header parameter
	     */
	    private String 		extra = null;

		/**
	     * Input parameter
	     */
		private String i_extra=null;

		/**
	     * Input parameter
	     */
		private String i_appname=null;

		static {
			// The map is built once at class load and shared by all instances. Its keys use the i_
			// field names, so getParameterType("i_appname") gives "java.lang.String" and
			// getParameterType("appname") gives null.
			m_hmTypes = new HashMap<String,String>();
			m_hmTypes.put("i_extra","java.lang.String");
			m_hmTypes.put("i_appname","java.lang.String");
		}
		  	
		/** 
		 * Execute the service
		 * 
		 * @param	auth			Authentication instance (token)
		 * @param	listener		Callback listener
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener){
			// Each call asks NewInstance for a new Service and passes this object as the input.
			// Blocking depends on the listener type checked in Service.execute.
			NewInstance.getInstance().execute(auth, this,listener);
		}	
		
		/**
		 * Return parameter types
		 * 
		 * @param	parameter		Parameter name
		 * 
		 * @return	Parameter type
		 */
		public String getParameterType(String parameter){
			String strRes = null;
			if (m_hmTypes!=null){
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		/**
		 * Return parameters names
		 * 
		 * @return	Array of parameters names
		 */
		public String[] getParametersNames(){
			// Index-aligned with getParametersTypes. A new array is built on each call, so
			// changing it affects nothing else.
			String[] aStrRes = new String[]{
					"i_extra",
					"i_appname",};
			
			return aStrRes;
		}

		/**
		 * Return parameters types
		 * 
		 * @return	Array of parameters types
		 */
		public String[] getParametersTypes(){
			String[] aStrRes = new String[]{
					"java.lang.String",
					"java.lang.String",};
			
			return aStrRes;
		}
		
		/**
		 * Enable execution as Asynchronous flag
		 * 
		 * @return	Current instance
		 */
		public ParametersIn withAsynchronousExecution(){
			// This flag is only forwarded to Utility.retrieveGetString. Running on a background
			// thread is decided separately, by the listener type.
			isAsync = true;
			return this;
		}

		/**
		 * Set schedule CRON pattern
		 * 
		 * @param	cronPattern		CRON pattern
		 * 
		 * @return	Current instance
		 */
		public ParametersIn withScheduleCron(String cronPattern){
			// The pattern is stored and forwarded without any checking in this class.
			scheduled = cronPattern;
			return this;
		}
		
		/**
		 * Set timezone
		 * 
		 * @param	timezone		Time zone name
		 * 
		 * @return	Current instance
		 */
		public ParametersIn withTimeZone(String timezone){
			this.timezone = timezone;
			return this;
		}
		
		/**
		 * Extra parameter
		 * 
		 * @param	extra		Send some extra information
		 * 
		 * @return	Current instance
		 */
		public ParametersIn withExtra(String extra){
			// This sets the extra-header value sent as a separate argument to retrieveGetString.
			// It differs from setExtra, which sets the i_extra input sent as the query parameter
			// extra.
			this.extra = extra;
			return this;
		}
		
		/**
		 * Asynchronous execution flag getter
		 * 
		 * @return 	Execution type
		 */
		public boolean isAsync(){
			return isAsync;
		}
		
    	/**
    	 * CRON pattern
    	 * 
    	 * @return 	CRON pattern
    	 */
    	public String getScheduled(){
    		return scheduled;
    	}
    	
    	/**
    	 * Get timezone
    	 * 
    	 * @return 	timezone
    	 */
    	public String getTimeZone(){
    		return timezone;
    	}
		
	    /**
	     * Get Extra header parameter
	     * 
	     * @return 		Extra header parameter
	     */
	    public String getExtraHeader(){
	        return this.extra;
	    }
		  
	    /**
	     * Get Input_extra parameter
	     * 
	     * @return 		Input parameter
	     */
	    public String getExtra(){
	        return this.i_extra;
	    }
	    
	    /**
	     * Set Input_extra parameter
	     * 
	     * @param	p_i_extra	Input parameter
	     * 
	     * @return 	Current instance
	     */
	    public ParametersIn setExtra(String p_i_extra){
	        // This is the query input i_extra, not the header value set by withExtra. A null value
	        // leaves extra out of the request.
	        this.i_extra = p_i_extra;
	        return this;
	    }

	    /**
	     * Get Input_appname parameter
	     * 
	     * @return 		Input parameter
	     */
	    public String getAppname(){
	        return this.i_appname;
	    }
	    
	    /**
	     * Set Input_appname parameter
	     * 
	     * @param	p_i_appname	Input parameter
	     * 
	     * @return 	Current instance
	     */
	    public ParametersIn setAppname(String p_i_appname){
	        // A null appname leaves appname out of the request, because only non-null inputs are
	        // added.
	        this.i_appname = p_i_appname;
	        return this;
	    }

	}	

    /**
     * Static entry point. Each getInstance call configures the shared factory and creates a new
     * Service.
     */
    public static class NewInstance {
    	/**
    	 * Return new ParametersIn instance created through the factory
    	 * 
    	 * @return	New ParametersIn instance
    	 */
    	public static ParametersIn getInputData(){
        	// A Service is created here only to reach its factory-backed input creation. The cast
        	// holds because getParemetersInInstance names ParametersIn as the implementation
        	// class.
        	return (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
        }
        
    	/**
    	 * Return new {@link IService} instance
    	 * 
    	 * @return	New {@link IService} instance
    	 */
        public static IService getInstance() {
        	IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();

        	// The implementation class is set on the factory just before create, so create yields
        	// this file's Service.
        	srvFact.setImplementationClassName(Service.class.getName());

            return srvFact.create();
        }
        
    	/**
    	 * Implementation of {@link IService} class 
    	 */
        public static class Service implements IService{
        	/**
        	 * Connect and execute service
        	 * 
        	 * @param	auth		Authentication
        	 * @param	p_mapIn		Input parameters
        	 * @param	listener	Callback listener
        	 */
        	public void execute(GeoQAuthenticate auth, final IServiceParametersIn p_mapIn, final ICallbackListener listener) {
        		// Setup failures, and failures while running synchronously, become onError with
        		// code -1. On the async path submit only queues the task, so the runnable handles
        		// its own later errors.
        		try{
			    	ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
			
			    	if (listener instanceof AsyncCallbackListener){
			    		// One new single-thread pool per call. Calling shutdown right after submit
			    		// still lets the queued task finish before the thread ends.
			    		ExecutorService executor = Executors.newFixedThreadPool(1);
			    		
			    		executor.submit(runnable);
			    		executor.shutdown();
			    	}else{
			    		// Runs on the caller's thread, so the listener is called before execute
			    		// returns.
			    		runnable.execute();
			    	}
        		}catch(Exception e){
        			listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        		}
        		    		
            }

        	/**
        	 * Connection thread
        	 */
    		public class ConnectionRunnable implements Runnable{
    			/**
    			 * The constructor stores these so the task can run later on the executor thread.
    			 */
    			private GeoQAuthenticate 	auth 	= null;
    			private IServiceParametersIn 		p_mapIn	= null;
    			private ICallbackListener 	listener= null; 
    			
    			public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
    				this.auth 		= auth;
    				this.p_mapIn	= p_mapIn;
    				this.listener	= listener;
    			}

    			/**
    			 * Anything thrown out of execute, such as an exception from the listener's onError
    			 * in the outer catch, stops here on the async path with no further callback.
    			 */
    			public void run() {
    				try{
    					execute();
    				}catch(Exception e){    				
    				}    				
    			}

    			public void execute() throws Exception{
    				IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();

    				factOut.setImplementationClassName(ParametersOut.class.getName());
                    
    		        // Only the JSON parse fills this ParametersOut. It is the same object given to
    		        // onSuccess or onWarning.
    		        IServiceParametersOut res = factOut.create();
    		        
    		        try{
						// For example, getURL() "base/" and getApi() "a1" give
						// "base/json/exec/a1/soa.api.voilapp.info-app". No separator is inserted,
						// so getURL must end with one.
						String   url 	= auth.getURL() + "json/exec/" + auth.getApi() + "/" + Voilapp_InfoAppService.SERVICE;
	    				
						ArrayList<Extra> params = new ArrayList<Extra>();
						
						String		[] aParameterNames 	= p_mapIn.getParametersNames();
													
						if (aParameterNames!=null){
							{
						        //Input_extra
					        	if (((ParametersIn)p_mapIn).getExtra()!=null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")){
					        		// Inputs are sent under their names without the i_ prefix.
					        		// With extra "x" and appname null, the list holds only extra=x
					        		// and appname is left out entirely.
					        		params.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()) );
					        	}
					        }

							{
						        //Input_appname
					        	if (((ParametersIn)p_mapIn).getAppname()!=null && ((ParametersIn)p_mapIn).getAppname().getClass().getName().equals("java.lang.String")){
					        		params.add(new Extra("appname", ((ParametersIn)p_mapIn).getAppname().toString()) );
					        	}
					        }

						}
						
						Gson gson = new Gson();
	
						// A blocking GET that carries the token and the optional async, cron,
						// timezone and extra-header settings. A null result is reported below as a
						// generic error.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), params);
						
						if (source!=null){
							try{
								// Malformed JSON makes Gson throw into the catch below. An empty
								// body gives a null response, whose getResponse call then throws
								// into the same catch.
								ParametersOut.SimplifiedMessage response = (gson.fromJson(source, ParametersOut.SimplifiedMessage.class));
								
						        ((ParametersOut)res).setMessage(response); 
								
								// getResponse and getMessageCode come from Bean. Only ERROR,
								// WARNING and OK reach the listener; any other value leaves it
								// uncalled.
								if ("ERROR".equals(response.getResponse())){
									
									// Expired token: log in again and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken()!=null){
										// Re-login uses the method that matches the auth's user
										// type. An unmatched type logs in with nothing, and the
										// retry uses the old token.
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
										}
										
										// The retry repeats the identical request, with only the
										// token possibly changed. It happens once: a second 1006
										// goes straight to onError.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), params);
										
										if (source!=null){
											try{
												response = (gson.fromJson(source, ParametersOut.SimplifiedMessage.class));
												
										        ((ParametersOut)res).setMessage(response); 
												
												if ("ERROR".equals(response.getResponse())){
											        listener.onError(new com.pelmerex.Error(
											        		response.getMessageCode(), 
											        		response.getMessage()));											        
												}else if ("WARNING".equals(response.getResponse())){
											        // Exceptions from the listener are swallowed, so
											        // they do not reach the outer catch and cause a
											        // second, connection-error callback.
											        try { listener.onWarning(res); } catch (Exception ex) { }  
												}else if ("OK".equals(response.getResponse())){
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}catch(Exception e){
												// This fallback replaces the unparseable retry
												// response. sm.setMessage is Bean's message text,
												// and the message code sent to onError is never set
												// here.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");									
												
										        ((ParametersOut)res).setMessage(sm); 															        
										        listener.onError(new com.pelmerex.Error(
										        		sm.getMessageCode(), 
										        		sm.getMessage()));
									        }											
										}else{
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											
									        ((ParametersOut)res).setMessage(sm); 
									        listener.onError(new com.pelmerex.Error(
									        		sm.getMessageCode(), 
									        		sm.getMessage()));
										}
									}else{
								        // Any other error code, or 1006 without a token, is passed
								        // on with the server's code and message.
								        listener.onError(new com.pelmerex.Error(
								        		response.getMessageCode(), 
								        		response.getMessage()));
									}
								}else if ("WARNING".equals(response.getResponse())){
							        try { listener.onWarning(res); } catch (Exception ex) { }
								}else if ("OK".equals(response.getResponse())){
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}catch(Exception e){
								// Reached when the first body cannot be parsed or its response is
								// null. The listener gets only the generic ERROR text.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");									
								
						        ((ParametersOut)res).setMessage(sm); 
						        
						        listener.onError(new com.pelmerex.Error(
						        		sm.getMessageCode(), 
						        		sm.getMessage()));
					        }							
						}else{
							// A null GET result leaves nothing to parse, so the generic ERROR
							// message is reported.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");									
							
					        ((ParametersOut)res).setMessage(sm); 
					        
					        listener.onError(new com.pelmerex.Error(
					        		sm.getMessageCode(), 
					        		sm.getMessage()));
						}
						
    		        }catch(Exception e){
    		        	// Failures while building the URL, during the GET or during re-login end
    		        	// here with code -1. A message already stored in res is left as it is.
    		        	listener.onError(new com.pelmerex.Error("-1", "Connection error"));
    		        }
    			}
    		}
    		/**
    		 * Get new {@link IServiceParametersIn} instance
    		 * 
    		 * @return	New instance of {@link IServiceParametersIn}
    		 */
        	public IServiceParametersIn getParemetersInInstance() {
            	IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();

            	// Naming ParametersIn here is what makes the cast in NewInstance.getInputData
            	// valid.
            	srvFact.setImplementationClassName(ParametersIn.class.getName());

                return srvFact.create();        		
            }

    		/**
    		 * Get new {@link IServiceParametersOut} instance
    		 * 
    		 * @return	New instance of {@link IServiceParametersOut}
    		 */
        	public IServiceParametersOut getParemetersOutInstance() {
            	IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();

            	// ConnectionRunnable.execute creates its result through the factory directly, not
            	// by calling this method; both produce a ParametersOut.
            	srvFact.setImplementationClassName(ParametersOut.class.getName());

                return srvFact.create();        		
            }
        	
        }
        
    }
    	      
}
