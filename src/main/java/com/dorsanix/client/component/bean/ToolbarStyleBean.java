/*
 * Holds the style of the title and tab bars: colour strings, an alpha value, the WebView's
 * vertical offset and a hidden flag, each behind a plain accessor. Unset numbers read as 0 and
 * hidden reads false.
 */
package com.dorsanix.client.component.bean;

import android.content.res.ColorStateList;

/**
 * 标题栏/标签栏样式（configNav 设置）。
 */
public class ToolbarStyleBean {
    private String color;
    private String bgColor;
    private double alpha;
    private String fontColor;
    private String inverseColor;
    /**
     * Marked transient, so serialisers that honour the keyword skip it; after the bean is rebuilt
     * it stays null until setFontColorStateList runs.
     */
    private transient ColorStateList fontColorStateList;
    private int webviewY;
    private boolean hidden;

    public void setColor(String color) { this.color = color; }
    public String getBgColor() { return bgColor; }
    public void setBgColor(String bgColor) { this.bgColor = bgColor; }
    public double getAlpha() { return alpha; }
    public void setAlpha(double alpha) { this.alpha = alpha; }
    public String getFontColor() { return fontColor; }
    public void setFontColor(String fontColor) { this.fontColor = fontColor; }
    public String getInverseColor() { return inverseColor; }
    public void setInverseColor(String inverseColor) { this.inverseColor = inverseColor; }
    public void setFontColorStateList(ColorStateList fontColorStateList) { this.fontColorStateList = fontColorStateList; }
    public int getWebviewY() { return webviewY; }
    public void setWebviewY(int webviewY) { this.webviewY = webviewY; }
    public boolean isHidden() { return hidden; }
}
