/*
 * Reports whether the device has an active, connected network.
 */
package cn.synelia.sdk.auth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    //当前网络是否可用
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager gives false, and so does having no active network. A
        // network that exists but is not connected also gives false.
        return info != null && info.isConnected();
    }
}
