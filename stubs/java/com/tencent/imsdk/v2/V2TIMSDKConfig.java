// Stand-in for the Tencent IM SDK v2 (its native library cannot load on this JVM): SDK settings (none are read here).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
