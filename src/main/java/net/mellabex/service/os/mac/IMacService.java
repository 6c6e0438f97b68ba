package net.mellabex.service.os.mac;

import net.mellabex.service.IService;

/**
 * 
 * The {@link IMacService} represents a mac service. 
 * This interface defines all methods needed for starting, stopping, installing and removing a service.
 * <br>
 * 
 */
public interface IMacService extends IService {

}
