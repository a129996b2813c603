/*
 * Calls the remote "layer list" operation with an HTTP GET and delivers the parsed reply to a
 * callback listener. A caller gets a ParametersIn from NewInstance, sets the optional items and
 * offset values, then calls execute. Service runs a ConnectionRunnable either on a one-off worker
 * thread or on the caller's thread. The runnable builds the URL and query parameters, parses the
 * JSON reply into ParametersOut, and picks onSuccess, onWarning or onError from its status. When
 * the reply reports an expired session, it logs in again and repeats the request once.
 */
package soa.api.layer;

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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * This API Service lists Layers through an HTTP GET request.
 * 
 * Parameters: 'items, offset'
 */
public interface Layer_ListService {
  /**
   * Last path segment of the endpoint URL. For example, a base of "B/" and an api of "v1" give
   * "B/json/exec/v1/soa.api.layer.list".
   */
  public static final String SERVICE = "soa.api.layer.list";
  
  /**
   * Request input for one call. Every setter returns this, so calls can be chained. The four with*
   * options go to the HTTP call unchanged, and items and offset become query parameters.
   */
  public static class ParametersIn implements IServiceParametersIn{
    /**
     * Only passed through to the transport call. It does not choose the thread; that depends on
     * the listener type in Service.execute. Once set, nothing resets it to false.
     */
    private boolean isAsync = false;
    private String  scheduled = null;
    private String  timezone = null;
    private String extra = null;
	/**
	 * Kept as text and sent only when non-null, so an unset value leaves its parameter out of the
	 * request.
	 */
	private String i_items = null;
	private String i_offset = null;

    /**
     * Shared by every instance and filled once when the class loads. The keys carry the "i_"
     * prefix, not the names sent over the wire.
     */
    private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null; 
    static{
      m_hmTypes = new java.util.HashMap<java.lang.String, java.lang.String>();
    					m_hmTypes.put("i_items", "java.lang.String");
    					m_hmTypes.put("i_offset", "java.lang.String");
    }

    /**
     * Creates a new Service through the factory on each call and passes this object as its input.
     * The outcome arrives only through the listener.
     */
    public void execute(GeoQAuthenticate p_auth, ICallbackListener p_listener) {
      NewInstance.getInstance().execute(p_auth, this, p_listener);
    }
    
    @Override
    public String getParameterType(String p_strParameter){
      // A name not among the two keys yields null. For example, "items" without the prefix returns
      // null, while "i_items" returns "java.lang.String".
      String strRes = null;
      if (m_hmTypes != null){
        strRes = m_hmTypes.get(p_strParameter);
      }
      return strRes;
    }
    
    @Override
    public String[] getParametersNames(){
      // Same order as getParametersTypes, so index i of one array pairs with index i of the other.
      // A fresh array is built on each call.
      String[] aStrRes= { 
						"i_items",
						"i_offset" 
      };
      return aStrRes;
    }
    
    @Override
    public String[] getParametersTypes(){
      String[] aStrRes= { 
						"java.lang.String",
						"java.lang.String" 
      };
      return aStrRes;
    }
    
    public ParametersIn withAsynchronousExecution(){
      isAsync = true;
      return this;
    }
    
    public ParametersIn withScheduleCron(String p_scheduled){
      scheduled = p_scheduled;
      return this;
    }

    public ParametersIn withTimeZone(String p_timezone){
      timezone = p_timezone;
      return this;
    }
    
    public ParametersIn withExtra(String p_extra){
      extra = p_extra;
      return this;
    }
    
    @Override
    public boolean isAsync(){
      return isAsync;
    }
    
    @Override
    public String getScheduled(){
      return scheduled;
    }
    
    @Override
    public String getTimeZone(){
      return timezone;
    }
    
    @Override
    public String getExtraHeader(){
      return extra;
    }
    
					/**
					 * No check is made on the content, so any string, such as "20", is sent as
					 * given.
					 */
					public String getItems(){
				return i_items;
			}
			public ParametersIn setItems(String p_i_items){
				i_items = p_i_items;
				return this;
			}
						public String getOffset(){
				return i_offset;
			}
			public ParametersIn setOffset(String p_i_offset){
				i_offset = p_i_offset;
				return this;
			}
		
  }
  
  /**
   * Holds the parsed reply. message stays null until execute stores a response or an error
   * placeholder.
   */
  public static class ParametersOut implements IServiceParametersOut{
    private SimplifiedMessage message = null;
    
    public SimplifiedMessage getMessage(){
      return message;
    }
    
    public void setMessage(SimplifiedMessage p_message){
      this.message = p_message;
    }
    
    /**
     * Target type for Gson, so field names must match the JSON keys. The status, code and message
     * text read in execute (getResponse, getMessageCode, getMessage) come from Bean.
     */
    public static class SimplifiedMessage extends Bean{
      private String type = null;
      private Authenticate authenticate = null;
      /**
       * The listed layers when the call succeeds.
       */
      private java.util.List<soa.api.layer.Layer> data = null;
      private String ticket = null;
      private Paging paging = null;
      
      public String getType(){
        return type;
      }
      
      public void setType(String p_type){
        this.type = p_type;
      }
      
      public Authenticate getAuthenticate(){
        return authenticate;
      }
      
      public void setAuthenticate(Authenticate p_authenticate){
        this.authenticate = p_authenticate;
      }
      
      public java.util.List<soa.api.layer.Layer> getData(){
        return data;
      }
      
      public void setData(java.util.List<soa.api.layer.Layer> p_data){
        this.data = p_data;
      }
      
      public String getTicket(){
        return ticket;
      }
      
      public void setTicket(String p_ticket){
        this.ticket = p_ticket;
      }
      
      public Paging getPaging(){
        return paging;
      }
      
      public void setPaging(Paging p_paging){
        this.paging = p_paging;
      }
    }
  }

  /**
   * Entry point. Call getInputData to get an input object, fill it, then execute it.
   */
  public static class NewInstance{
    
    public static ParametersIn getInputData(){
      // The cast holds because getParemetersInInstance sets ParametersIn as the factory's
      // implementation class.
      return (ParametersIn)getInstance().getParemetersInInstance();
    }
    
    public static IService getInstance(){
      final IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
      // The class name must be set before create, so that create builds this file's Service.
      srvFact.setImplementationClassName(Service.class.getName());
      return srvFact.create();
    }
    
    public static class Service implements IService{
      
      @Override
      public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener){
        try{
          final ConnectionRunnable runnable = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
          if (p_listener instanceof AsyncCallbackListener){
            //Spawn a new thread
        	final ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            executor.shutdown();
          }
          else{
            //Execute in the same thread
            runnable.execute();
          }
        }
        catch(Exception e){
          // Reached when creating the runnable or running it on the caller's thread throws, for
          // example if the output factory fails before the inner try.
          p_listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }
      
      @Override
      public IServiceParametersIn getParemetersInInstance(){
        final IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        srvFact.setImplementationClassName(ParametersIn.class.getName());
        return srvFact.create();
      }
      
      @Override
      public IServiceParametersOut getParemetersOutInstance(){
        final IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        srvFact.setImplementationClassName(ParametersOut.class.getName());
        return srvFact.create();
      }
      
      /**
       * Inner class that captures auth, input and listener for one request, so the same object can
       * run on either thread.
       */
      public class ConnectionRunnable implements Runnable{
        private GeoQAuthenticate auth           = null;
        private IServiceParametersIn p_mapIn    = null;
        private ICallbackListener listener      = null;
        
        public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, 
                                  ICallbackListener p_listener){
          auth               = p_auth;
          this.p_mapIn       = p_mapIn;
          listener           = p_listener;
        }
          
        @Override
        public void run() {
          // Entry used by the executor. An exception thrown out of execute stops here and does not
          // reach the listener.
          try{
            execute();
          }
          catch(Exception e){
        	  
          }
        }
        
        public void execute() throws Exception {
          // One output object is created first, so every branch below stores its message on the
          // same object that is handed to the listener.
          final IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factOut.setImplementationClassName(ParametersOut.class.getName());
          final IServiceParametersOut res = factOut.create();
          try{
            // No separator is added after the base URL. A base ending in "/" (for example "B/")
            // gives "B/json/exec/" + api + "/" + SERVICE.
            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
            
            // The wire names drop the "i_" prefix. For example, items "20" and offset null give a
            // single Extra ("items", "20").
            String[] aParameterNames = p_mapIn.getParametersNames();
            if (aParameterNames != null){	      
										// For a non-null value this type test always holds,
										// because the field is declared String, which cannot be
										// subclassed.
										if ((((ParametersIn)p_mapIn).getItems() != null) && (((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))){
              params.add(new Extra("items",((ParametersIn)p_mapIn).getItems().toString()));
            }
										if ((((ParametersIn)p_mapIn).getOffset() != null) && (((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))){
              params.add(new Extra("offset",((ParametersIn)p_mapIn).getOffset().toString()));
            }
									}
            final Gson gson = new Gson();
            // Issues the GET with the current token and the caller's options. A null result means
            // there is no body, which goes to the final else as an error.
            String source = Utility.getInstance().retrieveGetString(
									url,auth.getToken(),
									p_mapIn.isAsync(),
									p_mapIn.getScheduled(),
									p_mapIn.getTimeZone(),
									p_mapIn.getExtraHeader(),
									params
							);
            if (source != null){
              try{
                // A parse failure, or a null result that makes getResponse throw, falls into the
                // catch further down and is reported as an error.
                ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)res).setMessage(response);
                // Dispatches on the status: ERROR, WARNING or OK. Any other status value triggers
                // no callback at all.
                if ("ERROR".equals(response.getResponse())){
                  // "1006": the session expired, log in again and retry once
                  if ("1006".equals(response.getMessageCode()) && (auth.getToken() != null)){
                    // Picks the login matching the stored user type. An unmatched type logs in
                    // with nothing but still goes on to the retry below.
                    switch(auth.getUserType()){
                      case GeoQAuthenticate.APPLICATION_USER_AUTH:{
                        auth.getLogin().loginAsApplication();
                        break;
                      }
                      case GeoQAuthenticate.REGISTERED_USER_AUTH:{
                        auth.getLogin().loginAsUser();
                        break;
                      }
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:{
                        auth.getLogin().loginAsDevice();
                        break;
                      }
                      case GeoQAuthenticate.ANONYMOUS_AUTH:{
                        auth.getLogin().loginAsAnonymous();
                        break;
                      }
                    }
                    // Single retry. The token is read again, so the request carries whatever auth
                    // holds after the login. A second expired-session reply goes to onError and is
                    // not retried again.
                    source = Utility.getInstance().retrieveGetString(
											url,auth.getToken(),
											p_mapIn.isAsync(),
											p_mapIn.getScheduled(),
											p_mapIn.getTimeZone(),
											p_mapIn.getExtraHeader(),
											params
									);
                    if (source != null){
                      try{
                        response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
                        ((ParametersOut)res).setMessage(response);
                        if ("ERROR".equals(response.getResponse())){
                          listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                        }
                        else if ("WARNING".equals(response.getResponse())){
                          // Exceptions thrown by the listener are swallowed, so a failing callback
                          // is not reported a second time through the catch blocks as onError.
                          try { listener.onWarning(res); } catch (Exception ex) { }
                        }
                        else if ("OK".equals(response.getResponse())){
                          try { listener.onSuccess(res); } catch (Exception ex) { }
                        }
                      }
                      catch(Exception e){
                        // Placeholder reply used when the retried body cannot be parsed. Its code
                        // is whatever Bean yields when nothing has been set.
                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                        sm.setMessage("ERROR");
                        ((ParametersOut)res).setMessage(sm);
                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                      }
                    }
                    else{
                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                      sm.setMessage("ERROR");
                      ((ParametersOut)res).setMessage(sm);
                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
                    }
                  }
                  else{
                    // An ERROR with any other code, or with no token held, goes to the listener
                    // unchanged and without a retry.
                    listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
                  }
                }
                else if ("WARNING".equals(response.getResponse())){
                  try { listener.onWarning(res); } catch (Exception ex) { }
                }
                else if ("OK".equals(response.getResponse())){
                  try { listener.onSuccess(res); } catch (Exception ex) { }
                }
              }
              catch(Exception e){
                ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                sm.setMessage("ERROR");
                ((ParametersOut)res).setMessage(sm);
                listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
              }
            }
            else{
              // The first request returned no body, so the same placeholder error path is used as
              // for a parse failure.
              ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
                  sm.setMessage("ERROR");
                  ((ParametersOut)res).setMessage(sm);
                  listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
            }
          }
          catch(Exception e){
              // Catches anything else thrown during the request, for example from building the URL
              // or from the transport call, and reports it with code "-1".
              listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }
          
      }
    }
  }
}
