/*
 * Builds the parameter maps for the SDK's server endpoints and hands each to
 * NutsGameUtils.HttpgetWtthdata with the caller's JsonCallback, which receives the reply. The
 * constructor reads the app id and key from the SDKConfig cached under key "1" and copies the
 * token from SdkConfig once, so a later token change needs a new instance. Every request uses a
 * TreeMap, so parameters are held in key order; most add clientID, the token and the current
 * language, and several add a time in seconds. Only init signs its request.
 */
package com.weltario.play.support;

import android.content.Context;

import com.weltario.play.bean.SDKConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.utils.MacUtils;
import com.weltario.play.utils.NutsGameUtils;

import java.util.Map;
import java.util.TreeMap;

public class SdkApi {

	private String appId;
	private String appKey;
	/**
	 * The constructor always replaces this default with the context's package name, which pushLog
	 * sends.
	 */
	private String packageName = "com.weltario.play";
	private String token;

	public SdkApi(Context context) {
		// The SDKConfig must already be in ConfigCache under key "1": the next line calls a method
		// on the result.
		SDKConfig sdkdata = ConfigCache.getInstance().query(SDKConfig.class).get("1");
		
		NutsLogger.d("SdkApi:" + sdkdata.getApp_id());
		appId = sdkdata.getApp_id();
		appKey = sdkdata.getApp_key();
		// Snapshot taken at construction; every later request sends this value.
		token = SdkConfig.getToken();
		packageName = context.getPackageName();
	}

	/**
	 * Integer division truncates: 1,999 ms gives 1 second.
	 */
	private static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public void init(JsonCallback callback) {
		String url = "https://api.gamesdk.example/SDKV2/init.do";
		// As a TreeMap the keys stay sorted: clientID, language, mac, time.
		Map<String, Object> data = new TreeMap<String, Object>();
		long time = currentTimeSeconds();
		data.put("clientID", appId);
		data.put("time", time);
		// Signs app id, time and app key joined with no separator; app id "A", time 100 and key
		// "K" give the signed text "A100K". The key itself is never put in the map.
		data.put("mac", MacUtils.sign(appId + time + appKey));
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void pushLog(JsonCallback callback, int userid, String log) {
		String url = "https://api.gamesdk.example/SDKV2/pushLog.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("token", token);
		data.put("clientID", appId);
		data.put("packageName", packageName);
		data.put("clientType", "android");
		data.put("userid", userid);
		// gameId repeats the app id; userid is the caller's number, not read from SdkConfig.
		data.put("gameId", appId);
		data.put("logContent", log);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void oauthLogin(JsonCallback callback, String account) {
		String url = "https://api.gamesdk.example/SDKV2/oauth.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		// Fixed source "android"; oauthLoginWithSource sends the caller's source to the same
		// endpoint.
		data.put("oauthSource", "android");
		data.put("oauthId", account);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void inviteBonus(JsonCallback callback, String ticket, int level) {
		String url = "https://api.gamesdk.example/SDKV2/inviteBonus.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		// The level is sent as an int.
		data.put("bonusLevel", level);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void backendSignin(JsonCallback callback, String account, String password) {
		String url = "https://api.gamesdk.example/SDKV2/backendSignin.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("account", account);
		// The password goes under the key "second", the same key backendSignup uses.
		data.put("second", password);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void backendVerifyEmailByCode(JsonCallback callback, String ticket, String code, String email) {
		String url = "https://api.gamesdk.example/SDKV2/backendVerifyEmailByCode.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		data.put("email", code);
		data.put("code", email);
		// The time is read per call, so each request carries its own seconds value.
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void bindThirdAccount(JsonCallback callback, String id, String password, String account, String source) {
		// Read once before the map is built; this is the value sent.
		long time = currentTimeSeconds();
		String url = "https://api.gamesdk.example/SDKV2/thirdBindAccount.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("oauthSource", source);
		data.put("oauthId", id);
		data.put("time", time);
		data.put("passwd", password);
		data.put("account", account);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	/**
	 * Passes card fields, prepareValue and the reference id through unchanged; nothing is checked
	 * here.
	 */
	public void pay(JsonCallback callback,
					String ticket, 
					String serverCode, 
					String cardtype, 
					String cardno, 
					String cardpass, 
					String gameExt, 
					int prepareValue, 
					String referenceId) {
		String url = "https://api.gamesdk.example/SDKV2/pay.do";
		Map<String, Object> data = new TreeMap<>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		data.put("serverCode", serverCode);
		data.put("cardtype", cardtype);
		data.put("cardno", cardno);
		data.put("cardpass", cardpass);
		data.put("gameExt", gameExt);
		data.put("prepareValue", prepareValue);
		data.put("referenceId", referenceId);
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void balance(JsonCallback callback, String ticket) {
		String url = "https://api.gamesdk.example/SDKV2/balance.do";
		Map<String, Object> data = new TreeMap<>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void backendBindEmail(JsonCallback callback, String ticket, String email) {
		String url = "https://api.gamesdk.example/SDKV2/backendBindEmail.do";
		Map<String, Object> data = new TreeMap<>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		data.put("email", email);
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void accountBindThird(JsonCallback callback, String id, String ticket, String source) {
		// Like bindThirdAccount, but the third-party id is tied to the account named by the
		// ticket, with no password or account name.
		long time = currentTimeSeconds();
		String url = "https://api.gamesdk.example/SDKV2/accountBindThird.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("oauthSource", source);
		data.put("oauthId", id);
		data.put("time", time);
		data.put("ticket", ticket);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void backendAccountExist(JsonCallback callback, String account) {
		String url = "https://api.gamesdk.example/SDKV2/backendAccountExist.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("account", account);
		// The only request here with no language parameter.
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void oauthLoginWithSource(JsonCallback callback, String account, String source) {
		String url = "https://api.gamesdk.example/SDKV2/oauth.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		// Same endpoint and keys as oauthLogin; only the oauthSource value differs.
		data.put("oauthSource", source);
		data.put("oauthId", account);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	
	public void backendSignup(JsonCallback callback,String account, String password, String email) {

		String url = "https://api.gamesdk.example/SDKV2/backendSignup.do";

		Map<String, Object> data = new TreeMap<String, Object>();

		data.put("clientID", appId);
		data.put("token", token);
		data.put("account", account);
		// Password under "second", matching backendSignin.
		data.put("second", password);
		data.put("email", email);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);

	}

	public void applyGoogleIap(JsonCallback callback, String ticket, String referenceId, String serverCode, String gameExt) {
		String url = "https://api.gamesdk.example/SDKV2/applyGoogleIap.do";
		Map<String, Object> data = new TreeMap<>();

		data.put("clientID", appId);
		data.put("token", token);
		// The ticket is sent only when longer than 8 characters: an 8-character ticket is dropped,
		// a 9-character one kept, and null omits the key.
		if (ticket != null && ticket.length() > 8)
			data.put("ticket", ticket);
		data.put("referenceId", referenceId);
		data.put("serverCode", serverCode);
		data.put("gameExt", gameExt);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void notifyGoogleIap(JsonCallback callback, String googlePurchase) {
		String url = "https://api.gamesdk.example/Pay/Notify/googleiap.do";
		Map<String, Object> data = new TreeMap<>();

		data.put("clientID", appId);
		data.put("token", token);
		// Under natural String order "Purchase" sorts before "clientID", since upper-case letters
		// come before lower-case ones.
		data.put("Purchase", googlePurchase);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void productInfo(JsonCallback productInfoListJsonCallback, String ticket,String referenceid) {
		String url = "https://api.gamesdk.example/SDKV2/productInfo.do";
		Map<String, Object> data = new TreeMap<>();

		data.put("clientID", appId);
		data.put("token", token);
		// Same ticket-length rule as applyGoogleIap.
		if (ticket != null && ticket.length() > 8)
			data.put("ticket", ticket);
		data.put("referenceId", referenceid);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, productInfoListJsonCallback);
	}

	public void oauthAccount(JsonCallback callback, String ticket, String oauthid,String oauthSource) {
		String url = "https://api.gamesdk.example/SDKV2/oauthAccount.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		// No ticket length check here, unlike applyGoogleIap and productInfo.
		data.put("ticket", ticket);
		data.put("oauthSource", oauthSource);
		data.put("oauthId", oauthid);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void inviteInfo(JsonCallback inviteInfoJsonCallback, String ticket) {
		String url = "https://api.gamesdk.example/SDKV2/inviteInfo.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, inviteInfoJsonCallback);
	}

	public void pushInvite(JsonCallback inviteJsonCallback, String ticket, String account) {
		String url = "https://api.gamesdk.example/SDKV2/pushInvite.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		data.put("ticket", ticket);
		// The invited account is sent under the key receiver.
		data.put("receiver", account);
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, inviteJsonCallback);
	}

	public void backendResetPasswordByCode(JsonCallback callback, String account, String code, String password) {
		String url = "https://api.gamesdk.example/SDKV2/backendResetPasswordByCode.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		// The account argument is sent as the email.
		data.put("email", account);
		data.put("code", code);
		data.put("secound", password);
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}

	public void backendResetPasswordEmailSend(JsonCallback callback, String account) {
		String url = "https://api.gamesdk.example/SDKV2/backendResetPasswordEmailSend.do";
		Map<String, Object> data = new TreeMap<String, Object>();
		data.put("clientID", appId);
		data.put("token", token);
		// Same account-as-email mapping as the code-based reset, plus the time.
		data.put("email", account);
		data.put("time", currentTimeSeconds());
		data.put("language", SdkConfig.getLanguage());
		NutsGameUtils.HttpgetWtthdata(url, data, callback);
	}
}
