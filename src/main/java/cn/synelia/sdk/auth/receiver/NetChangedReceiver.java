/*
 * Converts each received broadcast into a NetWorkEvent on the default EventBus. The event carries
 * NetUtils' current check of the device, not anything read from the intent.
 */
package cn.synelia.sdk.auth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import cn.synelia.sdk.auth.event.NetWorkEvent;
import cn.synelia.sdk.auth.utils.NetUtils;

//监听网络变化，通过 EventBus 通知支付页面
public class NetChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetWorkEvent(NetUtils.isNetWorkAvailable(context)));
    }
}
