// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): message listeners
// and message creation; V2TIMManager.deliverMessage hands created messages to the listeners.
package com.tencent.imsdk.v2;

public class V2TIMMessageManager {
    private final V2TIMManager im;

    V2TIMMessageManager(V2TIMManager im) {
        this.im = im;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !im.msgListeners.contains(listener)) {
            im.msgListeners.add(listener);
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, String extension) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data, description, extension));
    }
}
