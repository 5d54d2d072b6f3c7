package com.evvavik.pay.bean;

import android.text.TextUtils;

/**
 * Order sent by Unity as JSON and parsed with Gson, so the field names are the JSON keys.
 * thirdAccountId and exInfo are optional; payWay, orderId and thirdOrderInfo are filled in by the
 * SDK.
 */
public class PreOrderInfo {
    private String gameName;
    private String gameVersion;
    private String channelName;
    private String plf;
    private String language;
    private String accountId;
    private String userId;
    private String thirdAccountId = "";
    private String productId;
    private String productQuantity;
    private String env;
    private String exInfo = "";
    private String payWay;
    private String orderId;
    private String thirdOrderInfo;

    /**
     * @return true when a field Unity must send is missing or empty
     */
    public boolean checkUnitySendParams() {
        String[] required = {gameName, gameVersion, channelName, plf, language, accountId, userId,
                productId, productQuantity, env};
        for (String value : required) {
            if (TextUtils.isEmpty(value)) return true;
        }
        return false;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPlf() {
        return plf;
    }

    public String getLanguage() {
        return language;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public String getEnv() {
        return env;
    }

    public String getExInfo() {
        return exInfo;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getThirdOrderInfo() {
        return thirdOrderInfo;
    }

    public void setThirdOrderInfo(String thirdOrderInfo) {
        this.thirdOrderInfo = thirdOrderInfo;
    }
}
