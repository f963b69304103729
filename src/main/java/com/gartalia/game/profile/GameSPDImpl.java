/*
 * Answers game-side requests for a display profile by merging two sources into one SPDProfile.
 * Per-game JSON comes from the config content provider, and per-device lens values come from
 * preferences JSON. getSPDProfile reads the provider row first, then overlays the device params,
 * then picks the mode from which sources were found. Query or parse failures in either source are
 * swallowed and leave that source counted as absent.
 */
package com.gartalia.game.profile;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gartalia.common.util.Logger;
import com.gartalia.vrlauncher.util.AppPrefs;

import valrador.stereo.gleswapper.SPDProfile;
import valrador.store.service.ISPDService4Game;

public class GameSPDImpl extends ISPDService4Game.Stub {

    /**
     * Mode values written to mEnumMode: 0 when either source is missing, 1 when both are present.
     */
    final int MODE_2D = 0;

    final int MODE_VR = 1;

    String TAG = GameSPDImpl.class.getSimpleName();

    private Context mContext;

    private Gson mGson = new Gson();

    private AppPrefs mSharedPreferences;

    public GameSPDImpl(Context context) {
        this.mContext = context;

        mSharedPreferences = new AppPrefs("");
    }

    @Override
    public String getStoreName() throws RemoteException {
        Logger.logDebug(TAG, "getStoreName");

        return mContext.getPackageName();
    }

    @Override
    public SPDProfile getSPDProfile(String packageName) throws RemoteException {
        Logger.logDebug(TAG, "getSPDProfile packageName = " + packageName);

        // Starts as a default profile so the method still returns one when no game row matches or
        // parsing fails.
        SPDProfile mSPDProfile = new SPDProfile();
        Cursor mCursor = null;
        boolean hasGameProfile = false;
        boolean hasDeviceProfile = false;

        try {

            // Selects rows whose package_name equals the caller's package; only the first row is
            // read.
            mCursor = mContext.getContentResolver().query(GameConfigTable.CONTENT_URI, null,
                    GameConfigTable.PACKAGE_NAME+"=?", new String[] { String.valueOf(packageName) }, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                String databaseJsonStr =
                        mCursor.getString(mCursor.getColumnIndex(GameConfigTable.JSONSTR));
                Logger.logDebug(TAG, "getSPDProfile databaseJsonStr = " + databaseJsonStr);

                // A null parse result keeps the default profile and leaves hasGameProfile false.
                SPDProfile gameProfile = mGson.fromJson(databaseJsonStr, SPDProfile.class);
                if (gameProfile != null) {
                    mSPDProfile = gameProfile;
                    hasGameProfile = true;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as malformed JSON, is logged and counts as no game profile;
            // the finally block still closes the cursor.
            e.printStackTrace();

            Logger.logError(TAG, "getSPDProfile exception = " + e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        String deviceSPDModelStr = mSharedPreferences.getString("DeviceData", null);

        DeviceSPDModel deviceSPDModel = null;
        // Malformed device JSON is caught and leaves the model null, which isDeviceParamValid then
        // rejects.
        if (deviceSPDModelStr != null) {
            try {
                deviceSPDModel =
                        mGson.fromJson(deviceSPDModelStr, DeviceSPDModel.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        Logger.logDebug(TAG, "getSPDProfile deviceSPDModel = " + (isDeviceParamValid(deviceSPDModel) ? deviceSPDModel.deviceParams.size() : "null"));
        
        if (isDeviceParamValid(deviceSPDModel)) {
            hasDeviceProfile = true;

            // Only the first device entry is used; its four lens values are copied field by field
            // into the profile's own VRParam type.
            DeviceSPDModel.DeviceData deviceData = deviceSPDModel.deviceParams.get(0);
            DeviceSPDModel.DeviceData.VRParam originVRParam = deviceData.mVRParam;

            SPDProfile.VRParam mVRParam = new SPDProfile.VRParam();
            mVRParam.mDistortCoffK1 = originVRParam.mDistortCoffK1;
            mVRParam.mDistortCoffK2 = originVRParam.mDistortCoffK2;
            mVRParam.mScale = originVRParam.mScale;
            mVRParam.mParallax2DX = originVRParam.mParallax2DX;

            mSPDProfile.mVRParam = mVRParam;

        }
        
        // Set to false whichever sources were found. In the mode choice below, a matched game row
        // without a valid device list, for example, still yields 0.
        mSPDProfile.mEnable = false;
        
        // VR mode only when both the game and the device profile are present
        mSPDProfile.mEnumMode = (hasGameProfile && hasDeviceProfile ? MODE_VR : MODE_2D);

        mSPDProfile.mAppName = packageName;

        Logger.logDebug(TAG, "getSPDProfile hasGameProfile = " + hasGameProfile
                + " hasDeviceProfile = " + hasDeviceProfile);

        printSPDProfile(mSPDProfile);

        return mSPDProfile;
    }

    /**
     * Returns false for a null model, a null list or an empty list, so callers may read element 0
     * whenever it returns true.
     */
    private boolean isDeviceParamValid(DeviceSPDModel deviceSPDModel) {
        if (deviceSPDModel == null || deviceSPDModel.deviceParams == null ||
                deviceSPDModel.deviceParams.size() <= 0) {
            return false;
        } else {
            return true;
        }

    }

    private void printSPDProfile(SPDProfile mSPDProfile) {
        mGson.toJson(mSPDProfile);
    }

}
