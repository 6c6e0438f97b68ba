/*
 * Installs and removes a Windows service that runs Tomcat by building a command line for
 * bin\tomcat.exe under the service directory and running it through cmd.exe. installService
 * assembles the options, picks the JVM library from the inherited architecture and reports success
 * only on exit status zero. removeService issues the delete form of the same command for the same
 * service name. Starting and stopping are inherited from WindowsService.
 */
package net.mellabex.service.os.windows.tomcat;

import java.io.File;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.os.windows.WindowsService;
import net.mellabex.service.tomcat.ITomcatService;

/**
 * 
 * The {@link TomcatWindowsService} represents a windows service. 
 * This class provides methods for installing and removing a tomcat service.
 * <br>
 * 
 */
public class TomcatWindowsService extends WindowsService implements ITomcatService {

	/**
	 * Tomcat home directory; the executable, classpath, log, temp and config paths in the install
	 * command are all derived from its absolute path.
	 */
	private File serviceDir;
	
	/**
	 * Creates a {@link TomcatWindowsService}.
	 * 
	 * @param serviceName the service name
	 * @param architecture the architecture 
	 * @param serviceDir the service directory
	 */
	public TomcatWindowsService(String serviceName, int architecture, File serviceDir) {
		super(serviceName, architecture);
		this.serviceDir = serviceDir;
	}

	@Override
	public boolean installService(File runtimeDir, Integer jvmMs, Integer jvmMx) throws CommandException {
		// For example, serviceDir C:\srv\tc gives C:\srv\tc\bin\tomcat.exe.
		File tomcatExe = new File(new File(serviceDir.getAbsolutePath(), "bin"), "tomcat.exe");
		
		StringBuilder sb = new StringBuilder();
		// Each option begins with a space so it stays a separate argument once appended after the
		// service name.
		sb.append(" --DisplayName=" + super.getServiceName());
		sb.append(" --Install=\"" + tomcatExe.getAbsolutePath() + "\"");
		sb.append(" --StartMode=jvm");
		sb.append(" --StopMode=jvm");
		sb.append(" --StartClass=org.apache.catalina.startup.Bootstrap");
		sb.append(" --StartParams=start");
		sb.append(" --StartPath=\"" + serviceDir.getAbsolutePath() + "\"");
		sb.append(" --StopClass=org.apache.catalina.startup.Bootstrap");
		sb.append(" --StopParams=stop");
		sb.append(" --StopPath=\"" + serviceDir.getAbsolutePath() + "\"");
		sb.append(" --Startup=auto");
		// Only 32 and 64 are accepted: 32 selects runtimeDir\bin\client\jvm.dll and 64 selects
		// bin\server\jvm.dll; any other value throws before any command runs.
		switch (super.getArchitecture()) {
			case 32:
				sb.append(" --Jvm=\"" + new File(new File(runtimeDir, "bin/client"), "jvm.dll").getAbsolutePath() + "\"");
				break;
			case 64:
				sb.append(" --Jvm=\"" + new File(new File(runtimeDir, "bin/server"), "jvm.dll").getAbsolutePath() + "\"");
				break;
			default:
				throw new CommandException("Architecture unknown");
		}
		// The two jars are joined with a semicolon, the Windows path separator.
		sb.append(" --Classpath=\"" + serviceDir.getAbsolutePath() + "\\bin\\bootstrap.jar;" + serviceDir.getAbsolutePath() + "\\bin\\tomcat-juli.jar\"");
		// Catalina home and base both point to serviceDir; the options are semicolon-separated
		// inside one quoted value.
		sb.append(" --JvmOptions=\"-Dcatalina.home=" + serviceDir.getAbsolutePath() + ";-Dcatalina.base=" +  serviceDir.getAbsolutePath()
				+ ";-Djava.endorsed.dirs=" + serviceDir.getAbsolutePath() + "\\common\\endorsed"
				+ ";-Djava.io.tmpdir=" + serviceDir.getAbsolutePath() + "\\temp"
				+ ";-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager"
				+ ";-Djava.util.logging.config.file=" + serviceDir.getAbsolutePath() + "\\conf\\logging.properties"
				+ ";-Djava.awt.headless=true;\"");
		sb.append(" --LogPath=\"" + serviceDir.getAbsolutePath() + "\\logs\"");
		// A null jvmMs or jvmMx throws NullPointerException here, before anything runs.
		sb.append(" --JvmMs=" + jvmMs.intValue());
		sb.append(" --JvmMx=" + jvmMx.intValue());
		sb.append(" --StdOutput=auto");
		sb.append(" --StdError=auto");

		// The executable path is quoted so spaces survive; with service name svc this gives
		// "C:\srv\tc\bin\tomcat.exe" //IS//svc --DisplayName=svc and so on.
		String cmd = "\"" + tomcatExe.getAbsolutePath() + "\" //IS//" + super.getServiceName() + new String(sb);
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
		builder.redirectErrorStream(true);
		int status = CommandExecutor.execute(builder, super.getListener());
		if (status == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean removeService() throws CommandException {
		File tomcatExe = new File(new File(serviceDir.getAbsolutePath(), "bin"), "tomcat.exe");
		// Uses the executable under the same serviceDir as the install, with //DS// and the
		// service name.
		String cmd = "\"" + tomcatExe.getAbsolutePath() + "\" //DS//" + super.getServiceName();
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
		builder.redirectErrorStream(true);
		int status = CommandExecutor.execute(builder, super.getListener());
		if (status == 0) {
			return true;
		}
		return false;
	}
}
