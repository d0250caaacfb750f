package com.weltario.play.floats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceHelper;
import com.weltario.play.support.SdkConfig;
import com.weltario.play.utils.ImageCache;

/**
 * The SDK's floating button over the game: the small icon that init preloaded (ImageCache, URL in
 * SdkConfig.getIconSmall(); a placeholder until loaded) in the top-left corner of the resumed
 * activity's content view; a tap opens the user center. startFloatView turns it on; the game shows
 * and hides it from its onResume/onPause. The resumed activity is tracked with activity lifecycle
 * callbacks from startFloatView on: given the application context, the button appears on the next
 * activity resume (an Activity passed in is used at once).
 */
public class FloatMenuManager implements Application.ActivityLifecycleCallbacks {
    private static FloatMenuManager instance;
    private Application application;
    private Activity activity;
    private ImageView button;
    private boolean visible = true;

    public static synchronized FloatMenuManager getInstance() {
        if (instance == null) instance = new FloatMenuManager();
        return instance;
    }

    public void startFloatView(Context context) {
        if (application == null) {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(this);
        }
        if (context instanceof Activity) activity = (Activity) context;
        if (visible) showFloatingView();
    }

    public void showFloatingView() {
        visible = true;
        if (application == null || activity == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (button == null || button.getParent() != content) {
            removeButton();
            button = new ImageView(activity);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final Activity host = activity;
            button.setOnClickListener(v -> NutsGameSDK.showUserCenter(host));
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            content.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        }
        Bitmap icon = ImageCache.getInstance().get(SdkConfig.getIconSmall());
        if (icon != null) button.setImageBitmap(icon);
        else button.setImageResource(ResourceHelper.getResourceId(activity, "nuts_float_icon", "drawable"));
        button.setVisibility(View.VISIBLE);
    }

    public void hideFloatingView() {
        visible = false;
        if (button != null) button.setVisibility(View.GONE);
    }

    public void destroy() {
        removeButton();
        if (application != null) application.unregisterActivityLifecycleCallbacks(this);
        application = null;
        activity = null;
        visible = true;
    }

    private void removeButton() {
        if (button != null && button.getParent() != null) ((ViewGroup) button.getParent()).removeView(button);
        button = null;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        activity = resumed;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed != activity) return;
        removeButton();
        activity = null;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity a) {}

    @Override
    public void onActivityPaused(Activity a) {}

    @Override
    public void onActivityStopped(Activity a) {}

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
}
