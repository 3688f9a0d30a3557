// Stand-in for the Facebook SDK's Graph API request: it can only answer a user's own node ("/<user id>" or "/me")
// from the access token it was given, with just the "id" field; every other field is absent. Other paths get no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        Log.i("Facebook", "Graph " + httpMethod + " " + graphPath + " fields=" + parameters.getString("fields")
                + " token=" + accessToken.token);
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        String userId = accessToken.getUserId();
        if (!graphPath.equals("/" + userId) && !graphPath.equals("/me")) {
            return null;
        }
        try {
            return new JSONObject().put("id", userId);
        } catch (JSONException e) {
            return null;
        }
    }
}
