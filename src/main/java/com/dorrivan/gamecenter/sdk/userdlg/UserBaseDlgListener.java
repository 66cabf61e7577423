package com.dorrivan.gamecenter.sdk.userdlg;

/**
 * Each dialog built on the shared form supplies its own server calls through this.
 */
interface UserBaseDlgListener
{
    /**
     * 请求验证码服务器
     * @param phone 手机号码
     */
    void onVerifyServer(String phone);

    /**
     * 请求注册服务器
     * @param phone 手机号码
     * @param pwd 密码
     * @param verifyCode 验证码
     */
    void onRegisterServer(String phone, String pwd, String verifyCode);
}
