/*
 * Holds a share request from the page: target platform, content type, and the title, description,
 * page URL and two images that make up the content. It has only getters and setters, so every
 * field is a nullable string with no validation. A missing platform or shareType reaches the
 * receiver as null.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * H5分享参数：platform（weixin、friendCircle、qyweixin，其他弹出分享框），shareType（web、text、image）
 */
public class ArgsShareView {
    private String platform;
    private String shareType;
    private String title;
    private String description;
    private String webpageUrl;
    /**
     * thumbImage and hdImage are plain strings; the bean neither states nor checks what form the
     * image data takes.
     */
    private String thumbImage;
    private String hdImage;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getHdImage() {
        return hdImage;
    }

    public void setHdImage(String hdImage) {
        this.hdImage = hdImage;
    }
}
