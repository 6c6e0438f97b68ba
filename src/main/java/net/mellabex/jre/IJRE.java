/*
 * Contract for launching a Java process from a class path, main class and parameters.
 */
package net.mellabex.jre;

import java.io.FileNotFoundException;

import net.mellabex.CommandException;

public interface IJRE {

	boolean spawnJRE(String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException;
}
