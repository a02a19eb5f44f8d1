/*
 * The provider check under the name the movie, season and latest-movies screens use: the same
 * check as ProviderChecker.
 */
package com.dortevik.iptvforgeo.utility;

import android.content.Context;

import com.dortevik.iptvforgeo.Provider.ProviderChecker;

public class Infoo {

    public void ldiufsdhfidfjosdfudsfdsfdofidinsudd(Context context, String packageName) {
        new ProviderChecker().cPjdskfnsdfbudfipafbbsd(context, packageName);
    }
}
