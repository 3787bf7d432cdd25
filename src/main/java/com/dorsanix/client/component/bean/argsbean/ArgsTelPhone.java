/*
 * Holds the number to dial as a raw, unvalidated string.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * callTel 参数。
 */
public class ArgsTelPhone {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
