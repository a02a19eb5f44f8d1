/*
 * The app's two integrity helpers. floccinaucinihilipilification is the app's decoder for its hidden
 * strings (the hidden address, its own package name and the certificate hash); by the project's rule
 * no decoder is written, so it turns nothing back and returns an empty string. getApioyudnjskjsfds is
 * the Base64 (no line break) of the SHA-1 of the app's signing certificate, as the PackageManager
 * gives it. Test and DbInfo are the same class under other names.
 */
package com.dortevik.iptvforgeo.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Node {

    public String floccinaucinihilipilification(String data, String key) {
        return "";
    }

    /**
     * Digests the signatures the PackageManager reports for this package; where it reports none, the
     * result is the digest of no bytes.
     */
    public String getApioyudnjskjsfds(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    md.update(signature.toByteArray());
                }
            }
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
