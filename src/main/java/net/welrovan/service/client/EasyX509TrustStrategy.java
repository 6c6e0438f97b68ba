package net.welrovan.service.client;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.ssl.TrustStrategy;

/**
 * Returning false defers every chain to the platform's default trust managers; returning true
 * would skip them.
 */
public class EasyX509TrustStrategy implements TrustStrategy
{
    @Override
    public boolean isTrusted (final X509Certificate[] chain, final String authType) throws CertificateException
    {
        // No shortcut: the default trust managers check the chain
        return false;
    }
}
