/*
 * Carries whether the network was usable when the broadcast arrived.
 */
package cn.synelia.sdk.auth.event;

//网络变化事件
public class NetWorkEvent {

    public boolean available;

    public NetWorkEvent(boolean available) {
        this.available = available;
    }
}
