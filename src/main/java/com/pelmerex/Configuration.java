package com.pelmerex;

/**
 * Settings and session of one connection to the GeoQ server. A named connection is made with the
 * default connection as its defaults, and uses its environment until it is given its own.
 */
public class Configuration {

    private Configuration defaults = null;
    private String environment = null;
    private boolean asynchronousMode = true;

    private String api = null;
    private String apikey = null;
    private String secretkey = null;
    private String user = null;
    private String password = null;
    private String refreshToken = null;
    private String token = null;
    private String deviceId = null;
    private String uniqueDeviceId = null;
    private String notificationToken = null;
    private String baseURL = null;
    private GeoQAuthenticate auth = null;
    private ILocalDatabase localDatabase = null;

    private TrackingProfile trackingProfile = new TrackingProfile();
    // Milliseconds between two runs of the tracking service.
    private int checkingTime = 0;
    // Battery percentage below which the tracking service stops.
    private int batteryLevelToStopTracking = 15;
    // Accuracy the tracking service asks of its location provider (a Criteria accuracy; 0: any).
    private int locationType = 0;

    public Configuration() {
    }

    public Configuration(Configuration defaults) {
        this.defaults = defaults;
    }

    public String getEnvironment() {
        return (environment == null && defaults != null) ? defaults.getEnvironment() : environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public boolean isAsynchronousMode() {
        return asynchronousMode;
    }

    public void setAsynchronousMode(boolean asynchronousMode) {
        this.asynchronousMode = asynchronousMode;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public String getSecretkey() {
        return secretkey;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public GeoQAuthenticate getAuth() {
        return auth;
    }

    public void setAuth(GeoQAuthenticate auth) {
        this.auth = auth;
    }

    public ILocalDatabase getLocalDatabase() {
        return localDatabase;
    }

    public void setLocalDatabase(ILocalDatabase localDatabase) {
        this.localDatabase = localDatabase;
    }

    public TrackingProfile getTrackingProfile() {
        return trackingProfile;
    }

    public int getCheckingTime() {
        return checkingTime;
    }

    public void setCheckingTime(int checkingTime) {
        this.checkingTime = checkingTime;
    }

    public int getBatteryLevelToStopTracking() {
        return batteryLevelToStopTracking;
    }

    public int getLocationType() {
        return locationType;
    }

    /**
     * The tracking profile the server gives: the least time (ms) and distance (m) between two location updates.
     */
    public static class TrackingProfile {

        private long minUpdateTime = 0;
        private float minDistance = 0;

        public long getMinUpdateTime() {
            return minUpdateTime;
        }

        public void setMinUpdateTime(long minUpdateTime) {
            this.minUpdateTime = minUpdateTime;
        }

        public float getMinDistance() {
            return minDistance;
        }

        public void setMinDistance(float minDistance) {
            this.minDistance = minDistance;
        }

    }

}
