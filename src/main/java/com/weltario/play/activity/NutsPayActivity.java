package com.weltario.play.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.weltario.play.fragment.NutsPayNcoinFragment;
import com.weltario.play.support.LanreVanSupport;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;

/** The N-coin pay screen: tabs for balance pay (TYPE 1), BlueCoins (2) and SMS (3). */
public class NutsPayActivity extends FragmentActivity implements View.OnClickListener {
    private static final String[] TABS = {"nuts_pay_tab_ncoin", "nuts_pay_tab_blue", "nuts_pay_tab_sms"};
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "nuts_activity_pay", "layout"));
        containerId = ResourceHelper.getResourceId(this, "nuts_pay_content", "id");
        for (String tab : TABS) findViewById(ResourceHelper.getResourceId(this, tab, "id")).setOnClickListener(this);
        // The bank and SMS pay types need the bank SDK ready (LanreVanSupport.initSuccsee).
        LanreVanSupport.getInstance(this).initBlueSDK();
        if (savedInstanceState == null) show(1);
    }

    private void show(int type) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, NutsPayNcoinFragment.newInstance(type)).commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == ResourceHelper.getResourceId(this, TABS[i], "id")) show(i + 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NutsGameSDK.getNutsPayCallback().onCancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment asks through Activity.requestPermissions with 637638, which is wider than the
        // support library's 16 bits, so the library cannot route the answer: hand it on here.
        Fragment current = getSupportFragmentManager().findFragmentById(containerId);
        if (requestCode == 637638 && current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
