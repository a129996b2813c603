package com.pelmerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelmerex.android.service.GeoQServiceTask;
import com.pelmerex.commands.LoginRunnable;
import com.pelmerex.database.LocalDatabaseWithSharedPreferences;
import com.pelmerex.push.GCMClientManager;
import com.pelmerex.push.PushChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.user.Data;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_UpdateService;
import soa.api.user.location.UserLocation_ActiveProfileService;

/**
 * GeoQSDK is the main class. It is an singleton. Use getInstance() method to retrieve the instance.
 */
public class GeoQSDK implements ControllerListener {

	protected static final String REFRESH_TOKEN = "_refreshToken";
	protected static final String ACCOUNT_ID = "_accountId";
	protected static final String NOTIFICATION_TOKEN = "_notificationToken";

	public static final String VERSION_1_0 = "1.0";

	@SuppressWarnings("unused")
	private static final GeoQSDK instance = new GeoQSDK();

	private Configuration config = null;

	private Map<String, Configuration> hmConfig = null;

	private Info info = null;

	private int timeout = -1;

	private List<IGeoQSDKEventListener> listeners = new ArrayList<IGeoQSDKEventListener>();

	private Activity mainActivity = null;

	private boolean stopTrackingServiceNow = false;

	/**
	 *  Singleton. 
	 */
	private GeoQSDK() {

		config = new Configuration();
		hmConfig = new HashMap<String, Configuration>();

	}

	/**
	 * Get the singleton instance of GeoqSDK.
	 */
	public static GeoQSDK getInstance() {

		return instance;

	}

	/**
	 * Add a listener to get events from GeoqSDK.
	 * 
	 * @param listener The listener that implements the events to be thrown. See IGeoQSDKEventListener interface.
	 */
	public void addListener(IGeoQSDKEventListener listener) {

		listeners.add(listener);

	}

	/**
	 * Call this method for simulating a location change event.
	 * 
	 * @param latitude The location latitude.
	 * @param longitude The location longitude.
	 */
	public void emitLocationChangeEvent(String latitude, String longitude) {

		for (IGeoQSDKEventListener listener : listeners) {

			listener.locationChangeEvent(latitude, longitude);

		}

	}

	/**
	 * Call this event for emiting a data event. This will be raised in the dataEvent method of IGeoQSDKEventListener.
	 * 
	 * @param name The name of the event.
	 * @param data The data of the event. All data is sent as a String.
	 */
	public void emitDataEvent(String name, String data) {

		for (IGeoQSDKEventListener listener : listeners) {

			listener.dataEvent(name, data);

		}

	}

	/**
	 * This method is called after the user touch the incoming push notification on the system.
	 * @param data The Extra
	 * 
	 */
	public void emitPushEvent(Bundle data) {

		for (IGeoQSDKEventListener listener : listeners) {

			listener.pushEvent(data);

		}

	}

        /**
         * As GeoQSDK could work with multiple connections, this can be very useful to check if initialization was OK.
         * @return true if the default connection or any named connection is authenticated.
         */
	public boolean isInitialized() {

		boolean bRes = false;

		if (this.config.getAuth() != null) {

			bRes = true;

		}

		if (this.hmConfig.size() > 0) {

			Set<String> sConnectionNames = getConnectionNames();

			for (String connectionName : sConnectionNames) {

				if (this.hmConfig.get(connectionName).getAuth() != null) {

					bRes = true;
					break;

				}

			}

		}

		return (bRes);

	}

	/**
	 * This is the main activity from android.
	 */
	public Activity getMainActivity() {

		return mainActivity;

	}

	/**
	 * Get the timeout.
	 */
	public int getTimeout() {

		return timeout;

	}

	/**
	 * Sets the timeout.
	 * 
	 * @param timeout The application timeout for web services calls. 
	 */
	public void setTimeout(int timeout) {

		this.timeout = timeout;

	}

	/**
	 * In GeoqSDK you can define many connections to Geoq backend (SOA). Each of these connections must be identified with
	 * a connectionName.
	 * 
	 * @return A Set with the connectionNames defined.
	 */
	public Set<String> getConnectionNames() {

		Set<String> sRes = null;

		if (this.hmConfig != null) {

			sRes = hmConfig.keySet();

		}
		return (sRes);

	}

	/**
	 * Set synchronous mode as default.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setSynchronousMode() {

		this.config.setAsynchronousMode(false);

		return (this);

	}

	/**
	 * Set synchronous mode for an specific connection.
	 * 
	 * @param connectionName
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setSynchronousMode(String connectionName) {

		getConfig(connectionName).setAsynchronousMode(false);

		return (this);

	}

	/**
	 * Set asynchronous mode as default. 
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setAsynchronousMode() {

		this.config.setAsynchronousMode(true);

		return (this);

	}

	/**
	 * Set asynchronous mode for an specific connection.
	 * 
	 * @param connectionName
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setAsynchronousMode(String connectionName) {

		getConfig(connectionName).setAsynchronousMode(true);

		return (this);

	}

	/**
	 * Set environment to development. All connections will use this environment.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setDevelopmentEnvironment() {

		this.config.setEnvironment("http://api-dev.example");

		return (this);

	}

	/**
	 * Set environment to development for an specific connection.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setDevelopmentEnvironment(String connectionName) {

		getConfig(connectionName).setEnvironment("http://api-dev.example");

		return (this);

	}

	/**
	 * Set environment to development (local). All connections will use this environment.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setDevelopmentLocalEnvironment() {

		this.config.setEnvironment("http://localhost:8080");

		return (this);

	}

	/**
	 * Set environment to development (local) for an specific connection.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setDevelopmentLocalEnvironment(String connectionName) {

		getConfig(connectionName).setEnvironment("http://localhost:8080");

		return (this);

	}

	/**
	 * 
	 * Set environment to production. All connections will use this environment.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setProductionEnvironment() {

		this.config.setEnvironment("http://api.example");

		return (this);

	}

	/**
	 * 
	 * Set environment to production for an specific connection.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setProductionEnvironment(String connectionName) {

		getConfig(connectionName).setEnvironment("http://api.example");

		return (this);

	}

	/**
	 * 
	 * Set environment to production (SSL). All connections will use this environment.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setProductionSSLEnvironment() {

		this.config.setEnvironment("https://api.example");

		return (this);

	}

	/**
	 * 
	 * Set environment to production (SSL). For an specific connection.
	 * 
	 * @return A GeoqSDK instance.
	 */
	public GeoQSDK setProductionSSLEnvironment(String connectionName) {

		getConfig(connectionName).setEnvironment("https://api.example");

		return (this);

	}

	public String getEnvironment() {

		return (this.config.getEnvironment());

	}

	public String getEnvironment(String connectionName) {

		return (getConfig(connectionName).getEnvironment());

	}

	public GeoQSDK setEnvironment(String env) {

		this.config.setEnvironment(env);

		return (this);

	}

	public GeoQSDK setEnvironment(String env, String connectionName) {

		getConfig(connectionName).setEnvironment(env);

		return (this);

	}

	public Configuration getConfig() {

		return (this.config);

	}

	public Configuration getConfig(String connectionName) {

		Configuration config = null;

		if (connectionName == null) {

			config = getConfig();

		} else {

			if (this.hmConfig.get(connectionName) == null) {

				hmConfig.put(connectionName, new Configuration(this.config));

			}

			config = hmConfig.get(connectionName);

		}

		return (config);

	}

	public GeoQSDK initialize(String api, String apikey, ICallbackListener listener)
			throws Exception {

		this.config.setApi(api);
		this.config.setApikey(apikey);

		// the baseURL for the REST WS
		String baseURL = this.getConfig().getEnvironment();
		baseURL = baseURL + "/" + VERSION_1_0 + "/";
		this.config.setBaseURL(baseURL);

		// The platform API does not log in as anonymous
		if (!this.getConfig().getApi().equals("soa.api.platform")) {

			this.loginAsAnonymous(new AsyncCallbackListener() {

				@Override
				public void onSuccess(Object res) {

					// Throw the initialized event for his uses.
					listener.onSuccess(null);

				}

				@Override
				public void onError(Error error) {

					listener.onError(error);

				}

			});

		}

		return (this);

	}

	public GeoQSDK checkRegistrationWithGCM(Activity activity, String GoogleProjectID) throws Exception {

		// Gets the GCM instance
		GCMClientManager gcmCM = new GCMClientManager(activity, GoogleProjectID);

		// Checks if is registered with GCM by sender id
		// and if is not registered, will be registered
		gcmCM.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {

			@Override
			public void onSuccess(String registrationId, boolean isNewRegistration) {

				if (isNewRegistration) {

					// Update notification token of the first connection
					try {

						Set<String> sConnectionNames = GeoQSDK.getInstance().getConnectionNames();

						if (sConnectionNames != null) {

							for (String connectionName : sConnectionNames) {

								GeoQSDK.getInstance().updateNotificationToken(connectionName, registrationId);
								break;
							}/*
							  * end loop connection names
							  */

						}/*
						  * end if
						  */
					}/*
					  * end try
					  */
					catch (Exception e) {

						// Do nothing

					}/*
					  * end catch
					  */

				}

			}

		});

		return (this);

	}

	/**
	 * 
	 * @param connectionName
	 * @param api
	 * @param apikey
	 * @param listener
	 * @throws Exception
	 */
	public GeoQSDK initialize(String connectionName, String api, String apikey, ICallbackListener listener)
			throws Exception {

		getConfig(connectionName).setApi(api);
		getConfig(connectionName).setApikey(apikey);

		// the baseURL for the REST WS
		String baseURL = getConfig(connectionName).getEnvironment();
		baseURL = baseURL + "/" + VERSION_1_0 + "/";
		getConfig(connectionName).setBaseURL(baseURL);

		// The platform API does not log in as anonymous
		if (!getConfig(connectionName).getApi().equals("soa.api.platform")) {

			loginAsAnonymous(connectionName, new AsyncCallbackListener() {

				@Override
				public void onSuccess(Object res) {

					// Throw the initialized event for his uses.
					listener.onSuccess(null);

				}

				@Override
				public void onError(Error error) {

					listener.onError(error);

				}

			});

		}

		return (this);

	}

	private void loginAsAnonymous(ICallbackListener listener) throws Exception {

		try {
			// 4: anonymous login
			LoginRunnable runnable = new LoginRunnable(LoginRunnable.LOGIN_AS_ANONYMOUS, listener);

			if (listener instanceof AsyncCallbackListener) {
				
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}


		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}

	}

	private void loginAsAnonymous(String connectionName, ICallbackListener listener) throws Exception {

		try {
			// 4: anonymous login
			LoginRunnable runnable = new LoginRunnable(
					connectionName, LoginRunnable.LOGIN_AS_ANONYMOUS, listener);

			if (listener instanceof AsyncCallbackListener) {
		
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}
		}/*
		  * end try
		  */
		catch (Exception e) {

			listener.onError(new Error("-1", e.getMessage()));

		}

	}

	/**
	 * 
	 * @param refreshToken
	 */
	public void loginAsDevice(String refreshToken, ICallbackListener listener) {

		try {

			this.config.setRefreshToken(refreshToken);

			// 1: device login
			LoginRunnable runnable = new LoginRunnable(LoginRunnable.LOGIN_AS_DEVICE, listener);

			if (listener instanceof AsyncCallbackListener) {
				
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	/**
	 * 
	 * @param connectionName
	 * @param refreshToken
	 */
	public void loginAsDevice(String connectionName, String refreshToken, ICallbackListener listener) {

		try {

			getConfig(connectionName).setRefreshToken(refreshToken);

			// 1: device login
			LoginRunnable runnable = new LoginRunnable(
					connectionName, LoginRunnable.LOGIN_AS_DEVICE, listener);

			if (listener instanceof AsyncCallbackListener) {
				
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	/**
	 * 
	 * @param user
	 * @param password
	 */
	public void loginAsUser(String user, String password, ICallbackListener listener) {

		try {

			this.config.setUser(user);
			this.config.setPassword(password);

			// 2: user login
			LoginRunnable runnable = new LoginRunnable(LoginRunnable.LOGIN_AS_USER, listener);
			if (listener instanceof AsyncCallbackListener) {
				
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	/**
	 * Sign-in as a user for an specific connection.
	 * 
	 * @param connectionName
	 * @param user
	 * @param password
	 * 
	 */
	public void loginAsUser(String connectionName, String user, String password, ICallbackListener listener) {

		try {

			getConfig(connectionName).setUser(user);
			getConfig(connectionName).setPassword(password);

			// 2: user login
			LoginRunnable runnable = new LoginRunnable(
					connectionName, LoginRunnable.LOGIN_AS_USER, listener);
			if (listener instanceof AsyncCallbackListener) {
			
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	/**
	 * Sign-in as an application in GeoQ backend.
	 * 
	 * @param secretkey The secret key.
	 * 
	 */
	public void loginAsApplication(String secretkey, ICallbackListener listener) {

		try {

			this.config.setSecretkey(secretkey);

			// 3: application login
			LoginRunnable runnable = new LoginRunnable(LoginRunnable.LOGIN_AS_APPLICATION, listener);

			if (listener instanceof AsyncCallbackListener) {
				
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	/**
	 * Sign-in as an application for an specific connection.
	 * 
	 * @param connectionName
	 * @param secretkey
	 * 
	 */
	public void loginAsApplication(String connectionName, String secretkey, ICallbackListener listener) {

		try {

			getConfig(connectionName).setSecretkey(secretkey);

			// 3: application login
			LoginRunnable runnable = new LoginRunnable(
					connectionName, LoginRunnable.LOGIN_AS_APPLICATION, listener);

			if (listener instanceof AsyncCallbackListener) {
			
				ExecutorService executor = Executors.newFixedThreadPool(1);
				executor.submit(runnable);
	
				executor.shutdown();
			}
			else {
				runnable.execute();
			}

		}/*
		  * end try
		  */
		catch (Exception e) {
			listener.onError(new Error("-1", e.getMessage()));
		}/*
		  * end catch
		  */

	}

	private void saveData(String connectionName, String name, String value) {

		getConfig(connectionName).getLocalDatabase().saveData(name + connectionName, value);

	}

	private String readData(String connectionName, String name) {

		return (getConfig(connectionName).getLocalDatabase().readData(name + connectionName));

	}

	private void deleteData(String connectionName, String name) {

		getConfig(connectionName).getLocalDatabase().deleteData(name + connectionName);

	}

	/**
	 * Updates the notification token.
	 * 
	 * @param connectionName the conection name
	 * @param notificationToken the new token
	 */
	public void updateNotificationToken(String connectionName, String notificationToken)
			throws Exception {

		// See if the device is registered
		if (readData(connectionName, ACCOUNT_ID) != null) {

			// If is registered, update the notification token
			getConfig(connectionName).setNotificationToken(notificationToken);

			updateNotificationToken(connectionName);

		}

	}

	/**
	 * 
	 * @param connectionName
	 */
	private void updateNotificationToken(final String connectionName) {

		// Update notification token
		User_UpdateService.NewInstance.getInputData()
				.setResourceId(getConfig(connectionName).getDeviceId()).setNotificationsToken(getConfig(connectionName).getNotificationToken())
				.execute(getConfig(connectionName).getAuth(), new AsyncCallbackListener() {

					@Override
					public void onSuccess(Object res) {

						saveData(connectionName, NOTIFICATION_TOKEN, getConfig(connectionName)
								.getNotificationToken());

					}/*
					  * end onSuccess
					  */

					@Override
					public void onError(Error error) {
						// Do nothing

					}

				});

	}

	/**
	 * 
	 * @param activity
	 * @throws Exception
	 */
	public GeoQSDK checkGeoQNotification(Activity activity) throws Exception {

		this.mainActivity = activity;

		Intent intent = activity.getIntent();

		if (intent != null) {

			if (intent.getExtras() != null) {

				if (intent.getExtras().containsKey("gType")) {

					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

						if (PushChecker.getInstance().isGeoQNotification(intent.getExtras())) {

							// Broadcast a Push Event to the application
							// wants to receive it
							getInstance().emitPushEvent(intent.getExtras());

							PushChecker.getInstance().launchNotification(
									activity.getApplicationContext(), intent.getExtras(), false);

						}

					}

				}

			}

		}

		return (this);

	}

	/**
	 * 
	 * @param api
	 * @param apikey
	 * @param localDatabase
	 * @param uniqueDeviceId
	 * @param androidDeviceManufacturerAndModel
	 * @param androidDeviceVersion
	 * @param notificationToken
	 * @throws Exception
	 */
	public GeoQSDK initDevice(String api, final String apikey, ILocalDatabase localDatabase, String uniqueDeviceId,
			final String androidDeviceManufacturerAndModel, final String androidDeviceVersion, String notificationToken)
			throws Exception {

		this.getConfig(apikey).setUniqueDeviceId(uniqueDeviceId);
		this.getConfig(apikey).setLocalDatabase(localDatabase);
		this.getConfig(apikey).setNotificationToken(notificationToken);

		this.initialize(apikey, api, apikey,
				new CallbackListener() {

					@Override
					public void onSuccess(Object res) {

						try {

							// See if we've an accountId or refreshToken
							if ((readData(apikey, GeoQSDK.ACCOUNT_ID) != null)
									&& (readData(apikey, GeoQSDK.REFRESH_TOKEN) != null)) {

								// Get the refreshToken and login as Device
								loginAsDevice(apikey, readData(apikey, GeoQSDK.REFRESH_TOKEN),
										new AsyncCallbackListener() {

											@Override
											public void onSuccess(Object res) {

												// Update notification token
												if ((readData(apikey, GeoQSDK.NOTIFICATION_TOKEN) == null)
														&& (getConfig(apikey).getNotificationToken() != null)) {

													updateNotificationToken(apikey);

												}/*
												 * end if
												 */

												activeProfile(apikey);

												info = new Info();
												info.setOK();

											}/*
											 * end success
											 */

											@Override
											public void onError(Error error) {

												// On error 1004 we delete
												// the stored information
												if (error.getMessage().contains("1004")) {

													deleteData(apikey, GeoQSDK.ACCOUNT_ID);
													deleteData(apikey, GeoQSDK.REFRESH_TOKEN);
													deleteData(apikey, GeoQSDK.NOTIFICATION_TOKEN);

												}/*
												 * end if
												 */

												info = new Info();
												info.setError();
												info.setError(new Error(error.getCode(), error
														.getMessage()));

											}

										});

							}/*
							 * end android user is already register
							 */
							else {

								// Register the anonymous user
								User_CreateAnonymousService.NewInstance
										.getInputData()
										.setDeviceId(getConfig(apikey).getUniqueDeviceId())
										.setDevice(androidDeviceManufacturerAndModel).setPlatform("android")
										.setVersion(androidDeviceVersion)
										.setNotificationsToken(getConfig(apikey).getNotificationToken())
										.execute(GeoQSDK.getInstance().getConfig(apikey).getAuth(),
												new AsyncCallbackListener() {

													@Override
													public void onSuccess(Object res) {

														// Get the refreshToken
														Data data = ((User_CreateAnonymousService.ParametersOut) res)
																.getMessage().getData();

														String resourceId = data.getResourceId();

														getInstance().getConfig(apikey).setDeviceId(
																resourceId);

														String refreshToken = data.getRefreshToken();

														// Get the token and store
														// in the configuration
														getInstance().getConfig(apikey).setToken(
																data.getToken());

														// Store the accountId and
														// refreshToken to the local database
														saveData(apikey, ACCOUNT_ID, resourceId);
														saveData(apikey, REFRESH_TOKEN, refreshToken);

														// Store the notification
														// token to the local database
														if (getConfig(apikey).getNotificationToken() != null) {

															saveData(apikey, NOTIFICATION_TOKEN,
																	getConfig(apikey)
																			.getNotificationToken());

														}/*
														 * end if
														 */

														activeProfile(apikey);

														info = new Info();
														info.setOK();

													}/*
								 					 * end success
								 					 */

													@Override
													public void onWarning(Object res) {

														User_CreateAnonymousService.ParametersOut param_out
																= (User_CreateAnonymousService.ParametersOut) res;

														// Get the refreshToken
														String refreshToken = param_out
																.getMessage().getTicket();

														// Store the refreshToken
														// to the local database
														saveData(apikey,
																REFRESH_TOKEN, refreshToken);

														// Login as DEVICE
														loginAsDevice(
																apikey,
																refreshToken,
																new AsyncCallbackListener() {

																	@Override
																	public void onSuccess(Object res) {

																		// Store the
																		// accountId
																		// to the local
																		// database
																		saveData(
																				apikey,
																				ACCOUNT_ID,
																				getConfig(apikey)
																						.getDeviceId());

																		// Update
																		// notification
																		// token
																		if ((readData(
																				apikey,
																				NOTIFICATION_TOKEN) == null)
																				&& (getConfig(apikey)
																						.getNotificationToken() != null)) {

																			updateNotificationToken(apikey);

																		}/*
																		 * end if
																		 */

																		activeProfile(apikey);

																	}

																	@Override
																	public void onError(Error error) {

																		// Do nothing

																	}

																});

														info = new Info();
														info.setWarning();

													}/*
											 		* end warning
											 		*/

													@Override
													public void onError(Error error) {

														info = new Info();
														info.setError();
														info.setError(new Error(error.getCode(), error
																.getMessage()));

													}

												});

							}/*
							 * end android user is not register yet
							 */

						}/*
						 * end try
						 */
						catch (Exception e) {

							info = new Info();
							info.setError();
							info.setError(new Error("-1", e.getMessage()));

						}/*
						 * end catch
						 */

					}/*
				 * end success
				 */

					@Override
					public void onError(Error error) {

						info = new Info();
						info.setError();
						info.setError(new Error(error.getCode(), error.getMessage()));

					}

					private void activeProfile(final String apikey) {

						UserLocation_ActiveProfileService.NewInstance
								.getInputData()
								.execute(getInstance().getConfig(apikey).getAuth(),
										new AsyncCallbackListener() {

											@Override
											public void onSuccess(Object res) {

												try {

													UserLocation_ActiveProfileService.ParametersOut param_out = (UserLocation_ActiveProfileService.ParametersOut) res;

													soa.api.user.location.Location loc = param_out
															.getMessage().getData();

													if ((loc != null)
															&& (loc.getExtra() != null)) {

														List<Extra> extras = loc
																.getExtra();

														for (Extra extra : extras) {

															if (extra.getName()
																	.equals("profileMinUpdateTime")) {

																getInstance()
																		.getConfig(apikey)
																		.getTrackingProfile()
																		.setMinUpdateTime(
																				Long.parseLong(extra
																						.getValue()));

															}/*
															 * end if
															 */
															else if (extra.getName().equals(
																	"profileMinDistance")) {

																getInstance()
																		.getConfig(apikey)
																		.getTrackingProfile()
																		.setMinDistance(
																				Float.parseFloat(extra
																						.getValue()));

															}/*
															 * end if
															 */
															else if (extra.getName().equals(
																	"profilePeriodicTaskTime")) {
																int nCheckingTime = Integer.parseInt(extra.getValue());

																// Seconds from the backend,
																// milliseconds for Android
																nCheckingTime *= 1000;

																getInstance().getConfig(apikey).setCheckingTime(nCheckingTime);

															}

														}/*
														 * end loop extra
														 */

													}/*
													 * end if
													 */

												}/*
												 * end try
												 */
												catch (Exception e) {

													// Do nothing

												}/*
												 * end catch
												 */

											}/*
											 * end success
											 */

											@Override
											public void onError(Error error) {

												// Do nothing

											}

										});

					}

				});

		return (this);

	}

	/**
	 * Starts the tracking service, that will send location updates to new or existing users. 
	 * 
	 *  It uses the first named connection, or the default configuration when there is none.
	 * 
	 */
	public GeoQSDK startTrackingService(Activity activity) throws Exception {

		Configuration config = null;

		Set<String> sConnectionNames = GeoQSDK.getInstance().getConnectionNames();

		if (sConnectionNames != null && !sConnectionNames.isEmpty()) {

			for (String connectionName : sConnectionNames) {

				config = GeoQSDK.getInstance().getConfig(connectionName);

				break;
			}/*
			  * end loop connection names
			  */
		}

		else {

			config = GeoQSDK.getInstance().getConfig();

		}

		this.stopTrackingServiceNow = false;

		Intent intent = new Intent(activity, GeoQServiceTask.class);

		intent.putExtra(GEOQ_API, config.getApi());
		intent.putExtra(GEOQ_APIKEY, config.getApikey());
		intent.putExtra(GOOGLE_PROJECT_ID, config.getUniqueDeviceId());
		intent.putExtra(MIN_BATTERY_LEVEL, config.getBatteryLevelToStopTracking());
		intent.putExtra(LOCATION_TYPE, config.getLocationType());

		activity.startService(intent);

		return (this);

	}

	/**
	 * Flags the tracking service to stop.
	 */
	public void stopTrackingService() {

		this.stopTrackingServiceNow = true;

	}

	public boolean isTrackingServiceReadyToStop() {

		return (this.stopTrackingServiceNow);

	}

	/**
	 * Check if the network and GPS location providers are enabled, and if not, call a location setting window. 
	 * 
	 * @param activity The activity
	 * @param question The message text
	 * @param gotoConfigButton Text for yes button.
	 * @param cancelButton Text for cancel button
	 * @param checkPersistedUserPreference If true, the alert is only shown when the user has not chosen yet.
	 * 
	 */
	public GeoQSDK checkGeolocationActive(Activity activity,
			String question, String gotoConfigButton, String cancelButton, boolean checkPersistedUserPreference) {

		// Get Location Manager and check for GPS and Network location services
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		/*
		 * The application must check if the user allow the tracking
		 */
		ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
				activity.getPreferences(activity.MODE_PRIVATE));

		// Is the user active the location services?
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			if (checkPersistedUserPreference) {

				if (localdb.readData("_allowTracking") == null) {

					// Build the alert
					showGeolocationActiveAlert(activity, question, gotoConfigButton, cancelButton);

				}/*
				 * end if
				 */
			}//end if checkPersistedUserPreference
			else {

				showGeolocationActiveAlert(activity, question, gotoConfigButton, cancelButton);
			}

		}/*
		 * end if
		 */

		return (this);

	}

	private void showGeolocationActiveAlert(final Activity activity, String question, String gotoConfigButton, String cancelButton) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// Setting Dialog Message
		alertDialogBuilder
				.setMessage(
						question)
				.setCancelable(false)
				.setPositiveButton(gotoConfigButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								/*
								 * Store user preference
								 */
								ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
										activity.getPreferences(activity.MODE_PRIVATE));

								localdb.saveData("_allowTracking", "true");

								// Call Android Geolocation control
								// panel
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

								activity.startActivity(callGPSSettingIntent);
							}
						});

		alertDialogBuilder.setNegativeButton(cancelButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						/*
						 * Store user preference
						 */
						ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
								activity.getPreferences(activity.MODE_PRIVATE));

						localdb.saveData("_allowTracking", "cancel");

						dialog.cancel();
					}
				});

		AlertDialog alert = alertDialogBuilder.create();

		// Showing Alert Message
		alert.show();
	}

	/**
	 * This checks if the user has not chosen about tracking yet, and if so asks the user if he want to be tracked for the first time. 
	 * It is used in order to persist user preference
	 * 
	 * @param activity The activity
	 * @param question The message text
	 * @param acceptButton Text for yes button.
	 * @param cancelButton Text for cancel button.
	 * 
	 */
	public GeoQSDK askUserIfWantToBeTrackForFirstTime(Activity activity,
			String question, String acceptButton, String cancelButton) {

		LocationManager systemService = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
				activity.getPreferences(activity.MODE_PRIVATE));

		// Check this is the first time we asking the user
		if (localdb.readData("_allowTracking") == null) {

			// Build the alert
			showGeolocationWarningFirstTimeAlert(activity, question, acceptButton, cancelButton);

		}/*
		 * end if
		 */

		return (this);
	}

	private void showGeolocationWarningFirstTimeAlert(final Activity activity, String question, String acceptButton, String cancelButton) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// Setting Dialog Message
		alertDialogBuilder
				.setMessage(
						question)
				.setCancelable(false)
				.setPositiveButton(acceptButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Store user preference
						ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
								activity.getPreferences(activity.MODE_PRIVATE));

						localdb.saveData("_allowTracking", "true");
					}
				});

		alertDialogBuilder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// User cancelled the dialog

				// Store user preference
				ILocalDatabase localdb = new LocalDatabaseWithSharedPreferences(
						activity.getPreferences(activity.MODE_PRIVATE));

				localdb.saveData("_allowTracking", "cancel");

				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();

		// Showing Alert Message
		alert.show();
	}

	public final static String ALLOW_TRACKING = "_allowTracking";

	public final static String GEOQ_API = "_GEOQ_API";

	public final static String GEOQ_APIKEY = "_GEOQ_APIKEY";

	public final static String GOOGLE_PROJECT_ID = "_GOOGLE_PROJECT_ID";

	public final static String MIN_BATTERY_LEVEL = "_MIN_BATTERY_LEVEL";

	public final static String LOCATION_TYPE = "_LOCATION_TYPE";

}
