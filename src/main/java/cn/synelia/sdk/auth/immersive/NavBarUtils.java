/*
 * Sets only the navigation bar colour of the given activity's window.
 */
package cn.synelia.sdk.auth.immersive;

import android.app.Activity;

public class NavBarUtils {

    //修改底部导航栏颜色
    public static void setNavBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }
}
