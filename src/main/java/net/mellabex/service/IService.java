/*
 * Contract for starting and stopping a named system service, reporting success as a boolean.
 */
package net.mellabex.service;

import net.mellabex.CommandException;

public interface IService {

	boolean startService() throws CommandException;

	boolean stopService() throws CommandException;
}
