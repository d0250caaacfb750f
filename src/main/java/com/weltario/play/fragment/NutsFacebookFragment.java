/*
 * Shows the Facebook invite rewards and lets the player send invites and claim rewards.
 * onCreateView creates a Facebook CallbackManager and calls initViews, which loads the cached
 * UserConfig and, if one exists, calls loadInviteInfo with its ticket. A code-1 reply is stored in
 * facebookBean, and only after that is a BonusAdapter attached, so the adapter always reads filled
 * data. Each row shows a reward's progress and an icon loaded from the network. It has an invite
 * button, which runs a Facebook invite and then reports it through pushInvite, and a claim button
 * that is enabled once the invite count reaches the reward level.
 */
package com.weltario.play.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.weltario.play.cache.ConfigCache;
import com.weltario.play.bean.FacebookBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.NutsSDKCallback;
import com.weltario.play.http.Request;
import com.weltario.play.http.RequestManager;
import com.weltario.play.http.callback.BitmapCallback;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

public class NutsFacebookFragment extends Fragment {
    /**
     * Created in onCreateView; onActivityResult forwards results to it so the Facebook SDK gets
     * replies to the activities it starts.
     */
    private CallbackManager callbackManager;
    private ProgressBar progressBar;
    private ListView listView;
    private UserConfig userConfig;
    private FacebookBean facebookBean;
    /**
     * Assigned by the BonusAdapter constructor from the current context and used by getView to
     * inflate rows.
     */
    private LayoutInflater inflater;

    public static NutsFacebookFragment newInstance() {

        Bundle args = new Bundle();

        NutsFacebookFragment fragment = new NutsFacebookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Once the CallbackManager exists, results go only to it and the base class is not called.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
        else super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_facebook", "layout"), null);
        callbackManager = CallbackManager.Factory.create();
        initViews(view);

        return view;
    }

    private void initViews(View view)
    {
        progressBar = view.findViewById(ResourceHelper.getResourceId(getContext(), "progress_bar_facebook", "id"));
        listView = view.findViewById(ResourceHelper.getResourceId(getContext(), "listview_facebook", "id"));
        // Read before loadInviteInfo, which needs its ticket; a missing record closes the activity
        // instead of sending the request.
        userConfig = ConfigCache.getInstance().query(UserConfig.class).get("1");
        view.findViewById(ResourceHelper.getResourceId(getContext(), "facebook_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        if (userConfig == null) {
            getActivity().finish();
        } else {
           loadInviteInfo();
        }
    }


    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ItemViewHolder {
        TextView messageView;
        ImageView iconView;
        Button firstButton;
        Button secondButton;
    }

    /**
     * Every method reads facebookBean directly; the adapter is built only in loadInviteInfo after
     * that field is set.
     */
    class BonusAdapter extends BaseAdapter {
        public BonusAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Counts every reward in the list, including those whose ishown flag hides their row.
            return facebookBean.getData().getBonusList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the reward object; rows are always read by position
            // from facebookBean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ResourceHelper.getResourceId(getContext(), "nuts_facebook_item", "layout"), null, false);
                holder = new ItemViewHolder();
                holder.firstButton = convertView.findViewById(ResourceHelper.getResourceId(getContext(), "facebook_btn1", "id"));
                holder.secondButton = convertView.findViewById(ResourceHelper.getResourceId(getContext(), "facebook_btn2", "id"));
                holder.iconView = convertView.findViewById(ResourceHelper.getResourceId(getContext(), "facebook_icon", "id"));
                holder.messageView = convertView.findViewById(ResourceHelper.getResourceId(getContext(), "facebook_message", "id"));

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier position.
            if (facebookBean.getData().getBonusList().get(position).getIshown() != 1) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            // Shows the description followed by invite count over level; for example, "Invite 5
            // friends" with 3 invites and level 5 reads "Invite 5 friends[3/5]".
            holder.messageView.setText(facebookBean.getData().getBonusList().get(position).getDescription() + "[" + facebookBean.getData().getInviteCount() + "/" + facebookBean.getData().getBonusList().get(position).getLevel() + "]");

            // A new image request is sent each time the row is bound. A failure only prints the
            // stack trace and leaves the icon as it was.
            Request request = new Request(facebookBean.getData().getBonusList().get(position).getImage(), Request.RequestMethod.GET);
            request.setCallback(new BitmapCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    holder.iconView.setImageBitmap(result);
                }

                @Override
                public void onFailure(AppException e) {
                    e.printStackTrace();
                }
            });

            RequestManager.getInstance().execute(request);

            // On a successful Facebook invite, the invite is reported with key
            // "NUTS_FACEBOOK_INVITE_NUM"; fail and cancel do nothing.
            holder.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    /**
                     * 调用Facebook邀请
                     */
                    NutsGameSDK.getFacebookSupport(getActivity(), new NutsSDKCallback() {

                        @Override
                        public void onSuccess(Bundle data)
                        {
                            pushInvite("NUTS_FACEBOOK_INVITE_NUM");
                        }

                        @Override
                        public void onFail()
                        {
                        }

                        @Override
                        public void onCancel()
                        {
                        }
                    }).FacebookInvite();
                }
            });
            // Reset to unclickable with the yellow background on every bind, because a recycled
            // row may have been enabled for another position.
            holder.firstButton.setClickable(false);
            holder.firstButton.setBackgroundResource(ResourceHelper.getResourceId(getContext(), "com_weltario_button_background_yell", "drawable"));

            // Enabled once the invite count is at or above the reward level; for example, 5
            // invites unlock level 5 but 4 do not.
            if (facebookBean.getData().getInviteCount() >= facebookBean.getData().getBonusList().get(position).getLevel()) {
                holder.firstButton.setClickable(true);
                holder.firstButton.setBackgroundResource(ResourceHelper.getResourceId(getContext(), "com_weltario_button_background_bule", "drawable"));
                holder.firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Dialog and toast texts are looked up in LocalStrings by the keys given.
                        NutsGameUtils.showProgrssDialog(getContext(), true, LocalStrings.getInstance().getString("27"));
                        // Claims the reward for this row's level with the user's ticket; the
                        // dialog is hidden on success and on error, and a code other than 1 goes
                        // to showServiceInfo.
                        NutsGameSDK.getInstance().InviteBonus(new JsonCallback<ApiResult>() {
                            @Override
                            public void onSuccess(ApiResult result) {

                                NutsGameUtils.hideProgressDialog();
                                if (result.getCode() == 1) {
                                    NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("28"), 1);
                                } else {
                                    NutsGameUtils.showServiceInfo(getContext(), result.getCode());
                                }

                            }

                            @Override
                            public void onError(AppException e) {
                                NutsGameUtils.hideProgressDialog();
                                NutsToast.getInstence().ToastShow(getContext(), LocalStrings.getInstance().getString("29"), 4);
                            }
                        }, userConfig.getTicket(), facebookBean.getData().getBonusList().get(position).getLevel());

                    }
                });
            }

            return convertView;
        }
    }

    /**
     * A reply with code 1 and non-null data fills the list. Any other reply, or a request error,
     * closes the activity, and only the code-1 and error paths hide the progress bar.
     */
    private void loadInviteInfo()
    {
        NutsGameSDK.getInstance().InviteInfo(new JsonCallback<FacebookBean>()
        {
            @Override
            public void onSuccess(FacebookBean result)
            {
                if(result.getCode()==1&&result.getData()!=null)
                {
                    progressBar.setVisibility(View.GONE);
                    facebookBean = result;
                    BonusAdapter bonusAdapter = new BonusAdapter();
                    // The adapter is set only here, after facebookBean holds the reply, so
                    // getCount never runs while it is null.
                    listView.setAdapter(bonusAdapter);
                    bonusAdapter.notifyDataSetChanged();
                }else{
                    getActivity().finish();
                }

            }

            @Override
            public void onError(AppException e)
            {
                progressBar.setVisibility(View.GONE);
                getActivity().finish();
            }
        }, userConfig.getTicket());
    }

    /**
     * 发送facebook分享，玩家邀请次数
     */
    private void pushInvite(String invite)
    {
        // Reports an invite to the server with the ticket and the given key; the result is only
        // logged and the screen does not change.
        NutsGameSDK.getInstance().PushInvite(new JsonCallback<ApiResult>()
        {
            @Override
            public void onSuccess(ApiResult result)
            {
                if (result.getCode() == 1)
                {
                    NutsLogger.d("发送成功");
                }
            }

            @Override
            public void onError(AppException e)
            {
                NutsLogger.d("发送失败");
            }
        }, userConfig.getTicket(), invite);
    }

    /**
     * Minimal reply type exposing only the code field, which both InviteBonus and PushInvite
     * callbacks compare with 1.
     */
    class ApiResult {
        private int code;

        public int getCode() {
            return code;
        }
    }

}
