/*
 * Sends a delete request for one resource and reports the outcome to a callback listener. A caller
 * gets a ParametersIn from NewInstance.getInputData, sets the resource id and any async, cron
 * schedule, time zone or extra-header options, then calls execute. Execution goes to a
 * factory-built Service, which wraps the request in a ConnectionRunnable and runs it either inline
 * or, for an asynchronous listener, on a one-thread executor. The runnable appends the id to the
 * service URL, posts it, parses the JSON reply with Gson into ParametersOut.SimplifiedMessage and
 * calls the listener according to the reply's response field.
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

public interface User_DeleteService {

	/**
	 * Path segment placed after the API name in the request URL, so the endpoint is base URL +
	 * json/exec/ + api + / + this value.
	 */
	public static final String SERVICE = "soa.api.user.delete";
	
	public static class ParametersIn implements IServiceParametersIn {
	
		/**
		 * Maps each input parameter name to its Java type name; it is filled once in the static
		 * block and read only by getParameterType.
		 */
		private static HashMap<String, String> 	m_hmTypes 		= null;
	
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		
		/**
		 * Delivery options are passed unchanged to the HTTP helper on every request, including the
		 * retry after a new login.
		 */
		private boolean			isAsync		= false;
		private String			scheduled	= null;
		private String			timezone	= null;
		private String			extra		= null;
	
		/**
		 * Id of the resource to delete; when set it becomes the last URL path segment, not a query
		 * parameter.
		 */
		private String			i_resourceId	= null;
	
		/**
		 * With a synchronous listener the callback fires before this returns; with an
		 * AsyncCallbackListener it fires later on a worker thread.
		 */
		public void execute(GeoQAuthenticate oGeoQAuthenticate, ICallbackListener oICallbackListener) {
			NewInstance.getInstance().execute(oGeoQAuthenticate, this, oICallbackListener);
		}
	
		/**
		 * An unknown name yields null, e.g. "i_resourceId" gives "java.lang.String" and "id" gives
		 * null.
		 */
		public String getParameterType(String p_sParameterName) {
			String strRes = null;
			if (m_hmTypes != null) {
				strRes = m_hmTypes.get(p_sParameterName);
			}
			return strRes;
		}
	
		/**
		 * A new array is built on each call; the runnable only checks that it is non-null before
		 * reading the resource id.
		 */
		public String[] getParametersNames() {
			String[] aStrRes = null;
			aStrRes = new String[]{
				"i_resourceId"
			};
			return aStrRes;
		}
	
		/**
		 * Type names are listed in the same order as the names from getParametersNames.
		 */
		public String[] getParametersTypes() {
			String[] aStrRes = null;
			aStrRes = new String[]{
				"java.lang.String"
			};
			return aStrRes;
		}
		
		/**
		 * This flag only travels to the HTTP helper; whether work runs on a worker thread depends
		 * on the listener type, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			
			return this;
		}
		
		public ParametersIn withScheduleCron(String cronPattern) {
			scheduled = cronPattern;
			
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			
			return this;
		}
		
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			
			return this;
		}
		@Override
		public boolean isAsync() {
			return isAsync;
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}
	
		public String getResourceId() {
			return this.i_resourceId;
		}
	
		/**
		 * Returns this so calls can be chained, e.g.
		 * setResourceId("42").withTimeZone(tz).execute(auth, listener).
		 */
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	
	}
	
	/**
	 * Wraps the reply passed to onSuccess and onWarning; after a missing or unparsable reply it
	 * holds a placeholder message whose message text is ERROR.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage  	message = null;
	
		public SimplifiedMessage  getMessage() {
			return this.message;
		}
	
		public void setMessage(SimplifiedMessage p_message) {
	    	this.message = p_message;
		}
		
		/**
		 * Gson fills these fields from the reply JSON by matching field names to keys; the
		 * response status, message code and message text that the runnable reads come from the
		 * inherited Bean side.
		 */
		public static class SimplifiedMessage extends Bean{
			private String  type 			= null;
			private Authenticate  authenticate 			= null;
			/**
			 * Entries returned in the reply's data key; the list stays null when the reply has no
			 * such key.
			 */
			private List<ResourceId>   data 			= null;
			private String  ticket 			= null;
			private Paging  paging 			= null;
				
			public String getType() {
				return this.type;
			}
					
			public void setType(String p_type) {
				this.type = p_type;
			}
					
			public Authenticate  getAuthenticate() {
				return this.authenticate;
			}
					
			public void setAuthenticate(Authenticate  p_authenticate) {
				this.authenticate = p_authenticate;
			}
					
			public List<ResourceId>  getData() {
				return this.data;
			}
					
			public void setData(List<ResourceId>  p_data) {
				this.data = p_data;
			}
					
			public String getTicket() {
				return this.ticket;
			}
					
			public void setTicket(String p_ticket) {
				this.ticket = p_ticket;
			}
					
			public Paging  getPaging() {
				return this.paging;
			}
					
			public void setPaging(Paging  p_paging) {
				this.paging = p_paging;
			}
					}
	
	}
	
	public static class NewInstance {

		/**
		 * The cast holds because getParemetersInInstance points the input factory at ParametersIn.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		/**
		 * The implementation class name is set immediately before create so that the factory
		 * builds this file's Service.
		 */
		public static IService getInstance() {
	    	IServiceFactory.ServiceFactory srvFact	= IServiceFactory.ServiceFactory.getInstance();
	    	srvFact.setImplementationClassName(Service.class.getName());
			
	    	return srvFact.create();
		}
	
		public static class Service implements IService {
		
		    @Override
		    public void execute(GeoQAuthenticate oGeoQAuthenticate, IServiceParametersIn p_mapIn, ICallbackListener oICallbackListener) {
	    		try {
	    			ConnectionRunnable cr = new ConnectionRunnable(oGeoQAuthenticate, p_mapIn, oICallbackListener);
	    			if (oICallbackListener instanceof AsyncCallbackListener) {
						ExecutorService ex = Executors.newFixedThreadPool(1);
				    	ex.submit(cr);
				    	ex.shutdown();
	    			}else {
	    				cr.execute();
	    			}
	    		} catch(Exception e) {
		    		oICallbackListener.onError(new com.pelmerex.Error("-1", "Connection error"));
	    		}
		    }
		    @Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact	= IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
		    	srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact	= IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}
		    
		    /**
		     * Holds one request's authentication, input and listener, so the same work can run
		     * inline or on the pool thread.
		     */
		    public class ConnectionRunnable implements Runnable {
		    	
		    	private GeoQAuthenticate oGeoQAuthenticate = null;
		    	private IServiceParametersIn p_mapIn = null;
		    	private ICallbackListener oICallbackListener = null;
				
		    	public ConnectionRunnable(GeoQAuthenticate oGeoQAuthenticate, IServiceParametersIn p_mapIn, ICallbackListener oICallbackListener) {
		    		this.oGeoQAuthenticate = oGeoQAuthenticate;
		    		this.p_mapIn = p_mapIn;
		    		this.oICallbackListener = oICallbackListener;
		    	}
		    	
		    	@Override
				public void run() {
					try {
						execute();
					}catch(Exception e) {}
				}
		    	
		    	/**
		    	 * Normally makes one listener call, for ERROR, WARNING or OK. A reply whose
		    	 * response value is something else, or null, makes no call at all.
		    	 */
		    	public void execute() throws Exception {
					// The output object is created before the try, so a factory failure leaves
					// this method by exception rather than reaching the listener.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut	= IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();
					try {
	    				// No separator is inserted after the base URL, so base B and api A give B
	    				// + json/exec/A/soa.api.user.delete.
	    				String url = oGeoQAuthenticate.getURL()+"json/exec/"+oGeoQAuthenticate.getApi()+"/"+SERVICE;
	    				// The list stays empty here because the id travels in the path, but the
	    				// helper still takes a parameter list.
	    				ArrayList<Extra> params = new ArrayList<Extra>();

						if (p_mapIn != null) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if (aParameterNames != null) {
								// A null id leaves the bare service path; id "42" gives
								// .../soa.api.user.delete/42.
								if (((ParametersIn)p_mapIn).getResourceId() != null) {
									url = url + "/" +((ParametersIn)p_mapIn).getResourceId().toString();
								}
							}
						}
						Gson gson = new Gson();
						
						// Sends the current token and every delivery option from the input object;
						// a null result is handled below as a failed call.
						String source = Utility.getInstance().retrievePostString(url, oGeoQAuthenticate.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
		
	    				if (source != null) {
	    					try {
	    						// The parsed reply is stored before branching so that the listener
	    						// sees it in each outcome.
	    						ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
	    						((ParametersOut)res).setMessage(response);
	    						if ("ERROR".equals(response.getResponse())) {
	    							// Error 1006: log in again with the current user type and repeat the request
	    							if ("1006".equals(response.getMessageCode()) && oGeoQAuthenticate.getToken() != null) {
	    				    			// A new login runs only for the four listed user types;
	    				    			// any other type skips it, and the post is repeated with
	    				    			// the unchanged token. The request is retried once, and
	    				    			// its reply is reported with no further retry, even if it
	    				    			// is 1006 again.
	    				    			switch (oGeoQAuthenticate.getUserType()) {
	    				    				case GeoQAuthenticate.APPLICATION_USER_AUTH:
	    				    					oGeoQAuthenticate.getLogin().loginAsApplication();
	    				    					break;
	    				    				case GeoQAuthenticate.REGISTERED_USER_AUTH:
	    				    					oGeoQAuthenticate.getLogin().loginAsUser();
	    				    					break;
	    				    				case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
	    				    					oGeoQAuthenticate.getLogin().loginAsDevice();
	    				    					break;
	    				    				case GeoQAuthenticate.ANONYMOUS_AUTH:
	    				    					oGeoQAuthenticate.getLogin().loginAsAnonymous();
	    				    					break;
	    				    			}
		    				    		// The token is read again, so a token replaced by the
		    				    		// login above is used for this retry.
		    				    		source = Utility.getInstance().retrievePostString(url, oGeoQAuthenticate.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
		    				    		if (source != null) {
			    	    					try {
			    	    						response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
			    	    						((ParametersOut)res).setMessage(response);
			    	    						if ("ERROR".equals(response.getResponse())) {
					    	    					oICallbackListener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
			    	    						}else
			    	    						if ("WARNING".equals(response.getResponse())) {
					    	    					try { oICallbackListener.onWarning(res); } catch (Exception ex) { }
			    	    						}else
			    	    						if ("OK".equals(response.getResponse())) {
					    	    					try { oICallbackListener.onSuccess(res); } catch (Exception ex) { }
			    	    						}
			    	    					}catch(Exception e) {
				        						// A retry reply that fails to parse, or parses to
				        						// null, is replaced by a fresh message whose message
				        						// text is ERROR and is then reported as an error.
				        						ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
				        						sm.setMessage("ERROR");
				        						((ParametersOut)res).setMessage(sm);
				        						oICallbackListener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
			    	    					}
		    				    		}else {
				        					ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
				        					sm.setMessage("ERROR");
				        					((ParametersOut)res).setMessage(sm);
				        					oICallbackListener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
		    				    		}
		    						}else {
		    	    					// Error replies with any other code go straight to the
		    	    					// listener with no retry.
		    	    					oICallbackListener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
		    						}
	    						}else
	    						if ("WARNING".equals(response.getResponse())) {
	    	    					// Listener exceptions are swallowed so that the catch below
	    	    					// does not report them again as a parse failure.
	    	    					try { oICallbackListener.onWarning(res); } catch (Exception ex) { }
	    						}else
	    						if ("OK".equals(response.getResponse())) {
	    	    					try { oICallbackListener.onSuccess(res); } catch (Exception ex) { }
	    						}
	    					}catch(Exception e) {
	    						// Also reached when Gson returns null, for example for an empty
	    						// reply, because reading its response then throws.
	    						ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
	    						sm.setMessage("ERROR");
	    						((ParametersOut)res).setMessage(sm);
	    						oICallbackListener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	    					}
	    				}else {
    						ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
    						sm.setMessage("ERROR");
    						((ParametersOut)res).setMessage(sm);
    						oICallbackListener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
	    				}
	    			}catch(Exception e) {
	    	    		// Failures outside the parse blocks, such as building the URL or sending
	    	    		// the request, are all reported as code -1.
	    	    		oICallbackListener.onError(new com.pelmerex.Error("-1", "Connection error"));
	    			}
				}
			}
		}
	}
}
