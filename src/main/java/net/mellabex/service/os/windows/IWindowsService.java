package net.mellabex.service.os.windows;

import net.mellabex.service.IService;

/**
 * 
 * The {@link IWindowsService} represents a windows service. 
 * This interface defines all methods needed for starting, stopping, installing and removing a service.
 * <br>
 * 
 */
public interface IWindowsService extends IService {

}
