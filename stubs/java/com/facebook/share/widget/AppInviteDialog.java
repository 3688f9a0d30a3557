// Stand-in for the Facebook SDK's app invite dialog: show() starts Facebook's invite screen (ACTION, for result with
// REQUEST_CODE) carrying the content; its answer, handed to the CallbackManager, reaches the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final String ACTION = "com.facebook.stand_in.APP_INVITE";
    public static final int REQUEST_CODE = 64208;
    /** String extras of the screen's request: the invite content. */
    public static final String EXTRA_APPLINK_URL = "com.facebook.invite.applink_url";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "com.facebook.invite.preview_image_url";
    public static final String EXTRA_PROMOTION_TEXT = "com.facebook.invite.promotion_text";
    public static final String EXTRA_PROMOTION_CODE = "com.facebook.invite.promotion_code";

    public static class Result {
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here, whereas the Facebook SDK's canShow checks whether the native dialog or its
     * web fallback is available.
     */
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AppInviteDialog(activity).show(content);
    }

    public void show(AppInviteContent content) {
        Log.i("Facebook", "invite " + content.getApplinkUrl());
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl());
        intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
        intent.putExtra(EXTRA_PROMOTION_TEXT, content.getPromotionText());
        intent.putExtra(EXTRA_PROMOTION_CODE, content.getPromotionCode());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                // The answer's extras are ignored; the SDK's AppInviteDialog.Result carries them
                // as data.
                return new Result();
            }
        });
    }
}
