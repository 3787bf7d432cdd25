// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): a message's offline push text.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    private String desc;

    public String getDesc() {
        return desc;
    }
}
