/*
 * Runs in-app billing through BillingService. Setup, inventory queries and consumption are posted
 * to the main-looper Handler, while a purchase opens the store screen and is finished in
 * handleActivityResult. flagStartAsync records the running operation in asyncOp and refuses
 * another, and each completion path clears it. After dispose, new operations throw and queued work
 * no longer reaches its listener.
 */
package com.weltario.play.utils.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

/**
 * The in-app billing helper: setup, inventory query, purchase flow and consumption against the Play
 * Store billing service. One asynchronous operation at a time; every listener runs on the main thread.
 * Purchases are not signature-checked here: the server verifies what it is sent.
 */
public class IabHelper {
    /**
     * Negative codes are made by this helper itself. The billing service's own codes are passed
     * through unchanged, with 0 meaning success.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002, IABHELPER_SEND_INTENT_FAILED = -1004,
            IABHELPER_USER_CANCELLED = -1005;
    static final String ITEM_TYPE_INAPP = "inapp";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    private final Activity context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug, disposed;
    private String asyncOp;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Activity context) { this.context = context; }

    public void enableDebugLogging(boolean enable) { debug = enable; }

    private void log(String msg) { if (debug) Log.d("IabHelper", msg); }

    /**
     * A disposed helper throws IllegalStateException before the busy check. The busy check throws
     * the checked IabAsyncInProgressException, naming both operations.
     */
    private void flagStartAsync(String op) throws IabAsyncInProgressException {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of.");
        if (asyncOp != null) throw new IabAsyncInProgressException("Can't start async operation (" + op
                + ") because another async operation (" + asyncOp + ") is in progress.");
        asyncOp = op;
        log("Starting async operation: " + op);
    }

    /**
     * Setup skips flagStartAsync, so it can run alongside another operation. Once disposed, the
     * posted task returns and the listener never hears back.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(() -> {
            if (disposed) return;
            int r = BillingService.isBillingSupported(ITEM_TYPE_INAPP);
            listener.onIabSetupFinished(new IabResult(r, r == 0 ? "Setup successful." : "Billing not supported."));
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        main.post(() -> {
            Inventory inv = new Inventory();
            IabResult result = new IabResult(0, "Inventory refresh successful.");
            try {
                // A purchase that fails to parse ends the loop: purchases added before it stay in
                // inv, and the result becomes IABHELPER_BAD_RESPONSE. No signature is given, only
                // "".
                for (String json : BillingService.getPurchases(ITEM_TYPE_INAPP)) inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, json, ""));
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.");
            }
            // asyncOp is cleared even after dispose, but the listener is called only while not
            // disposed.
            asyncOp = null;
            if (!disposed) listener.onQueryInventoryFinished(result, inv);
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        main.post(() -> {
            int r = BillingService.consumePurchase(purchase.token);
            asyncOp = null;
            if (!disposed) listener.onConsumeFinished(purchase, new IabResult(r,
                    (r == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.sku));
        });
    }

    /** Starts the purchase screen for result; handleActivityResult reads its answer. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchaseListener = listener;
        try {
            act.startActivityForResult(BillingService.getBuyIntent(context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData), requestCode);
        } catch (RuntimeException e) {
            asyncOp = null;
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result belongs to another request. It is also false after dispose,
        // because dispose drops purchaseListener.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Listener and flag are cleared before the listener runs, so the listener can start the
        // next operation, such as consuming this purchase.
        purchaseListener = null;
        asyncOp = null;
        // Missing data counts as a bad response. A missing response-code extra reads as 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(BillingService.RESPONSE_CODE, 0);
        Purchase purchase = null;
        IabResult result;
        // A cancelled result wins over any response code. A non-zero code comes next, and only
        // then is the purchase built from the data and signature extras.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != 0) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(BillingService.PURCHASE_DATA),
                        data.getStringExtra(BillingService.SIGNATURE));
                result = new IabResult(0, "Success");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        log("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void dispose() {
        log("Disposing.");
        disposed = true;
        purchaseListener = null;
    }
}
