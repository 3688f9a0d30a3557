// Stand-in for the Facebook SDK's access token: the token and user id that a login handed back.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
