package com.gartalia.vrlauncher.action.more;

/**
 * Whether the downloads-and-updates screen shows its badge: set by the user centre when it finds
 * apps with a newer version, cleared when the badge is hidden.
 */
public class BadgeFlags {
    public static boolean showBadge;
}
