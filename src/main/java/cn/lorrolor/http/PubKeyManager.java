package cn.lorrolor.http;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server only if the platform's default trust checks pass and the leaf certificate's
 * public key matches PUB_KEY.
 */
public final class PubKeyManager implements X509TrustManager {

    //指定公钥
    private static String PUB_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b35ea8adaf4cb6db86068a836f3c855a545b1f0cc8afb19e38213bac4d55c3f2f19df6dee82ead67f70a990131b6bcac1a9116acc883862f00593199df19ce027c8eaaae8e3121f7f329219464e6572cbf66e8e229eac2992dd795c4f23df0fe72b6ceef457eba0b9029619e0395b8609851849dd6214589a2ceba4f7a7dcceb7ab2a6b60c27c69317bd7ab2135f50c6317e5dbfb9d1e55936e4109b7b911450c746fe0d5d07165b6b23ada7700b0033238c858ad179a82459c4718019c111b4ef7be53e5972e06ca68a112406da38cf60d2f4fda4d1cd52f1da9fd6104d91a34455cd7b328b02525320a35253147be0b7a5bc860966dc84f10d723ce7eed5430203010001";

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    /**
     * Runs the default platform checks, then pins the server's public key.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted:X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted:X509Certificate is empty");
        }

        // A leaf key that is not RSA is rejected before the chain is checked, as the later
        // cast to RSAPublicKey expects an RSA key.
        if (!(chain[0].getPublicKey() instanceof RSAPublicKey)) {
            throw new CertificateException("checkServerTrusted:Public key is not RSA");
        }

        // Perform customary SSL/TLS checks
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted CA store.
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            // Any failure from the default checks, runtime ones included, is rethrown as
            // CertificateException so the chain is rejected.
            throw new CertificateException(e);
        }
        // Compare the hex form of the first certificate's encoded public key with the pinned key
        RSAPublicKey pkey = (RSAPublicKey) chain[0].getPublicKey();
        // Signum 1 reads the DER bytes as a non-negative number; toString(16) gives lowercase hex,
        // so the comparison ignores case.
        String encoded = new BigInteger(1 /* positive */, pkey.getEncoded()).toString(16);
        if (!PUB_KEY.equalsIgnoreCase(encoded)) {
            throw new CertificateException("checkServerTrusted:Expected public key: " + PUB_KEY + ",got public key:" + encoded);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
