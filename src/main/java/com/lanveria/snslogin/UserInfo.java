package com.lanveria.snslogin;

/**
 * A Weibo user after login: the access token, the open id (the Weibo uid) and the token's expiry.
 */
public class UserInfo {
    private String accessToken;
    private String openid;
    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
