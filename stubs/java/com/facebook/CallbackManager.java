// Stand-in for the Facebook SDK's CallbackManager: hands the result of a Facebook stand-in screen
// (started for result by LoginManager, ShareDialog or AppInviteDialog) to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** String extra: when present, the screen failed with this message and the callback gets onError. */
    public static final String EXTRA_ERROR = "com.facebook.error";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Reads the success value from a RESULT_OK answer; throws FacebookException when it lacks a part. */
    public interface ResultReader<R> {
        R read(Intent data);
    }

    private final Map<Integer, Handler<?>> handlers = new HashMap<Integer, Handler<?>>();

    public <R> void registerCallback(int requestCode, FacebookCallback<R> callback, ResultReader<R> reader) {
        handlers.put(requestCode, new Handler<R>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler<?> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.answer(resultCode, data);
        return true;
    }

    private static class Handler<R> {
        private final FacebookCallback<R> callback;
        private final ResultReader<R> reader;

        Handler(FacebookCallback<R> callback, ResultReader<R> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void answer(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                R result;
                try {
                    result = reader.read(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }
}
