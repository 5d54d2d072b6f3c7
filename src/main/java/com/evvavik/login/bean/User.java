/*
 * Holds one saved account: its identity fields, login bookkeeping, and an avatar kept as bytes for
 * storage plus a transient Drawable for display. What makes two users equal depends on the login
 * type, so a re-login with the same phone or openId matches the stored entry even when guid, name,
 * token and timestamps differ.
 */
package com.evvavik.login.bean;

import android.graphics.drawable.Drawable;

import java.util.Objects;
import java.util.UUID;

/**
 * A logged-in account, saved with Gson by UserManager. The drawable is transient and rebuilt from
 * iconBytes after loading. Login type 1 is a phone user, identified by area code and phone;
 * other types are identified by openId.
 */
public class User {
    /**
     * A fresh random UUID for each constructed User; equals and hashCode ignore it.
     */
    private String guid;
    private String name;
    private int loginType;
    private long lastLoginTimestamp;
    private int loginNum;
    private String openId;
    private String phone;
    private String areaCode;
    private String token;
    private String headImgUrl;
    private byte[] iconBytes;
    private transient Drawable drawable;

    public User(String name, int loginType, long lastLoginTimestamp) {
        this.guid = UUID.randomUUID().toString();
        this.name = name;
        this.loginType = loginType;
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    /**
     * Phone users show their number with the middle four digits hidden, e.g. 138****5678;
     * third-party users show their nickname.
     */
    public String getDisplayName() {
        // A phone user whose phone is null falls back to name.
        if (loginType == 1 && phone != null) {
            // The pattern needs at least 8 digits: 13812345678 yields the groups 138 and 5678. A
            // shorter or non-digit value finds no match and is returned unchanged.
            return phone.replaceFirst("^(\\d{3})\\d{4}(\\d+)$", "$1****$2");
        }
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLoginType() {
        return loginType;
    }

    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public void setLastLoginTimestamp(long lastLoginTimestamp) {
        this.lastLoginTimestamp = lastLoginTimestamp;
    }

    public int getLoginNum() {
        return loginNum;
    }

    public void setLoginNum(int loginNum) {
        this.loginNum = loginNum;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        if (loginType != user.loginType) return false;
        // Phone users compare area code plus phone, so the same number under two prefixes counts
        // as two accounts; Objects.equals lets two null values match.
        if (loginType == 1) {
            return Objects.equals(areaCode, user.areaCode) && Objects.equals(phone, user.phone);
        }
        return Objects.equals(openId, user.openId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares for each login type, so equal users
        // always get equal hashes.
        return loginType == 1 ? Objects.hash(loginType, areaCode, phone) : Objects.hash(loginType, openId);
    }
}
