package com.weltario.play.support;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lanrevan.client.result.PayReporter;
import com.lanrevan.config.PayCommonParams;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.PayRecord;
import com.lanrevan.ui.BankActivity;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.cache.ConfigCache;

/** Bridge to the bank pay page (BlueCoins) and operator SMS pay; each result ends in the pay callback. */
public class LanreVanSupport implements PayReporter.Listener {
    public static boolean initSuccsee;
    /** The operator short code the pay SMS goes to. */
    private static final String smsNumber = "8079";
    private static LanreVanSupport instance;
    private final Activity activity;

    public LanreVanSupport(Activity activity) {
        this.activity = activity;
    }

    public static LanreVanSupport getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) instance = new LanreVanSupport(activity);
        return instance;
    }

    public void initBlueSDK() {
        PayReporter.instance.setListener(this);
        initSuccsee = true;
    }

    /** Opens the bank page for the order; the page's report comes back through onReport. */
    public void blueCoins(String referenceId, String orderId) {
        PayConfig config = ConfigCache.getInstance().query(PayConfig.class).get("1");
        // The pay country ("vn" or "id") is set by NutsGameSDK.setNutsPayCountry.
        boolean id = "id".equalsIgnoreCase(SdkConfig.getPayCountry());
        PayCommonParams.setProductId(referenceId);
        Intent intent = new Intent(activity, BankActivity.class);
        intent.putExtra("entry", new PayEntry(id ? "idbank" : "vnbank", String.valueOf(config.getPrice()), orderId,
                referenceId, "", String.valueOf(SdkConfig.getUserId()), id ? "IDR" : "VND"));
        activity.startActivity(intent);
    }

    /** Sends the operator's pay SMS (the SMS message, then the order id). */
    public void senSMS(String orderId, int price, String description) {
        try {
            SmsManager.getDefault().sendTextMessage(smsNumber, null, description + " " + orderId, null, null);
        } catch (RuntimeException e) {
            activity.finish();
            NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            return;
        }
        activity.finish();
        NutsGameSDK.getNutsPayCallback().onSuccess(null);
    }

    /** The bank page's report (on the main thread): status 1 paid, 603 cancelled, anything else failed. */
    @Override
    public void onReport(int type, int status, int code, PayRecord record) {
        activity.finish();
        if (status == 1) NutsGameSDK.getNutsPayCallback().onSuccess(null);
        else if (status == 603) NutsGameSDK.getNutsPayCallback().onCancel();
        else NutsGameSDK.getNutsPayCallback().onFail("bank pay status " + status);
    }
}
