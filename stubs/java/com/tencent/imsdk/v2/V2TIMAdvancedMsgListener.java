// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): new-message listener.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
