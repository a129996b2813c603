/*
 * Fetches a list of Account records, with paging data, from the remote operation named by SERVICE,
 * sending the items, groupId and offset values set on the input. A caller gets a ParametersIn from
 * NewInstance.getInputData, fills it with the chained setters and calls execute with an
 * authentication object and a listener. That builds a Service, which runs a ConnectionRunnable
 * either on a one-thread executor or on the calling thread. The runnable builds the URL, issues a
 * GET, parses the JSON into SimplifiedMessage with Gson and reports to the listener as an error, a
 * warning or a success. An ERROR reply with code 1006 causes one re-login and one retry.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface User_ListInGroupService
{
	/**
	 * Appended as the last path segment of the request URL; the first request and the retry both
	 * use it.
	 */
	public static final String SERVICE = "soa.api.user.list-in-group";

	// Parameters Out
	public class ParametersOut implements IServiceParametersOut
	{
		// Members
		private SimplifiedMessage message = null;

		// Getter / Setters
		public SimplifiedMessage getMessage( ) {
        	
        	// Null until execute parses a reply; after a failed fetch or parse it holds a fallback
        	// bean built with setMessage("ERROR") instead of server data.
        	return this.message;
        }

        /**
         * The runnable calls this on every path, so the last call wins: on the retry path the
         * second reply overwrites the first.
         */
        public void setMessage( SimplifiedMessage message ) {
        	
        	this.message = message;
        }

		// Inner Classes
		public static class SimplifiedMessage extends Bean
		{
			// Members
			private String type = null;
			/**
			 * Gson fills these fields by matching JSON keys to field names; a key missing from the
			 * reply leaves its field null, so data and paging can be null even on an OK reply.
			 */
			private Authenticate authenticate = null;
			/**
			 * Gson reads the element type from this generic declaration, so each entry of the JSON
			 * array is built as an Account.
			 */
			private List<Account> data = null;
			private String ticket = null;
			private Paging paging = null;

			// Getter / Setters
			public String getType() {
				return this.type;
			}

			public void setType( String type ) {
				this.type = type;
			}

			public Authenticate getAuthenticate() {
				return this.authenticate;
			}

			public void setAuthenticate( Authenticate authenticate ) {
				this.authenticate = authenticate;
			}

			public List<Account> getData() {
				return this.data;
			}

			public void setData( List<Account> data ) {
				this.data = data;
			}

			public String getTicket() {
				return this.ticket;
			}

			public void setTicket( String ticket ) {
				this.ticket = ticket;
			}

			public Paging getPaging() {
				return this.paging;
			}

			public void setPaging( Paging paging ) {
				this.paging = paging;
			}
		}
	}

	// Parameters In
	public class ParametersIn implements IServiceParametersIn
	{
		// Members
	    private boolean isAsync = false;
	    /**
	     * These four values are never sent as named parameters; execute passes them to the GET
	     * helper as separate arguments.
	     */
	    private String scheduled = null;
	    private String timezone = null;
	    private String extra = null;
		/**
		 * Only these three fields become request parameters, and a null one is left out of the
		 * request.
		 */
		private String i_items = null;
		private String i_groupId = null;
		private String i_offset = null;

		// Constant Data: Parameter Types
		private static HashMap<String, String> m_hmTypes = null;
		/**
		 * Built once when the class loads and not written again anywhere in this code.
		 */
		static
		{
			m_hmTypes = new HashMap<String, String>( );
			m_hmTypes.put( "i_items" , "java.lang.String" );
			m_hmTypes.put( "i_groupId" , "java.lang.String" );
			m_hmTypes.put( "i_offset" , "java.lang.String" );
		}

    	/**
    	 * Creates a fresh Service through NewInstance and runs it with this object as input; with
    	 * an AsyncCallbackListener it returns before the request finishes, otherwise after the
    	 * reply has been handled.
    	 */
    	public void execute( GeoQAuthenticate auth, ICallbackListener listener ) {
    		
    		IService service = NewInstance.getInstance( );
    		service.execute( auth, this, listener );
    	}
    	
		/**
		 * Returns null for any name not in the table, including the prefix-less names such as
		 * groupId that are actually sent.
		 */
		public String getParameterType( String strParameter )
		{
			String strRes = null;

			if ( m_hmTypes != null )
				strRes = m_hmTypes.get( strParameter );

			return strRes;
		}

		public String[ ] getParametersNames( )
		{
			// A new array on each call, and its order matches getParametersTypes index by index.
			String[ ] aStrRes = { "i_items" , "i_groupId" , "i_offset" };
			return aStrRes;
		}

		public String[ ] getParametersTypes( )
		{
			String[ ] aStrRes = { "java.lang.String" , "java.lang.String" , "java.lang.String" };
			return aStrRes;
		}

	    // Getter / Setters
	    public ParametersIn withAsynchronousExecution() {
	    	
	    	// This flag only travels to the GET helper; whether the request runs on a worker
	    	// thread is decided by the listener type in Service.execute. Nothing here sets it back
	    	// to false.
	    	this.isAsync = true;
	    	return this;
	    }

	    public ParametersIn withScheduleCron(String cronPattern) {
	    	
	    	// Stored unchecked and passed straight through to the GET helper; the default null is
	    	// passed as null.
	    	this.scheduled = cronPattern;
	    	return this;
	    }

	    public ParametersIn withTimeZone(String timezone) {
	    	
	    	this.timezone = timezone;
	    	return this;
	    }

	    public ParametersIn withExtra(String extra) {
	    	
	    	// Reaches the GET helper as its extra-header argument through getExtraHeader.
	    	this.extra = extra;
	    	return this;
	    }

	    // Getter / Setters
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

		public String getItems( )
		{
			return i_items;
		}

		public ParametersIn setItems( String p_i_items )
		{
			// Each setter returns this, so setGroupId(g).setItems("20").setOffset("40") chains;
			// passing null drops that parameter from the request.
			i_items = p_i_items;
			return this;
		}

		public String getGroupId( )
		{
			return i_groupId;
		}

		public ParametersIn setGroupId( String p_i_groupId )
		{
			i_groupId = p_i_groupId;
			return this;
		}

		public String getOffset( )
		{
			return i_offset;
		}

		public ParametersIn setOffset( String p_i_offset )
		{
			i_offset = p_i_offset;
			return this;
		}
	}

	// Invoke Service
	public static class NewInstance
	{
		/**
		 * Builds a Service only to ask it for an input object; the cast holds because
		 * getParemetersInInstance names ParametersIn on the factory.
		 */
		public static ParametersIn getInputData( )
		{
			return (ParametersIn) getInstance( ).getParemetersInInstance( );
		}

		/**
		 * The implementation class name is set just before create on every call, so the factory
		 * builds this file's Service rather than a class set earlier.
		 */
		public static IService getInstance( )
		{
			IServiceFactory.ServiceFactory srvFact = IServiceFactory.ServiceFactory.getInstance( );
			srvFact.setImplementationClassName( Service.class.getName( ) );
			return srvFact.create( );
		}

		// Implementation Invoke Service
		public static class Service implements IService
		{
			/**
			 * The listener type alone picks the thread. An AsyncCallbackListener gets a new
			 * one-thread pool that is shut down right after submit, which lets the task finish and
			 * then ends the thread; any other listener runs the request on the caller's thread. A
			 * null input is passed on unchanged, fails inside execute and is reported as
			 * Connection error.
			 */
			public void execute( GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener )
			{
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn, listener);
					if ( listener instanceof AsyncCallbackListener ) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch ( Exception e ) {
					// Only setup failures and the synchronous path land here; exceptions raised
					// inside the worker thread never reach this catch.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			
			/**
			 * Carries the three execute arguments to whichever thread runs the request; as a
			 * non-static inner class, each instance belongs to the Service that created it.
			 */
			public class ConnectionRunnable implements Runnable
			{
				// Members
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				// Constructors
				public ConnectionRunnable( GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener ) {

					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = listener;
				}

				// Overridden Methods
				@Override
				public void run( ) {

					// execute reports its own failures to the listener; anything that still
					// escapes, such as an exception thrown by onError, is dropped here and the
					// worker thread ends.
					try {
						execute();
					} catch ( Exception e ) {

					}
				}

				public void execute() throws Exception
				{
			    	// The out-factory is told to build ParametersOut, and the later casts of res
			    	// depend on that.
			    	IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance( );
					factOut.setImplementationClassName( ParametersOut.class.getName( ) );
					IServiceParametersOut res = factOut.create( );

					try {

						// No separator is added between getURL and json, so the base must end with
						// one; with api A the path ends in json/exec/A/soa.api.user.list-in-group.
						String url = this.auth.getURL( ) + "json/exec/" + this.auth.getApi( ) + "/" + SERVICE ;

						ArrayList<Extra> params = new ArrayList<Extra>( );
						// The names array only gates the block; the values come from the typed
						// getters, so an input of another IServiceParametersIn class throws
						// ClassCastException and ends in the Connection error catch.
						String[ ] aParameterNames = this.p_mapIn.getParametersNames( );
						if (aParameterNames != null) {
							// String is final, so the class-name test holds for every non-null
							// value and only null skips a parameter. Example: items "20", groupId
							// "g1", offset null gives the list [items=20, groupId=g1].
							if(((ParametersIn)this.p_mapIn).getItems( )!=null&&((ParametersIn)this.p_mapIn).getItems( ).getClass().getName().equals("java.lang.String"))
								params.add(new Extra("items",((ParametersIn)this.p_mapIn).getItems( ).toString()));
							if(((ParametersIn)this.p_mapIn).getGroupId( )!=null&&((ParametersIn)this.p_mapIn).getGroupId( ).getClass().getName().equals("java.lang.String"))
								params.add(new Extra("groupId",((ParametersIn)this.p_mapIn).getGroupId( ).toString()));
							if(((ParametersIn)this.p_mapIn).getOffset( )!=null&&((ParametersIn)this.p_mapIn).getOffset( ).getClass().getName().equals("java.lang.String"))
								params.add(new Extra("offset",((ParametersIn)this.p_mapIn).getOffset( ).toString()));
						}

		    			Gson gson = new Gson();
   		    			// The helper receives the token, async flag, cron, time zone and extra
   		    			// header along with the pairs; a null result is handled below as a
   		    			// failure.
   		    			String source = Utility.getInstance().retrieveGetString(url, this.auth.getToken( ), this.p_mapIn.isAsync( ), this.p_mapIn.getScheduled( ), this.p_mapIn.getTimeZone( ), this.p_mapIn.getExtraHeader(), params);

			    		if (source!=null)
			    		{
			    			try
			    			{
			    				// Gson throws on malformed JSON, and a null parse result makes the
			    				// getResponse call below throw; both end in the catch that reports
			    				// the fallback error.
			    				ParametersOut.SimplifiedMessage response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
			    				((ParametersOut)res).setMessage(response);

				    			 // The response field picks the callback; a value other than
				    			 // ERROR, WARNING or OK, including null, calls no listener method
				    			 // at all.
				    			 if ("ERROR".equals(response.getResponse())) {
				    				 // The retry applies only to code 1006 with a token already
				    				 // present; any other error, or 1006 without a token, goes
				    				 // straight to onError.
				    				 if ("1006".equals(response.getMessageCode()) && this.auth.getToken() != null) {
				    					 
				    					 // Log in again with the current account type, then retry once
				    					 switch (auth.getUserType()) {
				    					 	case GeoQAuthenticate.APPLICATION_USER_AUTH:
				    					 		auth.getLogin().loginAsApplication();
				    					 		break;
				    					 	case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
				    					 		auth.getLogin().loginAsDevice();
				    					 		break;
				    					 	case GeoQAuthenticate.ANONYMOUS_AUTH:
				    					 		auth.getLogin().loginAsAnonymous();
				    					 		break;
				    					 	case GeoQAuthenticate.REGISTERED_USER_AUTH:
				    					 		auth.getLogin().loginAsUser();
				    					 		break;
				    					 }
				    					 
				    					 // getToken is read again, so the repeat uses whatever
				    					 // token the login left on auth; for a user type matching
				    					 // no case no login runs, but the request is still
				    					 // repeated once.
				    					 source = Utility.getInstance().retrieveGetString(url, this.auth.getToken( ), this.p_mapIn.isAsync( ), this.p_mapIn.getScheduled( ), this.p_mapIn.getTimeZone( ), this.p_mapIn.getExtraHeader(), params);
				    					 
				    					 if (source!=null)
						    			 {
						    				try
						    				{
						    					response = gson.fromJson(source, ParametersOut.SimplifiedMessage.class);
							    				((ParametersOut)res).setMessage(response);
						    					
						    					// The second reply is dispatched the same way but is
						    					// never retried, even if it is another 1006.
						    					if ("ERROR".equals(response.getResponse())) {
						    						listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
						    					} else if ("WARNING".equals(response.getResponse())) {
						    						// Exceptions from onWarning and onSuccess are
						    						// swallowed here, which keeps them from reaching the
						    						// catch below and producing an onError as well.
						    						try { listener.onWarning(res); } catch (Exception ex) { }
						    					} else if ("OK".equals(response.getResponse())) {
						    						try { listener.onSuccess(res); } catch (Exception ex) { }
						    					}
						    				}
						    				catch (Exception e)
						    				{
							    				// setMessage here is the inherited Bean setter, not
							    				// ParametersOut.setMessage, and the Error is built
							    				// from this fresh bean's own code and message, not
							    				// from server data.
							    				ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
							    				sm.setMessage("ERROR");
							    				((ParametersOut)res).setMessage(sm);

						    					listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						    				}
						    			 } else {
						    				ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
						    				sm.setMessage("ERROR");
						    				((ParametersOut)res).setMessage(sm);
						    				listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
						    			 }
				    				 } else {
				    					 // onError is not guarded, so an exception it throws is
				    					 // caught below and onError runs a second time with the
				    					 // fallback error.
				    					 listener.onError(new com.pelmerex.Error(response.getMessageCode(), response.getMessage()));
				    				 }
				    			} else if ("WARNING".equals(response.getResponse())) {
				    				try { listener.onWarning(res); } catch (Exception ex) { }
				    			} else if ("OK".equals(response.getResponse())) {
				    				try { listener.onSuccess(res); } catch (Exception ex) { }
				    			}
			    			}
			    			catch (Exception e)
			    			{
				    			ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
			    				sm.setMessage("ERROR");
			    				((ParametersOut)res).setMessage(sm);

		    					listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
			    			}
			    		} else {
			    			// Reached when the first fetch returns null; no retry is tried on this
			    			// path.
			    			ParametersOut.SimplifiedMessage sm = new ParametersOut.SimplifiedMessage();
		    				sm.setMessage("ERROR");
		    				((ParametersOut)res).setMessage(sm);
		    				listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));
			    		}
					} catch ( Exception e ) {
						// Covers failures before or during the first fetch, such as building the
						// URL, the input cast or the GET helper throwing.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
			}

			/**
			 * Naming ParametersIn on the in-factory before create is what makes the cast in
			 * getInputData succeed.
			 */
			public IServiceParametersIn getParemetersInInstance( )
			{
				IServiceParametersInFactory.ServiceParametersInFactory srvFact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance( );
				srvFact.setImplementationClassName( ParametersIn.class.getName( ) );
				return srvFact.create( );
			}

			/**
			 * Builds an empty ParametersOut the same way execute builds its result object.
			 */
			public IServiceParametersOut getParemetersOutInstance( )
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory srvFact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance( );
				srvFact.setImplementationClassName( ParametersOut.class.getName( ) );
				return srvFact.create( );
			}
		}
	}
}
