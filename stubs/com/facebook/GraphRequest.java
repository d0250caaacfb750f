// Stand-in for the Facebook SDK's GraphRequest, reduced to the /me request.
// It answers on the main thread with the token's id, name and (when known) email; a null token
// gets a null object.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (token != null) {
                try {
                    me = new JSONObject().put("id", token.userId).put("name", token.name);
                    if (token.email != null) me.put("email", token.email);
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
