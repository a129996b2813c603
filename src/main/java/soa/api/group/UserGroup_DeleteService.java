/*
 * Sends a delete request for one group to the remote JSON service and delivers the result to a
 * callback listener. The resource id set on ParametersIn is appended to the request path rather
 * than sent as an extra, so the posted extras list stays empty. The flow matches the create
 * service. ParametersIn.execute gets a Service from NewInstance, which runs a ConnectionRunnable
 * synchronously or on a one-thread executor. The reply is parsed into ParametersOut, retried once
 * after re-login on code 1006 with a token, and sent to onSuccess, onWarning or onError.
 */
package soa.api.group;

import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/**
 * Deletes a specific group
 */
public interface UserGroup_DeleteService {
	/**
	 * Service name
	 */
	static final String SERVICE = "soa.api.group.delete";

	/**
	 * Class implementing output data structure of a service
	 */
	static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Properties
		 */
		private SimplifiedMessage message = null;

		/***
		 * Getter
		 */
		public SimplifiedMessage getMessage() {
			// Holds the parsed reply after a run, or a bean with its message set to ERROR when the
			// reply was missing or unparsable.
			return this.message;
		}
		/***
		 * Setter
		 */
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Message bean definition
		 */
		public static class SimplifiedMessage extends Bean
		{
			/**
			 * Properties
			 */
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Gson fills this list from a JSON array in the reply's data field; an absent field
			 * leaves it null.
			 */
			private java.util.List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;

			/**
			 * Getters and setters
			 */
			public String getType() {
				return this.type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public Authenticate getAuthenticate() {
				return this.authenticate;
			}
			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}
			public java.util.List<ResourceId> getData() {
				return this.data;
			}
			public void setData(java.util.List<ResourceId> data) {
				this.data = data;
			}
			public String getTicket() {
				return this.ticket;
			}
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}
			public Paging getPaging() {
				return this.paging;
			}
			public void setPaging(Paging paging) {
				this.paging = paging;
			}
		}
	}
	
	/**
	 * Class implementing input data structure of a service
	 */
	static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static
		 */
		private static java.util.HashMap<String, String>  m_hmTypes = null;
		
		/**
		 * Properties
		 */
		// Other
		private boolean isAsync = false;
		/**
		 * These settings go with both the first post and any retry.
		 */
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		// Inputs
		private String i_resourceId = null;

		/**
		 * Static initialization of parameter types
		 */
		static {
			// Only i_resourceId is registered, so getParameterType returns null for every other
			// name.
			m_hmTypes = new java.util.HashMap<String, String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * Methods
		 */
		public void execute(com.pelmerex.GeoQAuthenticate auth, ICallbackListener listener)
		{
			// Import the instance of the service
			IService service = NewInstance.getInstance();
			// Builds a new Service on each call and passes this object as its input, which the
			// runnable casts back to ParametersIn.
			service.execute(auth, this, listener);
		}

		/**
		 * Get type of a parameter
		 */
		public String getParameterType(String parameter)
		{
			String strRes = null;
			if (m_hmTypes != null)
			{
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		/**
		 * Get the list of parameters names
		 */
		public String[] getParametersNames()
		{
			// Single entry, kept in step with getParametersTypes and m_hmTypes.
			String aStrRes[] = {"i_resourceId"}; 
			return aStrRes;
		}

		/**
		 * Get the list of parameters types
		 */
		public String[] getParametersTypes()
		{
			String aStrRes[] = {"java.lang.String"}; 
			return aStrRes;
		}
		
		/**
		 * Set asynchronous execution mode
		 */
		public ParametersIn withAsynchronousExecution()
		{
			// Only sets a flag that is sent with the post; the thread used depends on the listener
			// type, not on this flag.
			this.isAsync = true;
			return this;
		}
		
		/**
		 * Set scheduled execution mode
		 */
		public ParametersIn withScheduleCron(String cronPattern)
		{
			this.scheduled = cronPattern;
			return this;
		}

		/**
		 * Set timezone for scheduled execution
		 */
		public ParametersIn withTimeZone(String timezone)
		{
			// Stored apart from the cron pattern and sent alongside it; neither value is checked
			// here.
			this.timezone = timezone;
			return this;
		}

		/**
		 * Set Extra data
		 */
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}
		
		/**
		 * Specific getters
		 */
		public boolean isAsync()
		{
			return this.isAsync;
		}
		public String getScheduled()
		{
			return this.scheduled;
		}
		public String getTimeZone()
		{
			return this.timezone;
		}
		public String getExtraHeader()
		{
			return this.extra;
		}

		/**
		 * Getters and setters
		 */
		public String getResourceId() {
			// This is the id that execute appends to the url path.
			return this.i_resourceId;
		}
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			return this;
		}
	}

	/**
	 * Class implementing a new instance of a service
	 */
	public static class NewInstance
	{
		/**
		 * Methods
		 */
		public static ParametersIn getInputData() 
		{ 
			// Builds a whole Service just to reach its input factory; the cast needs that factory
			// to return this ParametersIn class.
			return (ParametersIn) getInstance().getParemetersInInstance(); 
		}

		public static IService getInstance()
		{		
			// Instantiate the service informing the implementation class name (including package name)
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set right before create, which builds the Service nested below.
			srvFact.setImplementationClassName(Service.class.getName());
			IService newService = srvFact.create();
			return newService;
		}
		
		/**
		 * Class implementing the service
		 */
		public static class Service implements IService
		{
			/**
			 * Public methods
			 */
			public void execute(com.pelmerex.GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			{
				try
				{
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// The thread is chosen by listener type alone, not by the isAsync flag on the
					// input.
					if (listener instanceof com.pelmerex.AsyncCallbackListener)
					{
						java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						// shutdown lets the submitted runnable finish before the pool's only
						// thread exits.
						executor.shutdown();
					}
					else
					{
						// Any exception thrown here reaches the catch below on the caller's thread
						// and is reported as -1.
						runnable.execute();
					}
				}
				catch(Exception e)
				{
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Import the instance of IServiceParametersIn
			 */
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn res = srvFact.create();;
				return res;
			}

			/**
			 * Import the instance of IServiceParametersOut
			 */	
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut res = srvFact.create();;
				return res;
			}
	
			/**
			 * Connection Runnable
			 */
			public class ConnectionRunnable implements Runnable 
			{
				// Parameters
				private com.pelmerex.GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				/**
				 * Constructor
				 */
				public ConnectionRunnable(com.pelmerex.GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
				{
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				/**
				 * Run as thread (called when asynchronous execution is required)
				 */
				public void run() {
					// run cannot throw checked exceptions, so anything execute throws is dropped;
					// execute's own catches have already reported most failures.
					try
					{
						execute();
					}
					catch(Exception e)
					{
					}
				}
				
				/***
				 * Execution
				 */
				public void execute() throws Exception
				{
					// Import the instance of IServiceParametersOut
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					// A new output object for this run, handed to the listener on success or
					// warning.
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();
				
					try 
					{
						// Same url scheme as the create service, ending in soa.api.group.delete
						// before the id is added.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						// Append the resource id to the url
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();	
						if (p_mapIn != null)
						{ 
							String aParameterNames[] = p_mapIn.getParametersNames();
							if (aParameterNames != null)
							{
								// The id goes into the path, e.g. id 42 gives
								// …/soa.api.group.delete/42; a null id leaves the url without one.
								if (((ParametersIn)p_mapIn).getResourceId() != null) url = url + "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}
						// Execute (post)
						com.google.gson.Gson gson = new com.google.gson.Gson();
						// No extras are ever added for this service, so the list passed here is
						// empty.
						String source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null)
						{
							try
							{
								// An empty body gives null from Gson, and the getResponse call
								// then throws into the catch below.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								if ("ERROR".equals(response.getResponse()))
								{
									// 1006 is the only code that leads to a retry, and only when a
									// token is present.
									if ("1006".equals(response.getMessageCode())) // Is a Token invalid error?
									{
										if (auth.getToken() != null)
										{
											// Log in again according to the user type
											switch(auth.getUserType())
											{
												case com.pelmerex.GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
												case com.pelmerex.GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
												case com.pelmerex.GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
												case com.pelmerex.GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
												// Other user types skip login, but the post is still
												// repeated.
												default: break;
											}
											// The url already carries the id, so the retry targets
											// the same resource.
											source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
											if (source != null)
											{
												try
												{
													response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
													((ParametersOut)res).setMessage(response);
													// This second reply is dispatched once; a further
													// 1006 is reported, not retried.
													if ("ERROR".equals(response.getResponse()))
													{
														listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
													}
													else if ("WARNING".equals(response.getResponse()))
													{
														// Swallowed so a throwing listener does not also get
														// onError from the catch below.
														try { listener.onWarning(res); } catch (Exception ex) { }
													}
													else if ("OK".equals(response.getResponse()))
													{
														try { listener.onSuccess(res); } catch (Exception ex) { }
													}
												}
												catch(Exception e)
												{
													// The retried body could not be parsed, so a bean
													// marked ERROR replaces the stored reply and
													// supplies the error's code and message.
													ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
													sm.setMessage("ERROR");
													((ParametersOut)res).setMessage(sm);
													listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
												}
											}
											else
											{
												// The retry produced no body.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else
										{
											// Return to callback with error
											listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
										}
									}
									else
									{
										// Return to callback with error
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}
								else if ("WARNING".equals(response.getResponse()))
								{
									// Return to callback
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse()))
								{
									// Return to callback
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch(Exception e)
							{
								// Covers an unparsable first reply and a null parse result from an
								// empty one.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								// Return to callback with error
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							// The first post returned no body; nothing is retried.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							// Return to callback with error
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} 
					catch (Exception e) 
					{
						// Failures outside the inner handlers, such as casting an input that is
						// not this ParametersIn, end here with code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
