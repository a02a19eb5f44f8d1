/*
 * An external player: the name shown to the user and the package that plays the stream. Rows of
 * Database's player table, plus the "ADD PLAYER" tile of AddedExternalPlayerActivity.
 */
package com.dortevik.iptvforgeo.GetterSetter;

public class AppInfo {

    private String appName;
    private String pkgName;

    public AppInfo(String appName, String pkgName) {
        this.appName = appName;
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
