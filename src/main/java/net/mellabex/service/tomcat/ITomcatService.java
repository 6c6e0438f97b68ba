package net.mellabex.service.tomcat;

import java.io.File;

import net.mellabex.CommandException;
import net.mellabex.service.IService;

/**
 * Interface to deal with a windows service
 */
public interface ITomcatService extends IService
{
    public boolean installService (final File baseDirectory, final Integer httpPort, final Integer serverPort) throws CommandException;

    public boolean removeService () throws CommandException;
}
