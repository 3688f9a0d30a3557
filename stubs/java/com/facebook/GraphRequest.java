// Stand-in for the Facebook SDK's Graph API request: it answers only a user's own node ("/<user id>" or "/me"), from
// the access token it was given and the profile that Facebook's login screen answered for that user (kept here by user
// id, see LoginManager.EXTRA_PROFILE): "id", "context" (the mutual friends, an empty list when the profile gives none)
// and each other requested field that the profile holds. Other paths get no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();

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

    /** Keeps the profile that a login answered for the user, in place of the one kept before. */
    public static synchronized void keepProfile(String userId, JSONObject profile) {
        profiles.put(userId, profile);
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
        JSONObject profile;
        synchronized (GraphRequest.class) {
            profile = profiles.get(userId);
        }
        if (profile == null) {
            profile = new JSONObject();
        }
        try {
            JSONObject node = new JSONObject().put("id", userId);
            for (String field : parameters.getString("fields", "").split(",")) {
                if (field.equals("context")) {
                    JSONArray friends = profile.optJSONArray("mutual_friends");
                    node.put("context", new JSONObject().put("mutual_friends",
                            new JSONObject().put("data", friends == null ? new JSONArray() : friends)));
                } else if (!field.equals("id") && profile.has(field)) {
                    node.put(field, profile.get(field));
                }
            }
            return node;
        } catch (JSONException e) {
            return null;
        }
    }
}
