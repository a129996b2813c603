/*
 * Deletes one layer through a remote call whose target resource id is carried in the URL path. The
 * caller sets the id on a ParametersIn and calls execute, and the result comes back through the
 * listener as a ParametersOut. Service runs a ConnectionRunnable inline, or on a single-thread
 * executor when the listener is an AsyncCallbackListener. The runnable posts with an empty
 * parameter list and parses the Gson reply. It then calls onSuccess, onWarning or onError. An
 * ERROR with code 1006 causes one login chosen by user type and one repeated post.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface Layer_DeleteService {
	/**
	 * Service name, placed after the api segment and before the resource id in the request URL.
	 */
	public final static String SERVICE = "soa.api.layer.delete";

	/**
	 * Holder given to the listener. It gets either the parsed reply or a fallback message whose
	 * text is ERROR.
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
			 * Unlike the create reply, Gson maps the data member here as a list of ResourceId.
			 */
			private List<ResourceId> data = null;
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

	/**
	 * The single i_resourceId field goes into the URL, not the body. The with... options are
	 * passed separately to the post call.
	 */
	public static class ParametersIn implements IServiceParametersIn{
	private static HashMap<String, String> m_hmTypes = null;
	static{
		m_hmTypes = new HashMap<String, String>();
		m_hmTypes.put("i_resourceId","java.lang.String");
}
	
		/**
		 * Builds a Service and hands itself over as input. The listener is called on a worker
		 * thread when it is an AsyncCallbackListener.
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
			// Returns null for any name other than i_resourceId.
			String strRes = null;
			if(m_hmTypes != null){
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}
	
		public String[] getParametersNames(){
			// One entry, at the same index as its type in getParametersTypes.
			String[] aStrRes = {"i_resourceId"};
			return aStrRes;
		}
	
		/**
		* Gets an array with the Java canonical names of the IN parameters
		* @return Array with the data types
		*/
		public String[] getParametersTypes(){
			String[] aStrRes = {"java.lang.String"};
			return aStrRes;
		}
	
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
		 * Value passed to retrievePostString as the extra header. It is unrelated to the resource
		 * id.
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
		private String i_resourceId = null;
	
		public String getResourceId() {
					return i_resourceId;
				}
		/**
		 * Returns this so the call can be chained after getInputData().
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			i_resourceId = p_i_resourceId;
			return this;
		}
	}

	public static class NewInstance{
	
		/**
		* Provides an empty parameter data structure to enter the input parameters
		*/
		public static ParametersIn getInputData(){
			// The cast depends on getParemetersInInstance pointing the input factory at
			// ParametersIn before create.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
	
		/**
		 * The implementation class is set immediately before the no-argument create that uses it.
		 */
		public static IService getInstance(){
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}
	
		public static class Service implements IService{
		
			public void execute(GeoQAuthenticate auth,
			IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try{
					ConnectionRunnable runable = new ConnectionRunnable(auth,
							p_mapIn, listener);
	
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executorService = Executors
						.newFixedThreadPool(1);
	
						executorService.submit(runable);
	
						// The submitted task still runs after shutdown. Only new submissions are
						// refused, so the pool's thread can end afterwards.
						executorService.shutdown();
					}else{
						// Blocks until the listener has been called. execute handles its own
						// failures, so the catch below covers the rest, such as building the
						// output holder.
						runable.execute();
					}
				}catch(Exception e){
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
		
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
			 * Holds the auth, input and listener for one call. run serves the executor, and
			 * execute serves the inline path.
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
				 * Exceptions escaping execute are ignored, so on the async path such a failure
				 * reaches no callback.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception ex) {}
				}
			
				public void execute() throws Exception {
				// Created outside the try, so a failure here is thrown from execute instead of
				// producing a Connection error callback.
				IServiceParametersOutFactory.ServiceParametersOutFactory outFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				outFact.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut res = outFact.create();
			
				try {
					// getURL() is joined without a separator, so it must supply its own trailing
					// one.
					String url = auth.getURL()
					+ "json/exec/" + auth.getApi() + '/'
					+ SERVICE;
			
				// Nothing is ever added to this list, so the post carries no body parameters.
				ArrayList<Extra> params = new ArrayList<Extra>();
				if (p_mapIn!=null){
				String[] aParameterNames = p_mapIn.getParametersNames();
				// The resource id goes into the URL path
				if (aParameterNames != null && ((ParametersIn)p_mapIn).getResourceId() != null){
					// Adds the id as one more path segment: for example, id 42 gives
					// .../soa.api.layer.delete/42. getParametersNames never returns null here, so
					// only a null id skips this, and the post then goes to the bare service path.
					url += '/' + ((ParametersIn)p_mapIn).getResourceId().toString();
				}
				}
				Gson gson = new Gson();
				String source = null;
			// A null p_mapIn makes this call throw, which the outer catch reports as Connection
			// error. A null return goes to the final else branch.
			source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
			if(source != null){
			try{
			ParametersOut.SimplifiedMessage response =
			gson.fromJson(source,
			ParametersOut.SimplifiedMessage.class);
			((ParametersOut)res).setMessage(response);
			// Only the exact values ERROR, WARNING and OK lead to a callback. Any other value, or
			// none, produces no callback.
			if("ERROR".equals(response.getResponse())){
				// Expired token: log in again and retry once
				if("1006".equals(response.getMessageCode()) && auth.getToken() != null){
					// Types outside these four cases skip login, and the retry reuses the old
					// token.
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
					// Single retry, posted to the same URL with the id already appended. A second
					// failure is reported and not retried.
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
								// so they never trigger the error fallback.
								try { listener.onWarning(res); } catch (Exception ex) { }
							} else if ("OK".equals(response.getResponse())) {
								try { listener.onSuccess(res); } catch (Exception ex) { }
							}
						} catch(Exception ex){
							// Fallback when the retried reply fails to parse: a new message with
							// text ERROR and a default Bean code.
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
					// Errors other than 1006, or a 1006 when there is no token, are forwarded with
					// the server's code and message.
					listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
				}
			} else if("WARNING".equals(response.getResponse())){
				try { listener.onWarning(res); } catch (Exception ex) { }
			}else if("OK".equals(response.getResponse())){
				try { listener.onSuccess(res); } catch (Exception ex) { }
			}
			} catch(Exception ex){
			// Parsing, login or retry failures during the first reply end in the same ERROR
			// fallback.
			ParametersOut.SimplifiedMessage result =
			new ParametersOut.SimplifiedMessage();
			result.setMessage("ERROR");
			((ParametersOut)res).setMessage(result);
			listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
			}
			}else{
			// The first post returned null.
			ParametersOut.SimplifiedMessage result = new ParametersOut.SimplifiedMessage();
			result.setMessage("ERROR");
			((ParametersOut)res).setMessage(result);
			listener.onError(new com.pelmerex.Error(result.getMessageCode(),result.getMessage()));
			}
			} catch (Exception e) {
				// Failures before parsing, such as URL building, reading options on a null input
				// or the first post, are reported as code -1.
				listener.onError(new com.pelmerex.Error("-1", "Connection error"));
		}
		}
		}

		}
	}
}
