/*
 * Defines the client call for the template apply endpoint. ParametersIn collects five optional
 * string inputs plus delivery options, and its execute hands itself to a Service built through
 * NewInstance. Service runs a ConnectionRunnable on a one-thread executor when the listener is an
 * AsyncCallbackListener, and directly on the caller's thread otherwise. The runnable builds the
 * request URL and parameter list, fetches the JSON reply through Utility, parses it into
 * ParametersOut.SimplifiedMessage and reports it to the listener as a success, warning or error.
 * An ERROR with code 1006 while a token is held triggers a fresh login by user type and one repeat
 * of the request.
 */
package soa.api.template;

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

public interface Template_ApplyService {
	/**
	 * Final path segment of the request URL. Fields in an interface are implicitly public static
	 * final, so the nested classes read it directly.
	 */
	static final String SERVICE = "soa.api.template.apply";
	
	/**
	 * Holds the parsed reply. execute sets message before each onSuccess, onWarning and onError
	 * call, except on the Connection error path.
	 */
	public class ParametersOut implements IServiceParametersOut{
	  private SimplifiedMessage message = null;
	
	  public SimplifiedMessage getMessage() {
	     return message;
	  }
	
	  public void setMessage(SimplifiedMessage message) {
	     this.message = message;
	  }
	
	  /**
	   * Gson target for the reply body. type, authenticate, data, ticket and paging are filled
	   * from JSON keys of the same names, while the response status, message code and message that
	   * execute reads come from getters inherited from Bean.
	   */
	  public static class SimplifiedMessage extends Bean{
	      private String type = null;
	      private Authenticate authenticate = null;
	      private TemplateApplied data = null;
	      private String ticket = null;
	      private Paging paging = null;
	
	      public String getType(){
	        return type;
	      }
	
	      public void setType(String t){
	        type = t;
	      }
	
	      public Authenticate getAuthenticate(){
	        return authenticate;
	      }
	
	      public void setAuthenticate(Authenticate a) {
	        authenticate = a;
	      }
	
	      public TemplateApplied getData() {
	        return data;
	      }
	
	      public void setData(TemplateApplied d) {
	        data = d;
	      }
	
	      public String getTicket() {
	        return ticket;
	      }
	
	      public void setTicket(String t) {
	        ticket = t;
	      }
	
	      public Paging getPaging() {
	        return paging;
	      }
	
	      public void setPaging(Paging p) {
	        paging = p;
	      }
	  }
	
	}
	
	public class ParametersIn implements IServiceParametersIn{
	
	  /**
	   * Shared by all instances and filled once by the static block. getParameterType returns null
	   * for any name that is not one of the five keys.
	   */
	  private static HashMap<String, String> m_hmTypes = null;
	
	  /**
	   * Delivery options passed unchanged to retrieveGetString. None of them decides which thread
	   * runs the request; only the listener type does.
	   */
	  private boolean isAsync = false;
	  private String scheduled = null;
	  private String timezone = null;
	  private String extra = null;
	  /**
	   * Inputs keyed by the names in m_hmTypes. execute sends each non-null one under its name
	   * without the i_ prefix, so i_appname becomes appname.
	   */
	  private String i_subType = null;
	  private String i_appname = null;
	  private String i_variables = null;
	  private String i_name = null;
	  private String i_type = null;
	  static{
	    m_hmTypes = new HashMap<String, String>();
	    m_hmTypes.put("i_subType", "java.lang.String");
	    m_hmTypes.put("i_appname", "java.lang.String");
	    m_hmTypes.put("i_variables", "java.lang.String");
	    m_hmTypes.put("i_name", "java.lang.String");
	    m_hmTypes.put("i_type", "java.lang.String");
	  }
	
	  /**
	   * Passes this object to the service from NewInstance, so the call runs synchronously unless
	   * listener is an AsyncCallbackListener.
	   */
	  public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
	    NewInstance.getInstance().execute(auth, this, listener);
	  }
	
	  public String getParameterType(String parameter) {
	    String strRes = null;
	    if(m_hmTypes != null) {
	        strRes = m_hmTypes.get(parameter);
	    }
	    return strRes;
	  }
	
	  /**
	   * Returns a new array on each call. It is index-aligned with getParametersTypes, so position
	   * 2 pairs i_variables with java.lang.String.
	   */
	  public String[] getParametersNames() {
	    String[] aStrRes = {"i_subType", "i_appname", "i_variables", "i_name", "i_type"};
	    return aStrRes;
	  }
	
	  public String[] getParametersTypes() {
	    String[] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
	    return aStrRes;
	  }
	
	  /**
	   * Each with... and set... method returns this, so options and inputs can be chained before
	   * execute.
	   */
	  public ParametersIn withAsynchronousExecution(){
	    isAsync = true;
	    return this;
	  }
	
	  public ParametersIn withScheduleCron(String cronPattern){
	    scheduled = cronPattern;
	    return this;
	  }
	
	  public ParametersIn withTimeZone(String timezone){
	     this.timezone = timezone;
	     return this;
	  }
	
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
	
	  public String getSubType(){
	      return i_subType;
	  }
	
	  public ParametersIn setSubType(String p_i_subType){
	      i_subType = p_i_subType;
	      return this;
	  }
	
	  public String getAppname(){
	      return i_appname;
	  }
	
	  public ParametersIn setAppname(String p_i_appname){
	      i_appname = p_i_appname;
	      return this;
	  }
	
	  public String getVariables(){
	      return i_variables;
	  }
	
	  public ParametersIn setVariables(String p_i_variables){
	      i_variables = p_i_variables;
	      return this;
	  }
	
	  public String getName(){
	      return i_name;
	  }
	
	  public ParametersIn setName(String p_i_name){
	      i_name = p_i_name;
	      return this;
	  }
	
	  public String getType(){
	      return i_type;
	  }
	
	  public ParametersIn setType(String p_i_type){
	      i_type = p_i_type;
	      return this;
	  }
	}
	
	public class NewInstance {
	  /**
	   * The cast holds only if the factory's create returns a ParametersIn, the class name Service
	   * configures the factory with.
	   */
	  public static ParametersIn getInputData(){
		  return  (ParametersIn)getInstance().getParemetersInInstance();
	  }
	
	  /**
	   * Sets the factory's implementation class to Service on every call before create, so the
	   * returned IService is expected to be a Service.
	   */
	  public static IService getInstance(){
	    IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
	    srvFact.setImplementationClassName(Service.class.getName());
	    return srvFact.create();
	  }
	
	  public static class Service implements IService{
	
	    public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
	        try{
	          ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
	          // The listener type picks the thread. A one-thread pool runs the runnable, and
	          // shutdown lets that one task finish while refusing new ones. Any other listener
	          // runs the runnable on the caller's thread.
	          if(listener instanceof AsyncCallbackListener){
	              ExecutorService executor = Executors.newFixedThreadPool(1);
	              executor.submit(runnable);
	              executor.shutdown();
	          }else{
	              runnable.execute();
	          }
	        }catch(Exception e){
	            // Reached on the synchronous path when execute throws, for example from a
	            // listener's onError. Exceptions on the async path stop in run instead.
	            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	        }
	    }
	
	    public IServiceParametersIn getParemetersInInstance(){
	      IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
	      srvFact.setImplementationClassName(ParametersIn.class.getName());
	      return srvFact.create();
	    }
	
	    public IServiceParametersOut getParemetersOutInstance(){
	      IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
	      srvFact.setImplementationClassName(ParametersOut.class.getName());
	      return srvFact.create();
	    }
	
	    public class ConnectionRunnable implements Runnable{
	
	    	private GeoQAuthenticate auth = null;
	    	private IServiceParametersIn p_mapIn = null;
	    	private ICallbackListener listener = null;
	
	    	public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
		    	this.auth = auth;
		    	this.p_mapIn = p_mapIn;
		    	this.listener = listener;
	    	}
	
	    	/**
	    	 * execute's own catch already reports failures through onError, and anything thrown
	    	 * past it is discarded here.
	    	 */
	    	public void run(){
	    		try{
	    		    execute();
	    		}catch(Exception e){}
	    	}
	
	    	public void execute() throws Exception{
	    		// A new ParametersOut is built for each call to hold the message given to the
	    		// listener, so separate calls do not share a result object.
	    		IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
	    		factOut.setImplementationClassName(ParametersOut.class.getName());
	    		IServiceParametersOut res = factOut.create();
	
	    		try{
	    	                // If getURL returns X/ and getApi returns v2, url is
	    	                // X/json/exec/v2/soa.api.template.apply. No separator is added after
	    	                // getURL.
	    	                String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
	    	                ArrayList<Extra> params = new ArrayList<Extra>();
	
	    	                String[] aParameterNames = p_mapIn.getParametersNames();
	    	                if(aParameterNames != null){
	    	                    // The casts assume p_mapIn is a ParametersIn; any other
	    	                    // implementation throws ClassCastException, which the outer catch
	    	                    // reports as Connection error. Null inputs are left out, and
	    	                    // params are added in the order subType, appname, variables, name,
	    	                    // type.
	    	                    if(((ParametersIn)p_mapIn).getSubType() != null && ((ParametersIn)p_mapIn).getSubType().getClass().getName().equals("java.lang.String")){
	    	                        params.add(new Extra("subType", ((ParametersIn)p_mapIn).getSubType().toString()));
	    	                    }
	    	                    if(((ParametersIn)p_mapIn).getAppname() != null && ((ParametersIn)p_mapIn).getAppname().getClass().getName().equals("java.lang.String")){
	    	                        params.add(new Extra("appname", ((ParametersIn)p_mapIn).getAppname().toString()));
	    	                    }
	    	                    if(((ParametersIn)p_mapIn).getVariables() != null && ((ParametersIn)p_mapIn).getVariables().getClass().getName().equals("java.lang.String")){
	    	                        params.add(new Extra("variables", ((ParametersIn)p_mapIn).getVariables().toString()));
	    	                    }
	    	                    if(((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")){
	    	                        params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
	    	                    }
	    	                    if(((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String")){
	    	                        params.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
	    	                    }
	    	                }
	
	    			Gson gson = new Gson();
	    			String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
	                        if(source != null){
	                            try{
	                              ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
	                              ((ParametersOut)res).setMessage(response);
	                              // The status string chooses the callback. A status other than
	                              // ERROR, WARNING or OK calls no listener method at all.
	                              if("ERROR".equals(response.getResponse())){
	                                // 1006 with a token: log in again and retry once
	                                if("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
	                                    // The re-login method follows the stored user type. If the
	                                    // type matches none of the four cases, no login runs, but
	                                    // the request is still repeated.
	                                    switch(auth.getUserType()){
	                                        case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
	                                        case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
	                                        case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
	                                        case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
	                                    }
	                                    // The single retry reuses the same url and params and
	                                    // reads auth.getToken() again after the login. A second
	                                    // ERROR, even with code 1006, goes straight to onError
	                                    // with no further retry.
	                                    source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
	                                    if(source != null){
	                                        try{
	                                            response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
	                                            ((ParametersOut)res).setMessage(response);
	                                            if("ERROR".equals(response.getResponse())){
	                                                listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
	                                            }else if("WARNING".equals(response.getResponse())){
	                                                // As on the first attempt, an exception from the
	                                                // listener's warning or success handler is
	                                                // swallowed, so it is not reported back as an error.
	                                                try { listener.onWarning(res); } catch (Exception ex) { }
	                                            }else if("OK".equals(response.getResponse())){
	                                                try { listener.onSuccess(res); } catch (Exception ex) { }
	                                            }
	                                        }catch(Exception e){
	                                            // Parsing or status handling failed on the retried
	                                            // body, so the retried message is replaced by an
	                                            // ERROR placeholder.
	                                            ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
	                                            sm.setMessage("ERROR");
	                                            ((ParametersOut)res).setMessage(sm);
	                                            // The Error takes its code and text from the
	                                            // placeholder's inherited getters, after the String
	                                            // setMessage from Bean set the text.
	                                            listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	                                        }
	                                    }else{
	                                        // A null body on the retry is handled like a parse
	                                        // failure: the placeholder message is set and onError
	                                        // is called.
	                                        ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
	                                        sm.setMessage("ERROR");
	                                        ((ParametersOut)res).setMessage(sm);
	                                        listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	                                    }
	                                }else{
	                                  // An ERROR without code 1006, or one received while no token
	                                  // is held, is reported once with the server's code and
	                                  // message.
	                                  listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
	                                }
	                              }else if("WARNING".equals(response.getResponse())){
	                               // Exceptions from onWarning and onSuccess are swallowed here.
	                               // The onError calls are not guarded, so an exception thrown
	                               // there reaches the outer catch and produces a second error
	                               // callback.
	                               try { listener.onWarning(res); } catch (Exception ex) { }
	                            }else if("OK".equals(response.getResponse())){
	                              try { listener.onSuccess(res); } catch (Exception ex) { }
	                            }
	                        }catch(Exception e){
	                          // When parsing throws, the partly filled message on res
	                          // is replaced by a placeholder with ERROR.
	                          ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
	                          sm.setMessage("ERROR");
	                          ((ParametersOut)res).setMessage(sm);
	                          listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	                      }
	                    }else{
	                      // A null body from the first request gets the same ERROR placeholder,
	                      // with no retry.
	                      ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
	                      sm.setMessage("ERROR");
	                      ((ParametersOut)res).setMessage(sm);
	                      listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	                    }
	    		}catch(Exception e){
	    			// Covers failures while building or fetching the request, and exceptions
	    			// thrown by listener.onError above. When retrieveGetString throws, res has no
	    			// message set.
	    			listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	    		}
	    	}
	    }
	
	  }
	 }
	
}
