/*
 * Sends a message request to a remote service and reports the reply to a callback listener.
 * Callers fill a ParametersIn with optional string fields and delivery options, then call execute
 * with an authentication object and a listener. NewInstance builds a Service through a factory.
 * The Service runs a ConnectionRunnable on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the calling thread otherwise. The runnable turns each non-null
 * field into a named Extra, POSTs them, parses the JSON reply with Gson into a SimplifiedMessage
 * held by ParametersOut, and calls onSuccess, onWarning or onError. A reply code of 1006 while a
 * token is held causes one fresh login and one repeated POST.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public  interface Messaging_SendService{

	/**
	 * Last segment of the request URL built in ConnectionRunnable.execute; base B and api A give B
	 * + "json/exec/A/soa.api.messaging.send".
	 */
	static final String SERVICE="soa.api.messaging.send";

	/**
	 * This class represents the input parameters of the service.
	 * Use this class to provide the parameters values for the 'execute' method call.
	 */
	public class ParametersIn implements  IServiceParametersIn{

		/**
		 * Delivery options travel as separate arguments of retrievePostString, not as Extra
		 * parameters. isAsync is sent to the server and does not choose the local thread; the
		 * listener type does that.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra=null;


		/**
		 * Each of these fields that is non-null at execute time becomes one Extra, named without
		 * the i_ prefix; a null field is left out of the request entirely.
		 */
		private String i_userId=null;
		private String i_layerId=null;
		private String i_connected=null;
		private String i_groupId=null;
		private String i_data=null;
		private String i_extraEqualsTo=null;
		private String i_deviceId=null;
		private String i_url=null;
		private String i_placeId=null;
		private String i_badge=null;
		private String i_text=null;
		private String i_template=null;
		private String i_platform=null;
		/**
		 * Maps each field name to its Java type name; built once when the class loads and shared
		 * by all instances.
		 */
		private static HashMap<String, String> m_hmTypes=null;
		static {
			m_hmTypes=new HashMap<String, String>();
			m_hmTypes.put("i_userId","java.lang.String");
			m_hmTypes.put("i_layerId","java.lang.String");
			m_hmTypes.put("i_connected","java.lang.String");
			m_hmTypes.put("i_groupId","java.lang.String");
			m_hmTypes.put("i_data","java.lang.String");
			m_hmTypes.put("i_extraEqualsTo","java.lang.String");
			m_hmTypes.put("i_deviceId","java.lang.String");
			m_hmTypes.put("i_url","java.lang.String");
			m_hmTypes.put("i_placeId","java.lang.String");
			m_hmTypes.put("i_badge","java.lang.String");
			m_hmTypes.put("i_text","java.lang.String");
			m_hmTypes.put("i_template","java.lang.String");
			m_hmTypes.put("i_platform","java.lang.String");
		};

		/**
		 * Builds a new Service and passes this object to it, so all fields and options must be set
		 * before this call.
		 */
		public void execute(GeoQAuthenticate auth,ICallbackListener listener){
			NewInstance.getInstance().execute(auth, this,listener);
		}

		@Override
		public String getParameterType(String parameter) {
			// Returns null for a name that is not in the table, for example "userId" without the
			// i_ prefix.
			String strRes=null;
			if(m_hmTypes!=null) {
				strRes=m_hmTypes.get(parameter);
			}
			return strRes;
		}

		@Override
		public String[] getParametersNames() {
			// This array and the types array below are matched by position: entry 0 of each
			// describes i_userId, and so on. A new field must be added here, in the types array,
			// in the static table and in the Extra chain of ConnectionRunnable.execute.
			String[] aStrRes= {
				"i_userId","i_layerId","i_connected","i_groupId","i_data","i_extraEqualsTo","i_deviceId","i_url","i_placeId","i_badge","i_text","i_template","i_platform"};
			return aStrRes;
		}
		@Override
		public String[] getParametersTypes() {
			String[] aStrRes= {
				"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
			return aStrRes;
		}

		/**
		 * Returns this, like every setter here, so calls chain:
		 * getInputData().setUserId(u).setText(t).execute(auth, l).
		 */
		public ParametersIn withAsynchronousExecution(){
			isAsync=true;
			return this;
		}

		/**
		 * Stored unchanged and handed to the POST as its scheduled argument; no pattern check is
		 * made here.
		 */
		public ParametersIn withScheduleCron(String cronPattern){
			scheduled=cronPattern;
			return this;
		}

		public ParametersIn withTimeZone(String timezone){
			this.timezone=timezone;
			return this;
		}

		/**
		 * Returned by getExtraHeader and passed as its own argument to the POST, separate from the
		 * extraEqualsTo field.
		 */
		public ParametersIn withExtra(String extra){
			this.extra=extra;
			return this;
		}

		@Override
		public boolean isAsync(){
			return isAsync;
		}

		@Override
		public String getScheduled(){
			return scheduled;
		}

		@Override
		public String getTimeZone(){
			return timezone;
		}
		@Override
		public String getExtraHeader(){return extra;}

		
		public String getUserId() {
			return i_userId;
		}

		public ParametersIn setUserId(String p_i_userId) {
			i_userId=p_i_userId;
			return this;
		}

		
		public String getLayerId() {
			return i_layerId;
		}

		public ParametersIn setLayerId(String p_i_layerId) {
			i_layerId=p_i_layerId;
			return this;
		}

		
		public String getConnected() {
			return i_connected;
		}

		public ParametersIn setConnected(String p_i_connected) {
			i_connected=p_i_connected;
			return this;
		}

		
		public String getGroupId() {
			return i_groupId;
		}

		public ParametersIn setGroupId(String p_i_groupId) {
			i_groupId=p_i_groupId;
			return this;
		}

		
		public String getData() {
			return i_data;
		}

		public ParametersIn setData(String p_i_data) {
			i_data=p_i_data;
			return this;
		}

		
		public String getExtraEqualsTo() {
			return i_extraEqualsTo;
		}

		public ParametersIn setExtraEqualsTo(String p_i_extraEqualsTo) {
			i_extraEqualsTo=p_i_extraEqualsTo;
			return this;
		}

		
		public String getDeviceId() {
			return i_deviceId;
		}

		public ParametersIn setDeviceId(String p_i_deviceId) {
			i_deviceId=p_i_deviceId;
			return this;
		}

		
		public String getUrl() {
			return i_url;
		}

		public ParametersIn setUrl(String p_i_url) {
			i_url=p_i_url;
			return this;
		}

		
		public String getPlaceId() {
			return i_placeId;
		}

		public ParametersIn setPlaceId(String p_i_placeId) {
			i_placeId=p_i_placeId;
			return this;
		}

		
		public String getBadge() {
			return i_badge;
		}

		public ParametersIn setBadge(String p_i_badge) {
			i_badge=p_i_badge;
			return this;
		}

		
		public String getText() {
			return i_text;
		}

		public ParametersIn setText(String p_i_text) {
			i_text=p_i_text;
			return this;
		}

		
		public String getTemplate() {
			return i_template;
		}

		public ParametersIn setTemplate(String p_i_template) {
			i_template=p_i_template;
			return this;
		}

		
		public String getPlatform() {
			return i_platform;
		}

		public ParametersIn setPlatform(String p_i_platform) {
			i_platform=p_i_platform;
			return this;
		}

	}

	/**
	 * This class represents the  output parameters of the service
	 * All with get/set methods.
	 */
	public class ParametersOut implements IServiceParametersOut {


		/**
		 * Target type for Gson, which fills the fields whose names match JSON keys. getResponse,
		 * getMessageCode, getMessage and setMessage are inherited through Bean.
		 */
		public static class SimplifiedMessage extends Bean{
			private String type=null;
			private Authenticate authenticate=null;
			private ResourceId data=null;
			private String ticket=null;
			private Paging paging=null;

			public String getType(){
				return type;
			}
			public void setType(String t){
				type=t;
			}
			public Authenticate getAuthenticate(){
				return authenticate;
			}
			public void setAuthenticate(Authenticate a){
				authenticate=a;
			}
			public ResourceId getData(){
				return data;
			}
			public void setData(ResourceId d){
				data=d;
			}
			public String getTicket(){
				return ticket;
			}
			public void setTicket(String t){
				ticket=t;
			}
			public Paging getPaging(){
				return paging;
			}
			public void setPaging(Paging p){
				paging=p;
			}
		}

		/**
		 * Stays null until ConnectionRunnable.execute stores either the parsed reply or a
		 * synthetic error message.
		 */
		private SimplifiedMessage message=null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage response) {
			this.message=response;
		}
		


	}

	public class NewInstance{

		public static ParametersIn getInputData(){
			// The cast holds because getParemetersInInstance sets ParametersIn as the class the
			// input factory creates.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance(){
			// The factory is configured by name before create(), so the class name must be set
			// first, or create() builds whatever class was set last.
			IServiceFactory.ServiceFactory srvFact=IServiceFactory.ServiceFactory.getInstance();
			srvFact.setImplementationClassName(Service.class.getName());
			return srvFact.create();
		}

		public static class Service implements IService{

			@Override
			public void execute( GeoQAuthenticate auth, IServiceParametersIn p_mapIn,ICallbackListener listener){
				try {
					ConnectionRunnable runnable=new ConnectionRunnable(auth,p_mapIn,listener);
					// The executor is made for this one call. shutdown() lets the submitted task
					// finish and then releases the thread, and execute returns to the caller at
					// once.
					if(listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}else{
						// On the calling thread the listener is notified before execute returns.
						runnable.execute();
					}
				} catch (Exception e) {
					// In the synchronous path this catches what runnable.execute throws outside
					// its own try, such as output factory creation. On the worker thread, run()
					// catches such exceptions instead.
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}

			/**
			 * Holds the three call inputs so the same work can run unchanged on either the
			 * caller's thread or a worker.
			 */
			public class ConnectionRunnable implements Runnable{

				private GeoQAuthenticate auth=null;
				private IServiceParametersIn p_mapIn=null;
				private ICallbackListener listener=null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,ICallbackListener listener){
					this.auth=auth;
					this.p_mapIn=p_mapIn;
					this.listener=listener;
				}

				@Override
				public void run() {
					try{
						execute();
					}catch(Exception e){
					}
				}

				public void execute() throws Exception {
					// The output factory is set to ParametersOut, which keeps the later casts of
					// res valid.
					IServiceParametersOutFactory.ServiceParametersOutFactory factOut=IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factOut.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut res=factOut.create();
					try {
						final String url = auth.getURL()+"json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> params=new ArrayList<Extra>();
						// With a null p_mapIn no Extras are built, but the later isAsync call
						// throws, and the outer catch reports "Connection error".
						if(p_mapIn!=null){
							String[] aParameterNames=p_mapIn.getParametersNames();
							if(aParameterNames!=null){

								// For a String field the class check holds whenever the value is
								// non-null, so an empty string is still sent. The cast throws if
								// p_mapIn is not a ParametersIn, and that ends in "Connection
								// error". Extras are added in this fixed order.
								if(((ParametersIn) p_mapIn).getUserId()!=null && ((ParametersIn) p_mapIn).getUserId().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("userId", ((ParametersIn) p_mapIn).getUserId().toString()));
								}

								if(((ParametersIn) p_mapIn).getLayerId()!=null && ((ParametersIn) p_mapIn).getLayerId().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("layerId", ((ParametersIn) p_mapIn).getLayerId().toString()));
								}

								if(((ParametersIn) p_mapIn).getConnected()!=null && ((ParametersIn) p_mapIn).getConnected().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("connected", ((ParametersIn) p_mapIn).getConnected().toString()));
								}

								if(((ParametersIn) p_mapIn).getGroupId()!=null && ((ParametersIn) p_mapIn).getGroupId().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("groupId", ((ParametersIn) p_mapIn).getGroupId().toString()));
								}

								if(((ParametersIn) p_mapIn).getData()!=null && ((ParametersIn) p_mapIn).getData().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("data", ((ParametersIn) p_mapIn).getData().toString()));
								}

								if(((ParametersIn) p_mapIn).getExtraEqualsTo()!=null && ((ParametersIn) p_mapIn).getExtraEqualsTo().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("extraEqualsTo", ((ParametersIn) p_mapIn).getExtraEqualsTo().toString()));
								}

								if(((ParametersIn) p_mapIn).getDeviceId()!=null && ((ParametersIn) p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("deviceId", ((ParametersIn) p_mapIn).getDeviceId().toString()));
								}

								if(((ParametersIn) p_mapIn).getUrl()!=null && ((ParametersIn) p_mapIn).getUrl().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("url", ((ParametersIn) p_mapIn).getUrl().toString()));
								}

								if(((ParametersIn) p_mapIn).getPlaceId()!=null && ((ParametersIn) p_mapIn).getPlaceId().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("placeId", ((ParametersIn) p_mapIn).getPlaceId().toString()));
								}

								if(((ParametersIn) p_mapIn).getBadge()!=null && ((ParametersIn) p_mapIn).getBadge().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("badge", ((ParametersIn) p_mapIn).getBadge().toString()));
								}

								if(((ParametersIn) p_mapIn).getText()!=null && ((ParametersIn) p_mapIn).getText().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("text", ((ParametersIn) p_mapIn).getText().toString()));
								}

								if(((ParametersIn) p_mapIn).getTemplate()!=null && ((ParametersIn) p_mapIn).getTemplate().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("template", ((ParametersIn) p_mapIn).getTemplate().toString()));
								}

								if(((ParametersIn) p_mapIn).getPlatform()!=null && ((ParametersIn) p_mapIn).getPlatform().getClass().getName().equals("java.lang.String")){
								params.add(new Extra("platform", ((ParametersIn) p_mapIn).getPlatform().toString()));
								}

							}
						}
						Gson gson = new Gson();
						// A null result means no reply body and leads to the synthetic error at
						// the end of this block.
						String source= Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),params);
						if(source!=null){
							try{
								ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) res).setMessage(response);
								// Only the values ERROR, WARNING and OK lead to a callback; any
								// other value, including null, notifies the listener of nothing.
								if ("ERROR".equals(response.getResponse())) {
									// Code 1006 is retried only when a token was sent. The login
									// call is chosen by user type, and an unknown type still
									// retries without logging in.
									if ("1006".equals(response.getMessageCode()) && auth.getToken() != null) {
										//Log in again according to the user type, then retry
										switch (auth.getUserType()) {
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
										//repeat call by POST method
										source= Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),params);
										if(source!=null){
											try{
												response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) res).setMessage(response);
												if ("ERROR".equals(response.getResponse())) {
													listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
												} else {
													if ("WARNING".equals(response.getResponse())) {
														// Listener exceptions are caught here so they cannot
														// reach the parse catch below and cause an extra
														// onError after a success or warning.
														try { listener.onWarning(res); } catch (Exception ex) { }
													} else {
														if ("OK".equals(response.getResponse())) {
															try { listener.onSuccess(res); } catch (Exception ex) { }
														}
													}
												}
											}catch(Exception e){
												// Only the message text is set, so onError receives
												// whatever message code the new object holds by
												// default.
												ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
												sm.setMessage("ERROR");
												((ParametersOut) res).setMessage(sm);
												listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
											}
										}else{
											ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
											sm.setMessage("ERROR");
											((ParametersOut) res).setMessage(sm);
											listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
										}
									} else {
										// Any other error code, or 1006 with no token, is reported
										// to the listener as it came from the server.
										listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
									}
								} else {
									if ("WARNING".equals(response.getResponse())) {
										try { listener.onWarning(res); } catch (Exception ex) { }
									} else {
										if ("OK".equals(response.getResponse())) {
											try { listener.onSuccess(res); } catch (Exception ex) { }
										}
									}
								}

							}catch(Exception e){
								// A parse failure is replaced by a synthetic message
								// whose message text is "ERROR".
								ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
								// Same synthetic reply as for a failed retry parse, so the
								// listener sees one shape for every local failure.
								sm.setMessage("ERROR");
								((ParametersOut) res).setMessage(sm);
								listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
							}
						}else{
							ParametersOut.SimplifiedMessage sm=new ParametersOut.SimplifiedMessage();
							sm.setMessage("ERROR");
							((ParametersOut) res).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						}
					}catch(Exception e){
						// Network, cast or null-input failures all reach the listener as code "-1"
						// with the text "Connection error".
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}

			}
					
			@Override
			public IServiceParametersIn getParemetersInInstance(){
				IServiceParametersInFactory.ServiceParametersInFactory srvFact=IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				srvFact.setImplementationClassName(ParametersIn.class.getName());
				return srvFact.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance(){
				// Same pattern as the output holder made in ConnectionRunnable.execute, so callers
				// get a ParametersOut.
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact=IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				srvFact.setImplementationClassName(ParametersOut.class.getName());
				return srvFact.create();
			}
		}

	}

}
