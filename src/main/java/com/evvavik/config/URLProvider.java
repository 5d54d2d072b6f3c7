/*
 * Builds server URLs from templates keyed by URLCode, filling in a host picked by server area and
 * an environment path segment. init stores a default area and environment that getURL(int)
 * forwards, so it must run first; without init both are null and the area lookup throws
 * NullPointerException. getURL(int, String, String) takes the template, chooses a login or pay
 * host by code range, and fills the %s slots with String.format.
 */
package com.evvavik.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class URLProvider {

    private static String locate;
    private static String ENV;


    public static void init(String locate, String ENV) {
        URLProvider.locate = locate;
        URLProvider.ENV = ENV;
    }

    /**
     * http client URL code
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface URLCode {
        /**
         * getURL sends codes 1 to 100 to the area's login host, and all other codes, including
         * zero or negatives, to its pay host.
         */
        int REQUEST_VERIFY_CODE_URL = 1;  //请求验证码
        int CHECK_VERIFY_CODE_URL = 2;  //验证验证码
        int MODIFY_PHONE_URL = 3;    //更改手机号
        int CHECK_USER_TOKEN_URL = 4; //OpenId验证
        int WX_MANUAL_LOGIN_URL = 5; //微信手动登入验证
        int WX_AUTO_LOGIN_URL = 6; //微信自动登入验证
        int QQ_LOGIN_URL = 7; //QQ登入验证
        int ANTI_ADDICTION_URL = 8; //防沉迷接口
        int USER_POLICY_URL = 9;//用户协议
        int PRIVACY_POLICY_URL = 10;//隐私政策
        int FACEBOOK_LOGIN_VERIFY_URL = 11;//Facebook登入验证
        int GOOGLE_LOGIN_VERIFY_URL = 12;//Google登入验证
        int CONFIDENTIALITY_AGREEMENT = 13;//保密协议
        int CREATE_ORDER = 101;  //写单
        int COMPLETE_ORDER = 102;  //确认订单
    }

    private static HashMap<Integer, String> urls = new HashMap<Integer, String>() {{
        put(URLCode.REQUEST_VERIFY_CODE_URL, "https://%s/%s/getSmsCode.php");
        put(URLCode.CHECK_VERIFY_CODE_URL, "https://%s/%s/checkSmsCode.php");
        put(URLCode.MODIFY_PHONE_URL, "https://%s/%s/changePhone.php");
        put(URLCode.CHECK_USER_TOKEN_URL, "https://%s/%s/login.php");
        put(URLCode.WX_MANUAL_LOGIN_URL, "https://%s/%s/wx/wx_oath20.php");
        put(URLCode.WX_AUTO_LOGIN_URL, "https://%s/%s/wx/wx_login.php");
        put(URLCode.QQ_LOGIN_URL, "https://%s/%s/qq/qq_login.php");
        put(URLCode.ANTI_ADDICTION_URL, "https://%s/%s/antiapi/antiapi.php");
        // Each %% turns into a single % when formatted, so the path stays percent-encoded and only
        // the host is filled in.
        put(URLCode.USER_POLICY_URL, "https://%s/htdoc/" + "%%E7%%94%%A8%%E6%%88%%B7%%E5%%8D%%8F%%E8%%AE%%AE-%%E5%%A4%%A9%%E9%%AD%%82.html");//用户协议
        put(URLCode.PRIVACY_POLICY_URL, "https://%s/htdoc/" + "%%E9%%9A%%90%%E7%%A7%%81%%E6%%94%%BF%%E7%%AD%%96-%%E5%%A4%%A9%%E9%%AD%%82.html");//隐私政策
        put(URLCode.CONFIDENTIALITY_AGREEMENT, "https://%s/htdoc/" + "%%E5%%85%%88%%E9%%94%%8B%%E6%%B5%%8B%%E8%%AF%%95%%E4%%BF%%9D%%E5%%AF%%86%%E5%%8D%%8F%%E8%%AE%%AE-%%E5%%A4%%A9%%E9%%AD%%82.html");//保密协议
        put(URLCode.FACEBOOK_LOGIN_VERIFY_URL, "https://%s/%s/facebook/fb_login.php");
        put(URLCode.GOOGLE_LOGIN_VERIFY_URL, "https://%s/%s/google/verifyIdToken.php");

        put(URLCode.CREATE_ORDER, "https://%s/order/createorder.php");
        put(URLCode.COMPLETE_ORDER, "https://%s/order/completeOrder.php");
    }};


    /**
     * Keyed by area code as a string; an area not listed here makes domains.get return null, so
     * the chained get throws NullPointerException.
     */
    private static HashMap<String, HashMap<String, String>> domains = new HashMap<String, HashMap<String, String>>() {{
        put("0", new HashMap<String, String>() {{
            put("login", "accountapi.example");
            put("pay", "pay-huawei-%s.example");
        }});

        put("1", new HashMap<String, String>() {{
            put("login", "accountapi-sg.example");
            put("pay", "pay-sg-%s.example");
        }});

        // Area 2 defines only a login host, so pay codes with this area find no pay host.
        put("2", new HashMap<String, String>() {{
            put("login", "accountapi-nam-ga.example");
        }});

    }};


    public static String getURL(int urlCode, String _locate, String _ENV) {

        String url = urls.get(urlCode);

        String env = "prd";
        if (!"prd".equalsIgnoreCase(_ENV)) {
            env = "dev";
        }

        if (urlCode > 0 && urlCode <= 100) { // login urlCode range 1-100
            String domain = domains.get(_locate).get("login"); // locate 查表
            if (needReplaceENV(urlCode)) {
                url = String.format(url, domain, env);
            } else {
                url = String.format(url, domain);
            }
        } else { // pay urlCode range 101-
            // 支付的线上线下域名判断有所不同，不适用needReplaceENV
            String domain = String.format(domains.get(_locate).get("pay"), "prd");

            // Pay hosts are always built with prd; dev only drops the -huawei- part, so area 0
            // gives pay-huawei-prd.example in prd and pay-prd.example in dev, while area 1 stays
            // pay-sg-prd.example in both.
            if (env.equals("dev")) domain = domain.replace("-huawei-", "-");

            url = String.format(url, domain);
        }
        return url;
    }

    public static String getURL(int urlCode) {
        return getURL(urlCode, locate, ENV);
    }

    /**
     * The three policy pages have a single %s for the host, so they get no environment segment.
     */
    private static boolean needReplaceENV(int urlCode) {
        return !(urlCode == URLCode.USER_POLICY_URL || urlCode == URLCode.PRIVACY_POLICY_URL || urlCode == URLCode.CONFIDENTIALITY_AGREEMENT);
    }

}
