/*
 * Holds the paging arguments for a conversation list request: a long starting sequence and an int
 * count, both settable.
 */
package com.dorsanix.client.component.bean;

/**
 * getConversationList 参数：从 nextSeq 起取 count 个会话。
 */
public class ArgsConversationList {
    private long nextSeq;
    private int count;

    public long getNextSeq() {
        return nextSeq;
    }

    public void setNextSeq(long nextSeq) {
        this.nextSeq = nextSeq;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
