/*
 * Runs the file, download and REST clients against a local stub server that serves a temporary
 * folder, and in one test against an HTTPS server with a freshly generated self-signed key. The
 * folder holds a 100000-byte binary update.pos and a short text file, created once for all tests.
 * The tests check that downloaded bytes arrive intact, that the hash a download returns matches
 * the one the server reports, that non-ASCII form parameters survive a round trip, and how each
 * client reports an HTTP 404.
 */
package net.welrovan.service.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import net.welrovan.service.rest.RestClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.CentralServer;

public class CentralServerClientsTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder ();

    private static HttpServer server;
    private static String url;
    /**
     * Shared by the stub server's file and the HTTPS handler, so every download is compared to the
     * same bytes.
     */
    private static byte[] data;

    @BeforeClass
    public static void startServer () throws Exception
    {
        // The pattern i*31 is cut to a byte, so i=9 gives 279, stored as 23; since 31 is odd,
        // every 256 consecutive values cover all bytes, so any text conversion of the body would
        // show.
        data = new byte[100000];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) (i * 31);
        }
        Files.write (new File (folder.getRoot (), "update.pos").toPath (), data);
        Files.write (new File (folder.getRoot (), "notes.txt").toPath (), "some text".getBytes ("UTF-8"));
        // Port 0 picks a free port, which is read back for the base URL.
        server = CentralServer.start (0, folder.getRoot ());
        url = "http://127.0.0.1:" + server.getAddress ().getPort ();
    }

    @AfterClass
    public static void stopServer ()
    {
        server.stop (0);
    }

    @Test
    public void fileServiceGivesTheHashOfTheFileItDownloads () throws Exception
    {
        FileServiceClient client = new FileServiceClient (url);
        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // The value download returns must equal the hash the server reports for the same file.
        assertEquals (client.getRemoteHash ("update.pos"), client.download ("update.pos", out));
        assertArrayEquals (data, out.toByteArray ());
    }

    @Test
    public void downloadsAFileAndItsHash () throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // This client takes a full URL, here the /download path, rather than a base URL and a file
        // name.
        String hash = new FileDownloadClient ().download (url + "/download/update.pos", out);
        assertArrayEquals (data, out.toByteArray ());
        assertEquals (new FileServiceClient (url).getRemoteHash ("update.pos"), hash);
    }

    @Test
    public void callsTheRestService () throws Exception
    {
        RestClient client = new RestClient ();
        assertEquals ("some text", client.string (url + "/notes.txt"));

        // An umlaut, spaces, an ampersand and the euro sign check that parameters are encoded and
        // decoded without loss; the response JSON must give them back unchanged.
        Collection<NameValuePair> parameters = Arrays.<NameValuePair> asList (new BasicNameValuePair ("tenantNo", "1"), new BasicNameValuePair ("name", "Salon Süd & Co €"));
        JsonObject json = JsonParser.parseString (client.rest (url + "/rest/pos", parameters)).getAsJsonObject ();
        assertEquals ("1", json.get ("tenantNo").getAsString ());
        assertEquals ("Salon Süd & Co €", json.get ("name").getAsString ());
    }

    @Test
    public void httpsTrustsOnlyTheTrustStoresCertificates () throws Exception
    {
        File keyStore = new File (folder.getRoot (), "server.p12");
        assertEquals (0, new ProcessBuilder (new File (System.getProperty ("java.home"), "bin/keytool").getPath (), "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.getPath (),
                "-storepass", "changeit").inheritIO ().start ().waitFor ());
        KeyStore keys = KeyStore.getInstance ("PKCS12");
        keys.load (new FileInputStream (keyStore), "changeit".toCharArray ());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance (KeyManagerFactory.getDefaultAlgorithm ());
        keyManagers.init (keys, "changeit".toCharArray ());
        SSLContext context = SSLContext.getInstance ("TLS");
        // The server only presents its key, so it needs no trust managers, and null selects the
        // default randomness.
        context.init (keyManagers.getKeyManagers (), null, null);
        HttpsServer https = HttpsServer.create (new InetSocketAddress ("127.0.0.1", 0), 0);
        https.setHttpsConfigurator (new HttpsConfigurator (context));
        // Every path returns data, so the /download path in the URL only matters to the client.
        https.createContext ("/", exchange -> {
            exchange.sendResponseHeaders (200, data.length);
            exchange.getResponseBody ().write (data);
            exchange.close ();
        });
        https.start ();
        String httpsUrl = "https://127.0.0.1:" + https.getAddress ().getPort ();
        try
        {
            try
            {
                // Before the trust store is set, the self-signed certificate is not trusted and
                // the handshake must fail with an SSLException.
                new FileDownloadClient ().download (httpsUrl + "/download/update.pos", new ByteArrayOutputStream ());
                fail ();
            }
            catch (SSLException e)
            {
            }
            // JVM-wide properties that name the generated key store as trust store; cleared in
            // finally so later tests see the defaults.
            System.setProperty ("javax.net.ssl.trustStore", keyStore.getPath ());
            System.setProperty ("javax.net.ssl.trustStorePassword", "changeit");
            ByteArrayOutputStream out = new ByteArrayOutputStream ();
            String hash = new FileDownloadClient ().download (httpsUrl + "/download/update.pos", out);
            assertArrayEquals (data, out.toByteArray ());
            // FileServiceClient over HTTPS must return the same hash as the download client for
            // the same bytes.
            assertEquals (hash, new FileServiceClient (httpsUrl).download ("update.pos", new ByteArrayOutputStream ()));
        }
        finally
        {
            System.clearProperty ("javax.net.ssl.trustStore");
            System.clearProperty ("javax.net.ssl.trustStorePassword");
            https.stop (0);
        }
    }

    @Test
    public void aMissingFileGivesAnIOExceptionWithTheStatus () throws Exception
    {
        try
        {
            // Each client words its 404 differently: the file service message begins with the
            // status, the download client gives the bare code, and the REST client adds a
            // status-code prefix.
            new FileServiceClient (url).getRemoteHash ("missing.pos");
            fail ();
        }
        catch (IOException e)
        {
            // The message doubles as the failure text so an unexpected wording shows when the
            // check fails.
            assertTrue (e.getMessage (), e.getMessage ().startsWith ("404"));
        }
        try
        {
            new FileDownloadClient ().download (url + "/download/missing.pos", new ByteArrayOutputStream ());
            fail ();
        }
        catch (IOException e)
        {
            assertEquals ("404", e.getMessage ());
        }
        try
        {
            new RestClient ().string (url + "/missing.txt");
            fail ();
        }
        catch (IOException e)
        {
            assertEquals ("status-code > 404", e.getMessage ());
        }
    }
}
