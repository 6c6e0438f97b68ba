package net.mellabex.jre;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.mellabex.CommandException;
import net.mellabex.CommandExecutor;
import net.mellabex.ICommandResultListener;

public abstract class AbstractJRE implements IJRE {

	private ICommandResultListener listener = null;
	
	public AbstractJRE(){}
	
	/**
	 * @param listener the listener to set
	 */
	public void setListener(ICommandResultListener listener){
		this.listener = listener;
	}

	/**
	 * @return the listener
	 */
	public ICommandResultListener getListener(){
		return listener;
	}

	/**
	 * Starts the java binary with the class path, main class and parameters as its arguments, and hands each line
	 * of its output to the listener (when there is one).
	 */
	protected boolean spawn(File javaFile, String classPath, String mainClass, String[] parameters) throws FileNotFoundException, CommandException {
		
		// Checked before the command is built, so a missing binary is reported as
		// FileNotFoundException with its absolute path rather than as a start failure.
		if(!javaFile.exists())
			throw new FileNotFoundException(javaFile.getAbsolutePath());
		
		List<String> cmd = new ArrayList<String>();
		cmd.add(javaFile.getAbsolutePath());
		cmd.add("-cp");
		cmd.add(classPath);
		cmd.add(mainClass);
		
		for(String parameter : parameters)
			cmd.add(parameter);
		
		System.err.println("SPAWN " + cmd);
		
		ProcessBuilder builder = new ProcessBuilder(cmd);
		// Stderr is merged into stdout so the single reader thread drains both streams and passes
		// them to the listener in one sequence.
		builder.redirectErrorStream(true);
		try {
			final Process process = builder.start();
			// The child gets no input and sees end of stream at once.
			process.getOutputStream().close();
			Thread output = new Thread() {
				@Override
				public void run() {
					try {
						CommandExecutor.execute(process, getListener());
					} catch (CommandException e) {
						e.printStackTrace();
					}
				}
			};
			// Daemon, so the reader thread never keeps this JVM alive after the child is launched.
			output.setDaemon(true);
			output.start();
			// True as soon as the process starts; it does not wait for the child to exit.
			return true;
		} catch (IOException e) {
			throw new CommandException(e);
		}
	}
}
