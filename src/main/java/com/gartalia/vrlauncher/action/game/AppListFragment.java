/*
 * Game list variant that requests the "APP" list type and shows no header row.
 */
package com.gartalia.vrlauncher.action.game;

public class AppListFragment extends GameListFragment {
    @Override
    protected String getListType() {
        return "APP";
    }

    @Override
    protected boolean showsHeader() {
        return false;
    }
}
