package com.gartalia.vrlauncher.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Smart install: once the user turns it on in the accessibility settings, it confirms the system
 * installer's buttons (install, next, done) so that downloaded apps install without a tap.
 * isEnabled tells whether the service is on.
 */
public class FastInstallService extends AccessibilityService {
	public static boolean isEnabled = false;

	private static final String[] BUTTONS = {"Install", "Update", "Next", "Done",
			"安装", "更新", "下一步", "完成"};

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		isEnabled = true;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if (root == null) {
			return;
		}
		for (String label : BUTTONS) {
			for (AccessibilityNodeInfo node : root.findAccessibilityNodeInfosByText(label)) {
				if (node.isClickable() && node.isEnabled()
						&& label.equalsIgnoreCase(String.valueOf(node.getText()))) {
					node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
				}
			}
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isEnabled = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		isEnabled = false;
		super.onDestroy();
	}
}
