/*
 * Client for the remote tracking-event create operation. Callers fill a ParametersIn through
 * chained setters, then call its execute, which obtains a Service through NewInstance and hands it
 * the parameters and a callback listener. Service wraps the work in a ConnectionRunnable. The
 * runnable runs on a one-thread executor when the listener is an AsyncCallbackListener, and on the
 * caller's thread otherwise. It turns each non-null input into a named form parameter, posts them
 * with the token and scheduling options through Utility, parses the JSON reply into ParametersOut,
 * and reports through onSuccess, onWarning or onError, logging in again and retrying once on code
 * 1006.
 */
package soa.api.trackingevents;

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

public interface TrackingEvent_CreateService
{
	public final static String SERVICE = "soa.api.trackingevents.create";
	
	/**
	 * Result object passed to onSuccess and onWarning; it holds the most recent parsed reply,
	 * which the retry's reply replaces after a re-login.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		
		/**
		 * Gson maps the reply JSON onto these fields; the response status, message code and
		 * message that the runnable reads are inherited from Bean, not declared here.
		 */
		public static class SimplifiedMessage extends Bean	
		{
			private String type = null;
			private Authenticate authenticate = null;
			private TrackingEvent data = null;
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
			public TrackingEvent getData() {
				return data;
			}
			public void setData(TrackingEvent data) {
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
	
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static name-to-type table keyed by the i_ field names and filled once in the static
		 * block; every entry is java.lang.String.
		 */
		private static HashMap<String, String>  m_hmTypes = null;
		
		/**
		 * Transport options, not service parameters: they go to retrievePostString as separate
		 * arguments and are never added to the params list.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * Service parameters; each non-null one becomes a form field named without the i_ prefix,
		 * so i_appName is sent as appName.
		 */
		private String i_extra = null;
	private String i_target = null;
	private String i_appName = null;
	private String i_category = null;
	private String i_source = null;
	private String i_label = null;
	private String i_type = null;
				
		static 
		{
			m_hmTypes = new HashMap<String, String>();
			
				m_hmTypes.put("i_extra", "java.lang.String");
				m_hmTypes.put("i_target", "java.lang.String");
				m_hmTypes.put("i_appName", "java.lang.String");
				m_hmTypes.put("i_category", "java.lang.String");
				m_hmTypes.put("i_source", "java.lang.String");
				m_hmTypes.put("i_label", "java.lang.String");
				m_hmTypes.put("i_type", "java.lang.String");
			}
		
		/**
		 * Creates a fresh Service and runs it with this object, so the listener callbacks follow
		 * the sync or async rules of Service.execute.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}
		@Override
		public String getParameterType(String parameter) 
		{
			String strRes = null;
			
			// Returns null for any name not in the table, such as extra without its i_ prefix.
			if(m_hmTypes != null)
			{
				strRes = m_hmTypes.get(parameter);
			}
			
			return strRes;
		}
		@Override
		public String[] getParametersNames() 
		{
			// The order must match getParametersTypes index by index; the runnable only checks
			// that this array is non-null, and it reads the fields through the getters rather than
			// by these names.
			String[] aStrRes = {
			"i_extra", "i_target", "i_appName", "i_category", "i_source", "i_label", "i_type"			};
			
			return aStrRes;
		}
		@Override
		public String[] getParametersTypes() 
		{
			String[] aStrRes = {
			"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"			};
			
			return aStrRes;
		}
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			
			return this;
		}
		/**
		 * The cron pattern and the time zone are forwarded unchanged to retrievePostString with
		 * each request, including the retry.
		 */
		public ParametersIn withScheduleCron(String cronPattern)
		{
			this.scheduled = cronPattern;
			
			return this;
		}
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			
			return this;
		}
		/**
		 * Sets the extra header, a separate value from the i_extra parameter that setExtra fills;
		 * the two share a word but go to different places in the request.
		 */
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			
			return this;
		}
		@Override
		public boolean isAsync() 
		{
			return isAsync;
		}
		@Override
		public String getScheduled() 
		{
			return scheduled;
		}
		@Override
		public String getTimeZone()
		{
			return this.timezone;
		}
		@Override
		public String getExtraHeader() 
		{
			return this.extra;
		}	
	

	public String getExtra() {
		return i_extra;
	}
	/**
	 * Returns this so setters can be chained, e.g.
	 * getInputData().setTarget(t).setType(k).execute(auth, listener).
	 */
	public ParametersIn setExtra(String p_i_extra) 
	{
		this.i_extra = p_i_extra;

		return this;
	}
	public String getTarget() {
		return i_target;
	}
	public ParametersIn setTarget(String p_i_target) 
	{
		this.i_target = p_i_target;

		return this;
	}
	public String getAppName() {
		return i_appName;
	}
	public ParametersIn setAppName(String p_i_appName) 
	{
		this.i_appName = p_i_appName;

		return this;
	}
	public String getCategory() {
		return i_category;
	}
	public ParametersIn setCategory(String p_i_category) 
	{
		this.i_category = p_i_category;

		return this;
	}
	public String getSource() {
		return i_source;
	}
	public ParametersIn setSource(String p_i_source) 
	{
		this.i_source = p_i_source;

		return this;
	}
	public String getLabel() {
		return i_label;
	}
	public ParametersIn setLabel(String p_i_label) 
	{
		this.i_label = p_i_label;

		return this;
	}
	public String getType() {
		return i_type;
	}
	public ParametersIn setType(String p_i_type) 
	{
		this.i_type = p_i_type;

		return this;
	}
	}

	public static class NewInstance
	{
		/**
		 * Builds a ParametersIn through the parameters factory; the cast matches because
		 * getParemetersInInstance names ParametersIn as the implementation.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		public static IService getInstance() 
		{
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			
			// Names Service as the class to build before create is called, so the call yields this
			// service.
			srvFact.setImplementationClassName(Service.class.getName());
			
			return srvFact.create();
		}

		public static class Service implements IService 
		{
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) 
			{
				try
				{
					ConnectionRunnable runnable = new Service.ConnectionRunnable(auth, p_mapIn, listener);
					
					// Async listeners get a single-thread pool per call; shutdown lets the
					// submitted task finish and then releases the thread, and this method returns
					// at once without waiting.
					if(listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						
						executor.submit(runnable);
						
						executor.shutdown();
					}
					else
					{
						// Otherwise the whole request and every callback run on the caller's
						// thread before execute returns.
						runnable.execute();
					}
				}
				catch(Exception ex)
				{
					// Exceptions that escape the runnable on the synchronous path, or that are
					// raised while creating or submitting it, are reported as the same -1
					// Connection error.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() 
			{
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				
				return srvFact.create();
			}
			@Override
			public IServiceParametersOut getParemetersOutInstance() 
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				
				return srvFact.create();
			}
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
				{
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				@Override
				public void run()
				{
					// On the executor thread, any exception escaping execute is dropped, so the
					// listener hears nothing for it.
					try
					{
						execute();
					}
					catch(Exception ex) { }
				}
				public void execute() throws Exception
				{
					// The result object is built once and shared by the first attempt and the
					// retry.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					
					factOut.setImplementationClassName(ParametersOut.class.getName());
					
					ParametersOut res = (ParametersOut) factOut.create();
					
					try
					{
						// With getURL() returning U/ and getApi() returning A, the post goes to
						// U/json/exec/A/soa.api.trackingevents.create.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						
						if(p_mapIn!= null)
						{
							String[] aParameterNames = p_mapIn.getParametersNames();
							
							// The names array only gates whether parameters are added; the fields
							// are read through the typed getters, and the cast assumes p_mapIn is
							// a ParametersIn.
							if(aParameterNames != null)
							{
							// String is final, so the class-name test passes for every non-null
							// value; a null field is left out of the form rather than sent empty.
							if(((ParametersIn)p_mapIn).getExtra() != null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
							if(((ParametersIn)p_mapIn).getTarget() != null && ((ParametersIn)p_mapIn).getTarget().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("target", ((ParametersIn)p_mapIn).getTarget().toString()));
							if(((ParametersIn)p_mapIn).getAppName() != null && ((ParametersIn)p_mapIn).getAppName().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("appName", ((ParametersIn)p_mapIn).getAppName().toString()));
							if(((ParametersIn)p_mapIn).getCategory() != null && ((ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("category", ((ParametersIn)p_mapIn).getCategory().toString()));
							if(((ParametersIn)p_mapIn).getSource() != null && ((ParametersIn)p_mapIn).getSource().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("source", ((ParametersIn)p_mapIn).getSource().toString()));
							if(((ParametersIn)p_mapIn).getLabel() != null && ((ParametersIn)p_mapIn).getLabel().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("label", ((ParametersIn)p_mapIn).getLabel().toString()));
							if(((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
									params.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));								
							}
						}
						
						Gson gson = new Gson();
						// A null p_mapIn skips the block above but fails here on isAsync, which
						// the outer catch reports as the -1 Connection error.
						String source = Utility.getInstance().retrievePostString(	url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), 
																					p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						
						if(source != null )
						{
							try
							{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
									
								res.setMessage(response);
								
								// ERROR, WARNING and OK each end the method; a reply with any
								// other status reaches no callback.
								if("ERROR".equals(response.getResponse()))
								{
									// Unauthorized request: log in again and retry
									if("1006".equals(response.getMessageCode()) && auth.getToken() != null)
									{
										// The login method follows the auth's user type; an
										// unmatched type logs in nothing, yet the request is still
										// retried with the current token.
										switch(auth.getUserType())
										{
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
										
										// A single retry uses the same URL and params with the
										// token left by the login above; a second 1006 is reported
										// as a plain error and is not retried again.
										source = Utility.getInstance().retrievePostString(	url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), 
																							p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

										if(source != null )
										{
											try 
											{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												
												res.setMessage(response);
												
												if("ERROR".equals(response.getResponse()))
												{
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if("WARNING".equals(response.getResponse()))
												{
													// Exceptions from the listener callbacks are
													// swallowed so they cannot trigger a second, error
													// callback.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if("OK".equals(response.getResponse()))
												{
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
												
												return;
											} 
											catch (Exception e) 
											{
												// An unparsable retry reply is reported as an error
												// that carries only the message ERROR.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												
												sm.setMessage("ERROR");
			
												res.setMessage(sm);
												
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
												
												return;
											}
										}
										else
										{
											// A missing body from the retry is handled the same
											// way as an unparsable one.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											
											sm.setMessage("ERROR");
											
											res.setMessage(sm);
											
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											
											return;
										}
									}
									else
									{
										// Any other ERROR, or a 1006 when the auth has no token,
										// goes straight to onError with the server's code and
										// message.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
										
										return;
									}
								}
								else if("WARNING".equals(response.getResponse()))
								{
									try { listener.onWarning(res); } catch (Exception ex) { }
									
									return;
								}
								else if("OK".equals(response.getResponse()))
								{
									try { listener.onSuccess(res); } catch (Exception ex) { }
									
									return;
								}
							} 
							catch (Exception e) 
							{
								// Parse failures of the first reply, including a null parse result
								// that fails at the status check, end here as a generic ERROR.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								
								sm.setMessage("ERROR");

								res.setMessage(sm);
	
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
								
								return;
							}
						}
						else
						{
							// A null reply from retrievePostString on the first attempt is
							// reported the same way.
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							
							sm.setMessage("ERROR");

							res.setMessage(sm);

							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							
							return;
						}
					}
					catch(Exception ex)
					{
						// Failures outside the parsing block, such as building the URL from auth
						// or posting the first request, surface as code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));

						return;
					}
				}
			}
		}
	} 
}
