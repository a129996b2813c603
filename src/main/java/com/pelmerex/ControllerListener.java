package com.pelmerex;

import android.app.Activity;

/**
 * 
 * To use this interface, together with SDK asynchronous mode, you must do the following.
 * The developer has to check if the onSuccess or the onError has really called the SDK itself or the user's contributed process. 
 * He/she has to get the API destination either on the callback user argument or on the API name using in the operation
 * then do the correspondent action assossiated with the operation according to the API destination where he/she called the onSuccess or onError.
 * 
 * For example,
 * 
 * geoQCoreAPI.setAsynchronousMode().initialize("initialize", "mycompany", "YOUR_API_KEY", new ICallbackListener() {
 * 
 * 			public void onSuccess(Object res) {
 * 			}
 * 
 * 			public void onWarning(Object res) {
 * 			}
 * 
 * 			public void onError(Error anomaly) {
 * 			}
 * });
 * 
 * geoQCoreAPI.setAsynchronousMode().loginAsDevice("initialize", new ICallbackListener() {
 * 
 * 			public void onSuccess(Object res) {
 * 			}
 * 
 * 			public void onWarning(Object res) {
 * 			}
 * 
 * 			public void onError(Error anomaly) {
 *  		}
 *  	});
 *  
 *  Within onSuccess function the developer does the correspondent action. 
 *  For example, if the onSuccess has been called from initialize, the developer must do the loginAsDevice method. 
 *  If the onSuccess has been called from loginAsDevice, then the developer does the checkRegistrationWithGCM method.
 *  
 */



public interface ControllerListener {

	/**
	 * Sets development mode to debug your developments. This method uses the default development URL to GeoQ platform
	 * @return GeoQSDK
	 */
	public GeoQSDK setDevelopmentEnvironment();
	
	/** 
	 * Sets development mode to debug your developments. This method uses the URL of the parameter.
	 * @param p_strURL String The URL a the GeoQ platform server.
	 * @return GeoQSDK
	 */
	public GeoQSDK setDevelopmentEnvironment(String p_strURL);
	
	/**
	 * Sets production mode to go through your developments. This method uses the default production URL to GeoQ platform
	 * @return GeoQSDK
	 */
	public GeoQSDK setProductionEnvironment();
	
	/**
	 * Sets production mode to go through your developments. This method uses the URL of the parameter to use the GeoQ platform
	 * @param p_strURL String The URL to the GeoQ platform server
	 * @return GeoQSDK
	 */
	public GeoQSDK setProductionEnvironment(String p_strURL);	
	
	
	/**
	 * Sets the SDK communication to the server to synchronously. This means that every operation will stop the execution until getting the response
	 * from the server.
	 * This only affects to direct calls to the server. If you call an initialize method and right after a login...you will get a non finished login operation
	 * 
	 * @return GeoQSDK
	 */
	public GeoQSDK setSynchronousMode();
	
	
	/**
	 * Sets the SDK communication to the server to synchronously. This means that every operation will stop the execution until getting the response
	 * from the server. This only affects to direct calls to the server. If you call an initialize method and right after a login...you will get a 
	 * non finished login operation
	 * 
	 * @param p_strBaseURL the name of the API to which you wan to set this configuration synchronous mode to the server.
	 * @return GeoQSDK
	 */
	public GeoQSDK setSynchronousMode(String p_strBaseURL);
	
	
	/**
	 * Sets the SDK communication to the server to asynchronously. This means that everyy operation can take its callbacks to get the result
	 * @return GeoQSDK
	 */
	public GeoQSDK setAsynchronousMode();
	
	
	/**
	 * Sets the SDK communication to the server to asynchronously. This means that everyy operation can take its callbacks to get the result
	 * @param p_strBaseURL the name of the API to which you wan to set this configuration asynchronous mode to the server.
	 * @return GeoQSDK
	 */
	public GeoQSDK setAsynchronousMode(String p_strBaseURL);

	
	/**
	 * Initialize the SDK available for the rest of calls
	 * @param p_strGeoQServiceURL The base GeoQ service URL end point
	 * @param p_strUser The username of the user we want to be log in to our account
	 * @param p_oCallbackListener The callback trap to get the result of the operation
	 * @return GeoQSDK
	 */
	public GeoQSDK initialize(String p_strGeoQServiceURL, String p_strUser, ICallbackListener p_oCallbackListener) throws Exception;
	

	/**
	 * Initialize the SDK available for the rest of calls
	 * @param p_strGeoQServiceURL The base GeoQ service URL end point
	 * @param p_strApi The destination of your services in the GeoQ platform
	 * @param p_strApiKey The Api key of your application in the GeoQ platform
	 * @param p_oCallbackListener The callback trap to get the result of the operation
	 * @return GeoQSDK
	 */
	public GeoQSDK initialize(String p_strGeoQServiceURL, String p_strApi, String p_strApiKey, ICallbackListener p_oCallbackListener) throws Exception;	
	
	
	/**
	 * Login the mobile application into the platform as a device.
	 * @param p_strNotificationGrant The notification id to allow this token to push notifications to an specific destination by the GeoQ server. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsDevice(String p_strNotificationGrant, ICallbackListener oCallback);
	

	/**
	 * Login the mobile application into the platform as a device.
	 * @param p_strApi The destination of your services in the GeoQ platform
	 * @param p_strNotificationGrant The notificationId to allow this token to push notifications to an specific destination. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsDevice(String p_strApi, String p_strNotificationGrant, ICallbackListener oCallback);	
	

	/**
	 * Login the mobile application into the platform as a user.
	 * @param p_strRefreshToken The refresh Token given to you by the server when you have beeen authenticated into the server as registered user
	 * @param p_strNotificationGrant The notificationId to allow this token to push notifications to an specific destination. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsUser(String p_strRefreshToken, String p_strNotificationGrant, ICallbackListener oCallback);


	/**
	 * Login the mobile application into the platform as a user.
	 * @param p_strApi The API destination
	 * @param p_strRefreshToken The refresh Token given to you by the server when you have beeen authenticated into the server as registered user
	 * @param p_strNotificationGrant The notificationId to allow this token to push notifications to an specific destination. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsUser(String p_strApi, String p_strRefreshToken, String p_strNotificationGrant, ICallbackListener oCallback);


	/**
	 * Login the mobile application into the platform as an application.
	 * @param p_strNotificationGrant The notificationId to allow this token to push notifications to an specific destination. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsApplication(String p_strNotificationGrant, ICallbackListener oCallback);
	

	/**
	 * Login the mobile application into the platform as an application.
	 * @param p_strApi The API destination
	 * @param p_strNotificationGrant The notificationId to allow this token to push notifications to an specific destination. 
	 * @param oCallback The callback trap to get the result of the operation
	 */
	public void loginAsApplication(String p_strApi, String p_strNotificationGrant, ICallbackListener oCallback);	
	
	/**
	 * This method ask to the user if he/she wants to enable the geolocation information. Just for the first time we install the app
	 * @param main							Main activity of the app
	 * @param p_title						Title of the alert dialog to ask the user if wants to enable the geolocation information
	 * @param p_message						Message in the body of the alert dialog
	 * @param p_acceptButtonLabel	 		Accept button when the user wants to enable the geolocation information	
	 */
	public GeoQSDK askUserIfWantToBeTrackForFirstTime(Activity main, String p_title, String p_message, String p_acceptButtonLabel);
	
	
	/**
	 * This method checks if the geolocation service is active. If not, it ask to the user if he/she wants to enable it
	 * @param activity				The current activity
	 * @param p_title				Title of the message shown to the user
	 * @param p_message				Message shown to the user
	 * @param p_rejectButtonLabel	Label of the reject button
	 * @param asAlertDialog			Whether the message is shown as an alert dialog
	 * @return 						GeoQSDK
	 */
	public GeoQSDK checkGeolocationActive(Activity activity, String p_title, String p_message, String p_rejectButtonLabel, boolean asAlertDialog);
	
	
	
	/**
	 * Starts the routine to locate the mobile device and run the routine as a recurrent service if the access is granted - An alert DIALOG will appear
	 * @param activity The current activity
	 * @return GeoQSDK
	 */
	public GeoQSDK startTrackingService(Activity activity) throws Exception;
	
	
	/**
	 * This method takes the information from the registration once we have been registered properly with the GCM services
	 * @param main							The main activity of the app
	 * @param p_strProjectID				The GCM project id
	 * 
	 */
	public GeoQSDK checkRegistrationWithGCM(Activity main, String p_strProjectID) throws Exception;
	
	
	/**
	 * Redirect to the payload and stores a reference to this object with getPayload. If the payload has been repeated will notify
	 */
	public GeoQSDK checkGeoQNotification(Activity activity) throws Exception;
	

}
