/*
 * Builds, runs and returns the results of calls to the remote "soa.api.messaging.list" service.
 * Callers get a ParametersIn from NewInstance.getInputData, set the optional items, offset and
 * type strings and any execution options, then call execute with an authentication object and a
 * callback listener. Service wraps the work in a ConnectionRunnable, which runs on its own thread
 * when the listener is an AsyncCallbackListener and on the caller's thread otherwise. The runnable
 * sends a GET request, parses the JSON reply into a SimplifiedMessage and calls onError, onWarning
 * or onSuccess according to its response status. An error with code "1006" while a token is
 * present triggers a new login matching the user type and exactly one retry.
 */
package soa.api.messaging;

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
import soa.api.message.Message;

public interface Messaging_ListService
{
	/**
	 * Used as the last path segment of the request URL; with base URL U and API A the runnable
	 * requests "Ujson/exec/A/soa.api.messaging.list", adding no separator after U.
	 */
	public static final String SERVICE = "soa.api.messaging.list";

	/**
	 * Object returned from Messaging_List service execution.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Null until ConnectionRunnable stores the parsed reply or a substitute error message,
		 * which it does before invoking any listener callback.
		 */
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
		 * Gson fills these fields from JSON keys of the same names; the status, code and message
		 * read during dispatch are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			private List<Message> data = null;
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

			public List<Message> getData()
			{
				return data;
			}

			public void setData(List<Message> data)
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

	/**
	 * Input object for the Messaging_List service execution.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static and shared by every instance, filled once by the static block below;
		 * getParameterType returns null for any name not registered here.
		 */
		private static HashMap<String, String> m_hmTypes = null;

		/**
		 * These four execution options are passed unchanged, nulls included, to
		 * Utility.retrieveGetString on every request, the retry included.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Static initializer of parameter names and their types.
		 */
		static
		{
			m_hmTypes = new HashMap<String, String>();

			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Each call creates a new Service through NewInstance, so no service state carries over
		 * between executions; results arrive only through the listener.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getParameterType(String parameter)
		{
			String strRes = null;

			if (m_hmTypes != null)
			{
				strRes = m_hmTypes.get(parameter);
			}

			return strRes;
		}

		@Override
		public String[] getParametersNames()
		{
			// Index i here matches index i in getParametersTypes, and both match the keys in
			// m_hmTypes.
			String[] aStrRes = new String[] { "i_items", "i_offset", "i_type" };
			return aStrRes;
		}

		@Override
		public String[] getParametersTypes()
		{
			String[] aStrRes = new String[] { "java.lang.String", "java.lang.String", "java.lang.String" };
			return aStrRes;
		}

		/**
		 * Only sets the flag sent with the request; whether the call runs on another thread
		 * depends on the listener's type, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			return this;
		}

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
			return timezone;
		}

		@Override
		public String getExtraHeader()
		{
			return extra;
		}

		/** Input parameter. [Optional] */
		private String i_items = null;

		/** Input parameter. [Optional] */
		private String i_offset = null;

		/** Input parameter. [Optional] */
		private String i_type = null;

		/** Get i_items Input parameter. [Optional] */
		public String getItems()
		{
			return i_items;
		}

		/** Set i_items Input parameter. [Optional] */
		public ParametersIn setItems(String p_i_items)
		{
			this.i_items = p_i_items;
			return this;
		}

		/** Get i_offset Input parameter. [Optional] */
		public String getOffset()
		{
			return i_offset;
		}

		/** Set i_offset Input parameter. [Optional] */
		public ParametersIn setOffset(String p_i_offset)
		{
			this.i_offset = p_i_offset;
			return this;
		}

		/** Get i_type Input parameter. [Optional] */
		public String getType()
		{
			return i_type;
		}

		/** Set i_type Input parameter. [Optional] */
		public ParametersIn setType(String p_i_type)
		{
			this.i_type = p_i_type;
			return this;
		}

	}

	public static class NewInstance
	{
		/**
		 * Return a new input Object of the service. Use by Messaging_List
		 * service.
		 */
		public static ParametersIn getInputData()
		{
			// The cast holds because Service.getParemetersInInstance names ParametersIn as the
			// class for its factory to create.
			return (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * Return a new instance of the service. Use by Messaging_List
		 * service.
		 */
		public static IService getInstance()
		{
			// The implementation class name is set on the factory just before create, so the
			// returned service is a Service instance.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		/**
		 * Execution object of the service. Use by Messaging_List service.
		 */
		public static class Service implements IService
		{
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			{
				try
				{
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);

					// An AsyncCallbackListener gets a one-thread pool; shutdown right after submit
					// still lets the submitted task run and then lets the thread end.
					if (listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}
					else
					{
						// Synchronous path: the listener is called on the caller's thread before
						// execute returns.
						runnable.execute();
					}
				}
				catch (Exception e)
				{
					// Reached only by exceptions that escape the runnable, which reports most
					// failures itself.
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
					// Runnable.run cannot throw checked exceptions, so anything leaving execute on
					// the pool thread is dropped here.
					try
					{
						execute();
					}
					catch (Exception e)
					{}
				}

				public void execute() throws Exception
				{
					// One output object per execution; the retry overwrites its message, so the
					// listener always receives this same object.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res = factOut.create();

					try
					{
						// Built once and reused unchanged for the retry.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + Messaging_ListService.SERVICE;
						ArrayList<Extra> params = new ArrayList<Extra>();
						String[] aParameterNames = p_mapIn.getParametersNames();

						if (aParameterNames != null)
						{
							// Each optional value becomes a query parameter only when non-null,
							// under its name without the "i_" prefix; with items "20", offset null
							// and type "x" the list is [items=20, type=x].
							if (((ParametersIn) p_mapIn).getItems() != null
									&& ((ParametersIn) p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
							{
								params.add(new Extra("items", ((ParametersIn) p_mapIn).getItems().toString()));
							}

							if (((ParametersIn) p_mapIn).getOffset() != null
									&& ((ParametersIn) p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))
							{
								params.add(new Extra("offset", ((ParametersIn) p_mapIn).getOffset().toString()));
							}

							if (((ParametersIn) p_mapIn).getType() != null
									&& ((ParametersIn) p_mapIn).getType().getClass().getName().equals("java.lang.String"))
							{
								params.add(new Extra("type", ((ParametersIn) p_mapIn).getType().toString()));
							}
						}

						Gson gson = new Gson();
						// A null result means no reply body and leads to the substitute error at
						// the bottom of the method.
						String source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(),
								p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

						if (source != null)
						{
							try
							{
								// The message is stored before dispatch so callbacks can read the
								// parsed data through getMessage.
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);

								// A status other than ERROR, WARNING or OK triggers no callback at
								// all.
								if ("ERROR".equals(response.getResponse()))
								{
									// Expired token: log in again with the same user type and retry once
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null)
									{
										// An unrecognised user type skips the login, yet the retry
										// below still runs with the unchanged token.
										switch (auth.getUserType())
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
											default:
												break;
										}

										// auth.getToken() is read again so the retry carries any
										// token the login just set.
										source = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(),
												p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);

										if (source != null)
										{
											try
											{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);

												// The retried reply is dispatched the same way, but
												// a second expired-token error is reported, not
												// retried.
												if ("ERROR".equals(response.getResponse()))
												{
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												}
												else if ("WARNING".equals(response.getResponse()))
												{
													// Exceptions thrown inside the listener are ignored
													// here so they are not reported again as errors
													// through the catch blocks below.
													try { listener.onWarning(res); } catch (Exception ex) { }
												}
												else if ("OK".equals(response.getResponse()))
												{
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											}
											catch (Exception e)
											{
												// A retried reply that fails to parse is replaced by
												// a new SimplifiedMessage whose message is set to
												// "ERROR", and the listener receives an error built
												// from it.
												ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}
										else
										{
											// The retry returned no body; it is reported the same
											// way as a parse failure.
											ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									}
									else
									{
										// Any other ERROR reply, or code "1006" without a token,
										// is passed to the listener with the server's own code and
										// message.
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
							catch (Exception e)
							{
								// A first reply that Gson cannot parse, or that parses to null so
								// that reading its status throws, ends here with the same
								// substitute error.
								ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}
						else
						{
							ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}
					catch (Exception e)
					{
						// Failures while building the request or sending it end here as code "-1"
						// with the text "Connection error".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}
		}
	}
}
