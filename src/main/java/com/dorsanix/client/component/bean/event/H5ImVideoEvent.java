/*
 * Serializable value pairing a time with a nickname, plus a toString that prints both for logs.
 */
package com.dorsanix.client.component.bean.event;

import java.io.Serializable;

public class H5ImVideoEvent implements Serializable {
    public long time;
    public String nickName;

    public H5ImVideoEvent(long time, String nickName) {
        this.time = time;
        this.nickName = nickName;
    }

    /**
     * Builds a new instance from the same two field values, or returns null for a null argument;
     * the nickname String reference is shared, not copied.
     */
    public static H5ImVideoEvent deepCopy(H5ImVideoEvent event) {
        if (event == null) return null;
        return new H5ImVideoEvent(event.time, event.nickName);
    }

    @Override
    public String toString() {
        return "H5ImVideoEvent{" +
                "time=" + time +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
