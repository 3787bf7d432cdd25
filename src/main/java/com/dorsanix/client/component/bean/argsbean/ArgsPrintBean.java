/*
 * Public-field holder for paper size and orientation; no check against the listed values happens
 * here.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdAppPrintDom 参数：纸张（A3/A4/A5/A6）与方向（landscape/portrait）。
 */
public class ArgsPrintBean {
    public String printerSize;
    public String orientation;
}
