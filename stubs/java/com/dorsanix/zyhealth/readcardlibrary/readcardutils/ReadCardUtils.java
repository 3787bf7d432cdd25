// Stand-in for the ID-card reader library (a device driver for a reader attached to the device): no
// reader can be attached on this JVM, so none is ever found.
package com.dorsanix.zyhealth.readcardlibrary.readcardutils;

import android.content.Context;

public class ReadCardUtils {
    public static boolean isFindDevice(Context context) {
        return false;
    }
}
