package com.gartalia.vrlauncher.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** A main-thread Handler that hands each message to its callback. */
public class MessageHandler extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private final HandlerCallback callback;

    public MessageHandler(HandlerCallback callback) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null callback, messages are dropped.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
