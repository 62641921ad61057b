/* Stand-in for the Baidu ad SDK: the landing-page screen's settings. The stand-in opens no landing page. */
package com.baidu.mobads;

public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_RED_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
