package net.mellabex.service.os.linux;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.service.AbstractService;

/**
 * The <code>LinuxService</code> class provides an implementation of
 * the {@link ILinuxService} interface.
 */
public class LinuxService extends AbstractService implements ILinuxService
{	
	/**
	 * Constructs a new <code>LinuxService</code> instance.
	 * 
	 * @param serviceName The service's name.
	 * 
	 * @param architecture The architecture type identifier.
	 */
	public LinuxService(String serviceName, int architecture)
	{
		super(serviceName, architecture);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean startService() throws CommandException
	{
		// The result depends only on the exit status of the service command, where zero means
		// success. Merging stderr into stdout gives the listener a single output stream.
		ProcessBuilder builder = new ProcessBuilder("service", super.getServiceName(), "start");
		builder.redirectErrorStream(true);
		
		if (CommandExecutor.execute(builder, super.getListener()) == 0)
			return true;
		else
			return false;	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean stopService() throws CommandException
	{
		// Same as startService. Any non-zero exit status from the service command is reported as
		// false, not thrown.
		ProcessBuilder builder = new ProcessBuilder("service", super.getServiceName(), "stop");
		builder.redirectErrorStream(true);
		
		if (CommandExecutor.execute(builder, super.getListener()) == 0)
			return true;
		else
			return false;	
	}
 
}
