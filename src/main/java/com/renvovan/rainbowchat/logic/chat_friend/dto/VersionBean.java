/*
 * Mutable bean describing the latest client APK. It holds the file size, the download URL, a
 * version code string, an update-needed flag and the version content text. Every field is a
 * wrapper type or String, so each stays null until its setter runs.
 */
package com.renvovan.rainbowchat.logic.chat_friend.dto;

public class VersionBean {

    private Integer latestClientAPKFileSize;
    private String latestClientAPKURL;
    private String latestClientAPKVercionCode;
    private Boolean needUpdate;
    private String versionContent;

    public Integer getLatestClientAPKFileSize() {
        return latestClientAPKFileSize;
    }

    public void setLatestClientAPKFileSize(Integer latestClientAPKFileSize) {
        this.latestClientAPKFileSize = latestClientAPKFileSize;
    }

    public String getLatestClientAPKURL() {
        return latestClientAPKURL;
    }

    public void setLatestClientAPKURL(String latestClientAPKURL) {
        this.latestClientAPKURL = latestClientAPKURL;
    }

    public String getLatestClientAPKVercionCode() {
        return latestClientAPKVercionCode;
    }

    public void setLatestClientAPKVercionCode(String latestClientAPKVercionCode) {
        this.latestClientAPKVercionCode = latestClientAPKVercionCode;
    }

    /**
     * Returns a Boolean rather than a boolean, so unboxing a null result in a condition throws
     * NullPointerException; the same holds for the file size getter.
     */
    public Boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(Boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }


}
