/*
 * Installs and removes a Tomcat instance as a SysV-style init service on Linux; starting and
 * stopping come from LinuxService, which runs "service <name> start|stop". installService builds a
 * complete init script in memory, embedding the service name, Java directory, Tomcat directory and
 * heap sizes. It writes the script to /etc/init.d/<name>, then runs chmod, systemctl
 * daemon-reload, update-rc.d defaults and a second daemon-reload, deleting the script and
 * returning false at the first non-zero exit code. removeService runs a matching sequence with
 * update-rc.d remove and deletes the script only when every command succeeds. Both methods derive
 * the script path from the service name alone, so the name must not change between install and
 * remove.
 */
package net.mellabex.service.os.linux.tomcat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.os.linux.LinuxService;
import net.mellabex.service.tomcat.ITomcatService;

/**
 * The <code>TomcatLinuxService</code> class provides an implementation
 * of the {@link ITomcatService} interface.
 */
public class TomcatLinuxService extends LinuxService implements ITomcatService
{
	/**
	 * The Tomcat service directory.
	 */
	private File serviceDir;
	
	
	
	/**
	 * Constructs a new <code>TomcatLinuxService</code> instance.
	 * 
	 * @param serviceName The service's name.
	 * 
	 * @param architecture The architecture type identifier.
	 * 
	 * @param serviceDir The Tomcat service directory.
	 */
	public TomcatLinuxService(String serviceName, int architecture, File serviceDir)
	{
		super(serviceName, architecture);
		// The directory is stored unchecked; installService calls getAbsolutePath on it, so a null
		// value fails at install time with a NullPointerException rather than here.
		this.serviceDir = serviceDir;
	}
	
	/**
	 * {@inheritDoc}<br><br>
	 * 
	 * <i><b>Note:</b> If one of the executed commands fails, the
	 * written init script is deleted again.</i>
	 */
	@Override
	public boolean installService(File javaDir, Integer jvmMs, Integer jvmMx) throws CommandException
	{
		// The script path depends only on the service name; for example, the name tomcat-app gives
		// /etc/init.d/tomcat-app, the same path removeService looks for.
		File file = new File("/etc/init.d", super.getServiceName());
		
		// An existing file, whether from an earlier install or from an unrelated service with the
		// same name, is never overwritten; the method returns false before running anything.
		if (file.exists())
		    return false;
		
		// The script is built as one string, so Java escapes matter: \\\" in this source becomes
		// \" in the script, and a trailing \\\n becomes a shell line continuation inside the
		// quoted TOMCAT_SH value.
		StringBuilder sb = new StringBuilder();
		sb.append("#!/bin/sh\n");
		sb.append("#\n");
		sb.append("# /etc/init.d/" + super.getServiceName() + " -- startup script for the Tomcat servlet engine\n");
		sb.append("#\n");
		sb.append("# Modifications are:\n");
		sb.append("#   * Remove authbind.\n");
		sb.append("#   * Remove JVM_TMP. We will use CATALINA_BASE/temp\n");
		sb.append("#   * Explicitly set JAVA_HOME. No need to figure out where it is.\n");
		sb.append("#   * Remove SECURITY. We are not using the Java security manager.\n");
		sb.append("#   * Remove references to DEFAULT. We have no defaults to use.\n");
		sb.append("#   * Explicitly provide values for variables that are supposed to be set while installing the tomcat package.\n");
		sb.append("#   * Remove references to POLICY_CACHE.\n");
		sb.append("#\n");
		sb.append("### BEGIN INIT INFO\n");
		sb.append("# Provides:          " + super.getServiceName() + "\n");
		sb.append("# Required-Start:    $local_fs $remote_fs $network\n");
		sb.append("# Required-Stop:     $local_fs $remote_fs $network\n");
		sb.append("# Should-Start:      $named\n");
		sb.append("# Should-Stop:       $named\n");
		sb.append("# Default-Start:     2 3 4 5\n");
		sb.append("# Default-Stop:      0 1 6\n");
		sb.append("# Short-Description: Start " + super.getServiceName() + ".\n");
		sb.append("# Description:       Start the " + super.getServiceName() + " servlet engine.\n");
		sb.append("### END INIT INFO\n");
		sb.append("\n");
		// With set -e the script aborts on the first failing command, which is why the sections
		// below that inspect exit codes switch to set +e first.
		sb.append("set -e\n");
		sb.append("\n");
		sb.append("PATH=/bin:/usr/bin:/sbin:/usr/sbin\n");
		sb.append("NAME=" + super.getServiceName() + "\n");
		sb.append("DESC=\"Tomcat servlet engine\"\n");
		sb.append("\n");
		sb.append("if [ `id -u` -ne 0 ]; then\n");
		sb.append("        echo \"You need root privileges to run this script\"\n");
		sb.append("        exit 1\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append("# Make sure tomcat is started with system locale\n");
		sb.append("if [ -r /etc/default/locale ]; then\n");
		sb.append("        . /etc/default/locale\n");
		sb.append("        export LANG\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append(". /lib/lsb/init-functions\n");
		sb.append("\n");
		sb.append("if [ -r /etc/default/rcS ]; then\n");
		sb.append("        . /etc/default/rcS\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append("# Run Tomcat as this user ID and group ID\n");
		// These values are used by chown and by every start-stop-daemon call, so the process owner
		// and the pid-file checks must agree on them.
		sb.append("TOMCAT8_USER=root\n");
		sb.append("TOMCAT8_GROUP=root\n");
		sb.append("\t\t\n");
		// If javaDir is null, the exception is thrown here, before any file is opened, so nothing
		// is left in /etc/init.d.
		sb.append("export JAVA_HOME=" + javaDir.getAbsolutePath() + "\n");
		sb.append("\t\t\n");
		sb.append("# Directory where the Tomcat binary distribution resides\n");
		// CATALINA_HOME and CATALINA_BASE both point at serviceDir, so the bootstrap.jar check and
		// the conf directory check below both look inside that one directory.
		sb.append("CATALINA_HOME=" + serviceDir.getAbsolutePath() + "\n");
		sb.append("\n");
		sb.append("# Directory for per-instance configuration files and webapps\n");
		sb.append("CATALINA_BASE=" + serviceDir.getAbsolutePath() + "\n");
		sb.append("\t\t\n");
		sb.append("# Default Java options\n");
		sb.append("# Set java.awt.headless=true if JAVA_OPTS is not set so the\n");
		sb.append("# Xalan XSL transformer can work without X11 display on JDK 1.4+\n");
		sb.append("# It also looks like the default heap size of 64M is not enough for most cases\n");
		// The Integer values are concatenated as text; for example, jvmMs 256 and jvmMx 1024
		// produce -Xms256M -Xmx1024M. This applies only when JAVA_OPTS is empty in the environment
		// that runs the script.
		sb.append("# so the maximum heap size is set to " + jvmMs + "M\n");
		sb.append("if [ -z \"$JAVA_OPTS\" ]; then\n");
		sb.append("        JAVA_OPTS=\"-Djava.awt.headless=true -server -Xms" + jvmMs + "M -Xmx" + jvmMx + "M\"\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append("if [ ! -f \"$CATALINA_HOME/bin/bootstrap.jar\" ]; then\n");
		sb.append("        log_failure_msg \"$NAME is not installed\"\n");
		sb.append("        exit 1\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append("# pid file has to be in $CATALINA_BASE (or $CATALINA_HOME?)\n");
		// The pid file is what the start, stop and status branches use to find the running
		// process.
		sb.append("CATALINA_PID=\"$CATALINA_BASE/tomcat.pid\"\n");
		sb.append("\t\t\n");
		sb.append("CATALINA_SH=\"$CATALINA_HOME/bin/catalina.sh\"\n");
		sb.append("CATALINA_TMPDIR=\"$CATALINA_BASE/temp\"\n");
		sb.append("\t\t\n");
		sb.append("# Look for Java Secure Sockets Extension (JSSE) JARs\n");
		sb.append("if [ -z \"${JSSE_HOME}\" -a -r \"${JAVA_HOME}/jre/lib/jsse.jar\" ]; then\n");
		sb.append("    JSSE_HOME=\"${JAVA_HOME}/jre/\"\n");
		sb.append("fi\n");
		sb.append("\n");
		sb.append("catalina_sh() {\n");
		sb.append("        # Escape any double quotes in the value of JAVA_OPTS\n");
		// In the script this reads sed 's/\"/\\\"/g', turning each double quote into \". That is
		// needed because JAVA_OPTS is placed inside double quotes in TOMCAT_SH below.
		sb.append("        JAVA_OPTS=\"$(echo $JAVA_OPTS | sed 's/\\\"/\\\\\\\"/g')\"\n");
		sb.append("        \t\t\n");
		sb.append("        # Define the command to run Tomcat's catalina.sh as a daemon\n");
		sb.append("        # set -a tells sh to export assigned variables to spawned shells.\n");
		// TOMCAT_SH is the full command that bash -c runs as the daemon; set -a exports each
		// assignment so catalina.sh sees these variables.
		sb.append("        TOMCAT_SH=\"set -a; JAVA_HOME=\\\"$JAVA_HOME\\\"; \\\n");
		sb.append("                CATALINA_HOME=\\\"$CATALINA_HOME\\\"; \\\n");
		sb.append("                CATALINA_BASE=\\\"$CATALINA_BASE\\\"; \\\n");
		sb.append("                JAVA_OPTS=\\\"$JAVA_OPTS\\\"; \\\n");
		sb.append("                CATALINA_PID=\\\"$CATALINA_PID\\\"; \\\n");
		sb.append("                CATALINA_TMPDIR=\\\"$CATALINA_TMPDIR\\\"; \\\n");
		sb.append("                LANG=\\\"$LANG\\\"; JSSE_HOME=\\\"$JSSE_HOME\\\"; \\\n");
		sb.append("                cd \\\"$CATALINA_BASE\\\"; \\\n");
		sb.append("                \\\"$CATALINA_SH\\\" $@\"\n");
		sb.append("\n");
		sb.append("        # Run the catalina.sh script as a daemon\n");
		// Errors are tolerated here so the exit code of start-stop-daemon is captured in status
		// and returned; set +a -e afterwards restores strict mode.
		sb.append("        set +e\n");
		sb.append("        touch \"$CATALINA_PID\" \"$CATALINA_BASE\"/logs/catalina.out\n");
		sb.append("        chown $TOMCAT8_USER \"$CATALINA_PID\" \"$CATALINA_BASE\"/logs/catalina.out\n");
		// -b runs the command in the background, -c switches to the configured user, -d changes to
		// the temp directory, and -p names the pid file checked for an existing process.
		sb.append("        start-stop-daemon --start -b -u \"$TOMCAT8_USER\" -g \"$TOMCAT8_GROUP\" \\\n");
		sb.append("                -c \"$TOMCAT8_USER\" -d \"$CATALINA_TMPDIR\" -p \"$CATALINA_PID\" \\\n");
		sb.append("                -x /bin/bash -- -c \"$TOMCAT_SH\"\n");
		sb.append("        status=\"$?\"\n");
		sb.append("        set +a -e\n");
		sb.append("        return $status\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("case \"$1\" in\n");
		sb.append("  start)\n");
		sb.append("        if [ -z \"$JAVA_HOME\" ]; then\n");
		sb.append("                log_failure_msg \"no JDK found - please set JAVA_HOME\"\n");
		sb.append("                exit 1\n");
		sb.append("        fi\n");
		sb.append("\n");
		sb.append("        if [ ! -d \"$CATALINA_BASE/conf\" ]; then\n");
		sb.append("                log_failure_msg \"invalid CATALINA_BASE: $CATALINA_BASE\"\n");
		sb.append("                exit 1\n");
		sb.append("        fi\n");
		sb.append("\n");
		sb.append("        log_daemon_msg \"Starting $DESC\" \"$NAME\"\n");
		// start-stop-daemon --test --start exits 0 when no matching java process owns the pid
		// file, meaning it would start one. After catalina_sh start and a five-second wait, the
		// same test succeeding again means startup failed, so the pid file is removed and
		// log_end_msg 1 is reported.
		sb.append("        if start-stop-daemon --test --start --pidfile \"$CATALINA_PID\" \\\n");
		sb.append("                --user $TOMCAT8_USER --exec \"$JAVA_HOME/bin/java\" \\\n");
		sb.append("                >/dev/null; then\n");
		sb.append("                \n");
		sb.append("                catalina_sh start\n");
		sb.append("                sleep 5\n");
		sb.append("                if start-stop-daemon --test --start --pidfile \"$CATALINA_PID\" \\\n");
		sb.append("                        --user $TOMCAT8_USER --exec \"$JAVA_HOME/bin/java\" \\\n");
		sb.append("                        >/dev/null; then\n");
		sb.append("                        if [ -f \"$CATALINA_PID\" ]; then\n");
		sb.append("                                rm -f \"$CATALINA_PID\"\n");
		sb.append("                        fi\n");
		sb.append("                        log_end_msg 1\n");
		sb.append("                else\n");
		sb.append("                        log_end_msg 0\n");
		sb.append("                fi\n");
		sb.append("        else\n");
		sb.append("                log_progress_msg \"(already running)\"\n");
		sb.append("                log_end_msg 0\n");
		sb.append("        fi\n");
		sb.append("        ;;\n");
		sb.append("  stop)\n");
		sb.append("        log_daemon_msg \"Stopping $DESC\" \"$NAME\"\n");
		sb.append("\n");
		sb.append("        set +e\n");
		sb.append("        if [ -f \"$CATALINA_PID\" ]; then\n");
		sb.append("                start-stop-daemon --stop --pidfile \"$CATALINA_PID\" \\\n");
		sb.append("                        --user \"$TOMCAT8_USER\" \\\n");
		// The stop is retried by sending TERM, waiting up to 20 seconds, then sending KILL and
		// waiting up to 5 seconds.
		sb.append("                        --retry=TERM/20/KILL/5 >/dev/null\n");
		sb.append("                if [ $? -eq 1 ]; then\n");
		sb.append("                        log_progress_msg \"$DESC is not running but pid file exists, cleaning up\"\n");
		sb.append("                elif [ $? -eq 3 ]; then\n");
		sb.append("                        PID=\"`cat $CATALINA_PID`\"\n");
		sb.append("                        log_failure_msg \"Failed to stop $NAME (pid $PID)\"\n");
		sb.append("                        exit 1\n");
		sb.append("                fi\n");
		sb.append("                rm -f \"$CATALINA_PID\"\n");
		sb.append("        else\n");
		sb.append("                log_progress_msg \"(not running)\"\n");
		sb.append("        fi\n");
		sb.append("        log_end_msg 0\n");
		sb.append("        set -e\n");
		sb.append("        ;;\n");
		sb.append("   status)\n");
		sb.append("        set +e\n");
		// A 0 exit from the test means not running; the script then exits 1 if a stale pid file
		// exists, or 3 if none does. Otherwise it prints the pid read from the file.
		sb.append("        start-stop-daemon --test --start --pidfile \"$CATALINA_PID\" \\\n");
		sb.append("                --user $TOMCAT8_USER --exec \"$JAVA_HOME/bin/java\" \\\n");
		sb.append("                >/dev/null 2>&1\n");
		sb.append("        if [ \"$?\" = \"0\" ]; then\n");
		sb.append("\n");
		sb.append("                if [ -f \"$CATALINA_PID\" ]; then\n");
		sb.append("                    log_success_msg \"$DESC is not running, but pid file exists.\"\n");
		sb.append("                        exit 1\n");
		sb.append("                else\n");
		sb.append("                    log_success_msg \"$DESC is not running.\"\n");
		sb.append("                        exit 3\n");
		sb.append("                fi\n");
		sb.append("        else\n");
		sb.append("                log_success_msg \"$DESC is running with pid `cat $CATALINA_PID`\"\n");
		sb.append("        fi\n");
		sb.append("        set -e\n");
		sb.append("        ;;\n");
		sb.append("  restart|force-reload)\n");
		// restart stops only when a pid file exists, waits one second, then re-invokes this script
		// with start.
		sb.append("        if [ -f \"$CATALINA_PID\" ]; then\n");
		sb.append("                $0 stop\n");
		sb.append("                sleep 1\n");
		sb.append("        fi\n");
		sb.append("        $0 start\n");
		sb.append("        ;;\n");
		sb.append("  try-restart)\n");
		sb.append("        if start-stop-daemon --test --start --pidfile \"$CATALINA_PID\" \\\n");
		sb.append("                --user $TOMCAT8_USER --exec \"$JAVA_HOME/bin/java\" \\\n");
		sb.append("                >/dev/null; then\n");
		sb.append("                $0 start\n");
		sb.append("        fi\n");
		sb.append("        ;;\n");
		sb.append("  *)\n");
		sb.append("        log_success_msg \"Usage: $0 {start|stop|restart|try-restart|force-reload|status}\"\n");
		sb.append("        exit 1\n");
		sb.append("        ;;\n");
		sb.append("esac\n");
		sb.append("\n");
		sb.append("exit 0");
		
		// The writer starts as null so the finally block closes it only if the constructor
		// succeeded.
		PrintWriter writer = null;
		
		try
		{
		    // PrintWriter(File) creates or truncates the file and throws FileNotFoundException
		    // when it cannot, for example without write permission on /etc/init.d; the exception
		    // is wrapped so callers see only CommandException.
		    writer = new PrintWriter(file);
		    // println appends a line separator after the final exit 0, so the file ends with a
		    // newline.
		    writer.println(new String(sb));
		    writer.flush();
        }
		catch (FileNotFoundException fnfex)
		{
		    throw new CommandException(fnfex);
        }
		finally
		{
		    if (writer != null)
		        writer.close();
		}
		
		// The script must be executable for service and update-rc.d to run it. Deleting it on
		// failure matters because otherwise the existence check above would block any later
		// install attempt.
		ProcessBuilder builder = new ProcessBuilder("chmod", "+x", file.getAbsolutePath());
		builder.redirectErrorStream(true);
		
		int statusCode = CommandExecutor.execute(builder, super.getListener());
		
		if (statusCode != 0)
		{
		    file.delete();
		    return false;
        }
		
		// systemd builds units for /etc/init.d scripts when it reloads, so the new script becomes
		// known to systemctl at this point.
		String reloadCmd = "systemctl daemon-reload";
		
		ProcessBuilder reloadBuilder = new ProcessBuilder("bash", "-c", reloadCmd);
		reloadBuilder.redirectErrorStream(true);
		
		int reloadStatus = CommandExecutor.execute(reloadBuilder, super.getListener());
		
		if (reloadStatus != 0)
		{
		    file.delete();
		    return false;
        }
		
		// defaults creates the rc links from the LSB header written above: start links in
		// runlevels 2 to 5, stop links in 0, 1 and 6.
		ProcessBuilder rcBuilder = new ProcessBuilder("update-rc.d", super.getServiceName(), "defaults");
		rcBuilder.redirectErrorStream(true);
		
		int rcStatus = CommandExecutor.execute(rcBuilder, super.getListener());
		
		if (rcStatus != 0)
		{
		    file.delete();
		    return false;
        }
		
		// A second reload follows because update-rc.d has changed the runlevel links.
		String reloadCmd2 = "systemctl daemon-reload";
		
		ProcessBuilder reloadBuilder2 = new ProcessBuilder("bash", "-c", reloadCmd2);
		reloadBuilder2.redirectErrorStream(true);
		
		int reloadStatus2 = CommandExecutor.execute(reloadBuilder2, super.getListener());
		
		if (reloadStatus2 != 0)
		{
		    file.delete();
		    return false;
        }
		
		// After all four commands succeed, this is true unless the file was removed in the
		// meantime.
		return file.exists();
	}
	
	/**
	 * {@inheritDoc}<br><br>
	 * 
	 * <i><b>Note:</b> If one of the executed commands fails, the
	 * init script is not deleted and a subsequent call to
	 * the {@link #installService(File, Integer, Integer)} method
	 * will have no effect as there is already a service in place.</i>
	 */
	@Override
	public boolean removeService() throws CommandException
	{
		// This is the same path installService writes, so the service name must match the one used
		// at install.
		File file = new File("/etc/init.d", super.getServiceName());
		
		// With no script present, nothing is run and false is returned.
		if (!file.exists())
		    return false;
		
		ProcessBuilder builder = new ProcessBuilder("chmod", "+x", file.getAbsolutePath());
		builder.redirectErrorStream(true);
		
		int statusCode = CommandExecutor.execute(builder, super.getListener());
		
		// From here on, any failure returns false and keeps the script, so installService will
		// refuse to run until the file is gone.
		if (statusCode != 0)
		    return false;
		
		String reloadCmd = "systemctl daemon-reload";
		
		ProcessBuilder reloadBuilder = new ProcessBuilder("bash", "-c", reloadCmd);
		reloadBuilder.redirectErrorStream(true);
		
		int reloadStatus = CommandExecutor.execute(reloadBuilder, super.getListener());
		
		if (reloadStatus != 0)
		    return false;
		
		// update-rc.d remove deletes the runlevel links that defaults created during install.
		ProcessBuilder rcBuilder = new ProcessBuilder("update-rc.d", super.getServiceName(), "remove");
		rcBuilder.redirectErrorStream(true);
		
		int rcStatus = CommandExecutor.execute(rcBuilder, super.getListener());
		
		if (rcStatus != 0)
		    return false;
		
		String reloadCmd2 = "systemctl daemon-reload";
		
		ProcessBuilder reloadBuilder2 = new ProcessBuilder("bash", "-c", reloadCmd2);
		reloadBuilder2.redirectErrorStream(true);
		
		int reloadStatus2 = CommandExecutor.execute(reloadBuilder2, super.getListener());
		
		if (reloadStatus2 != 0)
		    return false;
		
		// The result reflects only the deletion; if it fails, the links are already gone while the
		// script remains.
		return file.delete();
	}

}
