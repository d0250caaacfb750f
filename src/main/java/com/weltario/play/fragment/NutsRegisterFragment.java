/*
 * Shows a sign-up screen for account, password and a repeated password inside the host activity's
 * login container. It also sets the host's header views and points the back button to the English
 * or Vietnamese login fragment, based on NutsConstant flags. Confirm checks the inputs locally,
 * then sends the account and a SHA-1 of the password to Register. On code 1 it logs in with the
 * plain credentials, sends an analytics event and reports a Track_Register event. An editor action
 * on the account field also sends the account to regAccount and shows any non-1 code.
 */
package com.weltario.play.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.LoginManager;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.support.TrackingReporter;
import com.weltario.play.support.SpringAnimator;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;
import com.weltario.play.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registration fragment; it reaches into getActivity() for the header views, so it must be
 * attached to an activity whose layout has them.
 */
public class NutsRegisterFragment extends Fragment implements View.OnClickListener {

    private Button confirmButton;
    private LinearLayout registerLayout;
    /**
     * The confirm id is resolved by name at runtime, so onClick compares against this stored
     * value.
     */
    private int confirmButtonId;
    private EditText accountInput, passwordInput, repeatPasswordInput;

    public static NutsRegisterFragment newInstance() {
        Bundle args = new Bundle();
        NutsRegisterFragment fragment = new NutsRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wires the host activity header and then this fragment's own inputs; it runs from
     * onCreateView, when the activity views already exist.
     */
    private void initViews(View view) {
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_logo", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_close", "id")).setVisibility(View.GONE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_back", "id")).setVisibility(View.VISIBLE);
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_message", "id")).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_message", "id"))).setText(LocalStrings.getInstance().getString("playto"));
        getActivity().findViewById(ResourceHelper.getResourceId(getContext(), "design_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English login slides in from the left with an animation; Vietnamese login is
                // swapped in without one; if neither flag is set, back does nothing.
                if (NutsConstant.loginWithEN) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .replace(ResourceHelper.getResourceId(getContext(), "nuts_empty", "id"), NutsLoginFragment_En.newInstance())
                            .commit();
                } else if (NutsConstant.loginWithVI) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(ResourceHelper.getResourceId(getContext(), "nuts_empty", "id"), NutsLoginFragment.newInstance())
                            .commit();

                }
            }
        });
        registerLayout = view.findViewById(ResourceHelper.getResourceId(getContext(), "reg", "id"));
        // swallows clicks so they don't reach views underneath
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        confirmButtonId = ResourceHelper.getResourceId(getContext(), "nuts_reg_yes", "id");
        confirmButton = view.findViewById(confirmButtonId);
        confirmButton.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_confirm"));
        confirmButton.setOnClickListener(NutsRegisterFragment.this);
        accountInput = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_reg_name", "id"));
        accountInput.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_account_tips"));
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Each editor action on the account field sends its current text to regAccount.
                // Only a non-1 code is shown, and errors are dropped.
                NutsGameSDK.getInstance().regAccount(new JsonCallback<SucessBean>() {
                    @Override
                    public void onSuccess(SucessBean sucessBean) {
                        if (sucessBean.getCode() != 1)
                            NutsGameUtils.showServiceInfo(getActivity(), sucessBean.getCode());
                    }

                    @Override
                    public void onError(AppException e) {

                    }
                }, accountInput.getEditableText().toString());
                // Returning false leaves the action unconsumed, so the keyboard's default
                // behaviour still runs.
                return false;
            }
        });
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_reg_pw", "id"));
        passwordInput.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_password_tips"));
        repeatPasswordInput = view.findViewById(ResourceHelper.getResourceId(getContext(), "nuts_reg_mail", "id"));
        repeatPasswordInput.setHint(LocalStrings.getInstance().getString("nutsplay_viewstring_repeatpassword"));
        // Any language string containing "ar" right-aligns all three fields; the three checks use
        // the same test.
        if (SdkConfig.getLanguage().contains("ar")) {
            accountInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        if (SdkConfig.getLanguage().contains("ar")) {
            passwordInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        if (SdkConfig.getLanguage().contains("ar")) {
            repeatPasswordInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Slide-in animations for the three inputs and the confirm button.
        SpringAnimator.getInstance().slideIn(accountInput);
        SpringAnimator.getInstance().slideIn(passwordInput);
        SpringAnimator.getInstance().slideIn(repeatPasswordInput);
        SpringAnimator.getInstance().slideIn(confirmButton);
    }

    /**
     * Builds one Track_Register event with a random UUID action id, the time in whole seconds
     * (1700000000123 ms gives 1700000000), the device machine id and the literal string "null" as
     * its data.
     */
    public void trackRegister(Context ctx) {
        TrackingBean trackingBean = new TrackingBean();
        trackingBean.setActionId(UUID.randomUUID().toString());
        trackingBean.setTime(System.currentTimeMillis() / 1000);
        trackingBean.setMachineId(DeviceUtils.getMachineId(ctx));
        trackingBean.setTrackData("null");
        trackingBean.setAction("Track_Register");
        TrackingReporter.report(trackingBean);
    }

    /**
     * Only defers to the Fragment default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: account and password format, then the repeat field's format, then
        // equality. Any failure returns before the progress dialog opens.
        if (v.getId() == confirmButtonId) {
            final String account = accountInput.getEditableText().toString();
            final String password = passwordInput.getEditableText().toString();
            String repeatPassword = repeatPasswordInput.getEditableText().toString();
            if (!(NutsGameUtils.matchAccountReg(getContext(), account) && NutsGameUtils.matchPwReg(getContext(), password))) {
                return;
            }
            if (!NutsGameUtils.matchPw(getContext(), repeatPassword)) {
                return;
            }
            // The repeated password must match exactly; for example "abc123" against "abc124"
            // shows the "pwsome" toast and stops here.
            if (!password.equals(repeatPassword)) {
                NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("pwsome"), 3);
                return;
            }
            NutsGameUtils.showProgrssDialog(getContext(), true, LocalStrings.getInstance().getString("34"));
            NutsGameSDK.getInstance().Register(new JsonCallback<SucessBean>() {
                @Override
                public void onSuccess(SucessBean sucessBean) {
                    NutsGameUtils.hideProgressDialog();
                    // Code 1 logs in with the plain password under the "register" source, then
                    // records the event and the tracking report; any other code is only shown as
                    // service info.
                    if (sucessBean.getCode() == 1) {
                        new LoginManager(getActivity()).loginWithCredentials(account, password, "register");
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("NutsRegister", "RegSuccess");
                        properties.put("NutsRegister_UserName", account);
                        NutsGameSDK.EventTracking(getContext(), "NutsRegister", properties);
                        trackRegister(getContext());
                    } else {
                        NutsGameUtils.showServiceInfo(getContext(), sucessBean.getCode());
                    }
                }

                @Override
                public void onError(AppException e) {
                    // A failed request closes the dialog, shows a generic service error and
                    // records a RegonFailure event without the user name.
                    NutsGameUtils.hideProgressDialog();
                    NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("nuts_service_err"), 4);
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("NutsRegister", "RegonFailure");
                    NutsGameSDK.EventTracking(getContext(), "NutsRegister", properties);
                }
            }, account, NutsGameUtils.getSha1(password), "");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_fragment_reg", "layout"), null);
        // The shared FragmentTAG flag is cleared whenever this screen builds its views.
        NutsConstant.FragmentTAG = false;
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

    /**
     * Lifecycle overrides that only call the Fragment defaults.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
