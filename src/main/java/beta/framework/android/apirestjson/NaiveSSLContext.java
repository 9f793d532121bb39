/*
 * Creates SSLContext instances for a protocol, optionally from a named or given provider, and
 * initializes each one before returning it. All three factory methods delegate to init.
 */
package beta.framework.android.apirestjson;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.net.ssl.SSLContext;

class NaiveSSLContext {

    private NaiveSSLContext() {
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, Provider provider) throws
            NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    public static SSLContext getInstance(String protocol, String provider) throws
            NoSuchAlgorithmException, NoSuchProviderException {
        SSLContext context = SSLContext.getInstance(protocol, provider);
        return init(context);
    }

    /**
     * Passing null for the key managers, trust managers and random source makes JSSE use its
     * defaults. A KeyManagementException is rethrown as an unchecked RuntimeException.
     */
    private static SSLContext init(SSLContext context) {
        try {
            context.init(null, null, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return context;
    }
}
