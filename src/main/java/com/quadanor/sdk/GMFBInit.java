/*
 * Wraps the Facebook SDK for three actions: sharing a link, sending an app invite and listing
 * mutual friends. Share and Invite first load JSON content for an EventId through GMEvent. They
 * then build the dialog on the main thread from its Title, Description, Image and Url fields.
 * Share and getFriends report through the FBResult held in mFBResult, so a later call replaces the
 * receiver that earlier pending callbacks report to. The context must be an Activity, since the
 * constructor and the dialogs cast it.
 */
package com.quadanor.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMFBInit {

    private String TAG = "GM Facebook";
    private Context mContext;
    private ShareDialog FBShareDialog;
    private FBResult mFBResult;

    /**
     * Share and login results arrive through this manager; the hosting Activity has to forward its
     * activity results to it for those callbacks to run.
     */
    public CallbackManager FBCallbackManager;


    public GMFBInit(Context context) {
        mContext = context;
        // The SDK is initialised before the share dialog and callback manager are created from it.
        FacebookSdk.sdkInitialize(context);
        FBShareDialog = new ShareDialog((Activity) mContext);
        FBCallbackManager = CallbackManager.Factory.create();

        gmEvent = new GMEvent(mContext);
    }

    private GMEvent gmEvent;

    /**
     * Caller's answer: OnSuccess gets a post id or a friends JSONArray, and OnError gets a short
     * message.
     */
    public interface FBResult {
        void OnSuccess(final Object OBJ);

        void OnError(String Message);
    }


    public void Share(String EventId, final FBResult fbResult) {
        mFBResult = fbResult;
        gmEvent.getEvent(EventId, new GMEvent.Listener() {
            @Override
            public void Callback(String Data) {
                // Null or empty cached data is reported as an error before any JSON parsing.
                if (Data==null || Data.equals("") || Data.length()<=0){
                    mFBResult.OnError("no data");
                    return;
                }

                try {

                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        JSONObject jsonObject = new JSONObject(Data);

                        // optString yields an empty string for absent keys, so missing fields do
                        // not throw here.
                        String Title = jsonObject.optString("Title");
                        String Description = jsonObject.optString("Description");
                        String ImageUrl = jsonObject.optString("Image");
                        String ContentUrl = jsonObject.optString("Url");


                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(Title)
                                .setContentDescription(Description)
                                .setImageUrl(Uri.parse(ImageUrl))
                                .setContentUrl(Uri.parse(ContentUrl)).build();

                        FBShareDialog.show(linkContent);
                        // A new callback is registered on each share; the outcome is delivered
                        // later through FBCallbackManager, after the dialog returns.
                        FBShareDialog.registerCallback(FBCallbackManager, new FacebookCallback<Sharer.Result>() {

                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Log.d(TAG, "GMLog_ share success");
                                // When no post id comes back, "1" is passed as the success value.
                                String sign = (result.getPostId() == null ? "1" : result.getPostId());
                                mFBResult.OnSuccess(sign);
                            }

                            @Override
                            public void onCancel() {
                                Log.d(TAG, "GMLog_ share cancel");
                                mFBResult.OnError("share cancel");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.d(TAG, "GMLog_ share error");
                                mFBResult.OnError("share error");
                            }
                        });

                    } else {
                        mFBResult.OnError("FB share dialog can not show");
                    }


                } catch (Exception ex) {
                    // Bad JSON or a failing builder becomes an OnError carrying the exception
                    // message.
                    Log.e(TAG, "GMLog_" + ex.getMessage());
                    mFBResult.OnError(ex.getMessage());
                }


            }
        });
    }


    /**
     * Shows an app invite built from the event's Url and Image fields; nothing is reported back,
     * and failures, including null data, are only logged.
     */
    public void Invite(String EventId) {

        gmEvent.getEvent(EventId, new GMEvent.Listener() {
            @Override
            public void Callback(String Data) {

                try {
                    // If the invite dialog cannot show, the call ends silently.
                    if (AppInviteDialog.canShow()) {

                        JSONObject json = new JSONObject(Data);

                        String appLinkUrl = json.optString("Url");
                        String previewImageUrl = json.optString("Image");

                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(appLinkUrl)
                                .setPreviewImageUrl(previewImageUrl)
                                .setPromotionDetails("giftcode", "123456789")
                                .build();
                        AppInviteDialog.show((Activity) mContext, content);

                    }

                } catch (Exception ex) {
                    Log.e(TAG, "GMLog_ " + ex.getMessage());
                }

            }
        });

    }

    /**
     * Reuses the current access token when there is one. Otherwise it logs out, starts a login
     * asking for profile, email and friends permissions, and runs the friends request once the
     * login succeeds.
     */
    public void getFriends(FBResult fbResult) {
        mFBResult = fbResult;

        AccessToken FBAccessToken = AccessToken.getCurrentAccessToken();
        if (FBAccessToken == null) {

            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("public_profile", "email", "user_friends"));

            // The callback is registered right after login starts; the login result reaches it
            // through FBCallbackManager.
            LoginManager.getInstance().registerCallback(FBCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            FBFriendGraphRequest(loginResult.getAccessToken());
                        }

                        @Override
                        public void onCancel() {
                            mFBResult.OnError("cancel login");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            mFBResult.OnError("login error");
                        }
                    });
        } else {
            FBFriendGraphRequest(FBAccessToken);
        }

    }

    /**
     * Asks the Graph API for the user's own node with the context field and passes
     * context.mutual_friends.data to OnSuccess as a JSONArray; any missing level throws
     * JSONException, which becomes OnError.
     */
    private void FBFriendGraphRequest(AccessToken FBAccessToken) {

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,context");
        new GraphRequest(FBAccessToken, "/" + FBAccessToken.getUserId(), parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONArray friends;
                        try {
                            // A failed Graph request answers no JSON object.
                            if (response.getJSONObject() == null) {
                                mFBResult.OnError("graph request failed");
                                return;
                            }
                            friends = response.getJSONObject().getJSONObject("context").getJSONObject("mutual_friends").getJSONArray("data");
                            mFBResult.OnSuccess(friends);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mFBResult.OnError(e.getMessage());
                        }

                    }
                }

        ).executeAsync();

    }

}
