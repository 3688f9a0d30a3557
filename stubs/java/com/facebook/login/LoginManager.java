// Stand-in for the Facebook SDK's LoginManager: a login starts Facebook's login screen (ACTION, for result with
// REQUEST_CODE); the screen's answer, handed to the CallbackManager, gives the user id and token (see CallbackManager)
// and the user's profile, which Graph then answers from (see GraphRequest). No profile is made up here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION = "com.facebook.stand_in.LOGIN";
    public static final int REQUEST_CODE = 64206;
    /** String array list extra of the screen's request: the permissions asked. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    /** String extras of a RESULT_OK answer: the user's id and access token. */
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";
    /**
     * String extra of a RESULT_OK answer: the user's profile as a JSON object with any of "name", "email",
     * "token_for_business", "link" and "mutual_friends" (a list of {"id", "name"}); without it the profile is empty.
     */
    public static final String EXTRA_PROFILE = "com.facebook.profile";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "login " + permissions);
        Intent intent = new Intent(ACTION);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (userId == null) {
                    throw new FacebookException("login answer without a user id");
                }
                String profile = data.getStringExtra(EXTRA_PROFILE);
                try {
                    GraphRequest.keepProfile(userId, new JSONObject(profile == null ? "{}" : profile));
                } catch (JSONException e) {
                    throw new FacebookException("login answer with a profile that is not a JSON object");
                }
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), userId);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }
}
