package com.gartalia.vrlauncher.action.more;

/**
 * Whether the downloads-and-updates screen shows its badge when it opens: set by the user centre's
 * update check (true when store-installed apps have a newer version).
 */
public class BadgeFlags {
    /**
     * Static, so it starts false in each process and lasts only as long as the process.
     */
    public static boolean showBadge;
}
