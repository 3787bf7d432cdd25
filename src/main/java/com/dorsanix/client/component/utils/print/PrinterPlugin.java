/*
 * Reports whether any installed service answers the PrintService interface intent, which is how
 * Android print plugins register; it is true for any print service, whatever printer it drives.
 */
package com.dorsanix.client.component.utils.print;

import android.content.Context;
import android.content.Intent;
import android.printservice.PrintService;

/**
 * 打印插件：系统里是否装有打印服务插件（Android 打印走打印服务）。
 */
public class PrinterPlugin {

    public static boolean isLaserPrinterInstalled(Context context) {
        return !context.getPackageManager().queryIntentServices(new Intent(PrintService.SERVICE_INTERFACE), 0).isEmpty();
    }
}
