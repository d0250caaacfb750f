package com.weltario.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltario.play.bean.PayConfig;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.support.GooglePayHandler;

/** Hosts one Google Play purchase of the order in PayConfig "1"; GooglePayHandler finishes it. */
public class GooglePayActivity extends Activity {
    private GooglePayHandler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayConfig payConfig = ConfigCache.getInstance().query(PayConfig.class).get("1");
        payHandler = new GooglePayHandler(this, payConfig, true);
        // Once billing is ready: consume a leftover purchase of the SKU, then start the purchase.
        payHandler.initBilling(new GooglePayHandler.OnReadyListener() {
            @Override
            public void onReady() {
                payHandler.checkUnconsumedPurchase();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        payHandler.disposeBilling();
        super.onDestroy();
    }
}
