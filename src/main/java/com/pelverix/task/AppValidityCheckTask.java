package com.pelverix.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;

import com.pelverix.AppConfig;
import com.pelverix.base.BaseTask;

import java.security.MessageDigest;

/**
 * 检查App是否为正版：包名必须是发布的包名，且安装包的签名证书(SHA-256)必须与
 * 发布构建写入清单 meta-data "release_cert_sha256" 的证书指纹一致。
 * 取不到签名、没有指纹或检查出错时都不能证明是正版，结果为false。
 */
public class AppValidityCheckTask extends BaseTask<Boolean> {

    static final String META_CERT_SHA256 = "release_cert_sha256";

    public AppValidityCheckTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean run() throws Exception {
        // Any throwable, such as a missing package or digest algorithm, counts as not genuine
        // rather than failing the task.
        try {
            return isGenuine(getContext());
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @SuppressWarnings("deprecation")
    static boolean isGenuine(Context context) throws Exception {
        // A build under another package name fails before any package lookup.
        if (context == null || !AppConfig.APPLICATION_ID.equals(context.getPackageName())) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle meta = ai.metaData;
        String expected = meta == null ? null : meta.getString(META_CERT_SHA256);
        // A build without the fingerprint in its manifest can never pass.
        if (expected == null || expected.trim().length() == 0) {
            return false;
        }
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            // More than one signer is refused, since then there is no single certificate history
            // to compare.
            if (pi.signingInfo == null || pi.signingInfo.hasMultipleSigners()) {
                return false;
            }
            signatures = pi.signingInfo.getSigningCertificateHistory();
        } else {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = pi.signatures;
        }
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        // 当前签名证书(历史中的最后一个)必须一致
        String actual = sha256(signatures[signatures.length - 1].toByteArray());
        // Colons, surrounding spaces and case are ignored, so an expected value like "AB:CD:…"
        // matches the lowercase hex from sha256.
        return actual.equalsIgnoreCase(expected.replace(":", "").trim());
    }

    /**
     * Returns lowercase hex, two characters per byte: 32 digest bytes give 64 characters.
     */
    private static String sha256(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The & 0xf masks drop the sign extension of negative bytes, so each nibble is 0..15.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
