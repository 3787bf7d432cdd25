/*
 * Generic envelope for a command. sn and command are plain strings, and the type parameter lets
 * each command choose the shape of args.
 */
package com.dorsanix.client.component.bean;

/**
 * H5 的 V1 协议命令：{"sn","command","args"}。
 */
public class BaseArgs<T> {
    private String sn;
    private String command;
    /**
     * Package-private rather than private, so classes in this package can reach args directly.
     */
    T args;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public T getArgs() {
        return args;
    }

    public void setArgs(T args) {
        this.args = args;
    }
}
