// Stand-in for JPush's data collection consent (not served by any registry). JPush collects nothing
// here; the consent last given is only kept.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }
}
