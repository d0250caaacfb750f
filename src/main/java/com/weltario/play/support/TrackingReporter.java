/*
 * Sends tracking events. report turns the TrackingBean into JSON with Gson and adds the language,
 * token, client id and a timestamp in seconds; post encodes the map and hands a POST to
 * RequestManager. Both callbacks are empty, so delivery results are ignored.
 */
package com.weltario.play.support;

import com.google.gson.Gson;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.TrackingBean;
import com.weltario.play.http.Request;
import com.weltario.play.http.RequestManager;
import com.weltario.play.http.callback.JsonCallback;
import com.weltario.play.http.error.AppException;

import java.util.Map;
import java.util.TreeMap;

public class TrackingReporter {

    private static String trackUrl = "https://api.sdkhost.example/SDKV2/track.do";

    public static void report(TrackingBean data) {
        Gson gson = new Gson();
        String d = gson.toJson(data);

        // A TreeMap gives the encoder its keys in sorted order: clientID, data, language, time,
        // token.
        Map<String, Object> postData = new TreeMap<>();
        postData.put("language", SdkConfig.getLanguage());
        postData.put("token", SdkConfig.getToken());
        postData.put("clientID", SdkConfig.getClientId());
        postData.put("time", System.currentTimeMillis() / 1000);
        postData.put("data", d);

        post(postData, new JsonCallback<SucessBean>() {
            @Override
            public void onSuccess(SucessBean bean) {

            }

            @Override
            public void onError(AppException exception) {

            }
        });
    }

    private static void post(Map<String, Object> postData, JsonCallback jsonCallback) {
        String conversionPost = Request.encodeParams(postData);
        Request request = new Request(trackUrl, Request.RequestMethod.POST);
        request.setCallback(jsonCallback);
        request.body = conversionPost;
        RequestManager.getInstance().execute(request);
    }
}
