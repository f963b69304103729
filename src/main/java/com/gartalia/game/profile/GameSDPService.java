/*
 * Bound service: creating it runs one config update check through the shared GameConfigManager,
 * and each bind returns a new GameSPDImpl over the application context.
 */
package com.gartalia.game.profile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GameSDPService extends Service {

    private GameConfigManager mGameConfigManager;
    
    @Override
    public void onCreate() {
        super.onCreate();

        mGameConfigManager = GameConfigManager.getInstance();
        mGameConfigManager.checkConfigUpdate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new GameSPDImpl(getApplicationContext());
    }
}
