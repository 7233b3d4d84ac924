/*
 * Plain data holder for an app release: a download URL, a version name, a version code and a
 * release note, each with a getter and a setter.
 */
package com.dalbetia.rkserverapi.model;

public class AppInfo {

    private String loadUrl;
    private String versionName;
    /**
     * versionCode is a String here, while AndroidTool returns the installed code as an int, so
     * comparing the two needs a parse first, turning "12" into 12.
     */
    private String versionCode;
    private String releaseNote;

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }
}
