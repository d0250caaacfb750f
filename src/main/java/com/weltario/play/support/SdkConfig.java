package com.weltario.play.support;

public class SdkConfig {
    public static int sdkVersion;

    private static String token;
    public static String appId;
    private static String userId;
    public static String packageName;
    public static String channelId;

    public static boolean splashEnabled = true;
    public static boolean trackingEnabled = true;

    private static boolean sandboxMode;
    private static boolean debugMode;
    private static boolean logMode;

    public static String region;
    public static String countryCode;

    public static String serverKey;

    public static String clientId;
    public static String clientSecret;
    public static String sessionKey;

    private static String userAgent;
    private static String loginType;
    public static String language;

    public static void setSdkVersion(int sdkVer) {
        sdkVersion = sdkVer;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setClientCredentials(String cId, String cSecret) {
        clientId = cId;
        clientSecret = cSecret;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static void setLogMode(boolean mode) {
        logMode = mode;
    }

    public static void setSandboxMode(boolean mode) {
        sandboxMode = mode;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static void setRegion(String regionName){
        region = regionName;
    }

    public static void setCountryCode(String countryCode1){
        countryCode = countryCode1;
    }

    public static void setServerKey(String fbKey) {
        serverKey = fbKey;
    }

    public static void setChannelId(String chId) {
        channelId = chId;
    }

    public static void setSessionKey(String key){
        sessionKey = key;
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void setLoginType(String type) {
        loginType = type;
    }

    public static void setToken(String tkn) {
        token = tkn;
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static void setSplashEnabled(boolean bool) {
        splashEnabled = bool;
    }

    public static void setTrackingEnabled(boolean bool) { trackingEnabled = bool; }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean getSandboxMode() {
        return sandboxMode;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static String getRegion() {
        return region;
    }

    public static String getCountryCode(){
        return countryCode;
    }

    public static String getServerKey() {
        return serverKey;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getLoginType() {
        return loginType;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static boolean getTrackingEnabled() { return trackingEnabled; }
}
