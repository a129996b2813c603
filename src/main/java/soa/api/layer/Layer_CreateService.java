/*
 * Creates a layer through one remote call. The caller fills a ParametersIn, calls execute, and
 * gets a ParametersOut back through the listener. NewInstance builds a Service through the
 * factories. Service runs a ConnectionRunnable inline, or on a one-thread executor when the
 * listener is an AsyncCallbackListener. The runnable turns each non-null input field into a named
 * Extra and posts them, with the token and the execution options, to the JSON exec endpoint. It
 * parses the reply with Gson and routes it to onSuccess, onWarning or onError. An ERROR reply with
 * code 1006 causes one login by user type and exactly one repeated post.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface Layer_CreateService {
	/**
	 * Service name, used as the last path segment of the request URL built in
	 * ConnectionRunnable.execute.
	 */
	public final static String SERVICE = "soa.api.layer.create";

	/**
	 * Result holder passed to the listener. execute stores the parsed reply here before any
	 * callback, or stores a fallback message when the reply is missing or cannot be parsed.
	 */
	public static class ParametersOut implements IServiceParametersOut{
	private SimplifiedMessage message = null;
	
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
	
		/**
		* JAVA wrapper for SIMPLIFIED JSON OUTPUT MESSAGE
		* */
		public static class SimplifiedMessage extends Bean{
			// response, messageCode and message come from Bean

			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Gson fills this from the reply's data member as a single ResourceId object, not a
			 * list.
			 */
			private ResourceId data = null;
			private String ticket = null;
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

			public ResourceId getData() {
				return data;
			}

			public void setData(ResourceId data) {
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

	/**
	 * The six i_ fields become body parameters. The with... options are not in the name and type
	 * tables: they travel as separate arguments to the post call.
	 */
	public static class ParametersIn implements IServiceParametersIn{
	/**
	 * Keys keep the i_ prefix used by getParametersNames. execute drops that prefix when it names
	 * the posted parameters.
	 */
	private static HashMap<String, String> m_hmTypes = null;
	static{
		m_hmTypes = new HashMap<String, String>();
		m_hmTypes.put("i_extra","java.lang.String");
		m_hmTypes.put("i_description","java.lang.String");
		m_hmTypes.put("i_key","java.lang.String");
		m_hmTypes.put("i_url","java.lang.String");
		m_hmTypes.put("i_icon","java.lang.String");
		m_hmTypes.put("i_name","java.lang.String");
}
	
		/**
		 * Builds a Service through NewInstance and passes itself as the input, so the outcome
		 * arrives on listener, possibly on another thread.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance()
			.execute(auth, this, listener);
		}
	
		/**
		* Gets the type of a given parameter
		* @param parameter Name of the parameter
		* @return Name of the type
		*/
		public String getParameterType(String parameter){
			// Returns null for any name not in the table, including a name written without the i_
			// prefix.
			String strRes = null;
			if(m_hmTypes != null){
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}
	
		public String[] getParametersNames(){
			// Builds a new array on each call, in the same order as getParametersTypes, so index i
			// of both arrays describes the same parameter.
			String[] aStrRes = {"i_extra","i_description","i_key","i_url","i_icon","i_name"};
			return aStrRes;
		}
	
		/**
		* Gets an array with the Java canonical names of the IN parameters
		* @return Array with the data types
		*/
		public String[] getParametersTypes(){
			String[] aStrRes = {"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
			return aStrRes;
		}
	
		/**
		 * execute reads these options through the IServiceParametersIn accessors and hands them
		 * unchanged, nulls included, to retrievePostString.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
	
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
	
		public ParametersIn withScheduleCron(String cronPattern) {
			this.scheduled = cronPattern;
			return this;
		}
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		/**
		 * Sets the value returned by getExtraHeader. This is separate from the i_extra body
		 * parameter that setExtra sets.
		 */
		public ParametersIn withExtra(String extra) {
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
		public String getExtraHeader() {
			return extra;
		}
	
	
		/** Parameters and getters and setters **/
		private String i_extra = null;
		private String i_description = null;
		private String i_key = null;
		private String i_url = null;
		private String i_icon = null;
		private String i_name = null;
	
		/**
		 * Returns the i_extra body parameter, not the value given to withExtra.
		 */
		public String getExtra() {
					return i_extra;
				}
		/**
		 * Setters return this so calls can be chained, for example
		 * getInputData().setName(n).setKey(k).
		 */
		public ParametersIn setExtra(String p_i_extra) {
			i_extra = p_i_extra;
			return this;
		}
		public String getDescription() {
					return i_description;
				}
		public ParametersIn setDescription(String p_i_description) {
			i_description = p_i_description;
			return this;
		}
		public String getKey() {
					return i_key;
				}
		public ParametersIn setKey(String p_i_key) {
			i_key = p_i_key;
			return this;
		}
		public String getUrl() {
					return i_url;
				}
		public ParametersIn setUrl(String p_i_url) {
			i_url = p_i_url;
			return this;
		}
		public String getIcon() {
					return i_icon;
				}
		public ParametersIn setIcon(String p_i_icon) {
			i_icon = p_i_icon;
			return this;
		}
		public String getName() {
					return i_name;
				}
		public ParametersIn setName(String p_i_name) {
			i_name = p_i_name;
			return this;
		}
	}

	public static class NewInstance{
	
		/**
		* Provides an empty parameter data structure to enter the input parameters
		*/
		public static ParametersIn getInputData(){
			// The cast holds because getParemetersInInstance names ParametersIn as the
			// implementation class before it calls create.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
	
		/**
		 * The class name is set right before create, because create takes no argument and builds
		 * from that setting.
		 */
		public static IService getInstance(){
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
	
		public static class Service implements IService{
		
			/**
			 * With an AsyncCallbackListener this returns at once and results arrive on a worker
			 * thread. Otherwise it blocks until the listener has been called.
			 */
			public void execute(GeoQAuthenticate auth,
			IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try{
					ConnectionRunnable runable = new ConnectionRunnable(auth,
							p_mapIn, listener);
	
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executorService = Executors
						.newFixedThreadPool(1);
	
						executorService.submit(runable);
	
						// shutdown still lets the submitted task run. It only stops the pool from
						// accepting new work, so its single thread can end once the task finishes.
						executorService.shutdown();
					}else{
						// The inline path is covered by execute's own catch. This outer catch
						// therefore sees only failures outside that catch, such as building the
						// output holder or an exception thrown by onError itself.
						runable.execute();
					}
				}catch(Exception e){
					// Reports the same code -1 and text that execute uses for failures inside its
					// own try.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
		
			/**
			 * Points the input factory at ParametersIn just before create, as getInstance does for
			 * the service factory.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory serviceInInstance = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				serviceInInstance.setImplementationClassName(ParametersIn.class.getName());
				return serviceInInstance.create();
			}
		
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory serviceOutInstance = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				serviceOutInstance.setImplementationClassName(ParametersOut.class.getName());
				return serviceOutInstance.create();
			}
		
		
			/**
			 * Runs one request and reply cycle for the auth, input and listener captured at
			 * construction. It serves as the Runnable on the async path and is called through
			 * execute on the inline path.
			 */
			public class ConnectionRunnable implements Runnable {
			
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
			
				public ConnectionRunnable(GeoQAuthenticate auth,
				IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}
			
				/**
				 * Any exception that escapes execute is dropped here, so on the async path that
				 * failure produces no callback.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception ex) {}
				}
			
				public void execute() throws Exception {
				// The output holder is created before the try, so a failure at this point escapes
				// execute instead of becoming a Connection error callback.
				IServiceParametersOutFactory.ServiceParametersOutFactory outFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				outFact.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut res = outFact.create();
			
				try {
					// No separator is added after getURL(), so that value must end with one. With
					// getURL() U/ and getApi() A, the result is
					// U/json/exec/A/soa.api.layer.create.
					String url = auth.getURL()
					+ "json/exec/" + auth.getApi() + '/'
					+ SERVICE;
			
				// Stays empty when p_mapIn is null. In that case the isAsync call on p_mapIn below
				// throws, and the outer catch reports Connection error.
				ArrayList<Extra> params = new ArrayList<Extra>();
				if (p_mapIn!=null){
				String[] aParameterNames = p_mapIn.getParametersNames();
				if(aParameterNames != null){
			
					// Each non-null field becomes an Extra named without its i_ prefix, and null
					// fields are not sent. The class-name test always passes for a non-null
					// String, so only the null check filters. For example, setting only
					// setName("x") yields one Extra, name=x.
					if (((ParametersIn)p_mapIn).getExtra() != null&& ((ParametersIn)p_mapIn).getExtra().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("extra",((ParametersIn)p_mapIn).getExtra().toString()));
					}
					if (((ParametersIn)p_mapIn).getDescription() != null&& ((ParametersIn)p_mapIn).getDescription().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("description",((ParametersIn)p_mapIn).getDescription().toString()));
					}
					if (((ParametersIn)p_mapIn).getKey() != null&& ((ParametersIn)p_mapIn).getKey().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("key",((ParametersIn)p_mapIn).getKey().toString()));
					}
					if (((ParametersIn)p_mapIn).getUrl() != null&& ((ParametersIn)p_mapIn).getUrl().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("url",((ParametersIn)p_mapIn).getUrl().toString()));
					}
					if (((ParametersIn)p_mapIn).getIcon() != null&& ((ParametersIn)p_mapIn).getIcon().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("icon",((ParametersIn)p_mapIn).getIcon().toString()));
					}
					if (((ParametersIn)p_mapIn).getName() != null&& ((ParametersIn)p_mapIn).getName().getClass().getName()
					.equals("java.lang.String")) {
					params.add(new Extra("name",((ParametersIn)p_mapIn).getName().toString()));
					}
			}
			}
			Gson gson = new Gson();
			String source = null;
			// First post, made with the current token. A null result goes to the final else branch
			// and is treated as a failed reply.
			source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
			if(source != null){
			try{
			// response, messageCode and message come from Bean. The parsed message is stored on
			// res before any callback, so listeners can read it.
			ParametersOut.SimplifiedMessage response =
			gson.fromJson(source,
			ParametersOut.SimplifiedMessage.class);
			((ParametersOut)res).setMessage(response);
			// Only the exact strings ERROR, WARNING and OK are handled. Any other response value,
			// including null, ends with no callback at all.
			if("ERROR".equals(response.getResponse())){
				// Expired token: log in again and retry once
				if("1006".equals(response.getMessageCode()) && auth.getToken() != null){
					// A user type outside these four cases skips login, so the retry below reuses
					// the same token.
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
					// Second and last attempt. Its reply is dispatched with no further retry, so a
					// second 1006 goes straight to onError.
					source = Utility.getInstance().retrievePostString(
							url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
					if (source != null){
						try{
							response = gson.fromJson(source,
									ParametersOut.SimplifiedMessage.class);
							((ParametersOut)res).setMessage(response);
							if ("ERROR".equals(response.getResponse())) {
								listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
							} else if ("WARNING".equals(response.getResponse())) {
								// Exceptions from the warning and success callbacks are swallowed,
								// so they cannot reach the fallback catch and cause a second,
								// error callback.
								try { listener.onWarning(res); } catch (Exception ex) { }
							} else if ("OK".equals(response.getResponse())) {
								try { listener.onSuccess(res); } catch (Exception ex) { }
							}
						} catch(Exception ex){
							// Fallback when the retry reply cannot be parsed: a new message whose
							// message text is ERROR, reported with the messageCode a new Bean
							// starts with.
							ParametersOut.SimplifiedMessage result =
									new ParametersOut.SimplifiedMessage();
							result.setMessage("ERROR");
							((ParametersOut)res).setMessage(result);
							listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
						}
					}else{
						ParametersOut.SimplifiedMessage result = new ParametersOut.SimplifiedMessage();
						result.setMessage("ERROR");
						((ParametersOut)res).setMessage(result);
						listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
					}
				}else{
					// Any ERROR other than 1006, or a 1006 when there is no token, is passed on
					// with the server's own code and message.
					listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
				}
			} else if("WARNING".equals(response.getResponse())){
				try { listener.onWarning(res); } catch (Exception ex) { }
			}else if("OK".equals(response.getResponse())){
				try { listener.onSuccess(res); } catch (Exception ex) { }
			}
			} catch(Exception ex){
			// A failure while parsing or handling the first reply, including a failed login or
			// retry post, gets the same ERROR fallback as a missing reply.
			ParametersOut.SimplifiedMessage result =
			new ParametersOut.SimplifiedMessage();
			result.setMessage("ERROR");
			((ParametersOut)res).setMessage(result);
			listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
			}
			}else{
			// Reached when the first post returned null.
			ParametersOut.SimplifiedMessage result = new ParametersOut.SimplifiedMessage();
			result.setMessage("ERROR");
			((ParametersOut)res).setMessage(result);
			listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
			}
			} catch (Exception e) {
				// Failures before the reply is parsed, such as building the URL, reading input
				// options or the first post, become code -1 Connection error.
				listener.onError(new com.pelmerex.Error("-1", "Connection error"));
		}
		}
		}

		}
	}
}
