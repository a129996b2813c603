/*
 * Sends a bulk location update to a remote JSON endpoint and reports the parsed reply to a
 * callback listener. A ParametersIn obtained from NewInstance carries the updates string, an
 * optional resource id and the async, cron, time zone and extra-header options. execute hands it
 * to a factory-made Service, whose ConnectionRunnable runs inline or on a one-thread executor
 * depending on the listener. The runnable posts the request with the caller's token, parses the
 * body into ParametersOut, and calls onSuccess, onWarning or onError according to the reply's
 * response field. An ERROR reply with code 1006 leads to one fresh login and a single retry.
 */
package soa.api.user.location;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public interface UserLocation_UpdateBulkService
{
	public static final String SERVICE = "soa.api.user.location.update-bulk";

	public static class NewInstance
	{
		/**
		 * Creates a Service only to get an empty input object from it; the cast is valid because
		 * getParemetersInInstance sets the input factory to ParametersIn before creating.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
			// The class name is set just before create() so the factory builds this file's
			// Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService
		{
			/**
			 * An AsyncCallbackListener makes the request run on a new single-thread pool. Any
			 * other listener runs it on the calling thread, so any callback happens before this
			 * method returns.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			{
				try
				{
					ConnectionRunnable cr = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(cr);
						// The submitted task still completes after shutdown(); only new
						// submissions are refused, and the thread ends with the task.
						executor.shutdown();
					}
					else
					{
						cr.execute();
					}
				}
				catch (Exception e)
				{
					// Catches setup failures and failures in a synchronous run; asynchronous runs
					// report from inside ConnectionRunnable.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
			    return srvFact.create();
			}

			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
			    return srvFact.create();
			}

			/**
			 * Packages one request's authentication, input and listener for either direct
			 * execution or execution on a pool thread.
			 */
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

				/**
				 * execute already reports its own failures through onError, so only exceptions
				 * escaping it, such as one from creating the output object before its try block,
				 * are discarded here.
				 */
				public void run()
				{
					try
					{
						execute();
					}
					catch(Exception e)
					{
						//NOT IMPLEMENTED
					}
				}

				public void execute() throws Exception
				{
					com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factOut = com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					// Every branch below stores its final message in res, and the same object is
					// what onSuccess and onWarning receive.
					IServiceParametersOut res = factOut.create();
					try
					{
						// No separator is added after getURL(), so that value must end with its
						// own separator; the result is base + "json/exec/" + api + "/" + SERVICE.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						//params preparation
						java.util.ArrayList<Extra> params = new java.util.ArrayList<Extra>();
						if (p_mapIn != null)
						{
							String[] aParameterNames = p_mapIn.getParametersNames();
							// The name list only has to be non-null; its entries are not read, and
							// values come from the typed getters.
							if (aParameterNames != null)
							{
								// For a non-null String the class-name test always succeeds, so
								// the updates text is sent as a single form parameter named
								// "updates" whenever it is set; its content is not checked.
								if (((ParametersIn)p_mapIn).getUpdates() != null && ((ParametersIn)p_mapIn).getUpdates().getClass().getName().equals("java.lang.String"))
								{
									params.add(new Extra("updates", ((ParametersIn)p_mapIn).getUpdates().toString()));
								}
								// The resource id is added to the URL path, not the form
								// parameters; "42" appends "/42".
								if (((ParametersIn)p_mapIn).getResourceId() != null)
								{
									url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
								}
							}
						}

						Gson gson = new Gson();
						// Uses the current token and the input's scheduling options; a null result
						// ends in the same error path as an unreadable body.
						String source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if (source != null)
						{
							try
							{
								// Gson maps JSON keys onto field names; the response, message code
								// and message checked below come from Bean.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								if ("ERROR".equals(response.getResponse()))
								{
									//on message code 1006 log in again and retry
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
									{
										// Repeats the login kind of the current session. A user
										// type outside the four cases logs in nothing, so the
										// retry reuses the old token.
										switch (auth.getUserType())
										{
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin().loginAsAnonymous();
											break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										}
										//retry with new token
										source = com.pelmerex.util.Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										// No further retry follows: a second 1006 reply is
										// reported through onError as is.
										if (source != null)
										{
											try
											{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut)res).setMessage(response);
												if ("ERROR".equals(response.getResponse()))
												{
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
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
											catch (Exception e)
											{
												// An unparsable retry body is reported with a
												// locally built message whose text is "ERROR".
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else
										{
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);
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
									// Listener exceptions from onWarning and onSuccess are
									// swallowed so they cannot fall into the catch below and
									// produce an extra error callback.
									try { listener.onWarning(res); } catch (Exception ex) { }
								}
								else if ("OK".equals(response.getResponse()))
								{
									// A response value other than ERROR, WARNING or OK triggers no
									// callback, though res keeps the parsed message.
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
							}
							catch (Exception e)
							{
								// Any parse or dispatch failure overwrites res with a locally
								// built ERROR message before reporting it.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					catch (Exception e)
					{
						// Failures outside reply handling, such as an exception from the post
						// call, get the fixed code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}

	/**
	 * Setters and with-methods return this, allowing a chain that ends in execute.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{

		/**
		 * Parameter name to Java type name, filled once by the static block and read-only
		 * afterwards.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		static
		{
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_updates", "java.lang.String");
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_updates = null;
		private String i_resourceId = null;

		/**
		 * Uses this object as the input of a new Service; the listener type picks sync or async.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}
		/**
		 * Yields null for names other than the two declared parameters.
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
		 * A new array on every call; names carry the i_ prefix, unlike the form parameter sent.
		 */
		public String[] getParametersNames()
		{
			String[] aStrRes = new String[]{"i_updates","i_resourceId"};
			return aStrRes;
		}

		public String[] getParametersTypes()
		{
			String[] aStrRes = new String[]{"java.lang.String","java.lang.String"};
			return aStrRes;
		}

		/**
		 * Sets only the flag forwarded to the post call; it does not choose the executor, which
		 * follows the listener type.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			return this;
		}
		/**
		 * Kept as given and forwarded on each post together with the time zone and extra header.
		 */
		public ParametersIn withScheduleCron(String cronPattern)
		{
			scheduled = cronPattern;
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

		public String getUpdates()
		{
			return this.i_updates;
		}
		public ParametersIn setUpdates(String p_i_updates)
		{
			this.i_updates = p_i_updates;
			return this;
		}
		public String getResourceId()
		{
			return this.i_resourceId;
		}
		public ParametersIn setResourceId(String p_i_resourceId)
		{
			this.i_resourceId = p_i_resourceId;
			return this;
		}

	}

	/**
	 * Holds the parsed reply, or a locally built ERROR message after a failure.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{

		private SimplifiedMessage message = null;


		public SimplifiedMessage getMessage()
		{
			return message;
		}

		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

		/**
		 * Fields absent from the reply JSON remain null after parsing.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;

			private Authenticate authenticate = null;

			/**
			 * Filled from the reply's data key; null if the reply has none.
			 */
			private List<ResourceId> data = null;

			private String ticket = null;

			private Paging paging = null;


			public String getType()
			{
				return type;
			}

			public void setType(String type)
			{
				this.type = type;
			}

			public Authenticate getAuthenticate()
			{
				return authenticate;
			}

			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}

			public List<ResourceId> getData()
			{
				return data;
			}

			public void setData(List<ResourceId> data)
			{
				this.data = data;
			}

			public String getTicket()
			{
				return ticket;
			}

			public void setTicket(String ticket)
			{
				this.ticket = ticket;
			}

			public Paging getPaging()
			{
				return paging;
			}

			public void setPaging(Paging paging)
			{
				this.paging = paging;
			}



		}

	}

}
