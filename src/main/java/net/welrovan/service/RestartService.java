/*
 * Restarts a named service given as the first command-line argument, and does nothing when there
 * is none. On Windows and Linux it gets an IService from ServiceUtils, stops it, waits five
 * seconds, stops it again, waits one second, then starts it. Each failed command is printed and
 * the sequence carries on. On macOS it finds an install directory and a bundled Java binary, and
 * only when both exist does it run a launchctl stop through bash.
 */
package net.welrovan.service;

import java.io.File;
import java.io.IOException;

import net.mellabex.CommandException;
import net.mellabex.OperatingSystem;
import net.mellabex.service.IService;
import net.mellabex.service.ServiceUtils;

public class RestartService
{
    public static void main (final String[] args)
    {
        if (args.length > 0)
        {
            final String serviceName = args[0];

            if (OperatingSystem.isWindows () || OperatingSystem.isLinux ())
            {
                final IService service = ServiceUtils.getService (serviceName);

                try
                {
                    service.stopService ();
                }
                catch (CommandException e)
                {
                    e.printStackTrace ();
                }

                try
                {
                    // An interruption is swallowed, so the next step runs early instead of ending
                    // the restart.
                    Thread.sleep (5000L);
                }
                catch (InterruptedException e)
                {
                }

                try
                {
                    service.stopService ();
                }
                catch (CommandException e)
                {
                    e.printStackTrace ();

                }

                try
                {
                    Thread.sleep (1000L);
                }
                catch (InterruptedException e)
                {
                }

                try
                {
                    service.startService ();
                }
                catch (CommandException e)
                {
                    e.printStackTrace ();
                }
            }

            // This check is separate from the one above, so a platform that reported both would
            // run both sequences.
            if (OperatingSystem.isMac ())
            {
                /* Detect Install Path */
                File dir = new File ("/timeglobe");

                // The root-level directory is used first. The shared-users location is tried only
                // when it is missing, and with neither the program returns silently.
                if (dir.exists () == false)
                {
                    dir = new File ("/Users/Shared/timeglobe");

                    if (dir.exists () == false)
                    {
                        return;
                    }
                }

                final String installPath = dir.getAbsolutePath ();

                /* Build Java Path */
                final String launchPath = installPath + "/launch";
                final String javaPath = launchPath + "/jre/bin/java";
                final File javaFile = new File (javaPath);

                if (javaFile.exists () == false)
                {
                    return;
                }

                // The service name is appended to a fixed launchd label prefix to form the shell
                // command text.
                final String stopCommand = "launchctl stop de.timeglobe." + serviceName;
                System.err.println ("EXECUTE " + stopCommand);
                final ProcessBuilder pb = new ProcessBuilder ("bash", "-c", stopCommand);

                try
                {
                    // The process is started but never waited on, so only a failure to launch bash
                    // is reported.
                    pb.start ();
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }
}
