/*
 * Logs in to the server named by connectionName, or the default one when it is null, using one of
 * four request shapes, and writes the outcome back into that Configuration. run() is the thread
 * entry point and routes failures; execute() picks the login method from loginType and calls
 * listener.onSuccess(null) once it returns. Each login method builds its parameter list, reads the
 * whole reply into a string, parses it as a SimplifiedMessage with Gson, and on "OK" with a
 * nonempty token copies the token, resource id and a filled GeoQAuthenticate into the
 * Configuration.
 */
package com.pelmerex.commands;

import com.pelmerex.Configuration;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.GeoQSDK;
import com.pelmerex.ICallbackListener;
import com.pelmerex.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import soa.api.common.Extra;
import soa.api.common.services.SimplifiedMessage;

/**
 * Runs one login, chosen by loginType, against the configured server and reports the outcome to
 * the listener. A successful login stores the token and device id in the Configuration and updates
 * its GeoQAuthenticate in place (made anew on the first login or for a new environment), so a service
 * holding it retries with the new token.
 */
public class LoginRunnable implements Runnable, ILogin {

	/**
	 * These four values are what execute() switches on; any other loginType makes execute() return
	 * without logging in and without calling onSuccess or onError.
	 */
	public static final int LOGIN_AS_DEVICE = 1;
	
	public static final int LOGIN_AS_USER = 2;
	
	public static final int LOGIN_AS_APPLICATION = 3;
	
	public static final int LOGIN_AS_ANONYMOUS = 4;
	
	/**
	 * Both constructors overwrite this value.
	 */
	private int loginType = LOGIN_AS_DEVICE;
	
	// listener to call back on success or error
	private ICallbackListener listener = null;
	
	// required to convert JSON to the result class
	private Gson gson = null;
	
	/**
	 * When null, every Configuration lookup uses GeoQSDK's default getConfig().
	 */
	private String connectionName = null;
	
	public LoginRunnable(int loginType, ICallbackListener listener) {
		this.loginType = loginType;
		this.listener = listener;
		this.gson = new Gson();
	}
	
	public LoginRunnable(String connectionName, int loginType, ICallbackListener listener) {
		this.connectionName = connectionName;
		this.loginType = loginType;
		this.listener = listener;
		this.gson = new Gson();
	}
	

	/**
	 * Failures reach listener.onError only in asynchronous mode; otherwise the exception stops
	 * here, so a caller that needs it must call execute() directly. Asynchronous mode is the default.
	 */
	@Override
	public void run() {
    	try {
    		execute();
    	} catch (Exception e) {
    		// The configuration is looked up again here rather than kept from execute(), so the
    		// mode checked is the one current at failure time.
    		Configuration config = (connectionName != null ? GeoQSDK.getInstance().getConfig(connectionName) : GeoQSDK.getInstance().getConfig());
    		if (config.isAsynchronousMode()) {
    			// The error code is always "-1" and the text is the exception's message, which is
    			// null for exceptions thrown without one.
    			com.pelmerex.Error er = new com.pelmerex.Error("-1", e.getMessage());
    			listener.onError(er);    			
    		}
		}
		
	}
	
	public void execute() throws Exception {
		// onSuccess runs only after the chosen login method returns normally, so any thrown
		// exception skips it and goes straight to run().
		switch(loginType) {
		case LoginRunnable.LOGIN_AS_APPLICATION:
			loginAsApplication();
			listener.onSuccess(null);
			break;
		case LoginRunnable.LOGIN_AS_DEVICE:
			loginAsDevice();
			listener.onSuccess(null);
			break;
		case LoginRunnable.LOGIN_AS_USER:
			loginAsUser();
			listener.onSuccess(null);
			break;
		case LoginRunnable.LOGIN_AS_ANONYMOUS:
			loginAsAnonymous();
			listener.onSuccess(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void loginAsApplication() throws Exception {
		
		Configuration config = (connectionName != null ? GeoQSDK.getInstance().getConfig(connectionName) : GeoQSDK.getInstance().getConfig());
		// The path is appended by plain concatenation, so the base URL must end in "/"; without it
		// the last path segment and "json" run together.
		String url =  config.getBaseURL() + "json/auth";
    	ArrayList<Extra> params = new ArrayList<Extra>();
    	params.add(new Extra("api",config.getApi()));
    	params.add(new Extra("apikey",config.getApikey()));
    	params.add(new Extra("secretkey", config.getSecretkey()));
    	// Application login sends api, apikey and secretkey as POST parameters; the other request
    	// arguments stay empty or null.
    	InputStream input = Utility.getInstance().retrievePostStream(url, "", false, null, null, null, params);
    	// A connection that breaks while the reply is read gives a null stream, so the login ends
    	// as "Connection error" instead of parsing a partial string.
    	String result = readFullyAsString(input,"UTF-8");
		try {
    		SimplifiedMessage response = null;
    		// A malformed reply's JsonParseException is rethrown unchanged, so it reaches run()
    		// like any other failure.
    		try {
    			response = gson.fromJson(result, SimplifiedMessage.class);
        	} catch (JsonParseException jpe) {
        		throw jpe;
        	}
    		// Gson returns null for an empty string, so a reply with no bytes at all ends here as
    		// "Connection error".
    		if (response == null)
    			throw new Exception("Connection error");
    		// Only a response field equal to "OK" counts as success; anything else throws with the
    		// server's message code and message joined by ": ".
    		if (response.getResponse().equals("OK")) {
            	String token = response.getAuthenticate().getToken();
            	// An "OK" reply whose token is null or empty still fails, and the Configuration is
            	// left unchanged.
            	if (token != null && token.length() > 0) {
            		config.setToken(token);
            		config.setDeviceId(response.getAuthenticate().getResourceId());
            		// The existing object is kept only when its base URL equals getEnvironment(),
            		// and a new one is built from getEnvironment() with "1.0", so both sides of
            		// that check use the same value.
            		GeoQAuthenticate auth = config.getAuth() != null && config.getAuth().getBaseURL().equals(config.getEnvironment()) ? config.getAuth() : new GeoQAuthenticate(config.getEnvironment(),"1.0");
            		auth.setApi(config.getApi());
            		auth.setApikey(config.getApikey());
            		auth.setDefaultSerializerClass(response.getAuthenticate().getSerializerClass());
            		auth.setToken(token);
            		auth.setSecretKey(config.getSecretkey());
            		// The user type takes GeoQAuthenticate's numbers, not the LOGIN_AS_ constants.
            		auth.setUserType(GeoQAuthenticate.APPLICATION_USER_AUTH);
            		// The auth object receives this runnable as its ILogin, whose login methods
            		// keep using this runnable's connectionName.
            		auth.setLogin(this);
            		config.setAuth(auth);
            	} else {
            		throw new Exception("Connection error");
            	}
            } else {
        		throw new Exception(response.getMessageCode() + ": " + response.getMessage());
            }
    	} catch (Exception e) {
    		throw e;
    	} finally {
    		// Close failures, including the one raised when input is null, are ignored so they
    		// cannot replace the login's own result or exception.
    		try {
    			input.close();
    		} catch (Exception e) {}
    	}
	}

	@Override
	public void loginAsUser() throws Exception {
		
		Configuration config = (connectionName != null ? GeoQSDK.getInstance().getConfig(connectionName) : GeoQSDK.getInstance().getConfig());
		// User login posts the stored user name and password to the same "json/auth/user" path
		// used by the device and anonymous logins.
		String url = config.getBaseURL() + "json/auth/user";

		ArrayList<Extra> params = new ArrayList<Extra>();
		params.add(new Extra("api",config.getApi()));
		params.add(new Extra("apikey",config.getApikey()));
		params.add(new Extra("user",config.getUser()));
		params.add(new Extra("password",config.getPassword()));
		InputStream input = Utility.getInstance().retrievePostStream(url, "", false, null, null, null, params);
		String result = readFullyAsString(input,"UTF-8");
		try {
    		SimplifiedMessage response = null;
    		try {
    			response = gson.fromJson(result, SimplifiedMessage.class);
        	} catch (JsonParseException jpe) {
        		throw jpe;
        	}
    		if (response == null)
    			throw new Exception("Connection error");
    		if (response.getResponse().equals("OK")) {
            	String token = response.getAuthenticate().getToken();
            	if (token != null && token.length() > 0) {
            		config.setToken(token);
            		config.setDeviceId(response.getAuthenticate().getResourceId());
            		GeoQAuthenticate auth = config.getAuth() != null && config.getAuth().getBaseURL().equals(config.getEnvironment()) ? config.getAuth() : new GeoQAuthenticate(config.getEnvironment(),"1.0");
            		auth.setApi(config.getApi());
            		auth.setApikey(config.getApikey());
            		auth.setDefaultSerializerClass(response.getAuthenticate().getSerializerClass());
            		auth.setToken(token);
            		// The credentials are copied onto the auth object as well as the token.
            		auth.setUser(config.getUser());
            		auth.setPassword(config.getPassword());
            		auth.setUserType(GeoQAuthenticate.REGISTERED_USER_AUTH);
            		auth.setLogin(this);
            		config.setAuth(auth);
            	} else {
            		throw new Exception("Connection error");
            	}
            } else {
        		throw new Exception(response.getMessageCode() + ": " + response.getMessage());
            } 
    	} catch (Exception e) {
    		throw e;
    	} finally {
    		try {
    			input.close();
    		} catch (Exception e) {}
    	}
	}

	@Override
	public void loginAsDevice() throws Exception {
		Configuration config = (connectionName != null ? GeoQSDK.getInstance().getConfig(connectionName) : GeoQSDK.getInstance().getConfig());
		// Device login uses GET rather than POST and sends the stored refresh token instead of
		// credentials.
		String url = config.getBaseURL() + "json/auth/user";

		ArrayList<Extra> params = new ArrayList<Extra>();
		params.add(new Extra("api",config.getApi()));
		params.add(new Extra("apikey",config.getApikey()));
		params.add(new Extra("refreshToken",config.getRefreshToken()));
		InputStream input = Utility.getInstance().retrieveGetStream(url, "", false, null, null, null, params);
		String result = readFullyAsString(input,"UTF-8");
		try {
    		SimplifiedMessage response = null;
    		try {
    			response = gson.fromJson(result, SimplifiedMessage.class);
        	} catch (JsonParseException jpe) {
        		throw jpe;
        	}
    		if (response == null)
    			throw new Exception("Connection error");
    		if (response.getResponse().equals("OK")) {
            	String token = response.getAuthenticate().getToken();
            	if (token != null && token.length() > 0) {
            		config.setToken(token);
            		config.setDeviceId(response.getAuthenticate().getResourceId());
            		GeoQAuthenticate auth = config.getAuth() != null && config.getAuth().getBaseURL().equals(config.getEnvironment()) ? config.getAuth() : new GeoQAuthenticate(config.getEnvironment(),"1.0");
            		auth.setApi(config.getApi());
            		auth.setApikey(config.getApikey());
            		auth.setDefaultSerializerClass(response.getAuthenticate().getSerializerClass());
            		auth.setToken(token);
            		auth.setUserType(GeoQAuthenticate.REGISTERED_MOBILE_AUTH);
            		auth.setLogin(this);
            		config.setAuth(auth);
            	} else {
            		throw new Exception("Connection error");
            	}
            } else {
        		throw new Exception(response.getMessageCode() + ": " + response.getMessage());
            } 
    	} catch (Exception e) {
    		throw e;
    	} finally {
    		try {
    			input.close();
    		} catch (Exception e) {}
    	}
	}
	
	@Override
	public void loginAsAnonymous() throws Exception {
		Configuration config = (connectionName != null ? GeoQSDK.getInstance().getConfig(connectionName) : GeoQSDK.getInstance().getConfig());
		// Anonymous login sends only api and apikey by GET; it differs from device login just in
		// the missing refreshToken and the user type set below.
		String url = config.getBaseURL() + "json/auth/user";

		ArrayList<Extra> params = new ArrayList<Extra>();
		params.add(new Extra("api",config.getApi()));
		params.add(new Extra("apikey",config.getApikey()));
		InputStream input = Utility.getInstance().retrieveGetStream(url, "", false, null, null, null, params);
		String result = readFullyAsString(input,"UTF-8");
		try {
    		SimplifiedMessage response = null;
    		try {
    			response = gson.fromJson(result, SimplifiedMessage.class);
        	} catch (JsonParseException jpe) {
        		throw jpe;
        	}
    		if (response == null)
    			throw new Exception("Connection error");
    		if (response.getResponse().equals("OK")) {
            	String token = response.getAuthenticate().getToken();
            	if (token != null && token.length() > 0) {
            		config.setToken(token);
            		config.setDeviceId(response.getAuthenticate().getResourceId());
            		GeoQAuthenticate auth = config.getAuth() != null && config.getAuth().getBaseURL().equals(config.getEnvironment()) ? config.getAuth() : new GeoQAuthenticate(config.getEnvironment(),"1.0");
            		auth.setApi(config.getApi());
            		auth.setApikey(config.getApikey());
            		auth.setDefaultSerializerClass(response.getAuthenticate().getSerializerClass());
            		auth.setToken(token);
            		auth.setUserType(GeoQAuthenticate.ANONYMOUS_AUTH);
            		auth.setLogin(this);
            		config.setAuth(auth);
            	} else {
            		throw new Exception("Connection error");
            	}
            } else {
        		throw new Exception(response.getMessageCode() + ": " + response.getMessage());
            } 
    	} catch (Exception e) {
    		throw e;
    	} finally {
    		try {
    			input.close();
    		} catch (Exception e) {}
    	}
	}
	
	/**
	 * The charset is looked up by name, so an unknown name throws UnsupportedEncodingException,
	 * which is an IOException.
	 */
	public String readFullyAsString(InputStream inputStream, String encoding) throws IOException {
        return readFully(inputStream).toString(encoding);
    }


    /**
     * Same read as readFullyAsString, returning the raw bytes instead of decoding them.
     */
    public byte[] readFullyAsBytes(InputStream inputStream) throws IOException {
        return readFully(inputStream).toByteArray();
    }

    /**
     * Reads to end of stream in 1024-byte chunks. On a read error the trace is printed and the
     * IOException is rethrown. The stream is not closed here.
     */
    private ByteArrayOutputStream readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, and each chunk writes only the bytes just read; a
            // 1500-byte reply is copied as 1024 and then 476 bytes, so stale buffer bytes are
            // never appended.
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
        } catch (IOException e) {
        	 e.printStackTrace();
        	 throw e;
        } catch (Exception e) {
        	 e.printStackTrace();
        }
        return baos;
    }


}
