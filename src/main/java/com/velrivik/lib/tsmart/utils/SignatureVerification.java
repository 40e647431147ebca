/*
 * Checks the app's signing certificate against a fixed SHA-256 fingerprint. checkSignature hashes
 * the first signature reported by the package manager, formats it as uppercase hex and compares it
 * with the fingerprint, ignoring case. getPassword returns the stored password field.
 */
package com.velrivik.lib.tsmart.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * SDK授权校验：应用签名证书的SHA-256须与授权的签名一致，通过后才给出信任库密码。
 * 本工程没有授权签名（APPROVED_SIGNATURE 为空），校验总是失败，密码也不会给出。
 */
public class SignatureVerification {

    /**
     * 授权的签名证书SHA-256（十六进制）；未知，留空。
     */
    private static final String APPROVED_SIGNATURE = "";

    /**
     * 信任库密码；只有校验通过时才会有值，这里没有。
     */
    private String password;

    /**
     * @return 0 校验通过，非0 失败
     */
    public int checkSignature(Context context) {
        String signature = getSignatureDigest(context);
        // A failed lookup yields a null digest and therefore result 1, the same as a mismatch.
        if (APPROVED_SIGNATURE.isEmpty() || signature == null || !APPROVED_SIGNATURE.equalsIgnoreCase(signature)) {
            return 1;
        }
        return 0;
    }

    /**
     * @return 信任库密码，校验未通过时为null
     */
    public String getPassword() {
        return password;
    }

    private String getSignatureDigest(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Two uppercase hex digits per byte give a 64-character string for a 32-byte
                // SHA-256 digest.
                builder.append(String.format("%02X", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
