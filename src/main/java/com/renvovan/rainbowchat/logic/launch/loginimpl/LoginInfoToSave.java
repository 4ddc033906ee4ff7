/*
 * Holds the login name, password and auto-login flag that are stored on the device, as opposed to
 * the LoginInfo2 sent to the server. LoginHelper builds one after a successful HTTP login and
 * saves it through PreferencesToolkits; toJSON and fromJSON turn it into a string and back with
 * Gson.
 */
package com.renvovan.rainbowchat.logic.launch.loginimpl;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 用来保存本地保存文件的登陆信息实体.<br>
 * <b>
 * 本实体和服务器端通信提交过去的登陆实体信息LoginInfo是不一样的，客户端小心区分哟。
 * </b>
 *
 */
public class LoginInfoToSave implements Serializable
{
    public final static String TAG = "LoginInfoToSave";

    private String loginName = null;
    private String loginType = null;
    private String loginPsw = null;
    /**
     * True for every object built with the constructor, so saved logins are auto-login unless
     * setAutoLogin(false) is called.
     */
    private boolean autoLogin = true;

    public LoginInfoToSave(String loginName, String loginPsw)
    {
        super();
        this.loginName = loginName;
        this.loginPsw = loginPsw;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public void setLoginPsw(String loginPsw)
    {
        this.loginPsw = loginPsw;
    }

    public void setAutoLogin(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public String getLoginPsw()
    {
        return loginPsw;
    }

    public boolean isAutoLogin()
    {
        return autoLogin;
    }

    public static String toJSON(LoginInfoToSave lis)
    {
        // Gson writes all non-transient fields, including the password; null fields are left out
        // by default.
        String toRet = new Gson().toJson(lis);
        return toRet;
    }

    public static LoginInfoToSave fromJSON(String lisJSON)
    {
        try
        {
            // Any parse error is logged and null is returned, so callers must check for null.
            LoginInfoToSave lis = new Gson().fromJson(lisJSON,
                    LoginInfoToSave.class);
            return lis;
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
            return null;
        }
    }
}
