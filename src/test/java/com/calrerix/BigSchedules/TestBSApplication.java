package com.calrerix.BigSchedules;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * Robolectric uses this in place of BSApplication: the host installs the app signed with a developer certificate
 * (a real device always has one; Robolectric's package has none), then BSApplication starts as it is. The
 * certificate is not the release one, so the signature check fails and asks to kill the process, which the host
 * records and does not carry out.
 */
public class TestBSApplication extends BSApplication {

    @Override
    public void onCreate() {
        try (InputStream pem = getClass().getResourceAsStream("/developer-cert.pem")) {
            PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
            info.signatures = new Signature[] {
                new Signature(CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
