/*
 * Produces ids as strings from a synchronized singleton that keeps the last millisecond and
 * sequence; instance() must be called first with a numeric worker id.
 */
package com.dorsanix.client.component.utils;

/**
 * 按 worker id 生成递增且不重复的长整型 id：41 位毫秒时间戳、10 位 worker id、12 位序号。
 */
public class LidGenerator {
    private static final long EPOCH = 1577836800000L; // 2020-01-01
    /**
     * 4095, the largest 12-bit sequence.
     */
    private static final long SEQUENCE_MASK = (1L << 12) - 1;
    private static LidGenerator instance;
    private final long workerId;
    private long lastMillis = -1L;
    private long sequence;

    private LidGenerator(long workerId) {
        // Keeps the low 10 bits, so "1025" and "1" give the same worker id 1.
        this.workerId = workerId & 0x3FF;
    }

    public static synchronized LidGenerator instance(String workerId) {
        // A non-numeric string throws NumberFormatException; a different worker id replaces the
        // instance, and its sequence state starts over.
        long id = Long.parseLong(workerId.trim());
        if (instance == null || instance.workerId != (id & 0x3FF)) {
            instance = new LidGenerator(id);
        }
        return instance;
    }

    public synchronized String nextId() {
        long now = System.currentTimeMillis();
        // A clock that moved back is held at the last millisecond, so ids keep increasing.
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // 本毫秒序号用完，等下一毫秒
                while (now <= lastMillis) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        // Example: 1 ms after EPOCH, worker 5 and sequence 3 give (1<<22)|(5<<12)|3 = 4214787.
        return String.valueOf(((now - EPOCH) << 22) | (workerId << 12) | sequence);
    }
}
