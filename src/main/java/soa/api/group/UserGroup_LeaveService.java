/*
 * Sends the remote group-leave request and reports how it ended to a callback listener. A caller
 * gets a ParametersIn from NewInstance.getInputData(), sets the id and the resource id and any
 * options, then calls execute, which hands the call to the Service built by
 * NewInstance.getInstance(). Service wraps the request in a ConnectionRunnable. That runnable runs
 * on a one-thread executor when the listener is an AsyncCallbackListener, and on the calling
 * thread otherwise. The runnable POSTs to the endpoint and parses the JSON reply with Gson into
 * ParametersOut.SimplifiedMessage. It retries once after a re-login on code 1006 and ends in
 * onSuccess, onWarning or onError.
 */
package soa.api.group;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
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

public interface UserGroup_LeaveService {

	/**
	 * Service name added as the last path segment of the endpoint, after json/exec/ and the API
	 * name taken from the auth object.
	 */
	String SERVICE = "soa.api.group.leave";
	
/**
 * Result object given to onSuccess and onWarning. It holds the parsed reply, or a new message
 * whose message text is ERROR when no reply came back or the reply could not be handled.
 */
public static class ParametersOut implements IServiceParametersOut {
		
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson target for the reply body. The response, message code and message read by
		 * ConnectionRunnable are not declared here and come from Bean; data holds ResourceId
		 * entries.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
		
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
	
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Maps each input field name, i_ prefix included, to its Java type name. It is filled once
		 * in the static block and read by getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		
		/**
		 * Options read through the IServiceParametersIn getters and passed unchanged to each
		 * request this object makes, including the resend after a re-login.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
			
		/**
		 * Sent as the POST parameter id whenever it is not null.
		 */
		private String i_id = null;	
			
			
		/**
		 * Never sent as a parameter; when not null it is added to the URL as a final path segment.
		 */
		private String i_resourceId = null;	
	

		public  ParametersIn() {

				
			
			
			
		}
		
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put( "i_id", "java.lang.String" );
			m_hmTypes.put( "i_resourceId", "java.lang.String" );
		}
		
		/**
		 * Runs the request with this object as input. The listener may fire before this returns
		 * (inline) or later on another thread, depending on whether it is an
		 * AsyncCallbackListener.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			UserGroup_LeaveService.NewInstance.getInstance().execute(auth, this, listener);
			
		}

		@Override
		public String getParameterType(String parameter) {
			String strRes = null;
			if ( m_hmTypes != null ) {
				strRes = m_hmTypes.get( parameter );
			}
			
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// Builds a new array on each call; its names line up by position with the types from
			// getParametersTypes.
			String[] aStrRes = { "i_id", "i_resourceId" };
			
			return aStrRes;
		}
		
		@Override
		public String[] getParametersTypes() {
			String[] aStrRes = { "java.lang.String", "java.lang.String" };
			
			return aStrRes;
		}
		
		/**
		 * Each with-method sets one option and returns this, so calls chain, e.g.
		 * getInputData().setId(g).withAsynchronousExecution().
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			
			return this;
		}
		
		public ParametersIn withScheduleCron( String cronPattern ) {
			this.scheduled = cronPattern;
			
			return this;
		}
		
		public ParametersIn withTimeZone( String timezone ) {
			this.timezone = timezone;
			
			return this;
		}
		
		public ParametersIn withExtra( String extra ) {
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
		
		
		public String getId() {
			return i_id;
		}
		
		
		public ParametersIn setId(String p_i_id) {
			this.i_id = p_i_id;
			
			return this;
		}
			
			
		public String getResourceId() {
			return i_resourceId;
		}
		
		
		public ParametersIn setResourceId(String p_i_resourceId) {
			this.i_resourceId = p_i_resourceId;
			
			return this;
		}
	
		
	}

	public static class NewInstance {
		
		public static ParametersIn getInputData() {
			// Each call builds a new Service and asks it for a new ParametersIn. The cast holds
			// because getParemetersInInstance names ParametersIn as the class to create.
			return (ParametersIn) UserGroup_LeaveService.NewInstance.getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance() {
			// Names this file's Service class on the factory singleton right before create(), so
			// the instance returned is a Service.
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(UserGroup_LeaveService.NewInstance.Service.class.getName());
			return srvFact.create();
		}
		
		public static class Service implements IService {


			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					
					// An async listener gets a new single-thread pool per call. shutdown() still
					// lets the submitted task run, then lets the thread end, so no pool outlives
					// the request.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);	
						executor.shutdown();
					} else {
						runnable.execute();	
					}
				
				} catch (Exception e) {
					listener.onError(new Error("-1", "Connection error"));		
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(UserGroup_LeaveService.ParametersIn.class.getName());
				return srvFact.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(UserGroup_LeaveService.ParametersOut.class.getName());
				return srvFact.create();
			}
			
			public class ConnectionRunnable implements Runnable {
				
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;	
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				@Override
				public void run() {
					// On the async path an exception leaving execute stops here and reaches no
					// listener.
					try {
						execute();
					}catch (Exception e) {
					
					}
				}
				
				public void execute() throws Exception {
					
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(UserGroup_LeaveService.ParametersOut.class.getName());
					// res is shared by every branch below; each branch stores its message in it
					// before calling the listener.
					IServiceParametersOut res = factOut.create();
						
					try {
							
							
						// getURL() is joined directly to json/exec/, so it supplies any separator.
						// With base B/ and API v this gives B/json/exec/v/soa.api.group.leave, and
						// resource id 42 makes it …/soa.api.group.leave/42.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + UserGroup_LeaveService.SERVICE;
				
						ArrayList<Extra> params = new ArrayList<Extra>();
						if ( p_mapIn != null ) {
							String[] aParameterNames = p_mapIn.getParametersNames();
							if ( aParameterNames != null ) {

									
								// For a non-null String the class-name test always holds, so id is
								// sent whenever it is set.
								if ( ((UserGroup_LeaveService.ParametersIn) p_mapIn).getId() != null && ((UserGroup_LeaveService.ParametersIn) p_mapIn).getId().getClass().getName().equals("java.lang.String") ) {
									params.add( new Extra("id", ((UserGroup_LeaveService.ParametersIn) p_mapIn).getId().toString() ) );
								}
									
								if ( ((UserGroup_LeaveService.ParametersIn) p_mapIn).getResourceId() != null ) {
									url += "/" + ((UserGroup_LeaveService.ParametersIn) p_mapIn).getResourceId().toString() ;
								}
						
							}
						}

						
						
						Gson gson = new Gson();
							
						// A null body skips parsing and takes the final else branch below.
						String source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
						if ( source != null ) {

							try {
								
								UserGroup_LeaveService.ParametersOut.SimplifiedMessage response = gson.fromJson(source, UserGroup_LeaveService.ParametersOut.SimplifiedMessage.class);
								((UserGroup_LeaveService.ParametersOut) res).setMessage(response);
								// Error code 1006 with a token present triggers one re-login for
								// the current user type and one resend; any other error goes
								// straight to onError.
								if ( "ERROR".equals( response.getResponse() )) {
									if ( "1006".equals(response.getMessageCode())  && auth.getToken() != null ) {
										// A user type that matches no case skips the re-login, but
										// the request is still resent.
										switch( auth.getUserType() ) {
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
										
										// The resend reads auth.getToken() again, so it uses the
										// token left by the re-login. A second ERROR, even another
										// 1006, goes to onError with no further retry.
										source = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);
										if ( source != null ) {
											
											try {
												response = gson.fromJson(source, UserGroup_LeaveService.ParametersOut.SimplifiedMessage.class);
												((UserGroup_LeaveService.ParametersOut) res).setMessage(response);
												if ( "ERROR".equals( response.getResponse() )) {
													listener.onError(new Error(response.getMessageCode(), response.getMessage()));
												} else if ( "WARNING".equals( response.getResponse() )) {
													// Exceptions thrown by the listener's own onWarning
													// or onSuccess are swallowed here. A response value
													// other than ERROR, WARNING or OK calls no listener
													// method.
													try { listener.onWarning(res); } catch (Exception ex) { }
												} else if ( "OK".equals( response.getResponse() )) {
													try { listener.onSuccess(res); } catch (Exception ex) { }
												}
											} catch (Exception e) {
												// A second reply that cannot be mapped or handled is
												// reported as an error built from a new message
												// whose message text is ERROR.
												UserGroup_LeaveService.ParametersOut.SimplifiedMessage sm = new UserGroup_LeaveService.ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");	
												((UserGroup_LeaveService.ParametersOut) res).setMessage(sm);
												listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
											}
										} else {
											UserGroup_LeaveService.ParametersOut.SimplifiedMessage sm = new UserGroup_LeaveService.ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");	
											((UserGroup_LeaveService.ParametersOut) res).setMessage(sm);
											listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										listener.onError(new Error(response.getMessageCode(), response.getMessage()));
									}
								} else if ( "WARNING".equals( response.getResponse() )) {
									try { listener.onWarning(res); } catch (Exception ex) { }
								} else if ( "OK".equals( response.getResponse() )) {
									try { listener.onSuccess(res); } catch (Exception ex) { }
								}
								
							} catch (Exception e) {
								UserGroup_LeaveService.ParametersOut.SimplifiedMessage sm = new UserGroup_LeaveService.ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");	
								((UserGroup_LeaveService.ParametersOut) res).setMessage(sm);
								listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
							}
								
						} else {
							// No body came back from the first POST, so the listener gets an error
							// built from a new message whose message text is ERROR.
							UserGroup_LeaveService.ParametersOut.SimplifiedMessage sm = new UserGroup_LeaveService.ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");	
							((UserGroup_LeaveService.ParametersOut) res).setMessage(sm);
							listener.onError(new Error(sm.getMessageCode(), sm.getMessage()));
						}
					}catch (Exception e) {
						// Catches exceptions thrown while building the URL or sending the first
						// POST, reporting them as error -1, Connection error.
						listener.onError(new Error("-1", "Connection error"));
					}
				}
			}
		}
	}	

}
