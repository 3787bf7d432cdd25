/*
 * Immutable event pairing an sn with a result string; the same class serves both uses named in its
 * comment, so receivers can tell them apart only by sn.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 扫码结果（sn "recivedScanResult"）或H5基础数据变更通知（sn "appNoticeBaseDataChanged"）
 */
public class ScanCodeEvent {
    private final String sn;
    private final String result;

    public ScanCodeEvent(String sn, String result) {
        this.sn = sn;
        this.result = result;
    }

    public String getSn() {
        return sn;
    }

    public String getResult() {
        return result;
    }
}
