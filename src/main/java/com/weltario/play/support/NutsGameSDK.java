/*
 * Android game SDK entry point: SDKInitialize starts AppsFlyer and Facebook tracking, seeds the
 * cached SDKConfig record "1" with app id, key and language, reports an install or launch, builds
 * the singleton around an SdkApi, then asks the server for init data that sets the login style,
 * access token, Facebook share info and debug flag. The login entry points read the cached
 * UserConfig record "1" and either open the login screen or replay the stored session through
 * runLogin, which reports to the shared static NutsSDKCallback one second later. A payment chains
 * three server calls (balance, product price, order id), saves a PayConfig and opens the Google or
 * Nuts pay activity. Callbacks live in static fields that each entry point overwrites and other
 * screens read back through the getters, so SDKInitialize has to run before any instance method is
 * reached through getInstance().
 */
package com.weltario.play.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.weltario.play.google.GoogleAuth;
import com.weltario.play.activity.GooglePayActivity;
import com.weltario.play.activity.NutsFacebookActivity;
import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.activity.NutsPayActivity;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.bean.BlanceBean;
import com.weltario.play.bean.FacebookConfig;
import com.weltario.play.bean.OtherConfig;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.PayOrderID;
import com.weltario.play.bean.PayPriceBean;
import com.weltario.play.bean.SDKConfig;
import com.weltario.play.bean.SDKInit;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ExitCallBack;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.callback.NutsDialogCallback;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.callback.PermissionCallback;
import com.weltario.play.floats.FloatMenuManager;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.permission.PermissionChecker;
import com.weltario.play.permission.PermissionsActivity;
import com.weltario.play.utils.AccountListHelper;
import com.weltario.play.utils.DatabaseHelper;
import com.weltario.play.utils.DeviceUtils;
import com.weltario.play.utils.ImageCache;
import com.weltario.play.utils.NutsDialog;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsSharePrefence;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * <b>NutsPlaySDK Main Class</b>
 */

public class NutsGameSDK {

  private Context mContext;
  /**
   * Backend client; every instance method that talks to the server hands its JsonCallback and
   * arguments to it, so results arrive asynchronously in that callback rather than as return
   * values.
   */
  private SdkApi mNutsAPI;
  /**
   * Process-wide instance; init() replaces it on every call, including the second init that
   * initNutsInterface runs after a successful server response.
   */
  private static NutsGameSDK mNutsGameSDK;
  /**
   * Application context captured by the first init() and kept afterwards; getInstance() uses it to
   * rebuild the instance from the cached SDKConfig when none exists.
   */
  private static Context appContext;
  /**
   * Login and session callback shared by the Facebook support, login, user center, account switch
   * and float menu entry points; the last caller wins. runLogin and the guest bind dialog report
   * success through it.
   */
  private static NutsSDKCallback mNutaSDKCallback;
  /**
   * Set by setNutsInitCallback; initNutsInterface null-checks it before reporting, so registering
   * none is allowed.
   */
  private static NutsInitCallbak mNutsInitCallback;
  /**
   * Set by startNutsPay before the payment chain starts; getUserBlan reports every failure to it.
   */
  private static NutsPayCallback mNutsPayCallback;
  /**
   * Set by showPermissionRequest and read back through getNutsPermissionCallback.
   */
  private static PermissionCallback mPermissionCallback;
  /**
   * Welcome toast text chosen by the login paths just before runLogin; runLogin receives it as a
   * parameter as well.
   */
  private static String welcomeMessage = null;
  /**
   * Signing-in text chosen alongside welcomeMessage; runLogin forwards this field, not its own
   * progress parameter, to the bind dialog.
   */
  private static String progressMessage = null;
  /************************Facebook **********************************************/
  private static NutsFaceBookSupport facebookSupport;
  /**
   * Creates one NutsFaceBookSupport bound to the first activity passed; later calls return that
   * same object and only replace the shared login callback.
   */
  public static NutsFaceBookSupport getFacebookSupport(Activity activity, NutsSDKCallback NutaSDKCallback){
    NutsGameSDK.mNutaSDKCallback = NutaSDKCallback;
    if (facebookSupport == null){
      facebookSupport = new NutsFaceBookSupport(activity);
    }
    return facebookSupport;
  }
  /**
   * Returns the same field as getNutsLoginCallback, so Facebook and regular logins report to one
   * callback.
   */
  public static NutsSDKCallback getNutsFacebookCallback(){
    return mNutaSDKCallback;
  }

/******************************Google *******************************************/
 static GoogleAuth googleCalls;
  /**
   * Lazily created GoogleAuth bound to the first activity; the log line runs only on creation.
   * setGoogleSupportNull clears it so the next call binds a new activity.
   */
  public static GoogleAuth getGoogleSupport(Activity activity){
    if (googleCalls == null){
      Log.d("GoogleCalls",""+googleCalls);
      googleCalls = new GoogleAuth(activity);
    }

    return googleCalls;
  }

  public static void getGoogleAdsID(Context context){
    // The outcome of the Google support check is not returned to the caller.
    NutsGameUtils.CheckSupportGoogle(context);
  }
  public static void setGoogleSupportNull(){
    googleCalls = null;
  }

  /************************Facebook Bind******************************************/
 public static  void faceBookBind(Activity activity){
   Log.d("NutsGameSDK", "faceBookBind");
    // The bind flag is set before the Facebook activity starts, so it is already in place while
    // that activity runs.
    NutsConstant.isFacebookBind = true;
   Intent facebook_share = new Intent(activity,NutsFacebookActivity.class);
    activity.startActivity(facebook_share);

  }

  /**
   * Used only by init(), which pairs the context with a fresh SdkApi built from the same context.
   */
  public NutsGameSDK (Context context, SdkApi mNutsAPI) {
    mContext = context;
    this.mNutsAPI = mNutsAPI;
  }


  /**
   * <b>SDK Initialize</b>
   * <p>Initializes AppsFlyer with the default key and the SDK configuration.</p>
   * @param mContext android context.
   * @param appId  app id.
   * @param appKey  app key.
   * @param language  app language.
   *
   */
  public static void SDKInitialize(Context mContext, String appId, String appKey, String language){
    // Passes a null AppsFlyer key, so the five-argument overload starts tracking with its default
    // key.
    SDKInitialize(mContext,  appId,  appKey,null,language);
  }

  /**
   * mContext must be an Activity because appsflyInit casts it. The steps run in order: tracking
   * starts, ConfigCache is set up before any query here, the SDKConfig row is filled and saved,
   * the singleton is created, and only then does getInstance() return an instance for
   * initNutsInterface to send the asynchronous server init on. The method therefore returns before
   * the login style and token are known.
   */
  public static void SDKInitialize(Context mContext, String appId, String appKey, String appsflyer,String language){
    if (appsflyer ==null){
      appsflyInit((Activity) mContext,"YOUR_APPSFLYER_DEV_KEY");
    }else {
      appsflyInit((Activity) mContext,appsflyer);
    }
    ConfigCache.init(mContext.getApplicationContext(), new DatabaseHelper(mContext.getApplicationContext()));
    // SDKConfig is kept as the single row with id "1"; a first run creates it.
    SDKConfig sdkConfig = ConfigCache.getInstance().query(SDKConfig.class).get("1");
    if (sdkConfig == null) {
      sdkConfig = new SDKConfig();
      sdkConfig.setId("1");
    }
    /** Save APPID and APPKEY **/
    sdkConfig.setApp_language(language);
    sdkConfig.setApp_id(appId);
    sdkConfig.setApp_key(appKey);
    // The guest count is reset to 0 on every initialize, and the token gets a fixed string until
    // initNutsInterface replaces it with the server's access token.
    sdkConfig.setGuest_cuont(0);
    sdkConfig.setToken("NutsToken");
    // SdkConfig holds the same app id, key and language in static fields for request building,
    // beside the cached copy saved below.
    SdkConfig.setClientCredentials(appId,appKey);
    SdkConfig.setLanguage(language);
    Track_Install(mContext);
    ConfigCache.getInstance().query(SDKConfig.class).save(sdkConfig);
    // init() must come before getInstance() on the next line; without it getInstance() could
    // return null or rebuild from an older cached record.
    init(mContext);
    NutsGameSDK.getInstance().initNutsInterface(mContext);
    NutsGameUtils.initLanguage(mContext);
    NutsGameSDK.getKeyHash(mContext);
  }

  /**
   * <b> Set pay country</b>
   * @param service
   *
   */
  public static void setNutsPayCountry(String service){
    // Stored in SdkConfig only; no request is sent here.
    SdkConfig.setPayCountry(service);
  }
  /**
   * <b> Set the sms message</b>
   * <p>Set the sms message for your special mobietel operator.</p>
   * @param message
   *
   */
  public static  void setSMS_Message(String message){
    // startNutsPay also calls this for Nuts payments, passing the payment reference id as the
    // description.
    SdkConfig.setSmsDescription(message);
  }
  /**
   * <b> Update language</b>
   * <p>Update the SDK language.</p>
   * @param language
   *
   */
  public static void updateLang(String language){
    // Changes only the static language; initNutsInterface copies it into the cached SDKConfig on
    // its next success.
    SdkConfig.setLanguage(language);
  }
  /**
   * <b> Init</b>
   * <p>Creates the SDK instance.</p>
   */
  protected static void init(Context activity)
  {
    // appContext is taken only from the first call, while the instance is rebuilt with a new
    // SdkApi on every call.
    if (appContext == null)
      appContext = activity.getApplicationContext();
    mNutsGameSDK = new NutsGameSDK(activity, new SdkApi(activity));

  }
  /**
   * <b> Get Instance</b>
   * <p>Get getInstance.</p>
   */
  public static NutsGameSDK getInstance()
  {
    // When no instance exists but appContext is known, the instance is rebuilt from cached config;
    // if init never ran, this returns null.
    NutsLogger.d(appContext + "");
    if (mNutsGameSDK == null && appContext != null){
      return getInstance(appContext);
    }
    return mNutsGameSDK;
  }
  /**
   * <b> Get Instance</b>
   * <p>Get getInstance.</p>
   */
  public static NutsGameSDK getInstance(Context context) {
    // With no instance, initialization reruns from the cached app id, key and language through the
    // four-argument overload, so AppsFlyer gets the default key. Without a cached SDKConfig
    // nothing is built and null is returned.
    if (mNutsGameSDK == null) {
      SDKConfig config = ConfigCache.getInstance().query(SDKConfig.class).get("1");
      if (config!=null){
        SDKInitialize(context,config.getApp_id(),config.getApp_key(),config.getApp_language());
      }
    }
    return mNutsGameSDK;
  }
  /************************************* SDK The basic  interfaces and methods ********************************/
  /**
   * <b> Nuts Complete Interface</b>.
   * <p>Nuts Complete Interface.</p>
   * <p>For the application people.</p>
   *
   */
  public static void setNutsInitCallback(NutsInitCallbak initCallback){
    // Must be set before SDKInitialize to receive the result of the server init, which reports
    // once per response.
    NutsGameSDK.mNutsInitCallback = initCallback;
  }
  public void regAccount(JsonCallback callback, String account)
  {
    // Asks the backend whether the account exists; despite the name, no account is created here.
    mNutsAPI.backendAccountExist(callback, account);
  }

  public void BackendResetPasswordEmailSend(JsonCallback callback, String Email){
    // Sends a reset code to the email; BackendResetPasswordByCode then completes the reset with
    // that code and the new password.
    mNutsAPI.backendResetPasswordEmailSend(callback,Email);
  }

  public void BackendResetPasswordByCode(JsonCallback callback, String code, String account, String pw){
    mNutsAPI.backendResetPasswordByCode(callback,code,account,pw);
  }

  public void UserBlance(JsonCallback callback,String  ticket){
    // Fetches the balance for a login ticket; getUserBlan uses this as the first step of a
    // payment.
    mNutsAPI.balance(callback,ticket);
  }

  /** Get Email Code**/
  public void getEmialCode(JsonCallback callback,String ticket,String email){
    // Requests a verification code for binding an email to the ticket's account; BindEmail later
    // submits that code with a password.
    mNutsAPI.backendBindEmail(callback,ticket,email);
  }
  /*********** bind nuts ************/
  public void BindNuts(JsonCallback callback, String id, String password, String account, String source)
  {
    // Binds a third-party id to a Nuts account given its account name and password;
    // FacebookBindNuts sends the same request.
    mNutsAPI.bindThirdAccount(callback, id, password, account,source);
  }
  public void NUtsBindFacebook(JsonCallback callback, String id, String ticket, String source)
  {
    // Links a third-party id to the account identified by the ticket, with no password involved.
    mNutsAPI.accountBindThird(callback, id, ticket, source);
  }

 public void FacebookBindNuts(JsonCallback callback, String id,String password, String account,String source){
   mNutsAPI.bindThirdAccount(callback,id,password,account,source);
 }

  public void PushInvite(JsonCallback callback,String ticket,String invite){
    // Submits an invite code for the ticket's account.
    mNutsAPI.pushInvite(callback,ticket,invite);
  }
  /*********** Account Bind ************/
  public void BindEmail(JsonCallback callback, String ticket,String code,String password){
    mNutsAPI.backendVerifyEmailByCode(callback, ticket, code, password);
  }
  /*************TrackingInit *********************/
  private static void  Track_Install(Context activity){
    // Reports an install the first time a marker is missing from preferences and a launch on later
    // runs. The time is whole seconds since the epoch, so 1,700,000,123 ms becomes 1,700,000.
    TrackingBean trackingBean = new TrackingBean();
    trackingBean.setActionId(UUID.randomUUID().toString());
    trackingBean.setMachineId(DeviceUtils.getMachineId(activity));
    trackingBean.setTime(System.currentTimeMillis()/1000);

    NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(activity);
    if (!nutsSharePrefence.loadString("Track_Install").equals("Track_Install")){

      trackingBean.setAction("Track_Install");
      TrackingReporter.report(trackingBean);
      // Saving the marker after the report makes every later start take the launch branch.
      nutsSharePrefence.saveString("Track_Install","Track_Install");
    }else {
      trackingBean.setAction("Track_Launch");
      TrackingReporter.report(trackingBean);
    }
  }
  /**
   * Adds the user id that runLogin stored in SdkConfig; before any login that value is whatever
   * SdkConfig holds by default. The track data is the literal text "null".
   */
  private  static  void  Track_Pay(Activity activity,String Track_Action){
    TrackingBean trackingBean = new TrackingBean();
    trackingBean.setActionId(UUID.randomUUID().toString());
    trackingBean.setTime(System.currentTimeMillis()/1000);
    trackingBean.setMachineId(DeviceUtils.getMachineId(activity));
    trackingBean.setUserid(SdkConfig.getUserId());
    trackingBean.setTrackData("null");
    trackingBean.setAction(Track_Action);
    TrackingReporter.report(trackingBean);
  }

  public static void CheckInit(Context context, int mode){
    NutsSharePrefence nutsSharePrefence = new NutsSharePrefence(context);
    // The event info is saved only while the "CheckInit" preference is empty; initNutsInterface
    // calls this with mode 1 after each successful token.
    if (StringUtils.isEmpty(nutsSharePrefence.loadString("CheckInit"))){
      NutsGameUtils.savaSDKEnentInto(context,mode);
    }
  }


  /**
   * <b> Regist a event</b>
   * <p>Regist a create role event to AppsFlyer analytics.</p>
   * @param activity android context.
   * @param serviceId   game service id.
   * @param roleId    role id.
   * @param roleName   user's role name.
   *
   */
  public static void CreateRoleTracking(Context activity, String serviceId, String roleId,String roleName)
  {
    try{
      // Sends a CreateRole event to AppsFlyer, switches log mode on, prints the config and files a
      // Track_Create_Role report; any exception is logged and not rethrown.
      Map<String,Object> eventValue = new HashMap<>();
      eventValue.put("Game_ServiceId",serviceId);
      eventValue.put("Game_RoleId",roleId);
      eventValue.put("Game_RoleName",roleName);
      AppsFlyerLib.getInstance().trackEvent(activity,"CreateRole",eventValue);
      SdkConfig.setLogMode(true);
      NutsLogger.ShowSDKConfig(activity);
      TrackingBean trackingBean = new TrackingBean();
      trackingBean.setActionId(UUID.randomUUID().toString());
      trackingBean.setTime(System.currentTimeMillis()/1000);
      trackingBean.setMachineId(DeviceUtils.getMachineId(activity));
      trackingBean.setUserid(SdkConfig.getUserId());
      trackingBean.setTrackData("null");
      trackingBean.setAction("Track_Create_Role");
      TrackingReporter.report(trackingBean);
    }catch (Exception e){
      e.printStackTrace();
      NutsLogger.d(e.toString());
    }
  }
  public static void EventTracking( Context activity, String eventName, Map<String, Object> params)
  {
    try{
      // Forwards the caller's params unchanged and turns log mode on after each event; failures
      // are only logged.
      AppsFlyerLib.getInstance().trackEvent(activity,eventName,params);
     SdkConfig.setLogMode(true);
    }catch (Exception e){e.printStackTrace();
      NutsLogger.d(e.toString());
    }
  }

  public static void NutsEventTracking( Context activity, String eventName,String key1, String value1,String key2, String value2,String key3, String value3)
  {
   try {
     // Keys go into a HashMap, so duplicate keys keep the later value: key1 and key2 both "level"
     // with values "3" and "5" send only level=5. A null key or value is stored as given.
     Map<String, Object> eventValue = new HashMap<>();
     eventValue.put(key1, value1);
     eventValue.put(key2, value2);
     eventValue.put(key3, value3);
     AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
   }catch (Exception e){
     e.printStackTrace();
     NutsLogger.d(e.toString());
   }
  }




  /**
   * <b> Get app'android mainfest KeyHash</b>
   * <p>Get app'android mainfest KeyHash.</p>
   */
  private static void getKeyHash(Context mContext) {
    try {
        // Each signing certificate is hashed with the "SHA" algorithm (SHA-1 in the Java
        // providers) and logged in Base64 next to the package name. Nothing is returned; a lookup
        // or algorithm failure is only logged.
        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        for (Signature signature:packageInfo.signatures) {
            MessageDigest mm = MessageDigest.getInstance("SHA");
            mm.update(signature.toByteArray());
            NutsLogger.d("KeyHash:", "packageName:" + mContext.getPackageName() + "KeyHash:" + Base64.encodeToString(mm.digest(), Base64.DEFAULT));
        }
    } catch (PackageManager.NameNotFoundException e) {
    e.printStackTrace();
      NutsLogger.d(e.toString());
    }catch (NoSuchAlgorithmException e) {
    e.printStackTrace();
      NutsLogger.d(e.toString());
    }
  }



  public static NutsSDKCallback getNutsLoginCallback(){
    // Returns the shared login callback last stored by any entry point, or null if none has been
    // set.
    return mNutaSDKCallback;
  }

  public static NutsPayCallback getNutsPayCallback(){
    // Returns the callback from the latest startNutsPay call.
    return mNutsPayCallback;
  }

  public static PermissionCallback getNutsPermissionCallback(){
    return mPermissionCallback;
  }

  /**
   * <b> Account Login</b>
   * <p>Starts the login for the configured login style.</p>
   * @param activity android context.
   * @param callback  Nuts play SDK make feedback.
   *
   */
  public static  synchronized  void    startNutsLogin(Activity activity, NutsSDKCallback callback){
    // The style flags are set by initLoginType from the server's style_version and checked in the
    // order standard, full, lite. If none is set, for example because the server init has not
    // answered yet, the call does nothing and the callback is not even stored.
    if (NutsConstant.loginWithEN){
      startNutsLoginEN(activity,callback);
    }else if (NutsConstant.loginWithVI){
      startNutsLoginVI(activity, callback);
    }else if (NutsConstant.loginWithAR){
      startNutsLoginAR(activity, callback);
    }

  }


  /**
   * Show  UserCenter dialog
   * @param context: you should send your Activity as a parameter
   *
   */

  public static synchronized void showUserCenter(Activity context) {
    // No cached user opens the login screen. A ticket opens NutsLoginActivity with the
    // NUTS_USER_SETTING extra. A user with no ticket who is not marked logged out gets nothing.
    UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
    if (userConfig == null) {
      NutsGameUtils.showLoginActivity(context);
    } else {
      if (userConfig.getTicket() != null) {
        Intent intent = new Intent(context, NutsLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_SETTING", "NUTS_USER_SETTING");
        intent.putExtras(bundle);
        context.startActivity(intent);
      } else if (userConfig.isLogout()) {
        NutsGameUtils.showLoginActivity(context);
      }
    }
  }

  public static synchronized void showUserCenter(Activity context, NutsSDKCallback Callback) {
    // Same decision as the one-argument overload, but the shared login callback is replaced first
    // so the screens it opens report to this caller.
    mNutaSDKCallback = Callback;
    UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
    if (userConfig == null) {
      NutsGameUtils.showLoginActivity(context);
    } else {
      if (userConfig.getTicket() != null) {
        Intent intent = new Intent(context, NutsLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_SETTING", "NUTS_USER_SETTING");
        intent.putExtras(bundle);
        context.startActivity(intent);
      } else if (userConfig.isLogout()) {
        NutsGameUtils.showLoginActivity(context);
      }
    }
  }

  /**
   *
   * Switch Account
   * @param activity: you should send your Activity as a parameter
   * @param callback: SDK login status callback
   *
   */

  public static synchronized void switchAccount(Activity activity, NutsSDKCallback callback) {
    mNutaSDKCallback = callback;
    // The switch flag is raised before the login screen opens.
    NutsConstant.switchAccount = true;
    NutsGameUtils.showLoginActivity(activity);
  }

  private void showAllAccount(Activity activity){
    // Constructing the helper with the activity is the whole action; nothing is kept.
    new AccountListHelper(activity);
  }




  /**
   * <b> Start a payment.</b>
   * @param activity_new    android context.
   * @param serviceId           service id
   * @param referenceId         reference id
   * @param PayMode             nuts pay or google pay
   * @param gameExt             pay info
   * @param mNutsPayCallback     Nuts play SDK Pay make feedback.
   *
   */

  public static synchronized void startNutsPay(Activity activity_new, String serviceId, String referenceId,String PayMode, String gameExt,NutsPayCallback mNutsPayCallback){
    // PayMode must be non-null because equals is called on it outside the try. "PAY_NUTS" also
    // stores referenceId as the SMS description; any other value is tracked as a Google payment.
    // Exceptions from the payment chain, including a null instance from getInstance(), go to the
    // pay callback's onFail.
    NutsGameSDK.mNutsPayCallback = mNutsPayCallback;
    SdkConfig.setServiceId(serviceId);
    if (PayMode.equals("PAY_NUTS")){
      //Nuts Pay
      setSMS_Message(referenceId);
      Track_Pay(activity_new,"Track_NUts_Pay");
    }else {
      Track_Pay(activity_new,"Track_Google_Pay");
    }
    try {
      getInstance().getUserBlan(activity_new, serviceId,referenceId, gameExt,PayMode);
    }catch (Exception e){e.printStackTrace();
    NutsGameSDK.mNutsPayCallback.onFail(e.toString());
    }
  }

  /**
   * <b> Show Nuts Float Menu</b>
   * <p>Nuts Float Menu.</p>
   * @param activity android context.
   * @param mcallback  Nuts play SDK make feedback.
   *
   */
  public static   void showNutsFloat(Activity activity, NutsSDKCallback mcallback){
    // new Handler() binds to the calling thread's Looper, so this needs a thread with one,
    // normally the main thread. The float view starts five seconds later with the application
    // context.
    NutsGameSDK.mNutaSDKCallback = mcallback;
    /**
     * Start Floatwindow after a delay
     */

    Handler delayHandler = new Handler();
    delayHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        FloatMenuManager.getInstance().startFloatView(activity.getApplicationContext());
      }
    }, 5000);
  }

  /**
   * <b> APP Request Permissions</b>
   * <p>APP Permission Request.</p>
   * @param activity android context.
   * @param permissions  Permission Name
   * @param callback  Nuts play SDK make feedback.
   *
   */
  public static    void showPermissionRequest(Activity activity, String permissions, PermissionCallback callback){
    // If the permission is still needed, PermissionsActivity starts with request code 0; otherwise
    // onAgree runs at once. Exceptions are printed only, so the callback may then hear nothing.
    mPermissionCallback = callback;
    try {
      PermissionChecker mChecker = new PermissionChecker(activity);
      Log.d("PermissionsChecker", "检查是否同意这个权限:" + mChecker.needsPermission(permissions));
      if (mChecker.needsPermission(permissions)) {
        PermissionsActivity.start(activity, 0, permissions);
      } else {
        mPermissionCallback.onAgree();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * <b>logOut</b>
   * <p>LogOut</p>
   * @param activity android context.
   * @param mcallback  Nuts play SDK make feedback.
   *
   */
  public static   synchronized void NutsLogOUt(Activity activity, LogOutCallback mcallback){
    try {
      // A missing user shows a toast and never calls mcallback. Otherwise every login field of
      // record "1" is cleared, the user is marked logged out and saved, and a NutsLoginActivity
      // caller is finished before onResult(true). A null stored user type makes the first equals
      // throw, and the catch reports false.
      UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
      if (userConfig == null){
        NutsToast.getInstence().ToastShow(activity,"还没有登录",2);
      }else {

        if (userConfig.getUserType().equals("NUTS_USER_NUTS")){
          userConfig.setNutsLogin(null);
        }
        if (userConfig.getUserType().equals("NUTS_USER_GUEST")){
          userConfig.setGuestLogin(null);
        }
        if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
          userConfig.setFacebookLogin(null);
        }
        userConfig.setTicket(null);
        userConfig.setUserID(0);
        userConfig.setUsername(null);
        userConfig.setUserpw(null);
        userConfig.setUserType(null);
        userConfig.setLogout(true);
        userConfig.setFacebookLogin(null);
        userConfig.setGuestLogin(null);
        userConfig.setNutsLogin(null);
        ConfigCache.getInstance().query(UserConfig.class).save(userConfig);
        if (activity.getClass().getSimpleName().equals("NutsLoginActivity")){
          activity.finish();

        }
        mcallback.onResult(true);
      }
    }catch (Exception e){
      e.printStackTrace();
      mcallback.onResult(false);
    }
    /** 拉出登陆**/
    NutsSharePrefence logout_setting = new NutsSharePrefence(activity);
    // Written whether or not a user existed. While this marker holds "NutsLogOut", the standard
    // and lite login paths open the login screen instead of replaying the session; runLogin clears
    // it.
    logout_setting.saveString("NutsLogOut","NutsLogOut");
    NutsGameUtils.showLoginActivity(activity);

  }

  /**
   * <b> Exit Game</b>
   * <p>Game Exit Dialog.</p>
   * @param activity android context.
   * @param callback
   *
   */

  public static void ExitGame(Activity activity, ExitCallBack callback){
    // The dialog's first button, labelled exit, goes through bind() to callback.exit(); the
    // in-game button and dismissal both call cancel(). The callback is attached right after show.
    NutsDialog dialog = new NutsDialog(activity);
    dialog.show(activity.getWindow().getDecorView(),
      LocalStrings.getInstance().getString("exitmessage"),
      LocalStrings.getInstance().getString("exit"),
      LocalStrings.getInstance().getString("cancel"));
    dialog.setCallback(new NutsDialogCallback() {
      @Override
      public void bind() {
        callback.exit();

      }

      @Override
      public void inGame() {
        callback.cancel();
      }

      @Override
      public void onCancel() {
        callback.cancel();
      }
    });



  }

  public void CheckPayAlls(Activity activity){
    Log.d("CheckPay","检查是否有掉单");
    /** 检查掉单 未支付立即补上 **/
    try {
      // Each stored order id gets a CheckPay. Ten seconds later the stored list is emptied only if
      // it held six or more entries: four pending orders stay stored, six are all dropped.
      // Exceptions are printed only.
      final List<Map<String,String>> orders = NutsSharePrefence.getInfo(activity,"NutsOrderid");
      if (orders != null){
        for(int i=0;i<orders.size();i++){
          String order_id = orders.get(i).get("orderid");
          CheckPay(activity,order_id);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (orders.size()>=6){
              List<Map<String,String>> newList = new ArrayList<Map<String,String>>();
              NutsSharePrefence.saveInfo(activity,"NutsOrderid",newList);
            }
          }
        },10000);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }


  /**
   * <b> ConSume Google Pay</b> check pay.
   * <p>Checks the stored pay config for an unconsumed purchase.</p>
   * @param activity android context.
   * @param order_id Google pay order_id.
   *
   */
  private void CheckPay(Activity activity, String order_id){
    // Nothing happens without a cached PayConfig. The unconsumed-purchase check is posted one
    // second after initBilling instead of running at once.
    final PayConfig payConfig = ConfigCache.getInstance().query(PayConfig.class).get("1");
    if (payConfig != null){
      final GooglePayHandler payHandler = new GooglePayHandler (activity,payConfig,false );
      // The order id is handed to the pay handler through SdkConfig.
      SdkConfig.setOrderId(order_id);
      payHandler.initBilling(null);
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          payHandler.checkUnconsumedPurchase();
        }
      },1000);
    }

  }

  /**
   * <b> Standard style login</b>
   * @param activity android context.
   * @param callback  Nuts play SDK make feedback.
   *
   *
   */
  private synchronized static void startNutsLoginEN(Activity activity, NutsSDKCallback callback)
  {
    // loginCheck runs before anything else, so pending orders are rechecked at most once per
    // three-second window. With no logout marker and a ticket, the stored user type picks the
    // messages; an unknown type does nothing and a null type throws.
    loginCheck(activity);
     mNutaSDKCallback = callback;
    NutsSharePrefence  logout_setting = new NutsSharePrefence(activity);
    if (!StringUtils.isEmpty(logout_setting.loadString("NutsLogOut")) && logout_setting.loadString("NutsLogOut").equals("NutsLogOut")){
      NutsGameUtils.showLoginActivity(activity);
    }else {
      UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
      if (userConfig == null){
        NutsGameUtils.showLoginActivity(activity);

      }else if (userConfig.getTicket() == null){
        NutsGameUtils.showLoginActivity(activity);

      }else {

        if (userConfig.getUserType().equals("NUTS_USER_GUEST")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
          progressMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }

        if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
          // Setting isGoogleLogin makes runLogin skip the guest and Facebook bind reminders. The
          // flag is static, so it also applies to later logins in this process unless something
          // resets it.
          OtherConfig.setIsGoogleLogin(true);

          welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+ LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);

        }

        if (userConfig.getUserType().equals("NUTS_USER_NUTS")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom")+userConfig.getUsername()+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);

        }

        if (userConfig.getUserType().equals("NUTS_USER_GOOGLE")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom")+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);

        }

      }
    }


  }

  /**
   * <b> Full style login</b>
   * @param activity android context.
   * @param callback  Nuts play SDK make feedback.
   */
  private synchronized static void startNutsLoginVI(Activity activity, NutsSDKCallback callback)
  {
    loginCheck(activity);
    // Unlike the standard and lite paths, this one ignores the logout marker and decides only from
    // the stored ticket and bound account fields.
    mNutaSDKCallback = callback;
    UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
    if (userConfig == null){
      NutsGameUtils.showLoginActivity(activity);

    }else if (userConfig.getTicket() == null){
      NutsGameUtils.showLoginActivity(activity);

    }else {
      String Bind_nuts = userConfig.getNutsLogin();
      String Bind_guest = userConfig.getGuestLogin();
      String Bind_facebook = userConfig.getFacebookLogin();
      // Exactly one bound account type (the guest field holding a guest) picks that type, and it
      // must also match the stored user type or nothing happens. Otherwise the account list opens,
      // which includes a Google account, since no branch here handles it.
      if (!StringUtils.isEmpty(Bind_nuts) && StringUtils.isEmpty(Bind_guest) && StringUtils.isEmpty(Bind_facebook)){
        NutsLogger.d("LoginUserConfig:--->"+"nutslogin");
        if (userConfig.getUserType().equals("NUTS_USER_NUTS")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom")+userConfig.getUsername()+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);

        }
      }else if (StringUtils.isEmpty(Bind_nuts) && "NUTS_USER_GUEST".equals(Bind_guest) && StringUtils.isEmpty(Bind_facebook)){
        NutsLogger.d("LoginUserConfig:--->"+"NUTS_USER_GUEST");
        if (userConfig.getUserType().equals("NUTS_USER_GUEST")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
          progressMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }
      }else if (StringUtils.isEmpty(Bind_nuts) && StringUtils.isEmpty(Bind_guest) && !StringUtils.isEmpty(Bind_facebook)){
        NutsLogger.d("LoginUserConfig:--->"+"NUTS_USER_FACEBOOK");
        if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
          welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }
      }else {
        // ask which account to log in with
         NutsGameUtils.showBind(activity,"ACCOUNT_LIST");
      }
    }

  }

  /**
   * <b> Lite style login</b>
   * <p>Logs in as guest when no account is stored.</p>
   * @param activity android context.
   * @param callback  Nuts play SDK make feedback.
   *
   *
   */
  private synchronized static void startNutsLoginAR(Activity activity, NutsSDKCallback callback)
  {
    loginCheck(activity);
    mNutaSDKCallback = callback;
    // The device machine id serves as the guest account when no usable session is stored.
    String  uuid = DeviceUtils.getMachineId(activity);
    NutsLogger.d("设置唯一码:"+uuid);
    final LoginManager mLoginManager = new LoginManager(activity,true);
    NutsSharePrefence  logout_setting = new NutsSharePrefence(activity);
    // Logout still takes priority here, so a logged-out user sees the login screen rather than
    // being signed in as a guest again.
    if (!StringUtils.isEmpty(logout_setting.loadString("NutsLogOut")) && logout_setting.loadString("NutsLogOut").equals("NutsLogOut")){
      NutsGameUtils.showLoginActivity(activity);
    }else {
      UserConfig userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
      if (userConfig == null){
        // No stored user or no ticket signs in automatically as a guest instead of showing the
        // login screen as the other styles do.
        mLoginManager.loginAsGuest(uuid);

      }else if (userConfig.getTicket() == null){
        mLoginManager.loginAsGuest(uuid);

      }else {

        if (userConfig.getUserType().equals("NUTS_USER_GUEST")){
          // Guests in this style also set isGoogleLogin, so runLogin skips the guest bind
          // reminder.
          OtherConfig.setIsGoogleLogin(true);
          welcomeMessage = LocalStrings.getInstance().getString("welcom_guest");
          progressMessage = LocalStrings.getInstance().getString("guestlogin")+"...";
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }

        if (userConfig.getUserType().equals("NUTS_USER_FACEBOOK")){
          OtherConfig.setIsGoogleLogin(true);
          welcomeMessage = LocalStrings.getInstance().getString("welcomfacebook")+ LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining_fb");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);

        }

        if (userConfig.getUserType().equals("NUTS_USER_NUTS")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom")+userConfig.getUsername()+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }

        if (userConfig.getUserType().equals("NUTS_USER_GOOGLE")){
          welcomeMessage = LocalStrings.getInstance().getString("welcom")+LocalStrings.getInstance().getString("comenuts");
          progressMessage = LocalStrings.getInstance().getString("nutsplay_viewstring_signining");
          runLogin(activity,userConfig,progressMessage,welcomeMessage);
        }

      }
    }

  }

  /****************************Login  Bind *************************/


  private static void loginCheck(Activity activity){
    // Debounce: the first call raises isLoginShow and clears it three seconds later. Only that
    // first call rechecks pending payments, so repeated logins inside the window skip
    // CheckPayAlls.
    if (!NutsConstant.isLoginShow){
      NutsConstant.isLoginShow = true;
      Handler delayHandler = new Handler();
      delayHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          NutsConstant.isLoginShow = false;
        }
      }, 3000);
      NutsGameSDK.getInstance().CheckPayAlls(activity);
    }
  }

  /**************************** BIND UI *************************/

  private static void showGestBindAleat(Activity activity, UserConfig user, String progress, String welcome){
    // The progress parameter is not used. Bind opens the bind screen without reporting success.
    // Entering the game reports success with a bundle that, unlike runLogin's, includes the user
    // id. Dismissal reopens the login screen.
    NutsDialog dialog = new NutsDialog(activity);
    dialog.show(activity.getWindow().getDecorView(),
      LocalStrings.getInstance().getString("tourist_signin_alert"),
      LocalStrings.getInstance().getString("nutsplay_viewstring_Bind_Account"),
      LocalStrings.getInstance().getString("nutsplay_viewstring_enter_game")
    );
    dialog.setCallback(new NutsDialogCallback() {
      @Override
      public void bind() {
        /** 绑定账号**/
        NutsGameUtils.showBind(activity,"NUTS_USER_BIND");
      }

      @Override
      public void inGame() {
        Bundle bundle = new Bundle();
        bundle.putString("NUTS_USER_ID", user.getUserID()+"");
        bundle.putString("NUTS_USER_TYPE", user.getUserType());
        bundle.putString("NUTS_USER_TICKET", user.getTicket());
        /**游戏内回调消息**/
        mNutaSDKCallback.onSuccess(bundle);
        NutsToast.getInstence().ToastShow(activity,welcome,1);
      }

      @Override
      public void onCancel() {
        NutsGameUtils.showLoginActivity(activity);  //重新登录

      }
    });
  }

  /**
   * progress is the text shown while signing in, and welcome is the welcome toast.
   * Every caller passes the signing-in string first and the welcome string second.
   */
  private static void runLogin(final Activity activity,final UserConfig config,String progress,final String welcome){

    // Clears the logout marker so the next start replays the session, stores the user id in
    // SdkConfig, and sends a NutsLogin AppsFlyer event. The success bundle carries only the user
    // type and ticket.
    LoginManager.trackLoginEvent(activity,config);
    NutsSharePrefence  logout_setting = new NutsSharePrefence(activity);
    logout_setting.saveString("NutsLogOut","");
    NutsLogger.d("LoginUserConfig:--->"+config.toString());
    // The logged-in user id from here on. Track_Pay, CreateRoleTracking and PushLog all read it
    // back through SdkConfig.getUserId().
    SdkConfig.setUserId(config.getUserID());
    Bundle bundle = new Bundle();
    bundle.putString("NUTS_USER_TYPE", config.getUserType());
    bundle.putString("NUTS_USER_TICKET", config.getTicket());
    Map<String,Object> eventValue = new HashMap<>();
    eventValue.put("NutsLogin","LoginSuccess");
    eventValue.put("NutsLogin_type",config.getUserType());
    eventValue.put("NutsLogin_userid",config.getUserID());
    EventTracking(activity,"NutsLogin",eventValue);

    // The progress dialog appears only if the activity has window focus; the hide call one second
    // later runs either way.
    if (activity.hasWindowFocus()){
      NutsGameUtils.showProgrssDialog(activity,false,progress);
    }
    Handler delayHandler = new Handler();
    // After one second the result is reported. Google-flagged logins and any user type other than
    // guest or Facebook go straight to success. Guest and Facebook users each have their own
    // stored counter.
    delayHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        NutsGameUtils.hideProgressDialog();
        if (!OtherConfig.isGoogleLogin){
          if (config.getUserType().equals("NUTS_USER_GUEST")){
            //After repeated guest logins show bind aleat
            NutsSharePrefence  guestCuont = new NutsSharePrefence(activity);
            // The bind dialog appears once the stored count reaches 3 and keeps appearing, because
            // the count is no longer raised. A stored 2 gives a toast, becomes 3 and reports
            // success; the next guest login shows the dialog.
            if (guestCuont.loadInt("GUESTCOUNT")>=3){
              showGestBindAleat(activity,config,progressMessage,welcome);
            }else {
              NutsToast.getInstence().ToastShow(activity,welcome,1);
              guestCuont.saveInt("GUESTCOUNT",guestCuont.loadInt("GUESTCOUNT")+1);
              mNutaSDKCallback.onSuccess(bundle);
            }
          }else if (config.getUserType().equals("NUTS_USER_FACEBOOK")){
            NutsSharePrefence  facebookCuont = new NutsSharePrefence(activity);
            // Same threshold as the guest counter, kept under its own key, so guest and Facebook
            // logins never raise each other's count.
            if (facebookCuont.loadInt("FACEBOOKCOUNT")>=3){
              showGestBindAleat(activity,config,progressMessage,welcome);
            }else {
              /**游戏内回调消息**/
              facebookCuont.saveInt("FACEBOOKCOUNT",facebookCuont.loadInt("FACEBOOKCOUNT")+1);
              mNutaSDKCallback.onSuccess(bundle);
              NutsToast.getInstence().ToastShow(activity,welcome,1);
            }

          }else {
            /**游戏内回调消息**/
            mNutaSDKCallback.onSuccess(bundle);
            NutsToast.getInstence().ToastShow(activity,welcome,1);

          }
        }else {
          /**游戏内回调消息**/
          mNutaSDKCallback.onSuccess(bundle);
          NutsToast.getInstence().ToastShow(activity,welcome,1);


        }

      }
    }, 1000);
  }



  /*******************************************paly start**********************************/

  public void getUserBlan(final Activity activity_new, final String serviceId, final String referenceId, final String gameExt,final String PayMode){

    // Three requests run in sequence, each in the previous one's success callback: balance, then
    // product price for the reference id, then an order id from applyGoogleIap. The instance is
    // reached through getInstance() rather than this.
    NutsGameUtils.showProgrssDialog( activity_new, false, LocalStrings.getInstance().getString("42"));

    // A cached user with a ticket is required; otherwise the pay callback gets "未登录" and a toast
    // asks for login.
    UserConfig config = ConfigCache.getInstance().query(UserConfig.class).get("1");
    if (config != null && config.getTicket() != null){
      NutsGameSDK.getInstance().UserBlance(new JsonCallback<BlanceBean>() {
        @Override
        public void onSuccess(BlanceBean result) {
          NutsGameUtils.hideProgressDialog();
          if (result.getCode() == 1){
            // A new PayConfig with id "1" replaces any cached one when saved, so only the latest
            // payment's details are kept.
            final PayConfig payConfig = new PayConfig();
            payConfig.setId("1");
            payConfig.setBlance(result.getData());
            NutsGameSDK.getInstance().getPruductInfo(new JsonCallback<PayPriceBean>() {
              @Override
              public void onSuccess(PayPriceBean result2) {
                if (result2.getCode() == 1){
                  if (result2.getData() != null){
                    payConfig.setPrice(result2.getData().getPrice());
                    /** Call service get orderID**/
                    NutsGameSDK.getInstance().getapplyGoogleIap(new JsonCallback<PayOrderID>() {
                      @Override
                      public void onSuccess(PayOrderID result3) {
                        if (result3.getCode() == 1 && result3.getData() != null){
                          NutsGameUtils.hideProgressDialog();
                          payConfig.setGameExt(gameExt);
                          payConfig.setReferenceId(referenceId);
                          payConfig.setServiceId(serviceId);
                          payConfig.setTicket(config.getTicket());
                          // The server transaction id, turned into a string, becomes the order id
                          // that the pay activities and CheckPay work from.
                          payConfig.setOrderid(String.valueOf(result3.getData().getTransactionId()));
                          ConfigCache.getInstance().query(PayConfig.class).save(payConfig);
                          // A PayMode other than PAY_GOOGLE or PAY_NUTS saves the config but opens
                          // no activity and calls no callback.
                          if (PayMode != null && PayMode.equals("PAY_GOOGLE")){
                            // isGooglePay is set before the pay activity starts, so it matches the
                            // activity that opens.
                            NutsConstant.isGooglePay = true;
                            Intent intent = new Intent(activity_new,GooglePayActivity.class);
                            activity_new.startActivity(intent);
                            activity_new.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                          }else if (PayMode != null && PayMode.equals("PAY_NUTS")){
                            NutsConstant.isGooglePay = false;
                            Intent intent = new Intent(activity_new,NutsPayActivity.class);
                            activity_new.startActivity(intent);
                          }
                        }else {
                          // A non-1 code or missing data reports the code with the step name and
                          // shows the server's message for that code.
                          mNutsPayCallback.onFail((result3.getCode()+"getapplyGoogleIap"));
                          NutsGameUtils.hideProgressDialog();
                          NutsGameUtils.showServiceInfo(activity_new,result3.getCode());
                        }
                      }

                      @Override
                      public void onError(AppException e) {
                        mNutsPayCallback.onFail(e.toString());
                        NutsGameUtils.hideProgressDialog();
                        NutsToast.getInstence().ToastShow(activity_new, LocalStrings.getInstance().getString("nuts_service_err"),4);
                      }
                    },config.getTicket(),referenceId,serviceId,gameExt);
                  }else {
                    mNutsPayCallback.onFail("result.getData() == null");
                    NutsGameUtils.hideProgressDialog();
                    NutsToast.getInstence().ToastShow(activity_new, LocalStrings.getInstance().getString("nuts_service_err"),4);
                  }
                }else {
                  mNutsPayCallback.onFail("result.getCode() (getPruductInfo)");
                  NutsGameUtils.hideProgressDialog();
                  NutsGameUtils.showServiceInfo(activity_new,result2.getCode());
                }
              }

              @Override
              public void onError(AppException e) {
                mNutsPayCallback.onFail(e.toString());
                NutsGameUtils.hideProgressDialog();
                NutsToast.getInstence().ToastShow(activity_new, LocalStrings.getInstance().getString("nuts_service_err"),4);
              }
            },config.getTicket(),referenceId);
          }else {
            // The progress dialog was already hidden at the start of this callback, so only a
            // toast follows.
            mNutsPayCallback.onFail("result.getCode() (getBlance)");
            NutsToast.getInstence().ToastShow(activity_new, LocalStrings.getInstance().getString("nuts_service_err"),3);
          }
        }

        @Override
        public void onError(AppException e) {
          mNutsPayCallback.onFail(e.toString());
          NutsGameUtils.hideProgressDialog();
          NutsToast.getInstence().ToastShow(activity_new, LocalStrings.getInstance().getString("nuts_service_err"),4);
        }
      },config.getTicket());
    }else {
      mNutsPayCallback.onFail("未登录");
      NutsGameUtils.hideProgressDialog();
      NutsToast.getInstence().ToastShow(activity_new, "请先登录",2);
    }
  }

  public void getapplyGoogleIap(JsonCallback callback, String ticket, String referenceId,String serverCode,String gameExt){
    // Gets an order id for the payment; getUserBlan reads its transaction id from the response.
    mNutsAPI.applyGoogleIap(callback,ticket,referenceId,serverCode,gameExt);
  }

  public void getPruductInfo(JsonCallback callback, String ticket, String referenceId){
    // Looks up the price for a reference id; getUserBlan copies it into the PayConfig.
    mNutsAPI.productInfo(callback, ticket,referenceId);
  }
  public void NotifyGoogle(JsonCallback callback,  String purchaseJson){
    // Sends the purchase JSON to the backend as a single string.
    mNutsAPI.notifyGoogleIap(callback,purchaseJson);
  }

  public void NutsVietnamRecharge(JsonCallback callback,String ticket,
                                  String serverCode,
                                  String cardtype,
                                  String cardno,
                                  String cardpass,
                                  String gameExt, int prepareValue, String referenceId){
    // Card recharge: card type, number, password, prepareValue and reference id go to the pay
    // request as given, with no checks here.
    mNutsAPI.pay(callback,ticket,serverCode,cardtype,cardno,cardpass,gameExt,prepareValue,referenceId);
  }
  /*******************************************paly end**********************************/

  /*******************************************Facebook Interface Start**********************************/
  public void NUtsOauthOnter(JsonCallback callback, String account, String source){

    // Third-party login by account and source; GuestLogin sends the same kind of request without a
    // source.
    mNutsAPI.oauthLoginWithSource(callback, account, source);
  }
  /*******************************************Facebook Interface End**********************************/

  /*******************************************TourIst Interface Start**********************************/
  public void GuestInfo(JsonCallback callback, String ticket,String oauthId, String oauthSource)
  {
    // Fetches the account for an oauth id and source, authorized by the ticket.
    mNutsAPI.oauthAccount(callback, ticket, oauthId, oauthSource);
  }

  public void GuestLogin(JsonCallback callback, String account)
  {
    mNutsAPI.oauthLogin(callback, account);
  }

  /*******************************************TourIst Interface End  **********************************/
  /*******************************************NutsAccountLogin Interface Start**********************************/
  public void Login(JsonCallback callback, String account, String pw)
  {
    // Account and password go to backend sign-in unchanged; Register adds an email for sign-up.
    mNutsAPI.backendSignin(callback, account, pw);
  }

  public void Register(JsonCallback callback, String account, String password,String email)
  {

    mNutsAPI.backendSignup(callback, account, password, email);
  }
  /*******************************************NutsAccountLogin Interface END**********************************/

  /*******************************************Invite Interface Start**********************************/
  public void InviteInfo(JsonCallback callback, String ticket)
  {
    // Invite info and bonus requests both use the login ticket; InviteBonus adds the requested
    // bonus level.
    mNutsAPI.inviteInfo(callback, ticket);
  }

  public void InviteBonus(JsonCallback callback, String ticket,int level)
  {
    mNutsAPI.inviteBonus(callback, ticket,level);
  }
  /*******************************************InviteInterfaceEnd**********************************/

  /*******************************************Push Log**********************************/
  public void PushLog(JsonCallback callback, String log)
  {
    // Logs are sent only for user ids above 1000: 0, as after logout, drops the log, while 1001
    // sends it. Send exceptions are printed only.
    if (SdkConfig.getUserId() > 1000){
      try {
        mNutsAPI.pushLog(callback, SdkConfig.getUserId(), log);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  public void PushLog(String log)
  {
    // Same rule as the overload above, with a callback that ignores both outcomes, so the caller
    // gets no feedback.
    if (SdkConfig.getUserId() > 1000){
      try {
        mNutsAPI.pushLog(new JsonCallback() {
          @Override
          public void onError(AppException e) {
          }

          @Override
          public void onSuccess(Object result) {
          }
        }, SdkConfig.getUserId(), log);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /*******************************************SDKInitLog**********************************/

  public void initNutsInterface(Context context){
    // Success needs code 1 and non-null data. Login style and Facebook share info are applied
    // first; the rest needs the cached SDKConfig. A non-null token updates SdkConfig, re-creates
    // the instance with init(context), runs CheckInit(context, 1) and sends a NutsToken event.
    mNutsAPI.init(new JsonCallback<SDKInit>() {

      @Override
      public void onSuccess(SDKInit result) {
        if (result.getCode() == 1 ){
          if (result.getData() != null){
            initFaceBookData(result);
            initLoginType(result);
            final SDKConfig fresh = ConfigCache.getInstance().query(SDKConfig.class).get("1");
            if (fresh != null) {
              fresh.setToken(result.getData().getAccessToken());
              // The language comes from SdkConfig, so a change made through updateLang after
              // initialize reaches the cached record here.
              fresh.setApp_language(SdkConfig.getLanguage());
              ConfigCache.getInstance().query(SDKConfig.class).save(fresh);
              if (result.getData().getAccessToken() !=null){

                SdkConfig.setToken(result.getData().getAccessToken()); // Access token
                SdkConfig.setShowFacebookLogin(result.getData().isShowFacebookLogin());
                SdkConfig.setShowGoogleLogin(result.getData().isShowGoogleLogin());
                SdkConfig.setFanpageUrl(result.getData().getFacebookFanpage());
                // config LOG and Tracking Again
                init(context);
                CheckInit(context,1);
                Map<String,Object> eventValue = new HashMap<>();
                eventValue.put("NutsToken","NutsTokenSuccess");
                AppsFlyerLib.getInstance().trackEvent(context,"NutsToken",eventValue);
              }
              // Only a debug mark of exactly 1 turns debug logging on; any other value turns it
              // off.
              if (result.getData().getDebugMark()==1){
                NutsLogger.isDebug=true;
              }else{
                NutsLogger.isDebug=false;
              }
              // initComplete(true) is reached only with code 1, non-null data and a cached config.
              // An error code or a failed request reports initComplete(false).
              if (mNutsInitCallback != null){
                mNutsInitCallback.initComplete(true);
              }
              //初始化ImageCache
              try {
                // Icon URLs are stored before preloading; a failure in either step is printed and
                // does not stop what follows.
                SdkConfig.setIconBig(result.getData().getIconBig());
                SdkConfig.setIconSmall(result.getData().getIconSmall());
                ImageCache icon = ImageCache.getInstance();
                icon.preload(result.getData().getIconBig());
                icon.preload(result.getData().getIconSmall());
              }catch (Exception e){e.printStackTrace();}

              /**Init CURRENT UserInfo for userCenterDialog**/
              if (result.getData().getUserCenterComponentList() != null){
                // The whole init response is serialized with Gson under NUTS_USER_BEAN, and only
                // when the user center component list is present.
                String json = new com.google.gson.Gson().toJson(result);
                NutsSharePrefence bindcheck = new NutsSharePrefence(context);
                bindcheck.saveString("NUTS_USER_BEAN",json);
              }
            }
          }
        }else if (mNutsInitCallback != null){
          // With code 1 but null data or no cached SDKConfig, neither result is reported.
          mNutsInitCallback.initComplete(false);
        }
      }

      @Override
      public void onError(AppException error) {
        // A failed request shows the init error toast as well as reporting false.
        NutsToast.getInstence().ToastShow(context, LocalStrings.getInstance().getString("sdk_initial_error"),4);
        if (mNutsInitCallback != null){
          mNutsInitCallback.initComplete(false);
        }
      }
    });
  }
 /*
  * initLoginType
  * */
  private void initLoginType(SDKInit result){
    // Each matching style only sets its flag to true, and this method clears none. An unknown or
    // empty style sets none. If a later init sends a different style, both flags stay set and
    // startNutsLogin's order decides: lite then standard ends in the standard path.
    if (!StringUtils.isEmpty(result.getData().getStyle_version())){
      if (result.getData().getStyle_version().equals("lite")){
        NutsConstant.loginWithAR = true;
      }
    }
    if (!StringUtils.isEmpty(result.getData().getStyle_version())){
      if (result.getData().getStyle_version().equals("standard")){
        NutsConstant.loginWithEN = true;
      }
    }
    if (!StringUtils.isEmpty(result.getData().getStyle_version())){
      if (result.getData().getStyle_version().equals("full")){
        NutsConstant.loginWithVI = true;
      }
    }
  }
  /*
* init Facebook Callback Data
* */
  private void initFaceBookData(SDKInit result){
    // Record "1" is refreshed with the share info the server sends, keeping the signed-in Facebook
    // user that LoginManager stored in it. Errors while copying are ignored.
    FacebookConfig fbconfig = ConfigCache.getInstance().query(FacebookConfig.class).get("1");
    // A missing record is created, so the save below always has a row "1" to write.
    if (fbconfig == null) fbconfig = new FacebookConfig();
    fbconfig.setId("1");
    //Init Facebook  Share info
    try {
      // Without share info the cached share and invite fields keep their earlier values.
      if (result.getData().getFacebookShareInviteInfo() != null){
        fbconfig.setFacebookShareDescription(result.getData().getFacebookShareInviteInfo().getFacebookShareDescription());
        fbconfig.setFacebookShareImage(result.getData().getFacebookShareInviteInfo().getFacebookShareImage());
        fbconfig.setFacebookShareLink(result.getData().getFacebookShareInviteInfo().getFacebookShareLink());
        fbconfig.setFacebookShareTitle(result.getData().getFacebookShareInviteInfo().getFacebookShareTitle());
        fbconfig.setFacebookInviteDescription(result.getData().getFacebookShareInviteInfo().getFacebookInviteDescription());
        fbconfig.setFacebookInviteImage(result.getData().getFacebookShareInviteInfo().getFacebookInviteImage());
        fbconfig.setFacebookInviteLink(result.getData().getFacebookShareInviteInfo().getFacebookInviteLink());
        fbconfig.setFacebookInviteTitle(result.getData().getFacebookShareInviteInfo().getFacebookInviteTitle());
      }
    }catch (Exception e){e.toString();}
    //Save FacebookInfo
    ConfigCache.getInstance().query(FacebookConfig.class).save(fbconfig);
  }
  /*******************************************SDKInit Interface End**********************************/
  /*******************************************Facebook Tracing add******************************************/


  public static void appsflyInit(Activity context, String key){
    // Starts AppsFlyer with the application and key, then initializes the Facebook SDK and logs an
    // app activation. Success turns SdkConfig debug mode on; any exception logs a warning and
    // turns it off. The context must be an Activity to supply its Application.
    try {
      AppsFlyerLib.getInstance().startTracking(context.getApplication(),key);
      FacebookSdk.sdkInitialize(context.getApplicationContext());
      AppEventsLogger.activateApp(context);
      SdkConfig.setDebugMode(true);
    }catch (Exception e){
      NutsLogger.w(e.toString());
      SdkConfig.setDebugMode(false);
    }
  }

}
