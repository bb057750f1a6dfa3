/*
 * Parses the purchase JSON passed to the two-argument constructor into fields read through the
 * getters. The original text is kept unchanged next to the signature. The no-argument constructor
 * and Clear set every field to the empty string, so no getter returns null on either path.
 */
package com.GarveTix.SFIM_IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service describes it: its purchase data (JSON) and signature.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase() {
        Clear();
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // JSONObject throws JSONException when the text is not a JSON object; IabHelper turns that
        // into a bad-response result.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString returns "" for a missing key, so parsed fields are never null.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature == null ? "" : signature;
    }

    public void Clear() {
        mOrderId = "";
        mSku = "";
        mDeveloperPayload = "";
        mToken = "";
        mOriginalJson = "";
        mSignature = "";
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
