/*
 * Holds process-wide SDK settings in static fields with plain setters and getters, without
 * validation or locking. Values last until overwritten or until the process ends. LoginManager
 * writes the user id and reads and clears the login type, while TrackingReporter reads the
 * language, token and client id for every event. The public fields can also be assigned directly,
 * bypassing the setters.
 */
package com.weltario.play.support;

public class SdkConfig {
    /**
     * Stays 0 until a login stores the id from the server response.
     */
    public static int userId;

    private static String token;
    public static String payCountry;
    public static String serviceId;
    public static String fanpageUrl;

    /**
     * Both login-button switches start true and change only through their setters or direct
     * assignment.
     */
    public static boolean showGoogleLogin = true;
    public static boolean showFacebookLogin = true;

    private static boolean sandboxMode;
    private static boolean debugMode;
    private static boolean logMode;

    public static String iconBig;
    public static String iconSmall;

    public static String smsDescription;

    public static String clientId;
    public static String clientSecret;
    public static String sessionKey;

    private static String orderId;
    /**
     * A pending login type. LoginManager.clearStaleLogin resets it to null after matching one of
     * three user types and leaves other values in place.
     */
    private static String loginType;
    public static String language;

    public static void setUserId(int id) {
        userId = id;
    }

    public static void setPayCountry(String country) {
        payCountry = country;
    }

    /**
     * Sets the client id, which TrackingReporter sends as clientID, together with the secret.
     */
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

    public static void setServiceId(String id) {
        serviceId = id;
    }

    public static void setIconBig(String url){
        iconBig = url;
    }

    public static void setIconSmall(String url){
        iconSmall = url;
    }

    public static void setSmsDescription(String description) {
        smsDescription = description;
    }

    public static void setFanpageUrl(String url) {
        fanpageUrl = url;
    }

    public static void setSessionKey(String key){
        sessionKey = key;
    }

    public static void setOrderId(String id) {
        orderId = id;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void setLoginType(String type) {
        loginType = type;
    }

    /**
     * The token is sent with every tracking event and stays null until set.
     */
    public static void setToken(String tkn) {
        token = tkn;
    }

    public static void setShowGoogleLogin(boolean show) {
        showGoogleLogin = show;
    }

    public static void setShowFacebookLogin(boolean show) { showFacebookLogin = show; }

    public static int getUserId() {
        return userId;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean getSandboxMode() {
        return sandboxMode;
    }

    public static String getPayCountry() {
        return payCountry;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getServiceId() {
        return serviceId;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static String getIconBig() {
        return iconBig;
    }

    public static String getIconSmall(){
        return iconSmall;
    }

    public static String getSmsDescription() {
        return smsDescription;
    }

    public static String getFanpageUrl() {
        return fanpageUrl;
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

    public static String getOrderId() {
        return orderId;
    }

    public static boolean getShowFacebookLogin() { return showFacebookLogin; }
}
