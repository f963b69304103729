package com.gartalia.game.profile;

/**
 * One game's stereo config as stored in the game-config provider (see GameConfigTable).
 */
public class GameConfigModel {

    private String packageName;
    private int versionCode;
    private long updateAt;
    private String jsonStr;

    /**
     * Plain holder of one provider row: the package, its version code, the update time and the
     * JSON config text.
     */
    public GameConfigModel(String packageName, int versionCode, long updateAt, String jsonStr) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.updateAt = updateAt;
        this.jsonStr = jsonStr;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
