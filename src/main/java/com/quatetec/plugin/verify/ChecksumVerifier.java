package com.quatetec.plugin.verify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import com.quatetec.plugin.utils.SecurityTimeUtil;

import java.security.MessageDigest;

/**
 * Ends the app's process unless its signing certificate has the digest this class ships.
 */
public class ChecksumVerifier {
    /**
     * MD5 of the release signing certificate, upper-case hex. That certificate is not in this
     * repository, so no build here passes.
     */
    private static final String CERTIFICATE_MD5 = "00000000000000000000000000000000";

    public static void verify() {
        if (!CERTIFICATE_MD5.equals(certificateMd5(SecurityTimeUtil.getAppContext()))) {
            Process.killProcess(Process.myPid());
        }
    }

    private static String certificateMd5(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Throwable t) {
            return null;
        }
    }
}
