/*
 * Holds per-device lens settings that Gson parses from stored JSON; only the first entry's VRParam
 * is copied into the profile sent to games.
 */
package com.gartalia.game.profile;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceSPDModel implements Serializable{

	public ArrayList<DeviceData> deviceParams;

	public static class DeviceData implements Serializable{

		public String DeviceName;
		public String DeviceId;
		public VRParam mVRParam;

		public static class VRParam implements Serializable{

			public float mDistortCoffK1;
			public float mDistortCoffK2;
			public float mParallax2DX;
			public float mScale; 
		}
	}
}
