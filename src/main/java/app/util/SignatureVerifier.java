/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate and compares it with an
 * expected value. The constructor computes the fingerprint immediately and stores it. isValid then
 * trims both strings and compares them exactly, so the expected value must use the same format:
 * uppercase hex pairs joined by colons.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {

    public Context context;
    public String computedSignature = null;

    public String expectedSignature = null;

    public SignatureVerifier( Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;
        computedSignature = computeSignature();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept, and
     * single digits get a leading zero; for the bytes -85 and 5 the output is "AB:05".
     */
    public final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String x = Integer.toHexString((int) bytes[i]);
            int length = x.length();
            if (length == 1) x = "0" + x;
            if (length > 2) x = x.substring(length - 2, length);
            sb.append(x.toUpperCase());
            if (i < bytes.length - 1) sb.append(':');
        }
        return sb.toString();
    }

    /**
     * Returns false and logs an error when no expected value was given; otherwise the match is
     * exact and case-sensitive after trimming.
     */
    public boolean isValid() {
        if (this.expectedSignature != null) {
            computedSignature = computedSignature.trim();
            expectedSignature = expectedSignature.trim();
            return (computedSignature.equals(expectedSignature));
        } else {
            Log.e("SignCheck", "未给定真实的签名 SHA-1 值");
            return false;
        }
    }

    /**
     * Reads the package's signatures with GET_SIGNATURES, parses the first one as an X.509
     * certificate and hashes the whole encoded certificate, not only its public key. Exceptions
     * caught at each step are printed.
     */
    public String computeSignature() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signature is read; with several signers the others are not compared.
        Signature signatures = packageInfo.signatures[0];
        byte[] cert = signatures.toByteArray();
        // input stream to read the cert
        InputStream input = new ByteArrayInputStream(cert);
        // cert factory
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // x509 cert
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the SHA-1 fingerprint.
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = toHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return hexString;
    }
}
