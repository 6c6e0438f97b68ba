/*
 * Tests the Timeglobe POS update against a temporary catalina.base and a /timeglobe folder. One
 * test writes an update zip, lets a TimeglobePosUpdate thread find and install it, then checks
 * that a second instance stays idle and that an unreadable update leaves version.hash unchanged.
 * The other two tests call RcExecutorTgPosUpdater directly: one with a zip entry that points
 * outside the pos folder, one with a folder of config files. The first two tests write the same
 * update.pos in the folder set up once for the class.
 */
package net.welrovan.service.timeglobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.taldatec.rc.executor.RcExecutorLocal;
import net.taldatec.rc.executor.RcExecutorUtils;
import net.taldatec.rc.executor.tg.RcExecutorTgPosUpdater;
import net.taldatec.rc.executor.tg.RcExecutorTgPosUpdater.PosConfig;
import net.welrovan.service.timeglobe.TimeglobePosUpdate.UpdateState;
import net.welrovan.service.timeglobe.TimeglobePosUpdate.UpdateWorker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeglobePosUpdateTest
{
    /**
     * Created before setUp and deleted after the last test, so every folder here lives under one
     * root for the whole class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder ();

    private static final String CONTEXT = "possat-8080/conf/Catalina/localhost/possat.xml";
    private static File updateDir;
    private static boolean standIn;

    @BeforeClass
    public static void setUp () throws Exception
    {
        /* read once, when TimeglobePosUpdate loads */
        System.setProperty ("catalina.base", folder.getRoot ().getAbsolutePath ());
        // The tests put update.pos here and expect version.hash to appear here, under the
        // temporary catalina.base.
        updateDir = new File (folder.getRoot (), "update/timeglobe/pos");
        updateDir.mkdirs ();
        // True only when /timeglobe is the copy made by TimeglobeStandIn; the first test needs
        // that because it writes into /timeglobe/pos.
        standIn = TimeglobeStandIn.install ();
    }

    @AfterClass
    public static void tearDown () throws Exception
    {
        TimeglobeStandIn.remove ();
    }

    @Test
    public void detectsInstallsAndRemembersAnUpdate () throws Exception
    {
        assumeTrue ("a /timeglobe that is not the tests' own copy is left alone", standIn);
        String context = "<Context><Parameter name=\"tenantNo\" value=\"11\"/><Parameter name=\"businessunitNo\" value=\"12\"/>"
                + "<Parameter name=\"saloonNo\" value=\"13\"/></Context>";
        // The context's numbers 11, 12 and 13 differ from the 1, 2 and 3 read before the update,
        // so the later reads show that the install took place.
        ZipOutputStream zip = new ZipOutputStream (new FileOutputStream (new File (updateDir, "update.pos")));
        zip.putNextEntry (new ZipEntry ("possat-8080/"));
        zip.putNextEntry (new ZipEntry (CONTEXT));
        zip.write (context.getBytes (StandardCharsets.UTF_8));
        zip.close ();

        TimeglobePosUpdate update = new TimeglobePosUpdate (new RcExecutorLocal ());
        UpdateWorker worker = update.getUpdateWorker ();
        assertEquals (Integer.valueOf (1), worker.readTennantNo ());
        assertEquals (Integer.valueOf (2), worker.readBusinessunitNo ());
        assertEquals (Integer.valueOf (3), worker.readSaloonNo ());
        assertEquals ("/timeglobe/pos/" + CONTEXT, worker.readPosSatellitePath ());
        assertEquals ("/timeglobe/pos/possat-8080/conf/Catalina/localhost/possat-admin.xml", worker.readPosSatelliteAdminPath ());

        update.start ();
        try
        {
            // The running thread is expected to find the new update.pos and report AVAILABLE;
            // invokeUpdate returning true and the return to IDLE mark a finished install.
            awaitState (worker, UpdateState.AVAILABLE);
            assertTrue (worker.invokeUpdate ());
            awaitState (worker, UpdateState.IDLE);
        }
        finally
        {
            // In finally so the thread is stopped and joined even when an assertion fails, and
            // does not run on into the next test.
            update.close ();
            update.join ();
        }

        assertEquals (context, new String (Files.readAllBytes (new File ("/timeglobe/pos/" + CONTEXT).toPath ()), StandardCharsets.UTF_8));
        // version.hash must hold the hash that RcExecutorUtils.hashFile gives for update.pos; the
        // second instance below is expected to stay IDLE while they match.
        assertEquals (RcExecutorUtils.hashFile (new RcExecutorLocal (), new File (updateDir, "update.pos").getPath ()),
                new String (Files.readAllBytes (new File (updateDir, "version.hash").toPath ()), StandardCharsets.UTF_8));
        assertEquals (Integer.valueOf (11), worker.readTennantNo ());
        assertEquals (Integer.valueOf (12), worker.readBusinessunitNo ());
        assertEquals (Integer.valueOf (13), worker.readSaloonNo ());

        /* that update is installed */
        TimeglobePosUpdate again = new TimeglobePosUpdate (new RcExecutorLocal ());
        again.start ();
        // No state change is expected here, so a fixed second gives the thread time to check, and
        // IDLE afterwards means it did not offer the installed update again.
        Thread.sleep (1000L);
        again.close ();
        again.join ();
        assertEquals (UpdateState.IDLE, again.getUpdateWorker ().getUpdateState ());

        /* an update that is no zip */
        byte[] versionHash = Files.readAllBytes (new File (updateDir, "version.hash").toPath ());
        Files.write (new File (updateDir, "update.pos").toPath (), "no zip".getBytes (StandardCharsets.UTF_8));
        TimeglobePosUpdate broken = new TimeglobePosUpdate (new RcExecutorLocal ());
        broken.start ();
        try
        {
            awaitState (broken.getUpdateWorker (), UpdateState.AVAILABLE);
            assertTrue (broken.getUpdateWorker ().invokeUpdate ());
            // A failed install is expected to fall back to AVAILABLE rather than IDLE, and the
            // hash compared below must not change.
            awaitState (broken.getUpdateWorker (), UpdateState.AVAILABLE);
        }
        finally
        {
            broken.close ();
            broken.join ();
        }
        assertArrayEquals (versionHash, Files.readAllBytes (new File (updateDir, "version.hash").toPath ()));
    }

    @Test
    public void refusesAnUpdateEntryOutsideThePosFolder () throws Exception
    {
        File install = folder.newFolder ("install");
        new File (install, "pos").mkdir ();
        ZipOutputStream zip = new ZipOutputStream (new FileOutputStream (new File (updateDir, "update.pos")));
        // Extracted under install/pos, this entry would land at install/outside.txt, the file the
        // catch block checks for.
        zip.putNextEntry (new ZipEntry ("../outside.txt"));
        zip.write ("outside".getBytes (StandardCharsets.UTF_8));
        zip.close ();

        try
        {
            RcExecutorTgPosUpdater.execute (new RcExecutorLocal (), install.getAbsolutePath ());
            // fail throws AssertionError, which the IOException catch does not take, so the test
            // fails when execute returns normally.
            fail ();
        }
        catch (IOException e)
        {
            assertFalse (new File (install, "outside.txt").exists ());
        }
    }

    @Test
    public void loadsPosConfigsByFileName () throws Exception
    {
        File dir = folder.newFolder ("localhost");
        Files.write (new File (dir, "possat.xml").toPath (), "<Context><Parameter name=\"saloonNo\" value=\"7\"/></Context>".getBytes ());
        Files.write (new File (dir, "possat-admin.xml").toPath (), "<Context/>".getBytes ());
        // readme.txt is not one of the two config names, so loadPosConfigs must skip it; the count
        // of two below checks that.
        Files.write (new File (dir, "readme.txt").toPath (), "no config".getBytes ());

        List<String> found = new ArrayList<String> ();
        for (PosConfig config : RcExecutorTgPosUpdater.loadPosConfigs (new RcExecutorLocal (), dir.getAbsolutePath ()))
        {
            // Name and type are joined into one string so the checks below hold whatever order the
            // configs come back in.
            found.add (new File (config.getFileName ()).getName () + " " + config.getConfigType ());
            if (config.getConfigType () == PosConfig.ConfigType.POS_SATELLITE_SERVICE)
            {
                // possat.xml sets only saloonNo, so the missing tenantNo must come back null.
                assertNull (config.getTenantNo ());
                assertEquals (Integer.valueOf (7), config.getSaloonNo ());
            }
        }
        assertEquals (2, found.size ());
        assertTrue (found.contains ("possat.xml POS_SATELLITE_SERVICE"));
        assertTrue (found.contains ("possat-admin.xml POS_SATELLITE_ADMIN_SERVICE"));
    }

    /**
     * Polls every 100 ms for at most 100 rounds, about ten seconds, then asserts, so a timeout
     * fails showing the expected state and the last one seen.
     */
    private static void awaitState (UpdateWorker worker, UpdateState state) throws InterruptedException
    {
        for (int i = 0; i < 100 && worker.getUpdateState () != state; i++)
        {
            Thread.sleep (100L);
        }
        assertEquals (state, worker.getUpdateState ());
    }
}
