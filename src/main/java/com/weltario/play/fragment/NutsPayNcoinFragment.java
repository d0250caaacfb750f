/*
 * Shows a payment screen for the cached pay config stored under key "1", with its balance, price,
 * a recharge button and a fanpage link. The TYPE argument picks the route on click: type 1 pays
 * with NUTSCOIN straight away once the balance covers the price, then shows a result dialog,
 * finishes the activity and reports to the SDK pay callback. Types 2 and 3 set paymentChannel and
 * call requestRecharge, which creates an order and then starts BLUECOINS or sends an SMS. The
 * orderId field carries the order from that callback to the permission result, so the SMS can
 * still be sent after SEND_SMS is granted.
 */
package com.weltario.play.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltario.play.cache.ConfigCache;
import com.weltario.play.bean.NutsDNYBean;
import com.weltario.play.bean.PayConfig;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.callback.NutsDialogInfoCallback;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LanreVanSupport;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

/**
 * Click handler for the recharge button; the view ids come from ResourceHelper at runtime, so the
 * button is matched by the stored id rather than a constant.
 */
public class NutsPayNcoinFragment extends Fragment implements View.OnClickListener {

    private TextView balanceLabel, balanceValue, consumeLabel, priceValue;

    private Button rechargeButton;
    /**
     * Set in initViews and compared in onClick, because the id is resolved by name and is not a
     * compile-time R constant.
     */
    private int rechargeButtonId;
    private int payType;
    private PayConfig payConfig;
    /**
     * Filled by requestRecharge's success callback and read by onRequestPermissionsResult; it
     * stays null until an order has been created.
     */
    String orderId;
    /**
     * Created only when payType is 3; sendSms and the permission result both use it, and both are
     * reached only on the BLUESMS route.
     */
    LanreVanSupport lanreVan;
    /**
     * Set by onClick just before requestRecharge runs; the request and its success callback both
     * read this field to choose the route.
     */
    private String paymentChannel = "";

    /**
     * Puts the pay type in the arguments under "TYPE"; initViews reads it back, so every instance
     * must be created here.
     */
    public static NutsPayNcoinFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        NutsPayNcoinFragment fragment = new NutsPayNcoinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates an order for the channel in paymentChannel and then hands that order to the matching
     * payment route.
     */
    private void requestRecharge() {
        NutsGameUtils.showProgrssDialog(getActivity(), true);
        // Reads the config again from the cache at click time instead of using the payConfig
        // field; the request needs its ticket.
        final PayConfig config = ConfigCache.getInstance().query(PayConfig.class).get("1");
        // Without a config or ticket no request is sent, and the progress dialog opened above must
        // be closed again.
        if (config == null || config.getTicket() == null) {
            NutsGameUtils.hideProgressDialog();
            return;
        }
        NutsGameSDK.getInstance().NutsVietnamRecharge(new JsonCallback<NutsDNYBean>() {
            @Override
            public void onSuccess(NutsDNYBean nutsDNYBean) {
                NutsGameUtils.hideProgressDialog();
                // The order id is stored before any check, so it stays available to
                // onRequestPermissionsResult if the SMS route has to wait for permission.
                orderId = String.valueOf(nutsDNYBean.getData());
                // Nothing more happens unless the support SDK reports that it initialised; the
                // order is still kept in orderId.
                if (LanreVanSupport.initSuccsee) {
                    // A code of 1 counts as success; any other code is shown through
                    // showServiceInfo.
                    if (nutsDNYBean.getCode() == 1) {
                        if (paymentChannel.equals("BLUESMS")) {
                            sendSms(nutsDNYBean);
                        }
                        if (paymentChannel.equals("BLUECOINS")) {
                            LanreVanSupport.getInstance(getActivity()).blueCoins(config.getReferenceId(), String.valueOf(nutsDNYBean.getData()));
                        }
                    } else {
                        NutsGameUtils.showServiceInfo(getContext(), nutsDNYBean.getCode());
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                Log.d("onFailure", e.toString());
                NutsGameUtils.hideProgressDialog();
                NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("nuts_service_err"), 4);
            }
        }, config.getTicket(), SdkConfig.getPayCountry(), paymentChannel, null, null, config.getGameExt(), config.getPrice(), config.getReferenceId());
    }

    private void initViews(View view) {
        balanceLabel = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_tv1", "id"));
        balanceLabel.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_pay_ncoin_balance"));
        balanceValue = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_tv2", "id"));
        // Shown for every type, but the row that holds it is hidden unless payType is 1.
        balanceValue.setText(" " + payConfig.getBlance());
        consumeLabel = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_tv3", "id"));
        consumeLabel.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_pay_consume_coin"));
        priceValue = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_tv4", "id"));
        priceValue.setText(" " + payConfig.getPrice());
        rechargeButtonId = ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_btn", "id");
        rechargeButton = view.findViewById(rechargeButtonId);
        rechargeButton.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_recharge"));
        rechargeButton.setOnClickListener(NutsPayNcoinFragment.this);
        LinearLayout balanceRow = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_yue", "id"));
        payType = getArguments().getInt("TYPE");
        // Only type 1 spends the shown balance, so the balance row is hidden for types 2 and 3.
        if (payType != 1) balanceRow.setVisibility(View.GONE);
        if (payType == 3) {
            lanreVan = new LanreVanSupport(getActivity());
            // The support SDK is started here only if the activity already has window focus; if it
            // does not, this method does not start it.
            if (getActivity().hasWindowFocus()) {
                lanreVan.initBlueSDK();
            }
        }
        TextView fanpageLink = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_txt_url", "id"));
        TextView nutspayinfo = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_pay_nco_txt", "id"));
        nutspayinfo.setText(LocalStrings.getInstance().getString("nutspayinfo"));
        fanpageLink.setText("Fanpage：" + SdkConfig.getFanpageUrl());
        fanpageLink.setTextSize(13);
        // Opens the fanpage URL with an ACTION_VIEW intent, so the system picks the app that
        // handles it.
        fanpageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(SdkConfig.getFanpageUrl());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }


    /**
     * Sends the order SMS through lanreVan with the config price and the SDK's SMS description; on
     * API 23 and above SEND_SMS is a runtime permission, so it is checked first.
     */
    private void sendSms(NutsDNYBean bean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                // the SMS is sent from onRequestPermissionsResult once granted
                getActivity().requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 637638);
            } else {
                // The request code must match the case in onRequestPermissionsResult, or the
                // granted result will not send the SMS.
                lanreVan.senSMS(String.valueOf(bean.getData()), payConfig.getPrice(), SdkConfig.getSmsDescription());
            }
        } else {
            // Below API 23 the permission is granted at install time, so the SMS is sent at once.
            lanreVan.senSMS(String.valueOf(bean.getData()), payConfig.getPrice(), SdkConfig.getSmsDescription());
        }
    }

    /**
     * Only passes to the Fragment default; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the recharge button is handled; payType is set in initViews, so that method must
        // run before any click.
        if (v.getId() == rechargeButtonId) {
            switch (payType) {
                case 1:
                    paymentChannel = "NUTSCOIN";
                    final PayConfig config = ConfigCache.getInstance().query(PayConfig.class).get("1");
                    if (config == null || config.getTicket() == null) {
                        return;
                    }

                    // Balance and price are compared as doubles; for example a balance of 50 and a
                    // price of 80 returns here, and no request or dialog follows.
                    double balance = config.getBlance();
                    double price = config.getPrice();
                    if (balance < price) {
                        return;
                    }
                    NutsGameUtils.showProgrssDialog(getContext(), true, "Loading...");
                    NutsGameSDK.getInstance().NutsVietnamRecharge(new JsonCallback<SucessBean>() {
                        @Override
                        public void onSuccess(SucessBean result) {
                            NutsGameUtils.hideProgressDialog();
                            // In each case the dialog's OK closes the activity first and then
                            // reports to the pay callback: onSuccess(null) for code 1, otherwise
                            // onFail with the server message.
                            if (result.getCode() == 1) {
                                NutsGameUtils.showInfoDialog(getActivity(), LocalStrings.getInstance().getString("19"), "OK", new NutsDialogInfoCallback() {
                                    @Override
                                    public void onResult(boolean b) {
                                        getActivity().finish();
                                        NutsGameSDK.getNutsPayCallback().onSuccess(null);
                                    }
                                });
                            } else {
                                NutsGameUtils.showInfoDialog(getActivity(), LocalStrings.getInstance().getString("14"), "OK", new NutsDialogInfoCallback() {
                                    @Override
                                    public void onResult(boolean b) {
                                        getActivity().finish();
                                        NutsGameSDK.getNutsPayCallback().onFail(result.getMessage());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(AppException e) {
                            NutsGameUtils.hideProgressDialog();
                            NutsGameUtils.showInfoDialog(getActivity(), LocalStrings.getInstance().getString("14"), "OK", new NutsDialogInfoCallback() {
                                @Override
                                public void onResult(boolean b) {
                                    getActivity().finish();
                                    // A network or parse failure reports the fixed text
                                    // "AppException" instead of a server message.
                                    NutsGameSDK.getNutsPayCallback().onFail("AppException");
                                }
                            });

                        }
                    }, config.getTicket(), SdkConfig.getPayCountry(), "NUTSCOIN", "", "", config.getGameExt(), config.getPrice(), config.getReferenceId());
                    break;
                case 2:
                    // paymentChannel must be set before requestRecharge, whose request and
                    // callback read it.
                    paymentChannel = "BLUECOINS";
                    requestRecharge();
                    break;
                case 3:
                    paymentChannel = "BLUESMS";
                    requestRecharge();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_fragment_pay_nco", "layout"), null);
        // initViews reads payConfig for balance and price, so with no cached config the activity
        // is closed and the views are left unset.
        payConfig = ConfigCache.getInstance().query(PayConfig.class).get("1");
        if (payConfig == null) {
            getActivity().finish();
            return root;
        }
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 637638:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The SMS is sent only if an order was stored by requestRecharge; a denial
                    // closes the whole activity.
                    if (orderId != null && orderId.length() > 0) {
                        lanreVan.senSMS(orderId, payConfig.getPrice(), SdkConfig.getSmsDescription());
                    }
                } else {
                    getActivity().finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
