/*
 * Parses the billing service's purchase JSON into package-private fields that IabHelper and
 * Inventory read. Missing fields become "" or 0, and malformed JSON throws JSONException.
 */
package com.weltario.play.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it (sent to the server as JSON with these field names). */
public class Purchase {
    String itemType, orderId, packageName, sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload, token, originalJson, signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The token comes from "token" and falls back to "purchaseToken" when "token" is absent.
        token = o.optString("token", o.optString("purchaseToken"));
        originalJson = json;
        this.signature = signature;
    }

    @Override public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
