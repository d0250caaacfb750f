/*
 * Hosts the Cocos2d-x game in an Android activity and bridges native code to NutsGameSDK and the
 * ActivityTools helpers. Native code calls the static_ methods, which act through the s_Game
 * instance set in onCreate, so none of them may run before onCreate. SDK requests are posted to
 * the UI thread, and their results go back to native code through J2CLoginBack or J2CPayBack,
 * queued onto the GL thread. Login state lives in shared statics: s_IsLogSuccess records SDK
 * initialisation, while s_IsLoginWin and s_GameSDKUID record the signed-in user and feed
 * static_SdkGetString.
 */
package com.weltador.slg01.sea3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.weltador.game.tools.ActivityTools;
import com.weltador.game.tools.NotificationMessage;
import com.weltador.game.tools.NotificationService;
import com.weltario.play.callback.NutsInitCallbak;
import com.weltario.play.callback.NutsPayCallback;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.floats.FloatMenuManager;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({"SetJavaScriptEnabled","InlinedApi","NewApi","ShowToast"})
public class MainGame extends Cocos2dxActivity{
	
	// Assigned in onCreate; every static bridge that touches the activity dereferences it.
	public static MainGame s_Game = null;
	public static Context s_AppContext = null;
	// Set by the SDK init callback rather than by login; static_SdkLogin does nothing until it is
	// true.
	public static boolean s_IsLogSuccess = false;
	public static String s_GameSDKUID = "";
	public static String s_GameSessionID = "";
	public static boolean s_IsLoginWin = false;
	
    @SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		 @Override
		 public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String val = msg.getData().getString("value");
				System.out.println("Sdk Request Back:"+val);	
			};
	};

	static {
		// Runs when the class is first loaded, so the native J2C methods are bound before any call
		// reaches them.
		System.loadLibrary("game");
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// MainGame should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    	s_Game = this;
    	s_AppContext = this.getApplicationContext();

        Window tWindow = getWindow();
        // Hides the status bar; the next line keeps the display awake while the game is in front.
        tWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityTools.GetInstance().init(this);
        ActivityTools.GetInstance().setWebLayout(this);  //加入网络界面请求窗口
		ActivityTools.SetWritePath(Cocos2dxHelper.getCocos2dxWritablePath());  //设置读取私有盘地址


        //初始化渠道的SDK

		NutsGameSDK.SDKInitialize(this, appid, appkey,"en_us");

		// On failure the callback clears the flag and calls SDKInitialize again with the same
		// arguments, so every failed attempt starts another one.
		NutsGameSDK.setNutsInitCallback(new NutsInitCallbak()
		{
			@Override
			public void initComplete(boolean isSuccess)
			{
				if(isSuccess){
					s_IsLogSuccess = true;
				}
				else{
					s_IsLogSuccess = false;
					NutsGameSDK.SDKInitialize(s_Game, appid, appkey,"en_us");
				}
			}
		});
     }
    
    @Override
    protected void onResume() { 
        super.onResume();
        
        // The floating menu is shown on resume, hidden in onPause and destroyed in onDestroy.
        FloatMenuManager.getInstance().showFloatingView();
    }
    
    
    protected void onStart () {
        super.onStart();
    };

    protected void onPause() {
        super.onPause();
        FloatMenuManager.getInstance().hideFloatingView();
    }
 
   
    protected void onDestroy(){
        super.onDestroy();
        FloatMenuManager.getInstance().destroy();
	 }
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	 }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean tIsHandle = false;
        
        // Only the first back-key event (repeat count 0) opens the exit dialog and is consumed;
        // any other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
    		tIsHandle = true;
			ActivityTools.ExitDialog();
        }
        
        if (!tIsHandle){
            tIsHandle = super.onKeyUp(keyCode, event);
        }
        
        return tIsHandle;
    }
    
    
    
	 public static void static_AndroidInit() {	
			s_Game.runOnUiThread(new Runnable() {
				public void run() {	
				}
			});	
	 }	 
	

    public static void static_DeleteForAll(String tStrPath){
    	ActivityTools.DeleteForAll(new File(tStrPath));
    }
     
    public static byte[] static_GetVersionName(){
    	// Bytes use the platform default charset, as in the other byte[] getters.
    	return ActivityTools.GetPackageVersionName().getBytes();
    }
    
    public static byte[] static_GetVersionCode(){
    	// The code is turned into its decimal text first, so 12 is returned as the bytes of "12".
    	String tStr = "" + ActivityTools.GetPackageVersionCode();
    	return tStr.getBytes();
    }
    
    public static void static_InstallApk(String tPath,String tPre){
    	ActivityTools.InstallApk(s_Game,tPath,tPre);
    }
    
    public static void static_ShowNoticeUpdate(final String tStrText, String tUrl, String tName){
    	ActivityTools.ShowNoticeUpdate(tStrText,tUrl,tName);
    }
    
    public static boolean static_IsWifi(){
    	return ActivityTools.IsWifi();
    }
    
    public static void static_NotifyAdd(int specialID, String tTitile, String tContent, long plusTime){
    	// The fire time is the current time plus plusTime milliseconds, and tapping the
    	// notification opens MainGame.
    	NotificationService.SendNotificationService(s_Game, new NotificationMessage(specialID, tTitile, tContent,
    			System.currentTimeMillis() + plusTime, s_Game.getApplicationInfo().icon, new Intent(s_Game, MainGame.class), s_Game));
    }
    
    public static void static_NotifyRemove(int specialID){
		// An ID of -1 sends a null message; any other ID sends a message carrying only that ID.
		if (specialID == -1){
			NotificationService.SendNotificationService(s_Game, null);
		}else{
			NotificationMessage msg = new NotificationMessage(specialID);
			NotificationService.SendNotificationService(s_Game, msg);
		}
    }
    
    public static void static_CloseUrl(){
    	ActivityTools.CloseUrl();
    }
    
    public static void static_OpenUrl(String tUrl, String tParam){
    	ActivityTools.OpenUrl(tUrl, tParam);
    }
    
    //****************************************************
    //Call Back
    static public native void J2CLoginBack(String tUserInfo);
    static public native void J2CPayBack(String tUserInfo);
    
    public static int static_IsOpenWebDone(){
    	return ActivityTools.WebState();
    }
    
    public static byte[] static_SdkGetString(){
    	String tOut = "";
    	// Yields "uid|session" only after a successful login, otherwise an empty array;
    	// s_GameSessionID keeps its initial empty value in this class, so a uid of abc gives abc|.
    	if (s_IsLoginWin){
    		tOut = s_GameSDKUID + "|" + s_GameSessionID;
    	}
    	return tOut.getBytes();
    }
    
    
    public static void static_SdkPayItemXM(String tStr){
    	// When field 0 is "0", fields 1, 3 and 2 are passed in that order, so four fields are
    	// needed; "0,a,b,c" gives (a, c, b).
    	String[] sp = tStr.split(",");
    	if(sp.length>0)
		if(sp[0].equals("0")){
    		NutsGameSDK.CreateRoleTracking(s_Game,sp[1],sp[3],sp[2]);

    	}
    }
    public static String s_PayString = null;
    
    // The UI thread splits this call's own string (s_PayString only keeps the last one). Fields 0,
    // 2 and 1 are passed in that order, so at least three fields are required.
    public static void static_SdkPayXM(String tStr){
    	s_PayString= tStr;
    	s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] sp = tStr.split(",");
				NutsGameSDK.startNutsPay(s_Game,sp[0],sp[2], "PAY_GOOGLE",sp[1], new NutsPayCallback() {
					@Override
					public void onSuccess(Bundle bundle) {
						if(bundle!=null)
							if(NutsConstant.isGooglePay){
								bundle.getString("PAY_NUTSVALUE");
								bundle.getString("PAY_CURRENCY");
								bundle.getString("PAY_TRANSACTIONID");
						}
					}
					@Override
					public void onFail(String message) {

						// Failure text is handed to the SDK log; cancellation is ignored.
						NutsGameSDK.getInstance().PushLog(message);
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
    }
    
    public static void static_SdkLoginXM(){
    }
    public static void static_SdkLogin(){
    	s_Game.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {

				// Without a successful SDK init the login request is dropped with no callback.
				if (s_IsLogSuccess){
					NutsGameSDK.startNutsLogin(s_Game,new NutsSDKCallback() {

						@Override
						public void onSuccess(Bundle bundle) {
							s_IsLoginWin = true;
							// The user ticket becomes the stored UID and is then sent to native
							// code via gameLogin.
							s_GameSDKUID = bundle.getString("NUTS_USER_TICKET");
							s_Game.gameLogin();
						}
						@Override
						public void onFail() {
							System.out.println("Login Fail");
							s_IsLoginWin = false;
						}

						@Override
						public void onCancel() {
							System.out.println("Login Fail");
							s_IsLoginWin = false;
						}
					});
				}
 			}
         });
    }
    
    final void gameLogin() {
		// queueEvent moves the native call from the UI thread onto the GL thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				J2CLoginBack(s_GameSDKUID);
			}
		});
	}
    
    public static void static_SdkLogout(){
    	s_Game.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {

				// A failed or cancelled switch clears the login flag; success goes through
				// SDKLogout.
				NutsGameSDK.switchAccount(s_Game,new NutsSDKCallback() {

					@Override
					public void onSuccess(Bundle bundle) {
						SDKLogout(bundle);
					}
					@Override
					public void onFail() {
						s_IsLoginWin = false;
					}

					@Override
					public void onCancel() {
						s_IsLoginWin = false;
					}
				});
 			}
         });
    }
    
    public static void SDKLogout(Bundle bundle)
    {
    	// Used for switch-account and user-center results; when the ticket differs from the stored
    	// UID it marks the user logged in, calls native code with type 2929 and an empty string,
    	// and stores the new ticket. A matching ticket changes nothing.
    	String tTicket = bundle.getString("NUTS_USER_TICKET");
		if (!TextUtils.equals(s_GameSDKUID, tTicket)){
			s_IsLoginWin = true;
			J2CGetStringByType(2929,"");				
			s_GameSDKUID = bundle.getString("NUTS_USER_TICKET");
		}
    }

    
    public static void static_SdkPayment(String tStrPayID, String tPayLoad){

    }
    
    public static void static_SdkRecharge(String tServerID, String tGameExt){
    	
    }
    
    public static void static_SdkBind(){

    	s_Game.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {

				NutsGameSDK.showUserCenter(s_Game, new NutsSDKCallback() {

					@Override
					public void onSuccess(Bundle bundle) {

						SDKLogout(bundle);

					}

					@Override
					public void onFail() {
						s_IsLoginWin = false;
					}

					@Override
					public void onCancel() {
						s_IsLoginWin = false;
					}
				});
 			}
         });

    }
    
    static public void static_OpenStore(){
    	ActivityTools.NoticeOpenStore();
    }
   
    
    public static int s_SomethingType = -1;
    public static String s_SomethingParam = null;
    public static boolean s_SomethingLock = false;
    public static long s_SomethingTime = 0;
    // Types 0 and 1 are throttled: a call within 500 ms of the last accepted one returns early
    // without moving the timestamp, so with one accepted at 1000, a call at 1400 is dropped and
    // one at 1501 is accepted. The lock is then set here and cleared only inside the UI-thread
    // runnable, so every call in between is dropped.
    public static void static_DoSomething(int tType, final String Param){

		//过滤重复点击，每500ms，仅允许一次
		if (tType == 0 || tType == 1){
			long time = System.currentTimeMillis();
			if (time - s_SomethingTime <= 500){
				System.out.println("Key Wait");
				return;
			}else{
				s_SomethingTime = time;
			}
		}

       	if (s_SomethingLock){
       		System.out.println("Waiting for Something Lock !");
       		return;
       	}
    	s_SomethingLock = true;
    	s_SomethingType = tType;
    	s_SomethingParam = Param;
    	
     	s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads the shared static type, not the argument; the only branch, default,
				// releases the lock.
				switch(s_SomethingType){
				default:
					s_SomethingLock = false;
					return;
                }
			}
       	});

    }
    
    
    public static byte[] static_GetSomething(int tType, String Param){
    	// Returns null for every type and parameter.
    	return null;
    }

    
     
    public static native String J2CGetStringByType(int tType, String tStrValue);
     

	static public String s_PayBackString = null;
    // The queued GL-thread event passes this call's own string; the static only keeps the last one.
    public static void J2CPayBackJava(String tStr){
    	s_PayBackString = tStr;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				J2CPayBack(tStr);
			}
		});
    }


	// Instance fields are set when the activity is constructed, so onCreate and the init retry
	// through s_Game both read them.
	String appid = "YOUR_APP_ID";
	String appkey = "YOUR_APP_KEY";


}
