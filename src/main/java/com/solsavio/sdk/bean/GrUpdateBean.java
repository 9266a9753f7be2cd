/*
 * Holds the version-update reply. state chooses one of four outcomes, and message, url, game_name
 * and game_version carry the details for that outcome.
 */
package com.solsavio.sdk.bean;

/**
 * 版本更新返回（/user/version_update.php）：state 0 不更新，1 可选更新（浏览器打开），
 * 2 应用内下载，3 强制更新。
 */
public class GrUpdateBean {

    /**
     * Defaults to 0, the no-update state, so a reply without state is treated as having nothing to
     * do.
     */
    private int state;
    private String message;
    private String url;
    private String game_name;
    private String game_version;

    public GrUpdateBean() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    /**
     * Lists every field on one line for logging; a null string prints as "null".
     */
    @Override
    public String toString() {
        return "GrUpdateBean [state=" + state + ", message=" + message + ", url=" + url + ", game_name=" + game_name
                + ", game_version=" + game_version + "]";
    }
}
