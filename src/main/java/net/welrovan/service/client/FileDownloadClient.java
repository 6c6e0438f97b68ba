/*
 * Downloads any URL into a caller-supplied stream and returns a SHA-512 fingerprint of the bytes
 * received. The constructor gives the shared client builder an SSL context whose trust strategy
 * answers false, which leaves certificate checks to the default trust managers, and it adds the
 * default hostname verifier. Each download builds its own client from that builder and closes it
 * before returning.
 */
package net.welrovan.service.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.tomcat.util.codec.binary.Base64;

public class FileDownloadClient
{
    private final HttpClientBuilder builder = HttpClientBuilder.create ();

    /**
     * File Download Client
     * 
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     */
    public FileDownloadClient () throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
    {
        // A null key store with a strategy that answers false means the JVM's default trust
        // material decides every chain.
        final SSLContext sslcontext = SSLContexts.custom ().loadTrustMaterial (null, new EasyX509TrustStrategy ()).build ();
        // Null protocol and cipher-suite arrays leave both at the SSL context's defaults.
        SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory (sslcontext, null, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier ());
        builder.setSSLSocketFactory (sslConnectionFactory);
    }

    public String download (final String urlString, final OutputStream stream) throws IOException, NoSuchAlgorithmException
    {
        /* Prepare HTTP Get */
        final HttpGet method = new HttpGet (urlString);
        method.addHeader ("Connection", "close");
        method.addHeader ("Cache-Control", "no-cache");
        method.addHeader (HttpHeaders.ACCEPT, ContentType.APPLICATION_OCTET_STREAM.getMimeType ());

        /* Close Resources > CHALLENGE > annoying part --> */
        CloseableHttpClient client = null;
        CloseableHttpResponse httpResponse = null;
        InputStream content = null;

        try
        {
            client = builder.build ();
            /* Execute that shit */
            httpResponse = client.execute (method);
            // Only 200 counts as success; any other status, even another 2xx, throws an
            // IOException whose message is the bare code, e.g. '404'.
            if (httpResponse.getStatusLine ().getStatusCode () == HttpStatus.SC_OK)
            {
                MessageDigest md = MessageDigest.getInstance ("SHA-512");
                final byte buffer[] = new byte[8192];
                int b;
                /* Receive that shit */
                content = httpResponse.getEntity ().getContent ();
                // read reports how many bytes it filled, so only that many are written and hashed;
                // a 20000-byte body passes as 8192, 8192 and 3616. A failure midway leaves the
                // bytes already written in the stream.
                while ((b = content.read (buffer)) != -1)
                {
                    stream.write (buffer, 0, b);
                    md.update (buffer, 0, b);
                }
                final byte[] hash = md.digest ();
                md.reset ();
                md = null;
                // The 64-byte digest becomes an 86-character unpadded URL-safe Base64 string.
                return Base64.encodeBase64URLSafeString (hash);
            }
            else
            {
                throw new IOException (String.valueOf (httpResponse.getStatusLine ().getStatusCode ()));
            }
        }
        finally
        {
            // Closing runs in reverse order of creation and ignores close errors, so they cannot
            // replace the result or the original exception; the caller's output stream is left
            // open.
            if (content != null)
            {
                try
                {
                    content.close ();
                }
                catch (IOException ignore)
                {
                }
            }

            if (httpResponse != null)
            {
                try
                {
                    httpResponse.close ();
                }
                catch (IOException ignore)
                {
                }
            }

            if (client != null)
            {
                try
                {
                    client.close ();
                }
                catch (IOException ignore)
                {
                }
            }
        }
    }
}
