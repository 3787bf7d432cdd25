/*
 * Mutable one-flag event; open is false until setOpen(true), so a freshly built event means close.
 */
package com.dorsanix.client.component.bean.event;

/**
 * cmdIDCardReaderOpen / Close：打开或关闭身份证读卡。
 */
public class IDCardReadEvent {
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
