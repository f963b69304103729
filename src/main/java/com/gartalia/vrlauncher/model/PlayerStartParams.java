/*
 * Serializable set of inputs for starting playback: vName, albumId as a string, videoId, an
 * isLocal flag, mode, a VOPrice and a subtitle list.
 */
package com.gartalia.vrlauncher.model;

import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;

import java.io.Serializable;
import java.util.List;

public class PlayerStartParams implements Serializable {

    public String vName;
    public String albumId;
    public int videoId;
    public boolean isLocal;
    public int mode;
    public VOPrice voPrice;
    public List<SubTitleInfo> subtitleArrs;

    @Override
    public String toString() {
        // Lists every field except voPrice.
        return "PlayerStartParams{" +
                "albumId='" + albumId + '\'' +
                ", vName='" + vName + '\'' +
                ", videoId=" + videoId +
                ", isLocal=" + isLocal +
                ", mode=" + mode +
                ", subtitleArrs=" + subtitleArrs +
                '}';
    }
}
