// Stand-in for the Facebook SDK's share dialog: show() starts Facebook's share screen (ACTION, for result with
// REQUEST_CODE) carrying the content; its answer, handed to the CallbackManager, gives a Sharer.Result with the post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String ACTION = "com.facebook.stand_in.SHARE";
    public static final int REQUEST_CODE = 64207;
    /** String extras of the screen's request: the content shared. */
    public static final String EXTRA_TITLE = "com.facebook.share.title";
    public static final String EXTRA_DESCRIPTION = "com.facebook.share.description";
    public static final String EXTRA_IMAGE_URL = "com.facebook.share.image_url";
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.content_url";
    /** String extra of a RESULT_OK answer (optional): the id of the post made. */
    public static final String EXTRA_POST_ID = "com.facebook.post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", "share " + content.getContentUrl());
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_TITLE, content.getContentTitle());
        intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
        intent.putExtra(EXTRA_IMAGE_URL, String.valueOf(content.getImageUrl()));
        intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID));
            }
        });
    }
}
