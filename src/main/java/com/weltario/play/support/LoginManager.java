/*
 * Runs the sign-in flows for account and password, guest, Google and Facebook. Each flow shows a
 * progress dialog and makes a server login call through NutsGameSDK. On response code 1, the
 * password flows go straight to completeLogin, while the guest, Google and Facebook flows first
 * pass the returned ticket to resolveAccountType, which queries GuestInfo and picks the user type
 * from the account string. completeLogin writes the type flag, ticket and credentials into the
 * shared UserConfig record with id "1", lets clearStaleLogin reset flags according to SdkConfig's
 * login type, saves the record, reports to the SDK's login callback and trackers, and may finish
 * the activity. In bind mode the Facebook flow hands the profile to fragmentCallback instead, so
 * setFragmentCallback has to be called first.
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.google.GoogleAuth;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.GuestUserBean;
import com.weltario.play.bean.LoginBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoginManager {

    /**
     * Single cached user record, loaded in the constructor under id "1" or created fresh with that
     * id, so every save in completeLogin replaces the same entry.
     */
    private UserConfig userConfig;
    private Activity activity;
    private boolean autoLoginFlag;
    boolean loginInProgress = false;
    /**
     * When false, which is what the one-argument constructor leaves, completeLogin finishes the
     * activity after a successful login; when true the activity stays open.
     */
    private boolean finishOnSuccess = false;
    /**
     * Receives the Facebook name and id when NutsConstant.isNUtsBindFacebook is set; stays null
     * until setFragmentCallback is called.
     */
    private NutsUserFragment.BindCallback fragmentCallback;

    /**
     * Loads the cached record with id "1"; if none exists, a new one gets that id so the first
     * save creates it rather than adding a second record.
     */
    public LoginManager(Activity activity) {
        this.activity = activity;
        userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
        if (userConfig == null) {
            userConfig = new UserConfig();
            userConfig.setId("1");
        }
    }

    /**
     * Same loading as the one-argument constructor, plus the choice of whether completeLogin keeps
     * the activity open.
     */
    public LoginManager(Activity activity, boolean finishOnSuccess) {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
        userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
        if (userConfig == null) {
            userConfig = new UserConfig();
            userConfig.setId("1");
        }
    }

    /**
     * Builds a Track_Login event with a random UUID as action id, the current time in whole
     * seconds (12345 ms becomes 12) and the user id from the login response, then hands it to
     * TrackingReporter, whose callbacks discard the result. The track data is the four-letter
     * string "null", not a null value.
     */
    public static void trackLoginEvent(Context context, LoginBean bean) {
        TrackingBean trackingBean = new TrackingBean();
        trackingBean.setActionId(UUID.randomUUID().toString());
        trackingBean.setTime(System.currentTimeMillis() / 1000);
        trackingBean.setMachineId(DeviceUtils.getMachineId(context));
        trackingBean.setUserid(bean.getData().getUserid());
        trackingBean.setTrackData("null");
        trackingBean.setAction("Track_Login");
        TrackingReporter.report(trackingBean);
    }

    /**
     * Same event as the LoginBean overload, but the user id comes from a stored UserConfig, so it
     * can be sent without a fresh server response.
     */
    public static void trackLoginEvent(Context context, UserConfig config) {
        TrackingBean trackingBean = new TrackingBean();
        trackingBean.setActionId(UUID.randomUUID().toString());
        trackingBean.setTime(System.currentTimeMillis() / 1000);
        trackingBean.setMachineId(DeviceUtils.getMachineId(context));
        trackingBean.setUserid(config.getUserID());
        trackingBean.setTrackData("null");
        trackingBean.setAction("Track_Login");
        TrackingReporter.report(trackingBean);
    }

    /**
     * Common success path for all flows. userType must be non-null because equals is called on it.
     * Only the four type constants shown select a branch; any other value skips the flag and
     * credential writes but still saves, notifies and tracks. For every type but NUTS_USER_NUTS
     * the user id is not set here and must already have been stored by resolveAccountType.
     */
    private void completeLogin(LoginBean bean, String username, String password, String userType, String email) {
        NutsGameSDK.CheckInit(activity, 3);

        if (userType.equals("NUTS_USER_GUEST")) {
            userConfig.setGuestLogin("NUTS_USER_GUEST");
            saveUserConfig(null, null, bean.getData().getUserid(), bean.getData().getTicket(), userType, email);
        }
        if (userType.equals("NUTS_USER_GOOGLE")) {
            userConfig.setGuestLogin("NUTS_USER_GOOGLE");
            saveUserConfig(null, null, bean.getData().getUserid(), bean.getData().getTicket(), userType, email);
        }
        // Password logins never pass through resolveAccountType, so this branch is the one place
        // that records the user id for them, both in the config and in SdkConfig.
        if (userType.equals("NUTS_USER_NUTS")) {
            userConfig.setUserID(bean.getData().getUserid());
            SdkConfig.setUserId(bean.getData().getUserid());
            userConfig.setNutsLogin("NUTS_USER_NUTS");
            saveUserConfig(username, password, bean.getData().getUserid(), bean.getData().getTicket(), userType, email);
        }
        if (userType.equals("NUTS_USER_FACEBOOK")) {
            userConfig.setFacebookLogin("NUTS_USER_FACEBOOK");
            saveUserConfig(null, null, bean.getData().getUserid(), bean.getData().getTicket(), userType, email);
        }

        // Runs before the save so the flags it clears are persisted together with the new login
        // data.
        clearStaleLogin();
        ConfigCache.getInstance().query(UserConfig.class).save(userConfig);

        // The host's login callback receives only the user type and the server ticket.
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_TYPE", userType);
        bundle.putString("NUTS_USER_TICKET", bean.getData().getTicket());

        NutsGameSDK.getNutsLoginCallback().onSuccess(bundle);
        Map<String, Object> map = new HashMap<>();
        map.put("NutsLogin", "LoginSuccess");
        map.put("NutsLogin_type", userType);
        map.put("NutsLogin_userid", bean.getData().getUserid());
        NutsGameSDK.EventTracking(activity, "NutsLogin", map);

        if (!finishOnSuccess) {
            activity.finish();
        }
        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString(
                "nutsgood"), 1);

        // The NutsLogOut preference is overwritten on every successful login.
        new NutsSharePrefence(activity).saveString("NutsLogOut", "");

        //track login event
        trackLoginEvent(activity,bean);
    }

    /**
     * Copies the login result into userConfig without saving it. A null username or password
     * leaves the stored one unchanged, whereas email, ticket and type are overwritten even with
     * null; the logout flag is cleared each time.
     */
    private void saveUserConfig(String username,String password,int userId,String ticket,String userType,String email){
        if (username != null){
            userConfig.setUsername(username);
        }
        if (password != null){
            userConfig.setUserpw(password);
        }
        userConfig.setEmial(email);
        userConfig.setTicket(ticket);
        userConfig.setUserType(userType);
        userConfig.setLogout(false);
    }

    /**
     * Asks the server, through GuestInfo with the ticket, account id and login type, which account
     * the ticket belongs to, then picks the user type for completeLogin. When the code is 1 but
     * the data or its account is null, nothing completes. The progress dialog is hidden in every
     * case, and a code other than 1 is shown through showServiceInfo.
     */
    private void resolveAccountType(final String ticket, final String accountId,
                                    final String password, final LoginBean loginBean, final String loginType) {

        NutsGameSDK.getInstance().GuestInfo(new JsonCallback<GuestUserBean>() {
            @Override
            public void onSuccess(GuestUserBean bean) {
                NutsGameUtils.hideProgressDialog();
                if (bean.getCode() == 1) {
                    if (bean.getData() != null) {
                        if (bean.getData().getAccount() != null) {

                            // The user id is stored before the type is decided, so completeLogin
                            // can rely on it for the guest, Google and Facebook types.
                            userConfig.setUserID(bean.getData().getId());
                            SdkConfig.setUserId(bean.getData().getId());

                            // An account ending in "@" plus the login type is still tied only to
                            // that provider. Example: login type "google" and account
                            // "12345@google" give NUTS_USER_GOOGLE.
                            if (bean.getData().getAccount().endsWith("@" + loginType)) {
                                if (loginType.equals("facebook")) {
                                    NutsLogger.d("getInfo:未绑定的Facebook账户");
                                    completeLogin(loginBean, null, null, "NUTS_USER_FACEBOOK", bean.getData().getEmail());
                                } else if (loginType.equals("google")) {
                                    NutsLogger.d("getInfo:未绑定的google账户");
                                    completeLogin(loginBean, null, null, "NUTS_USER_GOOGLE", bean.getData().getEmail());
                                } else if (loginType.equals("android") && bean.getData().getAccount().length() > 30) {
                                    Log.d("getInfo:", "未绑定的游客账户");
                                    completeLogin(loginBean, null, null, "NUTS_USER_GUEST", bean.getData().getEmail());
                                } else {
                                    NutsLogger.d("getInfo:第三方账户已经绑定");
                                    completeLogin(loginBean, bean.getData().getOauthId(), password, "NUTS_USER_NUTS", bean.getData().getEmail());
                                }
                            } else {// check if it's a nuts account
                                // Any other account is checked against the account format. If it
                                // fails, the oauth source decides: facebook maps to NUTS_USER_NUTS
                                // and google to NUTS_USER_GOOGLE, each without a username. Any
                                // other source completes nothing, and a null source throws on
                                // equals.
                                if (!NutsGameUtils.matchAccount(activity, bean.getData().getAccount())) {
                                    if (bean.getData().getOauthSource().equals("facebook")) {
                                        completeLogin(loginBean, null, password, "NUTS_USER_NUTS", bean.getData().getEmail());
                                    } else if (bean.getData().getOauthSource().equals("google")) {
                                        completeLogin(loginBean, null, password, "NUTS_USER_GOOGLE", bean.getData().getEmail());
                                    }
                                } else if (NutsGameUtils.matchAccount(activity, bean.getData().getAccount())) {
                                    // A well-formed account is used as the username, so it ends up
                                    // stored in userConfig.
                                    completeLogin(loginBean, bean.getData().getAccount(), password,
                                            "NUTS_USER_NUTS", bean.getData().getEmail());
                                }
                            }
                        }
                    }
                } else {
                    NutsGameUtils.showServiceInfo(activity, bean.getCode());
                }
            }

            @Override
            public void onError(AppException exception) {
                NutsGameUtils.hideProgressDialog();
            }
        }, ticket, accountId,loginType);
    }

    /**
     * The choice depends on SdkConfig's login type, not on the type just completed. A value
     * outside the three checked, such as NUTS_USER_GOOGLE, changes no flag and leaves the login
     * type set. After a matched value the type is set to null, so a second call does nothing.
     */
    private void clearStaleLogin() {// keeps only the login flag of the pending login type and resets it
        if (!StringUtils.isEmpty(SdkConfig.getLoginType())) {
            NutsLogger.d("initNutsAutologin");
            if (SdkConfig.getLoginType().equals("NUTS_USER_NUTS")) {
                userConfig.setGuestLogin(null);
                userConfig.setFacebookLogin(null);
                SdkConfig.setLoginType(null);
            } else if (SdkConfig.getLoginType().equals("NUTS_USER_GUEST")) {
                userConfig.setNutsLogin(null);
                userConfig.setFacebookLogin(null);
                SdkConfig.setLoginType(null);
            } else if (SdkConfig.getLoginType().equals("NUTS_USER_FACEBOOK")) {
                userConfig.setGuestLogin(null);
                userConfig.setNutsLogin(null);
                SdkConfig.setLoginType(null);
            }
        }
    }


    /**
     * GOOGLE LOGIN
     */
    public void loginWithGoogle() {

        //google login
        NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
        // The progress dialog shown just before stays up through the server call. It is hidden on
        // a failed sign-in, on a server error, or by resolveAccountType.
        NutsGameSDK.getGoogleSupport(activity).signIn(new GoogleAuth.GoogleCallback() {
            @Override
            public void onFailure() {
                NutsGameUtils.hideProgressDialog();
            }

            @Override
            public void onSuccess(final String id, String name, String email) {
                Log.i("GoogleCallback", "---:" + id + "---:" + name + "---:" + email);
                NutsGameSDK.setGoogleSupportNull();

                // Exchanges the Google id for a server ticket; on code 1 the same id becomes the
                // account id passed to resolveAccountType with login type "google".
                NutsGameSDK.getInstance().NUtsOauthOnter(new JsonCallback<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        if (bean.getCode() == 1) {
                            if (bean.getData() != null) {
                                // Shows the dialog again with a fixed text; resolveAccountType
                                // hides it when its own request returns.
                                NutsGameUtils.showProgrssDialog(activity, true, "loadings...");
                                resolveAccountType(bean.getData().getTicket(), id, null, bean, "google");
                            }
                        } else {
                            NutsGameUtils.hideProgressDialog();
                            NutsGameUtils.showServiceInfo(activity, bean.getCode());
                        }
                    }

                    @Override
                    public void onError(AppException exception) {
                        NutsGameUtils.hideProgressDialog();
                    }
                }, id, "google");
            }
        });
    }

    /**
     * FACEBOOK AUTHENTICATION
     * enter fb login
     */
    public void loginWithFacebook(CallbackManager callbackManager) {
        // A current, unexpired token skips the Facebook dialog: facebookCallback is invoked
        // directly with a LoginResult rebuilt from the token's granted and declined permissions.
        // Otherwise the callback is registered on the given CallbackManager and four read
        // permissions are requested. The caller has to forward activity results to that manager
        // for the callback to fire.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {//have access_token
            NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
            // Only this path shows the progress dialog before the callback runs; the dialog path
            // shows none here.
            facebookCallback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(), accessToken.getDeclinedPermissions()));
        } else {
            com.facebook.login.LoginManager fbLoginManager = com.facebook.login.LoginManager.getInstance();
            fbLoginManager.registerCallback(callbackManager, facebookCallback);
            fbLoginManager.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_friends", "user_status"));
        }
    }

    /**
     * CALL-BACK
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        // Cancel and error only log; neither hides a progress dialog nor informs the host's login
        // callback.
        @Override
        public void onCancel() {
            NutsLogger.d("Facebook:onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            NutsLogger.d("Facebook:onError--->", error.toString());
        }

        @Override
        public void onSuccess(final LoginResult loginResult) {
            // The result's contents are not read; the /me request uses the current access token.
            // Id and name are required, and a missing field or a null response object throws into
            // the catch below, which only logs, so the login stops there. A missing email falls
            // back to an empty string.
            if (loginResult != null) {
                GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    final String userid = object.getString("id");
                                    final String name = object.getString("name");
                                    final String email;
                                    if (object.has("email")) {
                                        email = object.getString("email");
                                    } else {
                                        email = "";
                                    }

                                    // The profile goes into the single FacebookConfig record with
                                    // id "1", created on first use, overwriting any earlier
                                    // account's name, id and email.
                                    FacebookConfig facebookConfig = ConfigCache.getInstance().query(FacebookConfig.class).get("1");
                                    if (facebookConfig == null) {
                                        facebookConfig = new FacebookConfig();
                                        facebookConfig.setId("1");
                                    }

                                    facebookConfig.setFacebookEmail(email);
                                    facebookConfig.setFacebookUserid(userid);
                                    facebookConfig.setFacebookName(name);

                                    NutsLogger.d("TAG:" + email + userid + name);
                                    ConfigCache.getInstance().query(FacebookConfig.class).save(facebookConfig);

                                    // The record is read back only to be logged.
                                    FacebookConfig searchFbconfig = ConfigCache.getInstance().query(FacebookConfig.class).get("1");
                                    NutsLogger.d("TAG:" + searchFbconfig.toString());

                                    // In bind mode the profile is handed to fragmentCallback and
                                    // no server login happens. Otherwise the Facebook id is
                                    // exchanged for a ticket and passed to resolveAccountType with
                                    // login type "facebook".
                                    if (NutsConstant.isNUtsBindFacebook) {
                                        NutsGameUtils.hideProgressDialog();
                                        fragmentCallback.onBind(name, userid);
                                    } else {
                                        //获取userID
                                        NutsGameSDK.getInstance().NUtsOauthOnter(new JsonCallback<LoginBean>() {
                                            @Override
                                            public void onSuccess(LoginBean bean) {
                                                if (bean.getCode() == 1) {
                                                    if (bean.getData() != null) {
                                                        resolveAccountType(bean.getData().getTicket(), userid, null, bean, "facebook");
                                                    }
                                                } else {
                                                    NutsGameUtils.hideProgressDialog();
                                                    NutsGameUtils.showServiceInfo(activity, bean.getCode());
                                                }
                                            }

                                            @Override
                                            public void onError(AppException exception) {
                                                NutsGameUtils.hideProgressDialog();
                                            }
                                        }, userid, "facebook");
                                    }

                                } catch (Exception e) {
                                    Log.d("facebook:", e.toString());
                                }
                            }
                        }
                ).executeAsync();
            }
        }
    };

    /**
     * Must be set before a Facebook login in bind mode, since that path calls the callback without
     * a null check.
     */
    public void setFragmentCallback(NutsUserFragment.BindCallback callback) {
        this.fragmentCallback = callback;
    }

    /**
     * GUEST LOGIN
     */
    public void loginAsGuest(final String accountId) {
        // Guest login with the auto-login flag false.
        loginAsGuest(accountId, false);
    }

    /**
     * An account that fails matchAccount ends the call with no request. A null password does not
     * fail: it finishes the activity and opens the login screen when NutsConstant.loginWithVI is
     * set, and otherwise does nothing. A password that fails matchPw also ends the call. A valid
     * one is sent to Login and, on code 1 with data, completes as NUTS_USER_NUTS with a null
     * email.
     */
    public void loginWithAccount(final String account, final String password) {

        if (!NutsGameUtils.matchAccount(activity, account)) {
            return;
        }
        if (password == null) {

            if (NutsConstant.loginWithVI) {
                activity.finish();
                NutsGameUtils.showLoginActivity(activity);
            }

        } else {
            Log.d("NutsLogin", NutsGameUtils.matchPw(activity, password) + "");
            if (!NutsGameUtils.matchPw(activity, password)) {
                return;
            } else {//can login
                NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
                NutsGameSDK.getInstance().Login(new JsonCallback<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean bean) {
                        // The dialog is hidden before the code is checked, so it is also gone when
                        // the server rejects the login.
                        NutsGameUtils.hideProgressDialog();
                        if (bean.getCode() == 1) {
                            if (bean.getData() != null) {//handle the nuts login response-data
                                completeLogin(bean, account, password, "NUTS_USER_NUTS", null);
                            }
                        } else {
                            NutsGameUtils.showServiceInfo(activity, bean.getCode());
                        }
                    }

                    @Override
                    public void onError(AppException exception) {
                        NutsGameUtils.hideProgressDialog();
                    }
                }, account, password);
            }
        }
    }

    /**
     * Uses the same account and password checks and Login request as loginWithAccount, but has no
     * null-password path, so the password is always validated. mode is compared on every
     * successful response with data, so it must not be null; either value completes as
     * NUTS_USER_NUTS.
     */
    public void loginWithCredentials(final String username, final String password, final String mode) {
        if (!NutsGameUtils.matchAccount(activity, username)) {
            return;
        }
        if (!NutsGameUtils.matchPw(activity, password)) {
            return;
        }
        NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
        NutsGameSDK.getInstance().Login(new JsonCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                NutsGameUtils.hideProgressDialog();
                if (bean.getCode() == 1) {
                    if (bean.getData() != null) {//handle the nuts login response-data
                        if (!mode.equals("register")) {
                            completeLogin(bean, username, password, "NUTS_USER_NUTS", null);
                        } else {
                            completeLogin(bean, username, password, "NUTS_USER_NUTS", null);
                        }


                    }
                } else {
                    NutsGameUtils.showServiceInfo(activity, bean.getCode());
                }
            }

            @Override
            public void onError(AppException exception) {
                NutsGameUtils.hideProgressDialog();
            }
        }, username, password);
    }

    /**
     * With autoLogin the call goes to loginWithAccount, which checks the account again and allows
     * a null password. Without it the password must pass matchPw. Unlike in the other password
     * flows, a failed request here also shows a service error toast and sends a NutsLoginFial
     * event to AppsFlyer.
     */
    public void loginNutsAccount(final String account, final String password, boolean autoLogin) {

        if (!NutsGameUtils.matchAccount(activity, account)) {
            return;
        }

        if (autoLogin) {
            loginWithAccount(account, password);
        } else {
            if (!NutsGameUtils.matchPw(activity, password)) {
                return;
            } else {
                NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("nutsplay_viewstring_signining"));
                NutsGameSDK.getInstance().Login(new JsonCallback<LoginBean>() {
                    @Override
                    public void onSuccess(final LoginBean bean) {
                        NutsGameUtils.hideProgressDialog();
                        if (bean.getCode() == 1) {
                            if (bean.getData() != null) {//handle the nuts login response-data
                                completeLogin(bean, account, password, "NUTS_USER_NUTS", null);
                            }
                        } else {
                            NutsGameUtils.showServiceInfo(activity, bean.getCode());
                        }
                    }

                    @Override
                    public void onError(AppException exception) {
                        NutsGameUtils.hideProgressDialog();

                        NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString(
                                "nuts_service_err"), 4);
                        //	AppsFlyer
                        Map<String, Object> map = new HashMap<>();
                        map.put("NutsLoginFial", "NutsLoginFial");
                        AppsFlyerLib.getInstance().trackEvent(activity, "NutsLoginFial", map);
                    }
                }, account, password);
            }
        }
    }

    /**
     * Stores the flag, then requests a guest ticket for accountId. On code 1 with data the dialog
     * stays up and resolveAccountType decides the type with login type "android". A non-1 code
     * hides the dialog and shows the service message; a failed request shows a toast and sends a
     * NutsGuestLoginFial event to AppsFlyer.
     */
    public void loginAsGuest(final String accountId, boolean autoLoginFlag) {
        this.autoLoginFlag = autoLoginFlag;
        NutsGameUtils.showProgrssDialog(activity, true, LocalStrings.getInstance().getString("guestlogin") + "...");
        NutsGameSDK.getInstance().GuestLogin(new JsonCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                if (bean.getCode() == 1) {
                    if (bean.getData() != null) {

                        resolveAccountType(bean.getData().getTicket(), accountId, null, bean, "android");
                    }
                } else {
                    NutsGameUtils.hideProgressDialog();
                    NutsGameUtils.showServiceInfo(activity, bean.getCode());
                }
            }

            @Override
            public void onError(AppException exception) {

                NutsToast.getInstence().ToastShow(activity, LocalStrings.getInstance().getString(
                        "nuts_service_err"), 4);
                NutsGameUtils.hideProgressDialog();
                //	AppsFlyer
                Map<String, Object> map = new HashMap<>();
                map.put("NutsGuestLoginFial", "NutsGuestLoginFial");
                AppsFlyerLib.getInstance().trackEvent(activity, "NutsGuestLoginFial", map);
            }
        }, accountId);
    }
}
