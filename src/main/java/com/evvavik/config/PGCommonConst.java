/*
 * Fixed identifiers: app IDs for QQ, WeChat and Google sign-in, the SDK version string, and the
 * file provider authority.
 */
package com.evvavik.config;

public final class PGCommonConst {

    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String GoogleClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    public final static String PGSDK_VERSION = "0.0.2";

    public final static String APP_AUTHORITIES = "com.example.game.fileprovider";

}
