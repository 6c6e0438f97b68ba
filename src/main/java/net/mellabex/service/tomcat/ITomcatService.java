/*
 * Contract for installing a Tomcat service from a Java directory with jvmMs and jvmMx values, and
 * for removing it again; both return a boolean result.
 */
package net.mellabex.service.tomcat;

import java.io.File;

import net.mellabex.CommandException;
import net.mellabex.service.IService;

/**
 * Interface to deal with a tomcat service
 */
public interface ITomcatService extends IService
{
    public boolean installService (final File javaDir, final Integer jvmMs, final Integer jvmMx) throws CommandException;

    public boolean removeService () throws CommandException;
}
