/*
 * Starts and stops a launchd daemon for the service by running launchctl commands through bash.
 * Each command runs in turn through CommandExecutor with the inherited listener, and the first
 * non-zero exit status ends the sequence with false.
 */
package net.mellabex.service.os.mac;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.AbstractService;

/**
 * 
 * The {@link MacService} represents a mac service.
 * <br>
 * 
 */
public class MacService extends AbstractService implements IMacService {
	
	/**
	 * Creates a {@link MacService}.
	 * 
	 * @param serviceName the service name
	 * @param architecture the architecture
	 */
	public MacService(String serviceName, int architecture) {
		super(serviceName, architecture);
	}

	@Override
	public boolean startService() throws CommandException {
		// The plist under /Library/LaunchDaemons, named after the service, is loaded before the
		// job is started.
		String[] cmds = {
			"launchctl load /Library/LaunchDaemons/" + super.getServiceName() + ".plist",
			"launchctl start de.timeglobe." + super.getServiceName()				
    	};
    	for (String cmd : cmds) {
    		ProcessBuilder builder = new ProcessBuilder("bash", "-c", cmd);
    		// Merging stderr into stdout lets the listener receive launchctl error text through
    		// the single output stream.
    		builder.redirectErrorStream(true);
    		int status = CommandExecutor.execute(builder, super.getListener());
    		// A failed load returns here, so the start command never runs.
    		if (status != 0) {
    			return false;
    		}
    	}
		return true;
	}

	@Override
	public boolean stopService() throws CommandException {
		// The job is stopped before its plist is unloaded, which reverses the start order.
		String[] cmds = {
			"launchctl stop de.timeglobe." + super.getServiceName(),
			"launchctl unload /Library/LaunchDaemons/" + super.getServiceName() + ".plist"
    	};
    	for (String cmd : cmds) {
    		ProcessBuilder builder = new ProcessBuilder("bash", "-c", cmd);
    		builder.redirectErrorStream(true);
    		int status = CommandExecutor.execute(builder, super.getListener());
    		if (status != 0) {
    			return false;
    		}
    	}
		return true;
	}
}
