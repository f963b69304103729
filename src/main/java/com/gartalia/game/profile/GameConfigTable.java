/*
 * Defines the contract for the per-game config content provider. AUTHORITY and PATH build
 * CONTENT_URI, and GameSPDImpl queries by the package_name column and reads the jsonstr column.
 */
package com.gartalia.game.profile;

import android.net.Uri;

public class GameConfigTable {

    public static final int AUTHORITY_CODE = 100;
    public static final String AUTHORITY = "com.gartalia.boxlauncher.gameConfigProvider";
    public static final String PATH = "gameConfig";
    /**
     * Built once at class load from AUTHORITY and PATH.
     */
    public static Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + PATH);
    public static final String TABLE_NAME = "gameConfigTable";

    // VR的滤镜项信息封装成JSON格式字符串
    public static final String JSONSTR = "jsonstr";

    // APK的PackageName
    public static final String PACKAGE_NAME = "package_name";

    public static final String PACKAGE_VERSION = "package_version";
    public static final String GAME_ID = "";

    public static final String UPDATE_AT = "update_at";
}
