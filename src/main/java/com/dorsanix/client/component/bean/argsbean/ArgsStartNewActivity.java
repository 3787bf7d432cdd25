/*
 * Holds the arguments for pushing a new view: app id, path, query, page type, a back-title-bar
 * flag and the title text, behind plain getters and setters.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * pushNewView 参数。
 */
public class ArgsStartNewActivity {
    private String web_app_id;
    private String url_path;
    /**
     * Kept as one raw string, not split into parameters here.
     */
    private String query;
    private String type;
    /**
     * false when the command leaves it out.
     */
    private boolean backTitleBar;
    private String topTitle;

    public String getWeb_app_id() {
        return web_app_id;
    }

    public void setWeb_app_id(String web_app_id) {
        this.web_app_id = web_app_id;
    }

    public String getUrl_path() {
        return url_path;
    }

    public void setUrl_path(String url_path) {
        this.url_path = url_path;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isBackTitleBar() {
        return backTitleBar;
    }

    public void setBackTitleBar(boolean backTitleBar) {
        this.backTitleBar = backTitleBar;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }
}
