/*
 * Passes media-unmount broadcasts to a single listener. register stores the listener and registers
 * the inner receiver, which hands the unmounted directory's path to onUnmounted; unregister
 * removes the receiver again.
 */
package com.gartalia.vrlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.gartalia.common.util.Logger;

public class SdUnmountReceiver {
	String tag = SdUnmountReceiver.class.getSimpleName();
    private Context context;
    private UnmountListener unmountListener;
    BroadcastReceiver sdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            String dirPath = uri.toString().substring("file://".length());
            String action = intent.getAction();
            Logger.logDebug(tag, "mSdBroadcastReceiver onReceive action = +"+intent.getAction()+" dirPath = "+dirPath+" mSDUnMountListener = "+unmountListener);

            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                if (unmountListener != null) {
                    unmountListener.onUnmounted(dirPath);
                }
            }
        }
    };
    
    public SdUnmountReceiver(Context context){
    	this.context = context;
    }

    public void register(UnmountListener listener) {
        this.unmountListener = listener;
        IntentFilter sdCardIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file URI, so the filter needs this scheme to match them.
        sdCardIntentFilter.addDataScheme("file");
        context.registerReceiver(sdReceiver, sdCardIntentFilter);
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, so call this
     * only after register.
     */
    public void unregister() {
        context.unregisterReceiver(sdReceiver);
    }

    public interface UnmountListener {
        public void onUnmounted(String path);
    }
}
