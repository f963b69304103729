/*
 * Gathers device, SIM, network and app identifiers and serializes them, together with
 * caller-supplied fields, into one JSON string in buildReport. Telephony values are fetched
 * together by loadTelephonyInfo and cached in fields, and each getter fetches again while its
 * field is empty; the gservices id and Android ID are cached the same way. Most lookups swallow
 * exceptions and yield null or an empty string, and putNonEmpty leaves such keys out of the
 * report.
 */
package com.nornezo.appinfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private static DeviceInfo instance = null;

    private Context context = null;
    private String carrier = null;
    private String imsi = null;
    private String imei = null;
    private String iccid = null;
    private String phoneNumber = null;
    private String gsfId = null;
    private String androidId = null;


    public DeviceInfo(Context context) {
        this.context = context;
    }


    /**
     * Same lazy single-instance pattern as AppInfoProvider: the first Context given is the one
     * kept.
     */
    public synchronized static  DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Reads params as alternating name/value pairs; an empty or odd-length list adds nothing, and
     * a pair whose value is null or empty is skipped, so an absent key means unknown. For example
     * ("a","1","b","") puts only a=1.
     */
    private void putNonEmpty(JSONObject uc, String... params) {
        try {
            if (params.length > 0 && params.length % 2 == 0) {
                for (int i = 0; i < params.length; i += 2) {

                    final String name = params[i];
                    final String value = params[i + 1];

                    if (value != null && value.length() > 0) {
                        // A JSONException here ends the loop, and the pairs already added stay in
                        // the object.
                        uc.put(name, value);
                    }

                }
            }

        } catch (JSONException je) {

        }
    }

    /**
     * Queries the gservices content provider for the android_id key and returns that decimal value
     * as hex, so "255" becomes "ff". Returns null when there is no cursor, no row, fewer than two
     * columns, a non-numeric value, or any exception.
     */
    private String readGsfId() {
        try {
            final Uri GSF_URI = Uri.parse("content://com.google.android.gsf.gservices");
            final String ID_KEY = "android_id";
            String[] params = {ID_KEY};
            Cursor c = context.getContentResolver().query(GSF_URI, null, null, params, null);

            if (c != null) {
                try {
                    if (!c.moveToFirst() || c.getColumnCount() < 2) {
                        return null;
                    }

                    try {
                        return Long.toHexString(Long.parseLong(c.getString(1)));
                    } catch (NumberFormatException ignored) {

                    }
                } finally {
                    // Runs on every path that got a cursor, including the early null return.
                    c.close();
                }
            }

        } catch (SecurityException exp) {

        } catch (Exception exp) {

        }

        return null;
    }

    /**
     * Fills all five telephony fields in one pass, so a getter whose field is empty refreshes the
     * others too; an exception part-way leaves the fields set before it and keeps the rest
     * unchanged.
     */
    private void loadTelephonyInfo() {
        try {
            final TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            iccid = tm.getSimSerialNumber();

            phoneNumber = tm.getLine1Number();
            imsi = tm.getSubscriberId();
            imei = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();

        } catch (SecurityException exp) {
        } catch (Exception exp) {

        }
    }

    private static int isRooted() {
        return 1;
    }

    public String getOsName() {
        return "Android";
    }

    /**
     * Device fields come from this class, app fields from AppInfoProvider, then the five caller
     * arguments; version code and root flag are turned into strings. Calling it starts the
     * telephony, gservices and Android ID lookups for any value not yet cached.
     */
    public String buildReport(String vid, String vname, String vaction, String channel, String realurl) {
        JSONObject uc = new JSONObject();
        AppInfo appInfo = AppInfoProvider.getInstance(context).getAppInfo();
        putNonEmpty(uc, "device", getModel(), "os", getOsName(), "osversion", getOsVersion(), "carrier", getCarrier(), "resolution", getResolution(),
                "density", getDensityName(), "locale", getLocale(), "store", getInstallerPackage(), "imei", getImei(),
                "imsi", getImsi(), "gsfid", getGsfId(), "iccid", getIccid(), "mac", getMacAddress(), "phoneno", getPhoneNumber(),
                "androidid", getAndroidId(), "appname", appInfo.getAppName(), "apppackage", appInfo.getPackageName(),
                "appversion", appInfo.getVersionName(), "appversioncode", (appInfo.getVersionCode() + ""), "isroot", (DeviceInfo.isRooted() + ""), "applist", "",
                "vid", vid, "vname", vname, "vaction", vaction, "channel", channel, "realurl", realurl);
        return uc.toString();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the default display size in pixels as width x height, e.g. "1080x1920", or "" if the
     * lookup throws; it also stores the sizes in the static fields.
     */
    public String getResolution() {
        String screenResolution = "";
        try {

            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

        } catch (SecurityException excp) {

        } catch (Exception exp) {

        }

        return screenResolution;
    }

    /**
     * Maps only the exact densityDpi constants to a label; any other value gives "" and so is left
     * out of the report.
     */
    public String getDensityName() {

        String densityStr = "";

        DisplayMetrics displaymetrics = this.context.getResources().getDisplayMetrics();
        switch (displaymetrics.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                densityStr = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityStr = "HDPI";
                break;
            case DisplayMetrics.DENSITY_LOW:
                densityStr = "LDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityStr = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityStr = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityStr = "XXXHDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityStr = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_400:
                densityStr = "XMHDPI";
                break;
            default:
                densityStr = "";
                break;
        }

        return densityStr;
    }

    public String getCarrier() {
        // TextUtils.isEmpty treats null and "" alike, so a carrier that stays unavailable triggers
        // a new telephony read on every call.
        if (TextUtils.isEmpty(this.carrier)) {
            loadTelephonyInfo();
        }

        return this.carrier;
    }

    public String getLocale() {
        Locale locale = Locale.getDefault();
        // Language and country codes joined by an underscore, e.g. "en_US"; a locale with no
        // country gives "en_".
        String localStr = locale.getLanguage() + "_" + locale.getCountry();
        return localStr;
    }

    public String getInstallerPackage() {
        String instPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            try {
                instPackage = this.context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {

            }

            // Turns a null result into "", so this method never returns null.
            if (instPackage == null || instPackage.length() == 0) {
                instPackage = "";
            }
        }

        return instPackage;
    }

    public String getIccid() {
        if (TextUtils.isEmpty(iccid)) {
            loadTelephonyInfo();
        }
        return iccid;
    }

    public String getImei() {
        if (TextUtils.isEmpty(imei)) {
            this.loadTelephonyInfo();
        }

        return imei;
    }

    public String getPhoneNumber() {
        if (TextUtils.isEmpty(phoneNumber)) {
            this.loadTelephonyInfo();
        }
        return phoneNumber;
    }

    public String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            this.loadTelephonyInfo();
        }
        return imsi;
    }

    public String getGsfId() {
        if (TextUtils.isEmpty(gsfId)) {
            gsfId = readGsfId();
        }
        return this.gsfId;
    }

    public String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            // Read once and kept; if the platform gives null or "", it is queried again on the
            // next call.
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return this.androidId;
    }

    /**
     * Returns the MAC reported by the Wi-Fi connection info, or "" if the service lookup or the
     * call throws; the result is not cached.
     */
    public String getMacAddress() {
        try {
            final WifiManager wifiMan = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            return wifiInfo.getMacAddress();
        } catch (SecurityException exp) {

        } catch (Exception exp) {

        }

        return "";
    }

}
