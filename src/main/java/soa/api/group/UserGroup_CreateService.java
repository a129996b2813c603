/*
 * Sends a create-group request to the remote JSON service and reports the outcome through a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData(), sets
 * description, key and name plus optional async, cron, timezone and extra settings, then calls
 * execute, which asks NewInstance for a Service and hands itself over. Service wraps the call in a
 * ConnectionRunnable and runs it on the caller's thread or on a one-thread executor, depending on
 * the listener type. The runnable posts the inputs as named extras and parses the JSON reply with
 * Gson into ParametersOut. It retries once after a fresh login on code 1006 with a token, then
 * calls onSuccess, onWarning or onError.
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
 * Create a group
 */
public interface UserGroup_CreateService {
	/**
	 * Service name
	 */
	static final String SERVICE = "soa.api.group.create";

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
			// Null until a run stores the Gson-parsed reply, or, when the reply is missing or
			// unparsable, a fresh bean whose message is set to ERROR.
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
			/**
			 * Gson fills these fields by name from the JSON reply, so renaming a field changes
			 * which JSON key it reads.
			 */
			private Authenticate authenticate = null;
			private ResourceId data = null;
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
			public ResourceId getData() {
				return this.data;
			}
			public void setData(ResourceId data) {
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
		 * These three values, like isAsync, are passed as they are to the post call on the first
		 * attempt and on any retry.
		 */
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		// Inputs
		private String i_description = null;
		/**
		 * Each i_ input is sent as an extra named without the i_ prefix, and only when it is
		 * non-null.
		 */
		private String i_key = null;
		private String i_name = null;

		/**
		 * Static initialization of parameter types
		 */
		static {
			// Maps each input name to its Java type name for getParameterType; a new input needs
			// an entry here as well as in getParametersNames and getParametersTypes.
			m_hmTypes = new java.util.HashMap<String, String>();
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_key", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
		}

		/**
		 * Methods
		 */
		public void execute(com.pelmerex.GeoQAuthenticate auth, ICallbackListener listener)
		{
			// Import the instance of the service
			IService service = NewInstance.getInstance();
			// A new service is built through the factory on every call, and this object is the
			// input that the runnable later casts back to ParametersIn.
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
				// Names not in the map, including unprefixed ones such as "name", give null.
				strRes = m_hmTypes.get(parameter);
			}
			return strRes;
		}

		/**
		 * Get the list of parameters names
		 */
		public String[] getParametersNames()
		{
			// Kept in the same order as getParametersTypes, index by index; a new array is
			// returned each call, so changing it does not affect later calls.
			String aStrRes[] = {"i_description", "i_key", "i_name"}; 
			return aStrRes;
		}

		/**
		 * Get the list of parameters types
		 */
		public String[] getParametersTypes()
		{
			String aStrRes[] = {"java.lang.String","java.lang.String","java.lang.String"}; 
			return aStrRes;
		}
		
		/**
		 * Set asynchronous execution mode
		 */
		public ParametersIn withAsynchronousExecution()
		{
			// Each with* method returns this so calls chain, e.g.
			// getInputData().setName(n).withAsynchronousExecution().execute(auth, listener).
			this.isAsync = true;
			return this;
		}
		
		/**
		 * Set scheduled execution mode
		 */
		public ParametersIn withScheduleCron(String cronPattern)
		{
			// Stored without any check and sent with the request.
			this.scheduled = cronPattern;
			return this;
		}

		/**
		 * Set timezone for scheduled execution
		 */
		public ParametersIn withTimeZone(String timezone)
		{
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
			// The runnable reads these four values through the IServiceParametersIn interface, not
			// through ParametersIn.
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
		public String getDescription() {
			return this.i_description;
		}
		/**
		 * Unlike the output bean's setters, these return this so inputs can be chained.
		 */
		public ParametersIn setDescription(String p_i_description) {
			this.i_description = p_i_description;
			return this;
		}
		public String getKey() {
			return this.i_key;
		}
		public ParametersIn setKey(String p_i_key) {
			this.i_key = p_i_key;
			return this;
		}
		public String getName() {
			return this.i_name;
		}
		public ParametersIn setName(String p_i_name) {
			this.i_name = p_i_name;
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
			// The cast holds only while the input factory creates the ParametersIn class named in
			// getParemetersInInstance; any other class throws ClassCastException here.
			return (ParametersIn) getInstance().getParemetersInInstance(); 
		}

		public static IService getInstance()
		{		
			// Instantiate the service informing the implementation class name (including package name)
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			// create builds the class named just before it, so the name must be set first, right
			// before the create call.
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
					// ConnectionRunnable is an inner class, so it is created from this Service
					// instance.
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// Only an AsyncCallbackListener moves the work off the calling thread; with
					// any other listener the caller waits until the request and any callback
					// finish.
					if (listener instanceof com.pelmerex.AsyncCallbackListener)
					{
						// A new one-thread pool per call; shutdown right after submit still lets
						// the queued task run and then lets the thread end, so no pool outlives
						// the call.
						java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}
					else
					{
						// Runs on the caller's thread; an exception escaping it lands in the catch
						// below.
						runnable.execute();
					}
				}
				catch(Exception e)
				{
					// Reached from the synchronous path or if submitting the task throws; failures
					// inside an async task never come here.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Import the instance of IServiceParametersIn
			 */
			public IServiceParametersIn getParemetersInInstance()
			{
				// Same set-then-create order as getInstance, here for the input class.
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
				// execute does not call this; it builds its own output object through the same
				// factory.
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
					// run cannot throw checked exceptions, so whatever execute throws is dropped
					// here; in async mode such a failure yields no callback unless execute
					// reported it first.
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
					// A fresh output object per run; this same object is passed to onSuccess or
					// onWarning once its message is set.
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();
				
					try 
					{
						// With getApi() returning v1, the url is getURL() +
						// json/exec/v1/soa.api.group.create; no slash is added between the base
						// and json, so the base must end with one.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						// Build extra parameters
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();	
						if (p_mapIn != null)
						{ 
							String aParameterNames[] = p_mapIn.getParametersNames();
							if (aParameterNames != null)
							{
								// Extras are added in the order description, key, name, and a null
								// input is left out; casting an input of another type throws
								// ClassCastException, which the outer catch reports as -1.
								if (((ParametersIn)p_mapIn).getDescription() != null && ((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String")) params.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString()));
								if (((ParametersIn)p_mapIn).getKey() != null && ((ParametersIn)p_mapIn).getKey().getClass().getName().equals("java.lang.String")) params.add(new Extra("key", ((ParametersIn)p_mapIn).getKey().toString()));
								if (((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")) params.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
							}
						}
						// Execute (post)
						com.google.gson.Gson gson = new com.google.gson.Gson();
						// Posts with the current session token and the caller's settings; a null
						// result means no reply body and is reported as an error further down.
						String source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null)
						{
							try
							{
								// Gson returns null for an empty body; the getResponse call below
								// then throws and the inner catch reports a synthetic error.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								// The reply is stored before branching, so every listener path can
								// read it through res.
								if ("ERROR".equals(response.getResponse()))
								{
									// Only code 1006 with a non-null token leads to one re-login
									// and one repeated post; any other code, or 1006 without a
									// token, goes straight to onError.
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
												// An unmatched user type logs in nowhere, yet the
												// post below is still repeated with the unchanged
												// token.
												default: break;
											}
											// Resends the same url and extras, now reading the
											// token the login may have replaced; this happens at
											// most once, since the retried reply is never checked
											// for 1006.
											source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
											if (source != null)
											{
												try
												{
													response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
													((ParametersOut)res).setMessage(response);
													// A second ERROR, including another 1006, is
													// reported as is without another login.
													if ("ERROR".equals(response.getResponse()))
													{
														listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
													}
													else if ("WARNING".equals(response.getResponse()))
													{
														// Listener exceptions are swallowed so they cannot
														// fall into the catch below and cause an onError
														// after a warning or success was already delivered.
														try { listener.onWarning(res); } catch (Exception ex) { }
													}
													else if ("OK".equals(response.getResponse()))
													{
														// A reply whose response is none of ERROR, WARNING
														// or OK gets no callback at all.
														try { listener.onSuccess(res); } catch (Exception ex) { }
													}
												}
												catch(Exception e)
												{
													// The retried reply could not be parsed: a fresh
													// bean with only its message set to ERROR replaces
													// the stored reply, and its code and message build
													// the error.
													ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
													sm.setMessage("ERROR");
													((ParametersOut)res).setMessage(sm);
													listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
												}
											}
											else
											{
												// The retry returned no body.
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
								// The first reply was unparsable or empty, so the same synthetic
								// ERROR bean is stored and reported.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								// Return to callback with error
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							// No body from the first post; no retry is tried in this case.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							// Return to callback with error
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					} 
					catch (Exception e) 
					{
						// Any exception outside the inner handlers, such as a failed input cast,
						// is reported with the fixed code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
