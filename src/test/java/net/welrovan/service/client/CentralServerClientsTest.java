package net.welrovan.service.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;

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

import stubs.CentralServer;

public class CentralServerClientsTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder ();

    private static HttpServer server;
    private static String url;
    private static byte[] data;

    @BeforeClass
    public static void startServer () throws Exception
    {
        data = new byte[100000];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) (i * 31);
        }
        Files.write (new File (folder.getRoot (), "update.pos").toPath (), data);
        Files.write (new File (folder.getRoot (), "notes.txt").toPath (), "some text".getBytes ("UTF-8"));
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

        assertEquals (client.getRemoteHash ("update.pos"), client.download ("update.pos", out));
        assertArrayEquals (data, out.toByteArray ());
    }

    @Test
    public void downloadsAFileAndItsHash () throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        String hash = new FileDownloadClient ().download (url + "/download/update.pos", out);
        assertArrayEquals (data, out.toByteArray ());
        assertEquals (new FileServiceClient (url).getRemoteHash ("update.pos"), hash);
    }

    @Test
    public void callsTheRestService () throws Exception
    {
        RestClient client = new RestClient ();
        assertEquals ("some text", client.string (url + "/notes.txt"));

        Collection<NameValuePair> parameters = Arrays.<NameValuePair> asList (new BasicNameValuePair ("tenantNo", "1"), new BasicNameValuePair ("name", "Salon Süd & Co"));
        JsonObject json = JsonParser.parseString (client.rest (url + "/rest/pos", parameters)).getAsJsonObject ();
        assertEquals ("1", json.get ("tenantNo").getAsString ());
        assertEquals ("Salon Süd & Co", json.get ("name").getAsString ());
    }

    @Test
    public void aMissingFileGivesAnIOExceptionWithTheStatus () throws Exception
    {
        try
        {
            new FileServiceClient (url).getRemoteHash ("missing.pos");
            fail ();
        }
        catch (IOException e)
        {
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
