package com.pelmerex;

import android.util.Log;

import com.pelmerex.commands.ILogin;
import com.pelmerex.util.Utility;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import soa.api.common.Extra;
import soa.api.common.services.SimplifiedMessage;

public class GeoQAuthenticate {

  public static String VERSION_1_0 = "1.0";

  private static final String LOG_TAG = null;

  public static final int PLATFORM_AUTH = 0;
  public static final int APPLICATION_USER_AUTH = 1;
  public static final int REGISTERED_USER_AUTH = 2;
  public static final int REGISTERED_MOBILE_AUTH = 3;
  public static final int ANONYMOUS_AUTH = 4;

  private ILogin m_login = null;
  /*
  * Contains the type of the user linked to the authentication
  */
  private int userType = -1;

  /**
   * Root url containing the server ip address and port if necessary. For
   * example: http://www.server.example:8080
   */
  private String m_BaseURL = null;

  /**
   * basic url to connect with GeoQ Middleware Projects
   */
  private String m_URL = null;

  /*
   * The context of the authentication.
   */
  private String m_strContext = null;

  /*
   * The user name of the registered user.
   */
  private String m_strUser = null;

  /*
   * The password of the registered user.
   */
  private String m_strPassword = null;

  /*
   * The API destination.
   */
  private String m_strApi = null;

  /*
   * The API key.
   */
  private String m_strApikey = null;

  /*
   * The secret key.
   */
  private String m_strSecretKey = null;
  
  /*
   * Contains the refresh token to keep the app logged as a registered Mobile
   * user
   */
  private String m_strRefreshToken = null;

  /** current authentication token */
  private String m_strToken = null;

  /**
   * Device Id to register this phone into the server. This one allows to know
   * which device his push synch service is pointing to in order to get the
   * updates
   */
  private String m_strDeviceId = null;

  /**
   * Name of the default serilizer to interpret the result from the server.
   */
  private String m_strDefaultSerializer = null;

  /**
   * Name of the default serilizer to interpret the result from the server
   * temporally when we change it and want to have it back
   */
  private String m_strDefaultSerializerCopy = null;

  /**
   * Id of the end user
   */
  private String m_strEndUserId = null;

  /**
   * GSON instance
   */
  private Gson gson = null;


	/**
	 * Public builder of the class
	 * @param p_strURL Contains the url where the geoq server is deployed
	 * @param p_strVersion version of the geoq server
	 */
	public GeoQAuthenticate(String p_strURL, String p_strVersion) {
		m_BaseURL = p_strURL;
		
		if (p_strURL.endsWith("/") ) 
			m_URL = p_strURL + p_strVersion + "/";
		else 
			m_URL = p_strURL + "/" + p_strVersion + "/";
		 
		
		gson = new Gson();
	}


	// =============================================================================================================
	// GETTERS & SETTERS
	// =============================================================================================================

	public String getURL() {
		return m_URL;
	}

	public String getBaseURL() {
		return m_BaseURL;
	}

	
	public String getToken() {
		return this.m_strToken;
	}

	public void setToken(String p_strToken) {
		this.m_strToken = p_strToken;
	}
	
	/**
	 * Returns the name of the default serializer class to interpret the output
	 * from the server
	 * 
	 * @return String Name of the default serializer class name to interpret the
	 *         result from the server
	 */
	public String getDefaultSerializerClass() {
		return m_strDefaultSerializer;
	}

	
	/**
	 * Returns the Id of the current phone registered into the server. This id is
	 * not the same as we use to asociate a cellphone to a resource, where we
	 * need the imei as identifier
	 * 
	 * @return String Identifier of the device into the application's host machine
	 */
	public String getDeviceId() {
		return m_strDeviceId;
	}

	/**
	 * Sets the Id of the current phone registered into the server. This id is
	 * not the same as we use to asociate a cellphone to a resource, where we
	 * need the imei as identifier
	 * 
	 * @param p_strDeviceId
	 *          Identifier of the device into the application's host machine
	 */
	public void setDeviceId(String p_strDeviceId) {
		this.m_strDeviceId = p_strDeviceId;
	}

	/**
	 * Sets the name of the default serializer class to interpret the output from
	 * the server
	 * 
	 * @param p_strSerializer
	 *          Name of the default serializer class to interpret the result from
	 *          the server
	 */
	public void setDefaultSerializerClass(String p_strSerializer) {
		m_strDefaultSerializer = p_strSerializer;
	}


  public void restoreDefaultSerializer() {
    m_strDefaultSerializer = m_strDefaultSerializerCopy;
  }

	/**
	 * Retrieves the EndUser id.
	 * 
	 * @return the EndUser id.
	 */
	public String getEndUserId() {
		return m_strEndUserId;
	}

	/**
	 * Sets the EndUserId.
	 * 
	 * @param p_strEndUserId
	 *          The EndUser id.
	 */
	public void setEndUserId(String p_strEndUserId) {
		this.m_strEndUserId = p_strEndUserId;
	}



	/**
	 * Tries to auth/application the user in the server
	 * 
	 * @param p_strApi The API destination
	 * @param p_strApiKey The API key
	 * @param p_strSecretKey The secret key
	 * @return A token string, null when it couldn't log in the platform
	 */
	public String loginAsAppAuth(String p_strApi, final String p_strApiKey, final String p_strSecretKey) {
		String result = null;
		String strURL = this.m_URL + "json/auth";
		
		
		ArrayList<Extra> list = new ArrayList<Extra>();
		list.add(new Extra("api", p_strApi));
		list.add(new Extra("apikey", p_strApiKey));
		list.add(new Extra("secretkey", p_strSecretKey));
		
		
		// Sends the credentials in a POST body and reads the reply
		InputStream is = Utility.getInstance().retrievePostStream(strURL, "", false, null, null, null, list);
		InputStreamReader reader = new InputStreamReader(is);
		SimplifiedMessage response = gson.fromJson(reader, SimplifiedMessage.class);
		
		if (response != null) {
			
			if (response.getResponse().equals("OK")) {
				// ser up the token and the default response serializer type
				result = response.getAuthenticate().getToken();
				
				if (result != null && result.length() > 0) {

					// NOT REGISTERED
					m_strToken = result;
					m_strDefaultSerializer = response.getAuthenticate().getSerializerClass();
					m_strDefaultSerializerCopy = response.getAuthenticate().getSerializerClass();
					
					setApi(p_strApi);
					setApikey(p_strApiKey);
					setSecretKey(p_strSecretKey);
					setUserType(APPLICATION_USER_AUTH);
					
				} else {
					Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
				}
			} else {
				Log.d(LOG_TAG, "Error debido a: " + response.getMessageCode() + " con mensaje: " + response.getMessage());
			}
		} else {
			Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
		
		}
		return result;
	}

	/**
	 * Tries to auth/user the user in the server
	 * 
	 * @param p_strApi The API destination
	 * @param p_strApiKey The API key
	 * @param p_strRefreshToken The refresh token
	 * @return A token string, null when it couldn't log in the platform
	 */
	public String loginAsRegisteredMobile(String p_strApi, final String p_strApiKey, String p_strRefreshToken) {
		String strResult = null;
		String strURL = this.m_URL + "json/auth/user";

		ArrayList<Extra> list = new ArrayList<Extra>();
		list.add(new Extra("api", p_strApi));
		list.add(new Extra("apikey", p_strApiKey));
		list.add(new Extra("refreshToken", p_strRefreshToken));
		
		
		// Tries to retrieve something from the server, but nothing going out
    InputStream is = Utility.getInstance().retrieveGetStream(strURL, "", false, null, null, null, list);
    InputStreamReader reader = new InputStreamReader(is);
    SimplifiedMessage response = gson.fromJson(reader, SimplifiedMessage.class);

    if (response != null) {

      if (response.getResponse().equals("OK")) {
        // ser up the token and the default response serializer type
        strResult = response.getAuthenticate().getToken();
        
        if (strResult != null && strResult.length() > 0) {

          // NOT REGISTERED
          m_strToken = strResult;
          m_strDefaultSerializer = response.getAuthenticate().getSerializerClass();
          m_strDefaultSerializerCopy = response.getAuthenticate().getSerializerClass();
          
          // Assign the internal automatic generated resource id to identify the
          // mobile
          m_strDeviceId = response.getAuthenticate().getResourceId();
          
          setApi(p_strApi);
          setApikey(p_strApiKey);
          setUserType(REGISTERED_MOBILE_AUTH);
          

        } else {
          Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
        }
      } else {
        Log.d(LOG_TAG, "Error debido a: " + response.getMessageCode() + " con mensaje: " + response.getMessage());
      }
    } else {
      Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");

    }
		
		return strResult;
	}
	
	/**
	 * Tries to auth/user the user in the server as a registerd user
	 * 
	 * @param p_strApi The API destination
	 * @param p_strApiKey The API key
	 * @param p_strEmail The user name
	 * @param p_strPassword The password of the user
	 * @return A token string, null when it couldn't log in the platform
	 */
	public String loginAsRegisteredUser(String p_strApi, final String p_strApiKey, final String p_strEmail, final String p_strPassword) {
		String result = null;
		String strURL = this.m_URL + "json/auth/user";
		
		
		ArrayList<Extra> list = new ArrayList<Extra>();
		list.add(new Extra("api", p_strApi));
		list.add(new Extra("apikey", p_strApiKey)); 
		list.add(new Extra("user", p_strEmail));
		list.add(new Extra("password", p_strPassword)); 
		
		
		// Sends the credentials in a POST body and reads the reply
		InputStream is = Utility.getInstance().retrievePostStream(strURL, "", false, null, null, null, list);
		InputStreamReader reader = new InputStreamReader(is);
		SimplifiedMessage response = gson.fromJson(reader, SimplifiedMessage.class);
		
		if (response != null) {
			
			if (response.getResponse().equals("OK")) { 
				// ser up the token and the default response serializer type
				result = response.getAuthenticate().getToken(); 
				
				if (result != null && result.length() > 0) {

					m_strToken = result;
					m_strDefaultSerializer = response.getAuthenticate().getSerializerClass();
					m_strDefaultSerializerCopy = response.getAuthenticate().getSerializerClass();
          

					// Added to keep the user authentication as soon as possible
					setApi(p_strApi);
					setApikey(p_strApiKey); 
					setUser(p_strEmail);
					setPassword(p_strPassword);
					setContext("webapp");
					setUserType(REGISTERED_USER_AUTH);
					
				} else {
					Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
				}
			} else {
				Log.d(LOG_TAG, "Error debido a: " + response.getMessageCode() + " con mensaje: " + response.getMessage());
			}
		} else {
			Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
		
		}
		
		return result;
	}	



	/**
	 * Tries to auth/user the user in the server as anonymous
	 * 
	 * @param p_strApi The API destination
	 * @param p_strApiKey The API key
	 * @return A token string, null when it couldn't log in the platform
	 */
	public String loginAsAnonymous(String p_strApi, final String p_strApiKey) {
		String result = null;
		String strURL = this.m_URL + "json/auth/user";
		
		
		ArrayList<Extra> list = new ArrayList<Extra>();
		list.add(new Extra("api", p_strApi));
		list.add(new Extra("apikey", p_strApiKey)); 
		
		
		// Tries to retrieve something from the server, but nothing going out
		InputStream is = Utility.getInstance().retrieveGetStream(strURL, "", false, null, null, null, list);
		InputStreamReader reader = new InputStreamReader(is);
		SimplifiedMessage response = gson.fromJson(reader, SimplifiedMessage.class);
		
		if (response != null) {
			
			if (response.getResponse().equals("OK")) { 
				// ser up the token and the default response serializer type
				result = response.getAuthenticate().getToken(); 
				
				if (result != null && result.length() > 0) {

					m_strToken = result;
					m_strDefaultSerializer = response.getAuthenticate().getSerializerClass();
					m_strDefaultSerializerCopy = response.getAuthenticate().getSerializerClass();

					// Added to keep the user authentication as soon as possible
					setApi(p_strApi);
					setApikey(p_strApiKey);
					setContext("webapp");
					setUserType(ANONYMOUS_AUTH); 
					
				} else {
					Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
				}
			} else {
				Log.d(LOG_TAG, "Error debido a: " + response.getMessageCode() + " con mensaje: " + response.getMessage());
			}
		} else {
			Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
		
		}
		
		return result;
	}
	
	
	/**
	 * Returns the API name where the company has load in the service
	 * 
	 * @return String The API Destination name where the company has load
	 */
	public String getApi() {
		return m_strApi;
	}

	/**
	 * Sets the API name where the company has load in the service
	 * 
	 * @param p_strApi
	 *          The API Destination name where the company has load
	 */
	public void setApi(String p_strApi) {
		this.m_strApi = p_strApi;
	}

	/**
	 * Returns the APIKEY of the company in which has been loaded in the service
	 * 
	 * @return String The API-KEY of the company has been loaded in the service
	 */
	public String getApikey() {
		return m_strApikey; 
	}

	/**
	 * Sets the APIKEY of the company in which has been loaded in the service
	 * 
	 * @param p_strApiKey
	 *          The API-KEY of the company has been loaded in the service
	 */
	public void setApikey(String p_strApiKey) {
		this.m_strApikey = p_strApiKey;
	}
	
	
	/**
	 * Returns the SECRETKEY of the company in which has been loaded in the service
	 * 
	 * @return The SECRETKEY of the company has been loaded in the service
	 */
	public String getSecretKey() {
		return m_strSecretKey; 
	}

	/**
	 * Sets the SECRETKEY of the company in which has been loaded in the service
	 * 
	 * @param p_strSecretKey
	 *          The SECRETKEY of the company which has been uploaded into the service
	 */
	public void setSecretKey(String p_strSecretKey) {
		this.m_strSecretKey = p_strSecretKey;
	}
	
	/**
	 * Returns the CONTEXT of the company in which has been loaded in the service
	 * @return The CONTEXT of the company in wnhich has been loaded in the service
	 */
	public String getContext() {
		return m_strContext;
	}
	

	/**
	 * Sets the CONTEXT of the company in which has been loaded in the service
	 * @param context The CONTEXT of the company in wnhich has been loaded in the service
	 */
	public void setContext(String context) {
		this.m_strContext = context;
	}	
	
	/**
	 * Returns the USER of the company in which has been loaded in the service
	 * @return The USER of the company in wnhich has been loaded in the service
	 */		
	public String getUser() {
		return m_strUser;
	}

	
	/**
	 * Sets the USER of the company in which has been loaded in the service
	 * @param m_strUser The USER of the company in wnhich has been loaded in the service
	 */		
	public void setUser(String m_strUser) {
		this.m_strUser = m_strUser;
	}
	
	
	/**
	 * Returns the PASSWORD of the company in which has been loaded in the service
	 * @return The PASSWORD of the company in wnhich has been loaded in the service
	 */		
	public String getPassword() {
		return m_strPassword;
	}
	
	
	/**
	 * Sets the PASSWORD of the company in which has been loaded in the service
	 * @param m_strPassword The PASSWORD of the company in wnhich has been loaded in the service
	 */		
	public void setPassword(String m_strPassword) {
		this.m_strPassword = m_strPassword;
	}
	
	/**
	 * Returns the REFRESH TOKEN to re-generate a new authentication against the server
	 * @return REFRESH TOKEN to re-generate a new authentication against the server
	 */		
	public String getRefreshToken() {
		return m_strRefreshToken;
	}
	
	
	/**
	 * Sets the REFRESH_TOKEN to re-generate a new authentication against the server
	 * @param m_strRefreshToken The REFRESH_TOKEN to re-generate a new authentication against the server
	 */		
	public void setRefreshToken(String m_strRefreshToken) {
		this.m_strRefreshToken = m_strRefreshToken;
	}
	
	/**
	 * Returns the type of the user linked to the authentication
	 * @return The user type
	 */
	public int getUserType() {
		return userType;
	}

	/**
	 * Sets the type of the user linked to the authentication
	 * @param userType The user type
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
  /**
   * Returns the login command
   * @return The login command
   */
  public ILogin getLogin() {
      return m_login;
  }

  /**
   * Sets the login command
   * @param login The login command
   */
  public void setLogin(ILogin login) {
      this.m_login = login;
  }
	
}
