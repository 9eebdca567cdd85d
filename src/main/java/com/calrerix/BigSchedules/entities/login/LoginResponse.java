package com.calrerix.BigSchedules.entities.login;

/**
 * Tokens handed out at log in: the access token, the token to refresh it, and the auth code.
 */
public class LoginResponse {
    private String authCode;
    private String refreshToken;
    private String token;

    public String getAuthCode() {
        return authCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }
}
