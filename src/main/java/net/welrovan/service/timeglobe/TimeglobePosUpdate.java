/*
 * Runs a background loop that detects a staged POS update and installs it once an outside caller
 * asks for it. Every 30 seconds, or sooner when woken, the run thread has the worker check and
 * then execute. The worker state goes from IDLE to AVAILABLE when update.pos exists and does not
 * match the cached hash, and from AVAILABLE to INSTALL on invokeUpdate. It then returns to IDLE on
 * success or to AVAILABLE on failure. The worker also reads values from the local POS satellite
 * configuration, and close ends the loop.
 */
package net.welrovan.service.timeglobe;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import net.mellabex.CommandException;
import net.mellabex.OperatingSystem;
import net.taldatec.rc.executor.IRcExecutor;
import net.taldatec.rc.executor.RcExecutorUtils;
import net.taldatec.rc.executor.tg.RcExecutorTgPosUpdater;

/**
 * This class manage Timeglobe POS update, the asynchronously POS update process consist of two phases: First command invocation is update check. Second command invocation is update installation.
 */
public class TimeglobePosUpdate extends Thread implements Closeable
{
    /**
     * Lifecycle of one update: IDLE means nothing is pending, AVAILABLE means an update is staged
     * and waits for invokeUpdate, and INSTALL means the run thread should install it; locked is
     * true for the last two.
     */
    public enum UpdateState
    {
        IDLE(false), AVAILABLE(true), INSTALL(true);

        private boolean locked;

        UpdateState(boolean locked)
        {
            this.locked = locked;
        }

        public boolean isLocked ()
        {
            return locked;
        }
    }

    private static final String DEFAULT_PATH = "/timeglobe";
    private static final String MAC_SPECIAL_PATH = "/Users/Shared/timeglobe";
    /**
     * Staging folder under catalina.base; if that property is unset, the path becomes the relative
     * 'update/timeglobe/pos' under the working directory.
     */
    private static final File updateSourceDir = new File (System.getProperty ("catalina.base"), "update/timeglobe/pos");

    /**
     * Written by close and read by the run thread, hence volatile so the loop sees the change.
     */
    private volatile boolean stop = false;
    /**
     * Monitor the run thread waits on; invokeUpdate and close notify it to cut the 30-second pause
     * short.
     */
    private final Object semaphore = new Object ();
    private final UpdateWorker updateWorker = new UpdateWorker ();
    /**
     * Reads, writes, hashing, config loading and the install itself go through this executor.
     */
    private final IRcExecutor executor;

    public TimeglobePosUpdate (final IRcExecutor executor)
    {
        this.executor = executor;
    }

    public class UpdateWorker
    {
        /**
         * Read and written only inside the worker's synchronized (this) blocks, so other threads
         * see each change.
         */
        private UpdateState updateState = UpdateState.IDLE;

        /* Access on multiple threads by design; Shouldn't be a problem */
        private boolean isUpdateSupported ()
        {
            try
            {
                // An IOException while asking the executor counts as unsupported, so that cycle
                // only waits.
                final OperatingSystem.Type os = executor.getOperatingSystem ();
                // Windows, Linux and Mac are accepted; any other type skips both the check and the
                // install for this cycle.
                return (os == OperatingSystem.Type.WINDOWS || os == OperatingSystem.Type.LINUX || os == OperatingSystem.Type.MAC);
            }
            catch (IOException e)
            {
                return false;
            }
        }

        /* Access on multiple threads by design; Shouldn't be a problem */
        private boolean checkUpdate ()
        {
            boolean stateAllow;

            synchronized (this)
            {
                // Only IDLE proceeds; in AVAILABLE or INSTALL the staged update is already known,
                // so nothing is rechecked.
                stateAllow = (updateState == UpdateState.IDLE);
            }

            if (stateAllow)
            {
                final File versionFile = new File (updateSourceDir, "version.hash");
                final File updateFile = new File (updateSourceDir, "update.pos");

                /*
                 * Check the cached version hash against the local update file
                 */
                if (versionFile.exists ())
                {
                    try
                    {
                        // Existence is tested on the local filesystem, but the content is read
                        // through the executor; the file holds the hash that executeUpdate writes
                        // after an install.
                        final byte[] hashData = executor.readFile (versionFile.getAbsolutePath ());

                        if (hashData != null)
                        {
                            final String newHash = new String (hashData, StandardCharsets.UTF_8);

                            if (newHash != null)
                            {
                                /* Compare already installed version */
                                if (RcExecutorUtils.compareHashIfExists (executor, updateFile.getAbsolutePath (), newHash))
                                {
                                    // The executor reports that update.pos matches the cached
                                    // hash, so the state stays IDLE.
                                    return false;
                                }
                            }
                        }
                    }
                    catch (Exception cause)
                    {
                        // A failure reading or comparing the hash is only printed, and the check
                        // falls through to the existence test, so an unreadable cache marks the
                        // update available again.
                        cause.printStackTrace ();
                    }
                }

                /*
                 * Check if the local update-file exists; if yes, update would be executable
                 */
                if (updateFile.exists ())
                {
                    // Only the run thread reaches this, switching IDLE to AVAILABLE; run ignores
                    // the true result.
                    synchronized (this)
                    {
                        updateState = UpdateState.AVAILABLE;
                    }
                    return true;
                }
            }

            // Also reached when update.pos is absent, meaning nothing is staged.
            return false;
        }

        /* Read Tennant No from pos config */
        public Integer readTennantNo ()
        {
            // Locates the base folder, preferring the Mac path when both exist, loads configs from
            // base/pos/possat-8080/conf/Catalina/localhost and returns getTenantNo of the first
            // POS_SATELLITE_SERVICE entry. A missing folder, a load error or no matching entry all
            // yield null. For example, with only /timeglobe present, the configs come from
            // /timeglobe/pos/possat-8080/conf/Catalina/localhost.
            try
            {
                /* Detect timeglobe environment base folder */
                final File defaultDir = new File (DEFAULT_PATH);
                final File mac = new File (MAC_SPECIAL_PATH);

                final File baseDir;

                if (mac.exists ())
                {
                    baseDir = mac;
                }
                else if (defaultDir.exists ())
                {
                    baseDir = defaultDir;
                }
                else
                {
                    // The CommandException is caught below, so a missing environment simply
                    // returns null.
                    throw new CommandException ("timeglobe environment not exists");
                }

                final File posDir = new File (baseDir, "pos");
                final String posInstallDir = posDir.getAbsolutePath ();

                /* Retrieve all possible pos configurations */
                final Collection<RcExecutorTgPosUpdater.PosConfig> configCollection = RcExecutorTgPosUpdater.loadPosConfigs (executor, posInstallDir + "/possat-8080/conf/Catalina/localhost");

                // Order follows the collection returned by loadPosConfigs, and only the first
                // matching entry counts.
                for (RcExecutorTgPosUpdater.PosConfig posConfig : configCollection)
                {
                    if (posConfig.getConfigType () == RcExecutorTgPosUpdater.PosConfig.ConfigType.POS_SATELLITE_SERVICE)
                    {
                        return posConfig.getTenantNo ();
                    }
                }
            }
            catch (Exception ignore)
            {
            }

            return null;
        }

        /* Read Businessunit No from pos config */
        public Integer readBusinessunitNo ()
        {
            // Same lookup as readTennantNo, returning getBusinessunitNo of the first
            // POS_SATELLITE_SERVICE config, or null on any failure.
            try
            {
                /* Detect timeglobe environment base folder */
                final File defaultDir = new File (DEFAULT_PATH);
                final File mac = new File (MAC_SPECIAL_PATH);

                final File baseDir;

                if (mac.exists ())
                {
                    baseDir = mac;
                }
                else if (defaultDir.exists ())
                {
                    baseDir = defaultDir;
                }
                else
                {
                    throw new CommandException ("timeglobe environment not exists");
                }

                final File posDir = new File (baseDir, "pos");
                final String posInstallDir = posDir.getAbsolutePath ();

                /* Retrieve all possible pos configurations */
                final Collection<RcExecutorTgPosUpdater.PosConfig> configCollection = RcExecutorTgPosUpdater.loadPosConfigs (executor, posInstallDir + "/possat-8080/conf/Catalina/localhost");

                for (RcExecutorTgPosUpdater.PosConfig posConfig : configCollection)
                {
                    if (posConfig.getConfigType () == RcExecutorTgPosUpdater.PosConfig.ConfigType.POS_SATELLITE_SERVICE)
                    {
                        return posConfig.getBusinessunitNo ();
                    }
                }
            }
            catch (Exception ignore)
            {
            }

            return null;
        }

        /* Read Saloon No from pos config */
        public Integer readSaloonNo ()
        {
            // Same lookup again, returning getSaloonNo of the first satellite service config, or
            // null.
            try
            {
                /* Detect timeglobe environment base folder */
                final File defaultDir = new File (DEFAULT_PATH);
                final File mac = new File (MAC_SPECIAL_PATH);

                final File baseDir;

                if (mac.exists ())
                {
                    baseDir = mac;
                }
                else if (defaultDir.exists ())
                {
                    baseDir = defaultDir;
                }
                else
                {
                    throw new CommandException ("timeglobe environment not exists");
                }

                final File posDir = new File (baseDir, "pos");
                final String posInstallDir = posDir.getAbsolutePath ();

                /* Retrieve all possible pos configurations */
                final Collection<RcExecutorTgPosUpdater.PosConfig> configCollection = RcExecutorTgPosUpdater.loadPosConfigs (executor, posInstallDir + "/possat-8080/conf/Catalina/localhost");

                for (RcExecutorTgPosUpdater.PosConfig posConfig : configCollection)
                {
                    if (posConfig.getConfigType () == RcExecutorTgPosUpdater.PosConfig.ConfigType.POS_SATELLITE_SERVICE)
                    {
                        return posConfig.getSaloonNo ();
                    }
                }
            }
            catch (Exception ignore)
            {
            }

            return null;
        }

        /* Read pos satellite config path from pos config */
        public String readPosSatellitePath ()
        {
            // Same lookup, returning the file name of the satellite service config rather than a
            // number.
            try
            {
                /* Detect timeglobe environment base folder */
                final File defaultDir = new File (DEFAULT_PATH);
                final File mac = new File (MAC_SPECIAL_PATH);

                final File baseDir;

                if (mac.exists ())
                {
                    baseDir = mac;
                }
                else if (defaultDir.exists ())
                {
                    baseDir = defaultDir;
                }
                else
                {
                    throw new CommandException ("timeglobe environment not exists");
                }

                final File posDir = new File (baseDir, "pos");
                final String posInstallDir = posDir.getAbsolutePath ();

                /* Retrieve all possible pos configurations */
                final Collection<RcExecutorTgPosUpdater.PosConfig> configCollection = RcExecutorTgPosUpdater.loadPosConfigs (executor, posInstallDir + "/possat-8080/conf/Catalina/localhost");

                for (RcExecutorTgPosUpdater.PosConfig posConfig : configCollection)
                {
                    if (posConfig.getConfigType () == RcExecutorTgPosUpdater.PosConfig.ConfigType.POS_SATELLITE_SERVICE)
                    {
                        return posConfig.getFileName ();
                    }
                }
            }
            catch (Exception ignore)
            {
            }

            return null;

        }

        /* Read pos satellite admin config path from pos config */
        public String readPosSatelliteAdminPath ()
        {
            // Same lookup, but it matches POS_SATELLITE_ADMIN_SERVICE and returns that config's
            // file name.
            try
            {
                /* Detect timeglobe environment base folder */
                final File defaultDir = new File (DEFAULT_PATH);
                final File mac = new File (MAC_SPECIAL_PATH);

                final File baseDir;

                if (mac.exists ())
                {
                    baseDir = mac;
                }
                else if (defaultDir.exists ())
                {
                    baseDir = defaultDir;
                }
                else
                {
                    throw new CommandException ("timeglobe environment not exists");
                }

                final File posDir = new File (baseDir, "pos");
                final String posInstallDir = posDir.getAbsolutePath ();

                /* Retrieve all possible pos configurations */
                final Collection<RcExecutorTgPosUpdater.PosConfig> configCollection = RcExecutorTgPosUpdater.loadPosConfigs (executor, posInstallDir + "/possat-8080/conf/Catalina/localhost");

                for (RcExecutorTgPosUpdater.PosConfig posConfig : configCollection)
                {
                    if (posConfig.getConfigType () == RcExecutorTgPosUpdater.PosConfig.ConfigType.POS_SATELLITE_ADMIN_SERVICE)
                    {
                        return posConfig.getFileName ();
                    }
                }
            }
            catch (Exception ignore)
            {
            }

            return null;

        }

        /* Access on multiple threads by design; Shouldn't be a problem */
        public boolean invokeUpdate ()
        {
            // Approves an install: only AVAILABLE moves to INSTALL and returns true, while IDLE or
            // an install already requested returns false.
            boolean stateAllow;

            synchronized (this)
            {
                stateAllow = (updateState == UpdateState.AVAILABLE);
            }

            if (stateAllow)
            {
                synchronized (this)
                {
                    updateState = UpdateState.INSTALL;
                }

                // Wakes the run thread so the install starts at once instead of after the rest of
                // a wait of up to 30 seconds.
                synchronized (semaphore)
                {
                    semaphore.notifyAll ();
                }

                return true;
            }

            return false;
        }

        private boolean executeUpdate ()
        {
            // Acts only in INSTALL, and it is called on the run thread right after checkUpdate.
            boolean stateAllow;

            synchronized (this)
            {
                stateAllow = (updateState == UpdateState.INSTALL);
            }

            if (stateAllow)
            {
                final File versionFile = new File (updateSourceDir, "version.hash");
                final File updateFile = new File (updateSourceDir, "update.pos");

                try
                {
                    /* Detect timeglobe environment base folder */
                    String path = MAC_SPECIAL_PATH;

                    if (executor.existsFile (path) == false)
                    {
                        path = DEFAULT_PATH;

                        if (executor.existsFile (path) == false)
                        {
                            return false;
                        }
                    }

                    // Must succeed before the hash is cached; an exception here skips the cache
                    // write and sends the state back to AVAILABLE.
                    RcExecutorTgPosUpdater.execute (executor, path);

                    /* Cache the new version */
                    executor.writeFile (versionFile.getAbsolutePath (), RcExecutorUtils.hashFile (executor, updateFile.getAbsolutePath ()).getBytes (StandardCharsets.UTF_8));

                    // The hash of update.pos just written to version.hash lets the next
                    // checkUpdate see a match and stay IDLE.
                    synchronized (this)
                    {
                        updateState = UpdateState.IDLE;
                    }

                    return true;
                }
                catch (Exception cause)
                {
                    cause.printStackTrace ();

                    synchronized (this)
                    {
                        // After a failure the update stays staged, so a new invokeUpdate is needed
                        // to retry.
                        updateState = UpdateState.AVAILABLE;
                    }

                    return false;
                }
            }

            return false;
        }

        public UpdateState getUpdateState ()
        {
            synchronized (this)
            {
                return updateState;
            }
        }
    }

    /* Access on multiple threads by design; Shouldn't be a problem */
    public synchronized UpdateWorker getUpdateWorker ()
    {
        // Returns the same worker instance for the object's lifetime; callers use it to read
        // state, call invokeUpdate and read configuration values.
        return updateWorker;
    }

    @Override
    public void close ()
    {
        // Setting stop before notifying means the woken loop sees it and exits rather than
        // starting another cycle.
        stop = true;
        synchronized (semaphore)
        {
            semaphore.notifyAll ();
        }
    }

    @Override
    public void run ()
    {
        // Each pass checks, executes, then waits; because the check comes first, a freshly
        // AVAILABLE state still needs invokeUpdate before execute acts on it.
        while (stop == false)
        {
            if (updateWorker.isUpdateSupported ())
            {
                updateWorker.checkUpdate ();
                updateWorker.executeUpdate ();
            }

            // Re-checked after the work, so a close during a long install ends the loop without
            // another wait.
            if (stop)
            {
                break;
            }

            /* Wait for the next check cycle or an update invocation */
            synchronized (semaphore)
            {
                try
                {
                    // Returns after 30000 ms, or earlier on notifyAll from invokeUpdate or close;
                    // an interrupt is ignored and the loop continues until stop is set.
                    semaphore.wait (30000L);
                }
                catch (InterruptedException ignore)
                {
                }
            }
        }
    }
}
