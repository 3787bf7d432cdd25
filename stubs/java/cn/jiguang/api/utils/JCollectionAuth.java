// Stand-in for JPush's data collection consent (not served by any registry). JPush collects nothing
// here, so the consent has nothing to allow or stop.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
    }
}
