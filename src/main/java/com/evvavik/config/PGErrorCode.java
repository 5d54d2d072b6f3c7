package com.evvavik.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SDK-ERROR代码
 */

@Retention(RetentionPolicy.SOURCE)
public @interface PGErrorCode {

    // region 通用
    // 解析失败
    int PARSE_ERROR = 1;

    // 网络异常或被拦截
    int NETWORK_ERROR = 2;

    // 响应结果问题
    int RESPONSE_FAIL = 3;

    // endregion

    // region 实名制
    // 请求实名制结果返回失败
    int REAL_NAME_CHECK_FAIL = 101;
    // 玩家为未成年人
    int REAL_NAME_CHECK_FAIL_JUVENILES = 102;
    // 实名制接口返回结果无法解析
    int REAL_NAME_REGISTER_PARSE_ERROR = 103;
    // 实名制回调异常
    int REAL_NAME_REGISTER_EXCEPTION = 104;
    // 实名制回调失败返回
    int REAL_NAME_REGISTER_FAIL = 105;

    // endregion

    // region 登陆类
    // 无效的登录方式
    int LoginTypeNotFind = 10001;

    // 无效的第三方登录方式
    int ThirdLoginNotFind = 10002;

    // 手机号变更
    int PHONE_CHANGE = 10004;

    // 无效的登录途径
    int LoginWayNotFind = 10003;

    //  Facebook 登入
    //  登入类的cache无效
    int FacebookLoginCacheInvalid = 10501;
    //  返回LoginCancel
    int FacebookLoginCancel = 10502;
    //  返回LoginError
    int FacebookLoginError = 10503;
    //  FacebookLoginManager抛异常
    int FacebookLoginException = 10504;
    //  无法获取用户信息
    int FacebookAttainUserInfoFail = 10505;

    //  wx login
    //  错误的登入code
    int WeChatLoginAuthCodeError = 10201;
    //  微信登入抛异常
    int WeChatLoginException = 10202;
    //  微信返回了错误
    int WeChatLoginError = 10203;
    //  qq login
    //  login方法回调了error hook无法拿到webtoken
    int QQLoginCallbackParamsError = 10301;
    //  qq登入方法抛异常
    int QQLoginException = 10302;
    //  qq返回错误
    int QQLoginError = 10303;
    //  qq返回登入取消
    int QQLoginCancel = 10304;
    //  cache加载是空
    int QQLoginCacheInvalid = 10305;

    //Google 登录
    //Google 相应的方法抛异常
    int GoogleLoginException = 10601;
    //Cache读取异常
    int GoogleLoginCacheInvalid = 10602;
    //服务器验证有误
    int GoogleLoginVerifyError = 10603;
    //服务器验证有异常抛出
    int GoogleLoginVerifyException = 10604;
    // endregion

    // region 支付类

    // 生成订单时返回异常
    int GenerateOrderError = 20001;

    //连续生成订单时报错
    int GenerateOrderLocked = 20010;

    // 生成订单解析失败
    int GenerateOrderParseError = 20002;

    // 打开支付面板失败
    int OpenPayPanelError = 20003;

    // 解析从服务器获取的订单信息失败
    int ParseOrderInfoError = 20004;

    // 搜索商品结果有误
    int GoogleQuerySkusError = 20005;

    // 购买回调集合为空
    int GooglePurchaseNullResult = 20006;

    // 重连服务超时
    int GoogleLostConnect = 20007;

    // 调用服务器google notify接口失败
    int GoogleLNotifySeverError = 20008;

    // 调用服务器google notify接口异常
    int GoogleNotifySeverException = 20009;
    // endregion


}
