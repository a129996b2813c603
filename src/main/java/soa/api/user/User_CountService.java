/*
 * Calls the remote count service with an optional platform filter and delivers the parsed reply to
 * a callback listener. A caller fills ParametersIn through its chained setters and calls execute,
 * which gets a Service from NewInstance. Service runs a ConnectionRunnable on the caller's thread,
 * or on a one-thread executor when the listener is asynchronous. The runnable builds the URL and
 * query parameters, sends a GET, parses the JSON into ParametersOut.SimplifiedMessage and picks
 * onError, onWarning or onSuccess from its response field. On error code 1006 it logs in again and
 * retries once.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

public interface User_CountService {
	static final String SERVICE = "soa.api.user.count";
	
	
	/**
	 * Output holder handed to onSuccess and onWarning. Its message is set before any callback, so
	 * the listener can read the parsed reply from it.
	 */
	public class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message 	= null;

		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage( SimplifiedMessage message ) {
			this.message = message;
		}

		/**
		 * Target type for Gson when parsing the reply body. The response status, message code and
		 * message text that the runnable reads come from Bean, not from this class.
		 */
		public static class SimplifiedMessage extends Bean{

			private String type					= null;
			private Authenticate authenticate	= null;
			private Count data					= null;
			private String ticket				= null;
			private Paging paging				= null;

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
			public Count getData() {
				return data;
			}
			public void setData(Count data) {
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
	
	public class ParametersIn implements IServiceParametersIn{
			
		
		/**
		 * Maps each parameter name to its Java type name. The static block fills it once, and
		 * getParameterType returns null for any name it does not list.
		 */
		private static HashMap<String, String> m_hmTypes 	= null;
		 
		static{
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_platform", "java.lang.String");
		}
		
		private String i_platform	= null;
			
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
		
			NewInstance.getInstance().execute( auth, this, listener );		
		}
		@Override
		public String getParameterType(String parameter) {
			String strRes 			= null;
			
			if(m_hmTypes!=null){
				strRes				= m_hmTypes.get(parameter);
			}
			return strRes;
		}
		@Override
		public String[] getParametersNames() {
			
			// Kept parallel to getParametersTypes: index 0 in both arrays describes i_platform.
			String[]aStrRes 		= {"i_platform"};
			
			return aStrRes;
		}
		@Override
		public String[] getParametersTypes() {
			
			String[] aStrRes 		= {"java.lang.String"};
			
			return aStrRes;
		}
		/**
		 * Options passed unchanged to the GET call; all default to false or null.
		 */
		private boolean isAsync 	= false;
		private String scheduled 	= null;
		private String timezone 	= null;
		private String extra 		= null;
		
		/**
		 * Each with method returns this, so options can be chained, e.g.
		 * setPlatform(p).withAsynchronousExecution().withTimeZone(tz).
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync 			= true;
			return this;
		}
		public ParametersIn withScheduleCron(String cronPattern) {
			this.scheduled 			= cronPattern;
			return this;
		}
		public ParametersIn withTimeZone(String timezone) {
			this.timezone 			= timezone;
			return this;
		}
		public ParametersIn withExtra(String extra) {
			this.extra 				= extra;
			return this;
		}
		@Override
		public boolean isAsync() {
			return this.isAsync;
		}
		@Override
		public String getScheduled() {
			return this.scheduled;
		}
		@Override
		public String getTimeZone() {
			return this.timezone;
		}
		@Override
		public String getExtraHeader() {
			return this.extra;
		}
		
		public String getPlatform(){
			return this.i_platform;
		}
		/**
		 * A null platform means no platform query parameter is sent.
		 */
		public ParametersIn	setPlatform(String p_i_platform){
			this.i_platform = p_i_platform;
			return this;
		}
	}
	
	public static class NewInstance {

		public static ParametersIn getInputData(){

			return (ParametersIn)(getInstance()).getParemetersInInstance();
		}

		/**
		 * Sets the implementation class name right before create, so the factory builds this
		 * file's Service.
		 */
		public static IService getInstance(){

			IServiceFactory.ServiceFactory srvFact 		= IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName( Service.class.getName());
			return srvFact.create();


		}

		public static class Service  implements IService{
			@Override
			public void execute( GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener ) {

				try{

					ConnectionRunnable runnable	= new ConnectionRunnable(auth, p_mapIn, listener);
					if(listener instanceof AsyncCallbackListener){
						// Creates a fresh one-thread pool for each call. Calling shutdown right
						// after submit lets the queued task finish but accepts no further work,
						// and execute returns without waiting for it.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);

						executor.shutdown();
					}
					else
						runnable.execute();
				}
				catch(Exception exception){
					// Catches only exceptions thrown on the caller's thread: during setup, during
					// submission, or anywhere in a synchronous run.
					listener.onError( new com.pelmerex.Error("-1", "Connection error") );
				}	
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {

				IServiceParametersInFactory.ServiceParametersInFactory srvFact	= IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName( ParametersIn.class.getName() );

				return srvFact.create();
			}
			@Override
			public IServiceParametersOut getParemetersOutInstance() {

				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact	= IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName( ParametersOut.class.getName() );

				return srvFact.create();
			}
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth 		= null;
				private IServiceParametersIn p_mapIn= null;
				private ICallbackListener listener 	= null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
					this.auth 						= auth;
					this.p_mapIn 					= p_mapIn;
					this.listener 					= listener;
				}
				@Override
				public void run() {

					try{	
						execute();
					}catch(Exception e){
					}
				}

				/**
				 * Sends one GET, or a second one after a new login. A response value other than
				 * ERROR, WARNING or OK triggers no callback at all.
				 */
				public void execute() throws Exception{

					IServiceParametersOutFactory.ServiceParametersOutFactory factOut		= IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();		
					factOut.setImplementationClassName( ParametersOut.class.getName() );
					IServiceParametersOut res				= factOut.create();

					try{

						// Example: a getURL() of "base/" and a getApi() of "v1" give
						// "base/json/exec/v1/soa.api.user.count", so getURL() must end with a
						// slash for the path to join.
						String url 					= auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

						ArrayList<Extra> params 	= new ArrayList<Extra>();
						String[] aParameterNames 	= p_mapIn.getParametersNames();
						if( aParameterNames!=null  ){

							// The platform becomes a query parameter named platform; when it is
							// null, the params list stays empty.
							if( ((ParametersIn)p_mapIn).getPlatform()!=null ){
								if( ((ParametersIn)p_mapIn).getPlatform().getClass().getName().equals( "java.lang.String" ) )
									params.add( new Extra( "platform", ((ParametersIn)p_mapIn).getPlatform().toString() ) );
							}
						}

						Gson gson 					= new Gson();

						// The token, async flag, cron schedule, timezone and extra header all go
						// into the same GET, and a null return means no body arrived.
						String source 				= Utility.getInstance().retrieveGetString( url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params );
						if(source!=null){

							try{

								// The reply is stored in res before its status is checked, so the
								// listener sees the parsed message unless a fallback message
								// replaces it.
								ParametersOut.SimplifiedMessage response 	= gson.fromJson( ""+source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)res).setMessage(response);
								if( "ERROR".equals( response.getResponse() ) ){
									// expired session: log in again with the same user type and retry once
									if( "1006".equals( response.getMessageCode() ) && auth.getToken()!=null ){
										// For a user type not listed, no login happens, but the
										// request is still retried with the current token.
										switch( auth.getUserType() ){
										case GeoQAuthenticate.APPLICATION_USER_AUTH:auth.getLogin().loginAsApplication();break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:auth.getLogin().loginAsUser();break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:auth.getLogin().loginAsDevice();break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:auth.getLogin().loginAsAnonymous();break;
										default:break;
										}

										// Reads the token again so the retry uses the one set by
										// the login. Only one retry is made, and a null body on
										// the retry is reported the same way as a null first body.
										source 									= Utility.getInstance().retrieveGetString( url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params );
										if(source!=null){
											try{
												response 							= gson.fromJson( ""+source, ParametersOut.SimplifiedMessage.class);

												((ParametersOut)res).setMessage(response);

												if( "ERROR".equals( response.getResponse() ) ){
													listener.onError( new com.pelmerex.Error(response.getMessageCode(), response.getMessage()) );
												}
												else if( "WARNING".equals( response.getResponse() ) ){
													// Exceptions thrown by the listener's own handlers
													// are swallowed here, so they never reach the catch
													// below and cause an extra error callback.
													try { listener.onWarning( res ); } catch (Exception ex) { }
												}
												else if( "OK".equals( response.getResponse() ) ){
													try { listener.onSuccess( res ); } catch (Exception ex) { }
												}	
											}
											catch(Exception exception){
												// A retry body that Gson cannot parse is reported
												// like a failed first parse: a new message given
												// "ERROR" through setMessage replaces the stored
												// reply.
												ParametersOut.SimplifiedMessage sm 	= new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut)res).setMessage(sm);

												listener.onError( new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()) );

											}
										}
										else{
											ParametersOut.SimplifiedMessage sm 	= new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut)res).setMessage(sm);

											listener.onError( new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()) );
										}
									}
									else{
										// Any other ERROR, including code 1006 without a token, is
										// passed on with the server's code and message.
										listener.onError( new com.pelmerex.Error(response.getMessageCode(), response.getMessage()) );
									}
								}
								else if( "WARNING".equals( response.getResponse() ) ){
									try { listener.onWarning( res ); } catch (Exception ex) { }
								}
								else if( "OK".equals( response.getResponse() ) ){
									try { listener.onSuccess( res ); } catch (Exception ex) { }
								}	
							}
							catch(Exception exception){
								// Reached when parsing fails or a step before dispatch throws. The
								// listener then gets a new message set to ERROR instead of the
								// partial reply.
								ParametersOut.SimplifiedMessage sm 	= new ParametersOut.SimplifiedMessage();
								sm.setMessage("ERROR");
								((ParametersOut)res).setMessage(sm);

								listener.onError( new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()) );

							}
						}
						else{
							
							ParametersOut.SimplifiedMessage sm 	= new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut)res).setMessage(sm);

							listener.onError( new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()) );
						}
					}
					catch(Exception exception){

						// Covers anything thrown outside the parse block, such as by the GET call,
						// and reports code -1.
						listener.onError( new com.pelmerex.Error("-1", "Connection error") );
					}
				}
			}
		}
	}
}
