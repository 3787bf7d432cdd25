/*
 * Row for one operation log entry: its source type, the operation name, a time and the operation's
 * arguments as text. LogUtils.insert writes rows as given, with no checks.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 操作日志：fromType 1 H5 行为，2 原生操作，3 网关请求。
 */
@Entity
public class LogEntity {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Kept as a String, so the source codes are stored and compared as text, "1" rather than 1.
     */
    private String fromType;
    private String operation;
    /**
     * Primitive long, so an entry built with the no-arg constructor and never given a time is
     * stored with 0.
     */
    private long time;
    private String args;

    public LogEntity(Long id, String fromType, String operation, long time, String args) {
        this.id = id;
        this.fromType = fromType;
        this.operation = operation;
        this.time = time;
        this.args = args;
    }

    public LogEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromType() {
        return this.fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getArgs() {
        return this.args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
