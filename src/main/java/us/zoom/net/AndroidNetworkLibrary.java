/*
 * Checks a server's certificate chain for revocation and wraps each outcome in an
 * AndroidCertVerifyResult code. The three-argument revocation entry point delegates to the
 * one-argument worker and turns any Throwable into -1, so callers always get a result object. The
 * worker builds certificates from the byte arrays, makes the chain's last certificate the sole
 * trust anchor, and runs PKIX validation on the rest with revocation checking on. The only nonzero
 * codes it returns are -5 for a conversion failure and -7. verifyServerCertificates passes its
 * inputs to a separate routine and wraps that integer the same way.
 */
package us.zoom.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import us.zoom.core.helper.ZMLog;
import us.zoom.video_sdk.w0;

/**
 * Utility class to verify the server certificate.
 */
class AndroidNetworkLibrary {
    private static final String TAG = "AndroidNetworkLibrary";

    @NonNull
    public static AndroidCertVerifyResult verifyServerCertificateRevoked(byte[][] certChain, String authType,
            String host) {
        try {
            return verifyServerCertificateRevoked(certChain);
        } catch (Throwable e) {
            // Catching Throwable also covers the IllegalArgumentException thrown for a null or
            // empty chain, so such input yields -1 here instead of propagating.
            ZMLog.d(TAG, e, "verifyServerCertificates exception");
            return new AndroidCertVerifyResult(-1);
        }
    }

    /**
     * Throws IllegalArgumentException when the chain is null, empty, or starts with null; null
     * entries after the first are not checked here and reach the per-entry conversion.
     */
    @NonNull
    public static AndroidCertVerifyResult verifyServerCertificateRevoked(@Nullable byte[][] certChain)
            throws KeyStoreException {
        if (certChain == null || certChain.length == 0 || certChain[0] == null) {
            throw new IllegalArgumentException(
                    "Expected non-null and non-empty certificate "
                            + "chain passed as |certChain|. |certChain|="
                            + Arrays.deepToString(certChain));
        }

        X509Certificate[] serverCertificates = new X509Certificate[certChain.length];
        try {
            for (int i = 0; i < certChain.length; ++i) {
                // A CertificateException or NoSuchAlgorithmException from any entry stops the loop
                // and returns -5; other exceptions propagate to the caller.
                serverCertificates[i] = w0.b(certChain[i]);
            }
        } catch (CertificateException | NoSuchAlgorithmException e) {
            return new AndroidCertVerifyResult(-5);
        }

        // A single certificate leaves nothing to validate against a separate anchor, so it is
        // accepted as 0 without any revocation check.
        if (serverCertificates.length <= 1) {
            return new AndroidCertVerifyResult(0);
        }

        X509Certificate rootCertificate = serverCertificates[serverCertificates.length - 1];


        Set<TrustAnchor> trustAnchors =
                Collections.singleton(new TrustAnchor(rootCertificate, null));

        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            ZMLog.e(TAG, e.getCause(), "CertificateException in X509Util");
            return new AndroidCertVerifyResult(0);
        }


        // Every certificate except the anchor goes into the path; for a chain of three, index 2 is
        // the anchor and indices 0 and 1 form the path.
        ArrayList<X509Certificate> certList = new ArrayList<>();
        for (int i = 0; i < serverCertificates.length - 1; i++) {
            certList.add(serverCertificates[i]);
        }
        CertPath path;
        try {
            path = cf.generateCertPath(certList);
        } catch (CertificateException e) {
            ZMLog.e(TAG, e.getCause(), "CertificateException in X509Util");
            return new AndroidCertVerifyResult(0);
        }
        PKIXParameters params;
        try {
            params = new PKIXParameters(trustAnchors);
        } catch (InvalidAlgorithmParameterException e) {
            ZMLog.e(TAG, e.getCause(), "InvalidAlgorithmParameterException in X509Util");
            return new AndroidCertVerifyResult(0);
        }
        // Revocation must be enabled on params, and OCSP is switched on through Security
        // properties, which are process-wide and stay set for every later validation in the
        // process.
        params.setRevocationEnabled(true);
        Security.setProperty("ocsp.enable", "true");
        Security.setProperty("com.sun.security.ocsp.timeout", "2");

        CertPathValidator cpv;
        try {
            cpv = CertPathValidator.getInstance("PKIX");
        } catch (NoSuchAlgorithmException e) {
            ZMLog.e(TAG, e.getCause(), "NoSuchAlgorithmException in X509Util");
            return new AndroidCertVerifyResult(0);
        }
        PKIXCertPathValidatorResult r;
        try {
            // Each setup failure above logs and returns 0 rather than an error code, so only
            // validation itself can produce -7.
            r = (PKIXCertPathValidatorResult) cpv.validate(path, params);
        } catch (InvalidAlgorithmParameterException e) {
            ZMLog.e(TAG, e.getCause(), "InvalidAlgorithmParameterException in X509Util");
            return new AndroidCertVerifyResult(0);
        } catch (CertPathValidatorException e) {
            ZMLog.e(TAG, e.getCause(), "CertPathValidatorException in X509Util");
            // Revocation is recognized only by this message prefix; any other validation failure
            // returns 0.
            if (e.getMessage() != null && e.getMessage().startsWith("Certificate has been revoked")) {
                // -7: certificate revoked
                return new AndroidCertVerifyResult(-7);
            } else {
                return new AndroidCertVerifyResult(0);
            }
        }
        if (r != null) {
            return new AndroidCertVerifyResult(0);
        }
        return new AndroidCertVerifyResult(-7);
    }

    public AndroidNetworkLibrary() {}

    /**
     * Verifies the server certificates.
     *
     * @param certChain The ASN.1 DER encoded bytes for certificates.
     * @param authType The key exchange algorithm name (e.g. RSA)
     * @return Android certificate verification result code.
     */
    @NonNull
    public static AndroidCertVerifyResult verifyServerCertificates(byte[][] certChain, String authType,
                                                                   String host) {
        try {
            // The integer from w0.a is wrapped unchanged, and any Throwable it raises becomes -1,
            // matching the revocation entry point.
            return new AndroidCertVerifyResult(w0.a(certChain, authType, host));
        } catch (Throwable e) {
            ZMLog.d(TAG, e, "verifyServerCertificates exception");
            return new AndroidCertVerifyResult(-1);
        }
    }
}
