/*
 * The logged-in user's id, token and server address. DevicesWearLogin and SosEventLogin pass it to
 * ServerApi.post, and their subclasses copy userId into each uploaded record.
 */
package com.zentavel.training.app.plugins.domain.vo;

/**
 * APP用户信息
 */
public class AppUserVo {

    private String userId;
    private String token;
    private String serverUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
