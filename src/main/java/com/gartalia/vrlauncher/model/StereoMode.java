/*
 * Integer codes for stereo layouts: 0 to 3 for the non-panorama 3D orders, 4 to 7 for their
 * panorama forms, 16 for plain 2D and 17 for panoramic 2D, plus a check for the panorama codes.
 */
package com.gartalia.vrlauncher.model;

public class StereoMode {
    public static final int SDS3D_ORDER_LEFT_RIGHT = 0;// 左右立体
    public static final int SDS3D_ORDER_RIGHT_LEFT = 1;// 右左立体
    public static final int SDS3D_ORDER_TOP_BOTTOM = 2;// 上下立体
    public static final int SDS3D_ORDER_BOTTOM_TOP = 3;// 下上立体
    public static final int SDS3D_ORDER_PANORAMA_LEFT_RIGHT = 4;// 全景左右立体

    public static final int SDS3D_ORDER_PANORAMA_RIGHT_LEFT = 5;// 全景右左立体
    public static final int SDS3D_ORDER_PANORAMA_TOP_BOTTOM = 6;// 全景上下立体
    public static final int SDS3D_ORDER_PANORAMA_BOTTOM_TOP = 7;// 全景下上立体

    public static final int PANORAMA_2D = 17;// 0x0011-二维全景显示
    public static final int SDS2D = 16;// 0x0010-普通的二维显示

    /**
     * 判断视频是否为全景视频
     */
    public static boolean isPanorama(int type) {
        // True only for 4 through 7 and for 17; for example, 2 (top-bottom) and 16 (plain 2D) give
        // false, and any unlisted value also gives false.
        return type == StereoMode.PANORAMA_2D
                || type == StereoMode.SDS3D_ORDER_PANORAMA_BOTTOM_TOP
                || type == StereoMode.SDS3D_ORDER_PANORAMA_TOP_BOTTOM
                || type == StereoMode.SDS3D_ORDER_PANORAMA_RIGHT_LEFT
                || type == StereoMode.SDS3D_ORDER_PANORAMA_LEFT_RIGHT;
    }
}
