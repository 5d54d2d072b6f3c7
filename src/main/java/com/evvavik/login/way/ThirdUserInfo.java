package com.evvavik.login.way;

import android.graphics.drawable.Drawable;

/**
 * Profile returned by a third-party login: openId, nickname, avatar URL and the downloaded avatar
 * (null when the download failed).
 */
public class ThirdUserInfo {
    private String openId;
    private String nickName;
    private String headImgUrl;
    private Drawable drawable;

    public ThirdUserInfo(String openId, String nickName, String headImgUrl, Drawable drawable) {
        this.openId = openId;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.drawable = drawable;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
