/*
 * Converts color resources to hex strings and tints drawables with a parsed color string.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * 颜色与图标着色
 */
public class DrawableUtil {

    /**
     * 颜色资源转成 "#AARRGGBB" 字符串，例如 white 为 "#FFFFFFFF"
     */
    public static String getColorString(Context context, int colorRes) {
        // %08X prints the ARGB int as eight uppercase hex digits; negative ints (alpha 0x80 and
        // above) print in their unsigned two's-complement form.
        return String.format("#%08X", ContextCompat.getColor(context, colorRes));
    }

    /**
     * 把图标染成指定颜色；图标或颜色为空时原样返回
     */
    public static Drawable getChangeColorDrawable(Drawable drawable, String color) {
        if (drawable == null || TextUtils.isEmpty(color)) {
            return drawable;
        }
        // mutate() gives the drawable its own state so the tint does not spread to other drawables
        // sharing it; Color.parseColor throws on an unrecognized string.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, Color.parseColor(color));
        return wrapped;
    }
}
