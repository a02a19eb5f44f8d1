/*
 * The provider check run before the app's play and download paths can be used: the running app must
 * be the package the caller names. It records the result in LPTV_PREF: "isProviderValid" "1" and an
 * empty "UUU" where it is, "isProviderValid" "0" (play and download show the unknown-provider
 * message) and a "UUU" suffix that spoils every stream id where it is not.
 */
package com.dortevik.iptvforgeo.Provider;

import android.content.Context;

public class ProviderChecker {

    public void cPjdskfnsdfbudfipafbbsd(Context context, String packageName) {
        boolean valid = context.getPackageName().equals(packageName);
        context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit()
                .putString("isProviderValid", valid ? "1" : "0")
                .putString("UUU", valid ? "" : "x")
                .apply();
    }
}
