package net.mellabex.service.os.windows;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.AbstractService;

/**
 * 
 * The {@link WindowsService} represents a windows service.
 * <br>
 * 
 */
public class WindowsService extends AbstractService implements IWindowsService {
	
	private String processorArchitecture;
	
	/**
	 * Creates a {@link WindowsService}.
	 * 
	 * @param serviceName the service name
	 * @param architecture the architecture
	 */
	public WindowsService(String serviceName, int architecture) {
		super(serviceName, architecture);
	}

	@Override
	public boolean startService() throws CommandException {
		String cmd = "net start " + super.getServiceName();
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
		builder.redirectErrorStream(true);
		int status = CommandExecutor.execute(builder, super.getListener());
		if (status == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean stopService() throws CommandException {
		String cmd = "net stop " + super.getServiceName();
		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
		builder.redirectErrorStream(true);
		int status = CommandExecutor.execute(builder, super.getListener());
		if (status == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the processor-architecture on the windows system.
	 * 
	 * @return the processor-architecture on the windows system
	 */
	public String getProcessorArchitecture() {
		return this.processorArchitecture;
	}
}
