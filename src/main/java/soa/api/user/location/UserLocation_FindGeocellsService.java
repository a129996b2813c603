/*
 * Calls the remote find-geocells operation with coordinates, a neighbours value and a depth, and
 * delivers the reply, whose data is a list of GeohashCell, to a callback listener. A caller takes
 * a ParametersIn from NewInstance.getInputData, sets the four inputs and any scheduling options,
 * and calls execute. Service.execute runs a ConnectionRunnable inline, or on a one-thread executor
 * when the listener is an AsyncCallbackListener. The runnable turns the non-null inputs into a
 * query list and calls Utility.retrieveGetString. It parses the JSON into ParametersOut and
 * resends once after a fresh login on code 1006, reporting through onSuccess, onWarning or
 * onError.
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
import soa.api.geohish.GeohashCell;

public interface  UserLocation_FindGeocellsService
{
/**
 * Appended after "json/exec/" and the API name to form the request path.
 */
public final static  String SERVICE="soa.api.user.location.find-geocells";

/**
 * Wrapper the listener receives; execute fills it with the parsed reply, or with a bare error bean
 * when the call or parsing fails.
 */
public static class  ParametersOut implements IServiceParametersOut
{

private    SimplifiedMessage       message=null;

public   SimplifiedMessage getMessage()
 {
  return message;
 }

public   void setMessage(SimplifiedMessage value)
 {
  this.message=value;
 }


/**
 * Gson target for the reply body; status, message code and message text read by execute are
 * inherited from Bean.
 */
public static class  SimplifiedMessage    extends Bean
{

private    String        type = null;

private    Authenticate        authenticate = null;

/**
 * Gson builds the list of GeohashCell from the reply's data array; it stays null if the reply has
 * none.
 */
private    List<GeohashCell>        data = null;

private    String        ticket = null;

private    Paging        paging = null;

public   String getType()
 {
  return type;
 }

public   void setType(String value)
 {
  this.type=value;
 }

public   Authenticate getAuthenticate()
 {
  return authenticate;
 }

public   void setAuthenticate(Authenticate value)
 {
  this.authenticate=value;
 }

public   List<GeohashCell> getData()
 {
  return data;
 }

public   void setData(List<GeohashCell> value)
 {
  this.data=value;
 }

public   String getTicket()
 {
  return ticket;
 }

public   void setTicket(String value)
 {
  this.ticket=value;
 }

public   Paging getPaging()
 {
  return paging;
 }

public   void setPaging(Paging value)
 {
  this.paging=value;
 }
} // end SimplifiedMessage declaration
} // end ParametersOut declaration

/**
 * Inputs for one call: the four string values plus async flag, schedule, time zone and extra
 * header, read by ConnectionRunnable.execute.
 */
public static class  ParametersIn implements IServiceParametersIn
{
// Class level type map
  private static HashMap<String,String> m_hmTypes=null;

// asynchronous configuration
  private boolean isAsync=false;
  private String scheduled=null;
  private String timezone=null;
  private String extra=null;

  /**
   * All four inputs are strings, so neighbours and depth are sent as text exactly as set, with no
   * numeric check.
   */
  private String i_longitude=null;  //input
  private String i_neighbours=null;  //input
  private String i_depth=null;  //input
  private String i_latitude=null;  //input

static {
// initialize type map
m_hmTypes=new HashMap<String,String>();
// Keys use the i_ field names; the query sends longitude, neighbours, depth and latitude without
// the prefix.
m_hmTypes.put("i_longitude","java.lang.String");
m_hmTypes.put("i_neighbours","java.lang.String");
m_hmTypes.put("i_depth","java.lang.String");
m_hmTypes.put("i_latitude","java.lang.String");
}
/**
 * Delegates to a factory-built Service with this object as input; blocking depends on the
 * listener, not on isAsync.
 */
public void execute(GeoQAuthenticate auth,ICallbackListener listener)
{
NewInstance.getInstance().execute(auth,this,listener);
}

public String getParameterType(String p_strName)
{
String strRes=null;
// Gives null for any name not in the map.
if(m_hmTypes!=null)
	{
	strRes=m_hmTypes.get(p_strName);
	}
return(strRes);
}
public String[] getParametersNames()
{
// Same order in which execute appends the query entries.
String[] aStrRes={"i_longitude","i_neighbours","i_depth","i_latitude"};
return(aStrRes);
}
public String[] getParametersTypes()
{
String[] aStrRes={"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
return(aStrRes);
}
public ParametersIn withAsynchronousExecution()
{
// Only recorded and passed to retrieveGetString; Service.execute picks a thread from the listener
// type alone.
isAsync=true;
return(this);
}
public ParametersIn withScheduleCron(String p_strScheduleCron)
{
scheduled=p_strScheduleCron;
return(this);
}
public ParametersIn withTimeZone(String p_strTimeZoneFormat)
{
timezone=p_strTimeZoneFormat;
return(this);
}
public ParametersIn withExtra(String p_strExtra)
{
extra=p_strExtra;
return(this);
}
public boolean isAsync()
{
return(isAsync);
}
public String getScheduled()
{
return(scheduled);
}
public String getTimeZone()
{
return(timezone);
}
public String getExtraHeader()
{
return(extra);
}

public   String getLongitude()
 {
  return(i_longitude);
 }

public   ParametersIn setLongitude(String p_i_longitude)
 {
  this.i_longitude=p_i_longitude;
  return(this);
 }

public   String getNeighbours()
 {
  return(i_neighbours);
 }

/**
 * Returns this for chaining, e.g.
 * getInputData().setLatitude("45.46").setLongitude("9.19").setDepth("3").
 */
public   ParametersIn setNeighbours(String p_i_neighbours)
 {
  this.i_neighbours=p_i_neighbours;
  return(this);
 }

public   String getDepth()
 {
  return(i_depth);
 }

public   ParametersIn setDepth(String p_i_depth)
 {
  this.i_depth=p_i_depth;
  return(this);
 }

public   String getLatitude()
 {
  return(i_latitude);
 }

public   ParametersIn setLatitude(String p_i_latitude)
 {
  this.i_latitude=p_i_latitude;
  return(this);
 }
} // end ParametersIn declaration

public static  class  NewInstance
{

public static  ParametersIn getInputData()
{
return((ParametersIn)getInstance().getParemetersInInstance());
}
public static  IService getInstance()
{
// Points the factory at Service before create, so each call returns a Service instance.
IServiceFactory.ServiceFactory srvFact=IServiceFactory.ServiceFactory.getInstance();
srvFact.setImplementationClassName(NewInstance.Service.class.getName());
IService iSrv=srvFact.create();
return(iSrv);
}

public static  class  Service implements IService
{
public void execute(GeoQAuthenticate auth,IServiceParametersIn p_mapIn,ICallbackListener listener)
{
try
{
ConnectionRunnable runnable=new Service.ConnectionRunnable(auth, p_mapIn, listener);
// Async listeners get a fresh single-thread pool per call; shutdown after submit lets the task run
// and lets the thread end afterwards, while other listeners block the caller until the callbacks
// finish.
if(listener instanceof AsyncCallbackListener)
	{
	ExecutorService executor=Executors.newFixedThreadPool(1);
	executor.submit(runnable);
    executor.shutdown();
	}
else
	{
	// call synchronously
	runnable.execute();
	}
}
catch(Exception ex)
{
// fire onerror
listener.onError(new com.pelmerex.Error("-1","Connection error"));
}
}
public IServiceParametersIn getParemetersInInstance()
{
IServiceParametersInFactory.ServiceParametersInFactory srvFact=IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
srvFact.setImplementationClassName(ParametersIn.class.getName());
IServiceParametersIn iSrv=srvFact.create();
return(iSrv);
}

public IServiceParametersOut getParemetersOutInstance()
{
IServiceParametersOutFactory.ServiceParametersOutFactory srvFact=IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
srvFact.setImplementationClassName(ParametersOut.class.getName());
IServiceParametersOut iSrv=srvFact.create();
return(iSrv);
}


public  class  ConnectionRunnable implements Runnable 
{

private    GeoQAuthenticate        auth = null;

private    IServiceParametersIn        p_mapIn = null;

private    ICallbackListener        listener = null;

public  ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn p_mapIn,ICallbackListener listener) 
{
this.auth=auth;
this.p_mapIn=p_mapIn;
this.listener=listener;
}

public void run() 
{
// Exceptions from execute are caught and ignored here because Runnable.run cannot declare them;
// errors are expected to reach the listener from inside execute.
try {
execute();	
} catch (Exception e) {
}
}

public  void  execute() throws Exception 
{
IServiceParametersOutFactory.ServiceParametersOutFactory factOut=IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
factOut.setImplementationClassName(ParametersOut.class.getName());
IServiceParametersOut res=factOut.create();
try
{
// Nothing separates the base URL from "json/exec/", so the base must end with a slash.
String url=auth.getURL()+"json/exec/"+auth.getApi()+"/"+UserLocation_FindGeocellsService.SERVICE;
// prepare parameter list to send: it is appended to the URL
ArrayList<Extra> params=new ArrayList<Extra>();
// retrieve in parameters names to prepare collection to send
String[] aParameterNames = p_mapIn.getParametersNames();
if (aParameterNames!=null) 
	{
    // Example: longitude "9.19" and latitude "45.46" set, neighbours and depth null, gives two
    // entries, longitude then latitude; nulls are skipped.
    if (((ParametersIn)p_mapIn).getLongitude()!=null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
    	{
    	params.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));
    	}

    if (((ParametersIn)p_mapIn).getNeighbours()!=null && ((ParametersIn)p_mapIn).getNeighbours().getClass().getName().equals("java.lang.String"))
    	{
    	params.add(new Extra("neighbours", ((ParametersIn)p_mapIn).getNeighbours().toString()));
    	}

    if (((ParametersIn)p_mapIn).getDepth()!=null && ((ParametersIn)p_mapIn).getDepth().getClass().getName().equals("java.lang.String"))
    	{
    	params.add(new Extra("depth", ((ParametersIn)p_mapIn).getDepth().toString()));
    	}

    if (((ParametersIn)p_mapIn).getLatitude()!=null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
    	{
    	params.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));
    	}
 	}

Gson gson=new Gson();
// The token and the four options go with the query list; a null body falls through to the generic
// error at the end.
String source=Utility.getInstance().retrieveGetString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),params);


// elaborate message response
if(source!=null)
	{
	try
	{
	// The result is stored before branching so every callback, including onError, sees the latest
	// reply in res.
	ParametersOut.SimplifiedMessage response=gson.fromJson(source,ParametersOut.SimplifiedMessage.class);
	((ParametersOut)res).setMessage(response);
	// Only code 1006 with a non-null token triggers re-login; other ERROR replies, or 1006 without
	// a token, go straight to onError.
	if("ERROR".equals(response.getResponse()))
		{
		// if invalid token then perform login
		if("1006".equals(response.getMessageCode()) && auth.getToken()!=null)
			{
			// Perform login then send the request again
			switch(auth.getUserType())
				{
				// Re-login picks the method for the configured user type; for any other type no
				// login runs, yet the request is resent.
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

			// The token is fetched again so the resend uses whatever token the login left in auth.
			source=Utility.getInstance().retrieveGetString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),params);

			// If the retry returns null, a generic error is reported.
			if (source!=null) 
				{

				try
				{
				
				// parse the new response 
				response=gson.fromJson(source,ParametersOut.SimplifiedMessage.class);
				((ParametersOut)res).setMessage(response);
				// Second reply is final: it is dispatched once even if it reports 1006 again.
				if("ERROR".equals(response.getResponse()))
					{
					listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
					}
				else if("WARNING".equals(response.getResponse()))
					{
					// Exceptions thrown by the listener are caught here so they cannot reach the
					// outer catch and add an onError after onWarning.
					try { listener.onWarning(res); } catch (Exception ex) { }
					}
				else if("OK".equals(response.getResponse()))
					{
					try { listener.onSuccess(res); } catch (Exception ex) { }
					}
				} // on parse failure report a generic error
				catch(Exception ex)
				{
				ParametersOut.SimplifiedMessage err=new ParametersOut.SimplifiedMessage();
				// Bean's text setter; the code reported is whatever a new bean holds by default.
				err.setMessage("ERROR");
				((ParametersOut)res).setMessage(err);
				listener.onError(new com.pelmerex.Error(err.getMessageCode(),err.getMessage()));
				}

				}
			else
				{
				ParametersOut.SimplifiedMessage err=new ParametersOut.SimplifiedMessage();
				err.setMessage("ERROR");
				((ParametersOut)res).setMessage(err);
				listener.onError(new com.pelmerex.Error(err.getMessageCode(),err.getMessage()));
				}
			}
		else
			{
			listener.onError(new com.pelmerex.Error(response.getMessageCode(),response.getMessage()));
			}
		}
	else if("WARNING".equals(response.getResponse()))
		{
		try { listener.onWarning(res); } catch (Exception ex) { }
		}
	else if("OK".equals(response.getResponse()))
		{
		// Same guard for onSuccess; a status outside ERROR, WARNING and OK fires no callback.
		try { listener.onSuccess(res); } catch (Exception ex) { }
		}
	}
catch(Exception ex)
	{
	// Covers parse failures and a null parsed reply on the first response.
	ParametersOut.SimplifiedMessage err=new ParametersOut.SimplifiedMessage();
	err.setMessage("ERROR");
	((ParametersOut)res).setMessage(err);
	listener.onError(new com.pelmerex.Error(err.getMessageCode(),err.getMessage()));
	}
	}
else
	{
	// set error message and fire onerror
	ParametersOut.SimplifiedMessage err=new ParametersOut.SimplifiedMessage();
	// Null body from the first request: the listener gets an error bean whose text is "ERROR".
	err.setMessage("ERROR");
	((ParametersOut)res).setMessage(err);
	listener.onError(new com.pelmerex.Error(err.getMessageCode(),err.getMessage()));
	}
} // end try
catch(Exception ex)
{
// fire onerror
listener.onError(new com.pelmerex.Error("-1","Connection error"));
} // end catch
} // end execute function
} // end ConnectionRunnable declaration

} // end Service declaration
} // end NewInstance declaration
}
