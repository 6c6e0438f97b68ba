/*
 * Performs one-shot HTTP calls that return the response body as text: string issues a GET asking
 * for plain text, and rest posts form parameters asking for JSON. Unlike the download clients, the
 * builder keeps the library's default TLS setup. Both methods create a client per call. They
 * reject any status other than 200, and a missing body, with an IOException, and they close the
 * response and then the client through closeQuietly.
 */
package net.welrovan.service.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class RestClient
{
    private final HttpClientBuilder builder = HttpClientBuilder.create ();

    /**
     * Central Rest Service Client
     */
    public RestClient ()
    {
    }

    public String string (final String urlString) throws IOException
    {
        /* Prepare HTTP Get */
        final HttpGet method = new HttpGet (urlString);
        method.addHeader ("Connection", "close");
        method.addHeader ("Cache-Control", "no-cache");
        // Accept only states a preference; the status check below, not the returned content type,
        // decides success.
        method.addHeader (HttpHeaders.ACCEPT, ContentType.TEXT_PLAIN.getMimeType ());

        /* Close Resources > CHALLENGE > annoying part --> */
        CloseableHttpClient client = null;
        CloseableHttpResponse httpResponse = null;

        try
        {
            client = builder.build ();
            /* Execute that shit */
            httpResponse = client.execute (method);

            // The message has the form 'status-code > 503'; the body of a failed reply is not
            // read.
            if (httpResponse.getStatusLine ().getStatusCode () != HttpStatus.SC_OK)
            {
                throw new IOException ("status-code > " + String.valueOf (httpResponse.getStatusLine ().getStatusCode ()));
            }

            final HttpEntity httpEntity = httpResponse.getEntity ();

            if (httpEntity == null)
            {
                throw new IOException ("entity is null");
            }

            // Decodes with the charset the response declares, or the library default when it
            // declares none.
            final String text = EntityUtils.toString (httpEntity);
            // Makes sure the entity content is fully consumed; any failure here is ignored and
            // does not affect the returned text.
            EntityUtils.consumeQuietly (httpEntity);
            return text;
        }
        finally
        {
            closeQuietly (httpResponse);
            closeQuietly (client);
        }
    }

    public String rest (final String urlString, final Collection<NameValuePair> parameters) throws IOException
    {
        /* Prepare HTTP Post */
        final HttpPost method = new HttpPost (urlString);
        method.addHeader ("Connection", "close");
        method.addHeader ("Cache-Control", "no-cache");
        method.addHeader (HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType ());
        // Parameters are sent form-encoded in UTF-8, e.g. a=1 and b='x y' become the body
        // 'a=1&b=x+y'.
        method.setEntity (new UrlEncodedFormEntity (parameters, StandardCharsets.UTF_8));

        /* Close Resources > CHALLENGE > annoying part --> */
        CloseableHttpClient client = null;
        CloseableHttpResponse httpResponse = null;

        try
        {
            client = builder.build ();
            /* Execute that shit */
            httpResponse = client.execute (method);

            if (httpResponse.getStatusLine ().getStatusCode () != HttpStatus.SC_OK)
            {
                throw new IOException ("status-code > " + String.valueOf (httpResponse.getStatusLine ().getStatusCode ()));
            }

            final HttpEntity httpEntity = httpResponse.getEntity ();

            if (httpEntity == null)
            {
                throw new IOException ("entity is null");
            }

            final String text = EntityUtils.toString (httpEntity);
            EntityUtils.consumeQuietly (httpEntity);
            return text;
        }
        finally
        {
            closeQuietly (httpResponse);
            closeQuietly (client);
        }
    }

    /**
     * Closes any AutoCloseable, accepting null and swallowing every exception, so finally blocks
     * can release the response and the client without masking the try block's outcome.
     */
    public static void closeQuietly (AutoCloseable x)
    {
        if (x != null)
        {
            try
            {
                x.close ();
            }
            catch (Exception ignore)
            {
            }
        }
    }
}
