/*
 * Fetches a single tracking event from the remote info operation and passes the parsed reply to a
 * callback listener. ParametersIn.execute reaches a Service through NewInstance, and the Service
 * runs a ConnectionRunnable either inline or on a one-thread pool, chosen by the listener's type.
 * The runnable builds the URL, sends the request, parses the JSON into SimplifiedMessage and calls
 * onSuccess, onWarning or onError. An expired-session code triggers one re-login by user type and
 * a single retry. Only the app name travels as a query parameter; the resource id becomes part of
 * the path.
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

public interface TrackingEvent_InfoService
{
	/**
	 * The path segment before the optional resource id; for example, base "B/" and api "A" give
	 * "B/json/exec/A/soa.api.trackingevents.info".
	 */
	public final static String SERVICE = "soa.api.trackingevents.info";
	
	public static class ParametersOut implements IServiceParametersOut
	{	
		private SimplifiedMessage message = null;
		public SimplifiedMessage getMessage() { return message; }
		public void setMessage(SimplifiedMessage s_message) { message = s_message; }
		
		/**
		 * data holds a single TrackingEvent, so the reply's data member must be a JSON object or
		 * null; an array makes fromJson throw, which execute reports as the placeholder error.
		 */
		public static class SimplifiedMessage extends Bean
		{
			
			private java.lang.String type = null;
			public java.lang.String getType() { return type; }
			public void setType(java.lang.String s_type) { type = s_type; }
			private Authenticate authenticate = null;
			public Authenticate getAuthenticate() { return authenticate; }
			public void setAuthenticate(Authenticate s_authenticate) { authenticate = s_authenticate; }
			private TrackingEvent data = null;
			public TrackingEvent getData() { return data; }
			public void setData(TrackingEvent s_data) { data = s_data; }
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
		 * Keys keep the i_ prefix of the fields; getParameterType returns null for any other name,
		 * including "resourceId" without the prefix.
		 */
		private static HashMap<String, String> m_hmTypes;
		static
		{
			m_hmTypes = null;
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_appName", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		
		/**
		 * Creates a new Service on each call and runs this object through it; the listener's type,
		 * not isAsync, picks the thread.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(p_auth, this, listener);
		}
		
		/**
		 * Passed unchanged to the HTTP helper on both the first request and the retry.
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
			// Must stay aligned index by index with getParametersTypes and with the keys of
			// m_hmTypes.
			String [] aStrRes = {"i_appName", "i_resourceId", };
			return aStrRes;
		}
		
		@Override
		public String[] getParametersTypes()
		{
			String [] aStrRes = {"java.lang.String", "java.lang.String", };
			return aStrRes;
		}
		
		/**
		 * These setters return this so calls chain, for example
		 * getInputData().setResourceId(r).setAppName(n).execute(auth, listener).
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
		
		public java.lang.String getAppName() { return i_appName; }
		public ParametersIn setAppName(java.lang.String p_i_appName) { i_appName = p_i_appName; return this; }
		public java.lang.String getResourceId() { return i_resourceId; }
		public ParametersIn setResourceId(java.lang.String p_i_resourceId) { i_resourceId = p_i_resourceId; return this; }
		
		/**
		 * A null appName is left out of the query, and a null resource id leaves the URL ending at
		 * the service name.
		 */
		private java.lang.String i_appName = null;
		private java.lang.String i_resourceId = null;
	}
	
	public static class NewInstance 
	{ 
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the factory's
		 * class.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)TrackingEvent_InfoService.NewInstance.getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance()
		{
			// The class name is set right before create so the factory builds this file's Service;
			// each call returns a new one.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(TrackingEvent_InfoService.NewInstance.Service.class.getName());		
			return srvFact.create();
		}
		
		public static class Service implements IService
		{
			public class ConnectionRunnable implements Runnable
			{
				/**
				 * Captures one request's state so the same work can run inline or on a pool
				 * thread.
				 */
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
					// On a pool thread, exceptions escaping execute stop here, and the listener
					// learns only what execute reported itself.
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
					factOut.setImplementationClassName(TrackingEvent_InfoService.ParametersOut.class.getName());		
					// Created before the request so the parse and empty-reply failure branches can
					// store a placeholder in it.
					final IServiceParametersOut res = factOut.create();
					
					try
					{
						// No slash is inserted before "json", so auth.getURL() must end with one.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + TrackingEvent_InfoService.SERVICE;
						
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();
						// This is always true for a ParametersIn; another IServiceParametersIn
						// implementation fails the casts below, and the outer catch reports it as
						// a connection error.
						if (aParameterNames != null)
						{
							// Any non-null String passes the class-name test, so only null
							// decides; the value travels as the query parameter "appName".
							if (((TrackingEvent_InfoService.ParametersIn)p_mapIn).getAppName() != null && ((TrackingEvent_InfoService.ParametersIn)p_mapIn).getAppName().getClass().getName().equals("java.lang.String"))
								params.add(new Extra("appName", ((TrackingEvent_InfoService.ParametersIn)p_mapIn).getAppName().toString()));
							// The resource id is passed as a path segment
							if (((TrackingEvent_InfoService.ParametersIn)p_mapIn).getResourceId() != null)
								url = url + "/" + ((TrackingEvent_InfoService.ParametersIn)p_mapIn).getResourceId().toString();
						}
						
						Gson gson = new Gson();
						// With resource id "42" the request goes to
						// ".../soa.api.trackingevents.info/42", and the retry reuses the same url
						// and parameters. The token is read at call time so the retry picks up a
						// renewed one.
						String sSource = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (sSource != null)
						{
							try
							{
								// An empty reply parses to null, and the getResponse call then
								// throws into the catch below, as malformed JSON also does.
								TrackingEvent_InfoService.ParametersOut.SimplifiedMessage response = gson.fromJson(sSource,TrackingEvent_InfoService.ParametersOut.SimplifiedMessage.class);
								((TrackingEvent_InfoService.ParametersOut)res).setMessage(response);
								// A response value other than ERROR, WARNING or OK calls no
								// listener method.
								if ("ERROR".equals(response.getResponse()))
								{
									// Expired session: log in again and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
									{
										// The login follows the session's user type; the default
										// case skips the login but still retries once.
										switch(auth.getUserType())
										{
											case GeoQAuthenticate.APPLICATION_USER_AUTH: { auth.getLogin().loginAsApplication(); break; }
											case GeoQAuthenticate.REGISTERED_USER_AUTH: { auth.getLogin().loginAsUser(); break; }
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: { auth.getLogin().loginAsDevice(); break; }
											case GeoQAuthenticate.ANONYMOUS_AUTH: { auth.getLogin().loginAsAnonymous(); break; }
											default: break;
										}
										// No second login follows this retry, so a repeated expiry
										// ends in onError rather than a loop.
										sSource = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if (sSource != null)
										{
											try
											{
												response = gson.fromJson(sSource,TrackingEvent_InfoService.ParametersOut.SimplifiedMessage.class);
												((TrackingEvent_InfoService.ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse()))
												{
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse()))
												{
													// Swallowing listener exceptions keeps a throwing
													// callback from reaching the catches below and
													// triggering an extra onError.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse()))
												{
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch(Exception anyException) 
											{
												// A placeholder reply with message text ERROR
												// replaces the stored one; its message code is not
												// set here.
												TrackingEvent_InfoService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_InfoService.ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((TrackingEvent_InfoService.ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else
										{
											// An empty retry reply ends in the same placeholder
											// error as a failed parse.
											TrackingEvent_InfoService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_InfoService.ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((TrackingEvent_InfoService.ParametersOut)res).setMessage(sm);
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
								// Covers malformed or null parses and any exception from the
								// re-login or the retried request.
								TrackingEvent_InfoService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_InfoService.ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((TrackingEvent_InfoService.ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							// An empty first reply also becomes the placeholder error, not the -1
							// connection error.
							TrackingEvent_InfoService.ParametersOut.SimplifiedMessage sm = new TrackingEvent_InfoService.ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((TrackingEvent_InfoService.ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					catch(Exception anyException)
					{
						// Covers URL building, the casts and the first request, reported with code
						// -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
			
			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener listener) 
			{
				try
				{
					TrackingEvent_InfoService.NewInstance.Service.ConnectionRunnable runnable = new TrackingEvent_InfoService.NewInstance.Service.ConnectionRunnable(p_auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener)
					{
						// One thread per request; calling shutdown after submit lets the task run
						// to its end and then frees the thread.
						ExecutorService executorService = Executors.newFixedThreadPool(1);
						executorService.submit(runnable);
						executorService.shutdown();
					}
					else 
						runnable.execute();
				}
				catch(Exception anyException) 
				{ 
					// On the inline path, exceptions from execute arrive here; the pool path does
					// not wait for its task, so that task's failures never do.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				// Each call returns a new, empty ParametersIn, which getInputData relies on.
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(TrackingEvent_InfoService.ParametersIn.class.getName());		
				return srvFact.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				// Builds an empty ParametersOut the same way ConnectionRunnable.execute builds its
				// result object.
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(TrackingEvent_InfoService.ParametersOut.class.getName());		
				return srvFact.create();
			}
		}
	}
}
