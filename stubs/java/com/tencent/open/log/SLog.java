// Stand-in for the QQ open SDK's log (not served by any registry): writes to the platform log.
package com.tencent.open.log;

import android.util.Log;

public class SLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
