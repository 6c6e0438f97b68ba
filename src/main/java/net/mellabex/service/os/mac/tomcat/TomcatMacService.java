/*
 * Registers a Tomcat instance as a launchd daemon by writing a property list named after the
 * service into /Library/LaunchDaemons, and unregisters it by deleting that file. installService
 * builds the plist text in memory and writes it. It then runs chmod and chown through bash via
 * CommandExecutor, sending output to the listener inherited from MacService. Both methods return
 * false rather than throwing when the file's presence is not what they expect.
 */
package net.mellabex.service.os.mac.tomcat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.os.mac.MacService;
import net.mellabex.service.tomcat.ITomcatService;

/**
 * 
 * The {@link TomcatMacService} represents a mac service. 
 * This class provides methods for installing and removing a tomcat service.
 * <br>
 * 
 */
public class TomcatMacService extends MacService implements ITomcatService {

	/**
	 * Serves as both CATALINA_HOME and CATALINA_BASE, and is the root for the wrapper script and
	 * the launchd log paths.
	 */
	private File serviceDir;
	
	/**
	 * Creates a {@link TomcatMacService}.
	 * 
	 * @param serviceName the service name
	 * @param architecture the architecture
	 * @param serviceDir the service directory
	 */
	public TomcatMacService(String serviceName, int architecture, File serviceDir) {
		super(serviceName, architecture);
		this.serviceDir = serviceDir;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean installService(File runtimeDir, Integer jvmMs, Integer jvmMx) throws CommandException {
		// The path depends only on the service name, so an existing plist makes install return
		// false without overwriting it.
		File file = new File("/Library/LaunchDaemons", super.getServiceName() + ".plist");
		if (file.exists())  {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");	
		sb.append("<plist version=\"1.0\">\n");	
		sb.append("\t<dict>\n");	
		sb.append("\t\t<key>Disabled</key>\n");	
		sb.append("\t\t<false/>\n");	
		sb.append("\t\t<key>EnvironmentVariables</key>\n");	
		sb.append("\t\t<dict>\n");	
		sb.append("\t\t\t<key>CATALINA_HOME</key>\n");	
		// Home and base both point at serviceDir, so one directory holds the binaries and the
		// instance configuration.
		sb.append("\t\t\t<string>" + this.serviceDir.getAbsolutePath() + "</string>\n");	
		sb.append("\t\t\t<key>CATALINA_BASE</key>\n");	
		sb.append("\t\t\t<string>" + this.serviceDir.getAbsolutePath() + "</string>\n");	
		sb.append("\t\t\t<key>JRE_HOME</key>\n");	
		sb.append("\t\t\t<string>" + runtimeDir.getAbsolutePath() + "</string>\n");	
		sb.append("\t\t</dict>\n");	
		sb.append("\t\t<key>Label</key>\n");	
		sb.append("\t\t<string>" + super.getServiceName() + "</string>\n");	
		sb.append("\t\t<key>OnDemand</key>\n");	
		sb.append("\t\t<false/>\n");	
		sb.append("\t\t<key>ProgramArguments</key>\n");	
		sb.append("\t\t<array>\n");	
		// launchd runs this script as root at load time (RunAtLoad true, OnDemand false), so it
		// must exist under serviceDir/bin.
		sb.append("\t\t\t<string>" + this.serviceDir.getAbsolutePath() + "/bin/launchd_wrapper.sh</string>\n");	
		sb.append("\t\t</array>\n");	
		sb.append("\t\t<key>RunAtLoad</key>\n");	
		sb.append("\t\t<true/>\n");	
		sb.append("\t\t<key>ServiceDescription</key>\n");	
		sb.append("\t\t<string>" + super.getServiceName() + "</string>\n");	
		sb.append("\t\t<key>StandardErrorPath</key>\n");	
		sb.append("\t\t<string>" + this.serviceDir.getAbsolutePath() + "/logs/launchd.stderr</string>\n");	
		sb.append("\t\t<key>StandardOutPath</key>\n");	
		sb.append("\t\t<string>" + this.serviceDir.getAbsolutePath() + "/logs/launchd.stdout</string>\n");	
		sb.append("\t\t<key>UserName</key>\n");	
		sb.append("\t\t<string>root</string>\n");	
		sb.append("\t</dict>\n");	
		sb.append("</plist>");
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(file);
			pw.println(new String(sb));
			pw.flush();
		} catch (FileNotFoundException fnf) {
			// A missing directory or denied write surfaces as CommandException; the finally block
			// still closes the writer.
			throw new CommandException(fnf);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		String cmd = "chmod +x " + file.getAbsolutePath();
		ProcessBuilder builder = new ProcessBuilder("bash", "-c", cmd);
		builder.redirectErrorStream(true);
		int status = CommandExecutor.execute(builder, super.getListener());
		// A nonzero status from either command deletes the plist and returns false, so no
		// half-configured file is left behind.
		if (status != 0) {
			file.delete();
			return false;
		}
		cmd = "chown root " + file.getAbsolutePath();
		builder = new ProcessBuilder("bash", "-c", cmd);
		builder.redirectErrorStream(true);
		status = CommandExecutor.execute(builder, super.getListener());
		if (status != 0) {
			file.delete();
			return false;
		}
		// True only if both commands returned 0 and the file is still present.
		return file.exists(); 
	}
	
	@Override
	public boolean removeService() throws CommandException {
		// Uses the same path as installService; returns false when no file exists, otherwise the
		// result of File.delete.
		File file = new File("/Library/LaunchDaemons", super.getServiceName() + ".plist");
		if (!file.exists()) {
			return false;
		}
		return file.delete();
	}
}
