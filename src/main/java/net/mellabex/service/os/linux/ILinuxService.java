package net.mellabex.service.os.linux;

import net.mellabex.service.IService;

/**
 * The <code>ILinuxService</code> interface defines a Linux service
 * contract.
 */
public interface ILinuxService extends IService
{

}
