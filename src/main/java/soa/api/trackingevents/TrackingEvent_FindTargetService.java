/*
 * Calls the remote find-target tracking-event operation and hands the parsed reply to a callback
 * listener. A caller fills a ParametersIn, and its execute reaches a Service through NewInstance.
 * The Service wraps the call in a ConnectionRunnable and runs it either on the calling thread or
 * on a one-thread pool, depending on the listener's type. ConnectionRunnable.execute builds the
 * URL and query parameters, fetches a JSON string and parses it into
 * ParametersOut.SimplifiedMessage, then calls onSuccess, onWarning or onError. On one specific
 * error code with a token present, it logs in again by user type and retries the request once.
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

public interface TrackingEvent_FindTargetService
{
	/**
	 * Used as the last path segment of the request URL; for example, base "B/" and api "A" give
	 * "B/json/exec/A/soa.api.trackingevents.find-target".
	 */
	public final static String SERVICE = "soa.api.trackingevents.find-target";
	
	/**
	 * Result object passed to the listener; its only state is the parsed SimplifiedMessage, which
	 * execute overwrites on each parse and replaces with a placeholder when parsing fails.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{	
		private SimplifiedMessage message = null;
		public SimplifiedMessage getMessage() { return message; }
		public void setMessage(SimplifiedMessage s_message) { message = s_message; }
		
		/**
		 * Gson fills these fields by name from the reply JSON. Because data is a List, the reply's
		 * data member must be a JSON array or null; any other shape makes fromJson throw, which
		 * the service reports as an error. getResponse, getMessageCode and getMessage, which the
		 * service uses, come from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			
			private java.lang.String type = null;
			public java.lang.String getType() { return type; }
			public void setType(java.lang.String s_type) { type = s_type; }
			private Authenticate authenticate = null;
			public Authenticate getAuthenticate() { return authenticate; }
			public void setAuthenticate(Authenticate s_authenticate) { authenticate = s_authenticate; }
			private java.util.List<TrackingEvent> data = null;
			public java.util.List<TrackingEvent> getData() { return data; }
			public void setData(java.util.List<TrackingEvent> s_data) { data = s_data; }
			private java.lang.String ticket = null;
			public java.lang.String getTicket() { return ticket; }
			public void setTicket(java.lang.String s_ticket) { ticket = s_ticket; }
			private Paging paging = null;
			public Paging getPaging() { return paging; }
			public void setPaging(Paging s_paging) { paging = s_paging; }
		}
	}
	
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each field name, with its i_ prefix, to its Java type name; getParameterType
		 * returns null for any unlisted name, such as "items" without the prefix.
		 */
		private static HashMap<String, String> m_hmTypes;
		static
		{
			m_hmTypes = null;
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_target", "java.lang.String");
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_appName", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}
		
		/**
		 * Creates a new Service through the factory on every call and runs this object through it,
		 * so the listener's type decides the thread as in Service.execute.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(p_auth, this, listener);
		}
		
		/**
		 * Transport options passed unchanged to the HTTP helper on the first request and on the
		 * retry; isAsync is only forwarded and does not choose the thread, which depends on the
		 * listener alone.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		@Override
		public String getParameterType(String p_strParamName)
		{
			String strRes = null;
			if (m_hmTypes != null)
				strRes = m_hmTypes.get(p_strParamName);
			return strRes;
		}
		
		@Override
		public String[] getParametersNames()
		{
			// The order must match getParametersTypes index by index and the keys of m_hmTypes; a
			// fresh array is returned on each call, so callers may change it.
			String [] aStrRes = {"i_items", "i_target", "i_category", "i_appName", "i_event", "i_type", };
			return aStrRes;
		}
		
		@Override
		public String[] getParametersTypes()
		{
			String [] aStrRes = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", };
			return aStrRes;
		}
		
		/**
		 * These setters return this so calls chain, for example
		 * getInputData().setTarget(t).withTimeZone(z).execute(auth, listener).
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}
		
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
		
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}
		
		@Override
		public boolean isAsync()
		{
			return this.isAsync;
		}
		
		@Override
		public String getScheduled()
		{
			return this.scheduled;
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
		
		public java.lang.String getItems() { return i_items; }
		public ParametersIn setItems(java.lang.String p_i_items) { i_items = p_i_items; return this; }
		public java.lang.String getTarget() { return i_target; }
		public ParametersIn setTarget(java.lang.String p_i_target) { i_target = p_i_target; return this; }
		public java.lang.String getCategory() { return i_category; }
		public ParametersIn setCategory(java.lang.String p_i_category) { i_category = p_i_category; return this; }
		public java.lang.String getAppName() { return i_appName; }
		public ParametersIn setAppName(java.lang.String p_i_appName) { i_appName = p_i_appName; return this; }
		public java.lang.String getEvent() { return i_event; }
		public ParametersIn setEvent(java.lang.String p_i_event) { i_event = p_i_event; return this; }
		public java.lang.String getType() { return i_type; }
		public ParametersIn setType(java.lang.String p_i_type) { i_type = p_i_type; return this; }
		
		/**
		 * A field left null is left out of the request entirely rather than sent as an empty
		 * value.
		 */
		private java.lang.String i_items = null;
		private java.lang.String i_target = null;
		private java.lang.String i_category = null;
		private java.lang.String i_appName = null;
		private java.lang.String i_event = null;
		private java.lang.String i_type = null;
	}
	
	public static class NewInstance 
	{ 
		/**
		 * Returns a fresh, empty ParametersIn; the cast holds because getParemetersInInstance
		 * gives its factory ParametersIn's class name.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)TrackingEvent_FindTargetService.NewInstance.getInstance().getParemetersInInstance();
		}
		
		/**
		 * The implementation class name is set right before create so the factory builds this
		 * file's Service; a new Service comes back on every call.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(TrackingEvent_FindTargetService.NewInstance.Service.class.getName());		
			return srvFact.create();
		}
		
		public static class Service implements IService
		{
			/**
			 * Holds one request's credentials, parameters and listener so the same work can run
			 * inline or on a pool thread; as an inner class it needs an enclosing Service
			 * instance.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) 
				{
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					this.listener = p_listener;
				}
				@Override
				public void run() 
				{
					// On a pool thread no caller can catch, so any exception escaping execute
					// stops here and the listener gets only what execute itself reported.
					try
					{
						this.execute();
					}					
					catch(Exception anyException)
					{
					}
				}
				public void execute() throws Exception
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(TrackingEvent_FindTargetService.ParametersOut.class.getName());		
					// The result object is created first so the parse and empty-reply failure
					// branches can store a message in it before notifying the listener.
					final IServiceParametersOut res = factOut.create();
					
					try
					{
						// No slash is inserted before "json", so auth.getURL() must end with one.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + TrackingEvent_FindTargetService.SERVICE;
						
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();
						// A ParametersIn always returns a non-null array here, so this test
						// matters only for other implementations; those fail the casts below with
						// ClassCastException, which the outer catch reports as a connection error.
						if (aParameterNames != null)
						{
							// The fields are declared String, so any non-null value passes the
							// class-name test and only null decides inclusion. Names go out
							// without the i_ prefix in this fixed order; for example, target "t"
							// and appName "a" with the rest null give [target=t, appName=a].
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getItems() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("items", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getItems().toString()));
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getTarget() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getTarget().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("target", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getTarget().toString()));
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getCategory() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("category", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getCategory().toString()));
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getAppName() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getAppName().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("appName", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getAppName().toString()));
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getEvent() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getEvent().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("event", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getEvent().toString()));
							if (((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getType() != null && ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("type", ((TrackingEvent_FindTargetService.ParametersIn)p_mapIn).getType().toString()));
						}
						
						Gson gson = new Gson();
						// The token is read at call time, which lets the retry below use the token
						// renewed by the login.
						String sSource = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (sSource != null)
						{
							try
							{
								// Gson returns null for an empty reply, and the getResponse call
								// on null then throws into the catch below, as malformed JSON also
								// does.
								TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage response = gson.fromJson(sSource,TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage.class);
								((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(response);
								// A response value other than ERROR, WARNING or OK, including a
								// missing one, reaches no listener method.
								if ("ERROR".equals(response.getResponse()))
								{
									// Expired session: log in again and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
									{
										// Renews the session the same way it was opened; an
										// unlisted user type skips the login, but the request is
										// still retried once with the current token.
										switch(auth.getUserType())
										{
											case GeoQAuthenticate.APPLICATION_USER_AUTH: { auth.getLogin().loginAsApplication(); break; }
											case GeoQAuthenticate.REGISTERED_USER_AUTH: { auth.getLogin().loginAsUser(); break; }
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: { auth.getLogin().loginAsDevice(); break; }
											case GeoQAuthenticate.ANONYMOUS_AUTH: { auth.getLogin().loginAsAnonymous(); break; }
											default: break;
										}
										// The second reply is handled without another login, so a
										// second expiry goes straight to onError and cannot loop.
										sSource = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (sSource != null)
										{
											try
											{
												response = gson.fromJson(sSource,TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage.class);
												((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse()))
												{
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse()))
												{
													// Listener exceptions are swallowed here so a
													// throwing onWarning or onSuccess does not fall into
													// the outer catches and cause a further onError for
													// the same request.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse()))
												{
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch(Exception anyException) 
											{
												// Replaces the stored reply with a placeholder whose
												// message text is ERROR; its message code is not set
												// here, so onError receives whatever Bean holds by
												// default.
												TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else
										{
											// An empty retry reply ends in the same placeholder
											// error as a failed parse.
											TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}
									else
									{
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								}
								else if ("WARNING".equals(response.getResponse()))
								{
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse()))
								{
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch(Exception anyException) 
							{
								// Reached on malformed JSON, a null parse result, or any exception
								// thrown by the re-login or the retried request above.
								TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							// An empty reply to the first request is reported as the placeholder
							// error, not as a connection error.
							TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_FindTargetService.ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((TrackingEvent_FindTargetService.ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					catch(Exception anyException)
					{
						// Catches failures outside the parse block, such as URL building, the
						// parameter casts and the first request, and reports them with code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
			
			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener listener) 
			{
				try
				{
					TrackingEvent_FindTargetService.NewInstance.Service.ConnectionRunnable runnable = new TrackingEvent_FindTargetService.NewInstance.Service.ConnectionRunnable(p_auth, p_mapIn, listener);
					// Only the listener's type picks the thread; with an AsyncCallbackListener
					// this method returns at once and the callback comes from the pool thread.
					if (listener instanceof AsyncCallbackListener)
					{
						// A new single-thread pool per request; calling shutdown right after
						// submit still lets the queued task finish, and then the thread ends.
						ExecutorService executorService = Executors.newFixedThreadPool(1);
						executorService.submit(runnable);
						executorService.shutdown();
					}
					else 
						runnable.execute();
				}
				catch(Exception anyException) 
				{ 
					// On the inline path execute declares Exception, so anything escaping it is
					// reported here with code -1.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
			/**
			 * Uses the same set-then-create order as getInstance; each call yields a new, empty
			 * ParametersIn, which getInputData relies on.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(TrackingEvent_FindTargetService.ParametersIn.class.getName());		
				return srvFact.create();
			}
			
			/**
			 * Builds an empty ParametersOut the same way ConnectionRunnable.execute builds its
			 * result object.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(TrackingEvent_FindTargetService.ParametersOut.class.getName());		
				return srvFact.create();
			}
		}
	}
}
