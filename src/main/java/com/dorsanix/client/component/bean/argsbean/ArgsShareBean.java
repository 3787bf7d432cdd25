package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdShareImageData 参数：platform 分享平台，image 为 base64 图片。
 */
public class ArgsShareBean {
    public String platform;
    public String image;
}
