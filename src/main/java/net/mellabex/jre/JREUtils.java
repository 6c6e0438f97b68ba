/*
 * Picks the Java launcher for the operating system reported by OperatingSystem, returning a new
 * instance on each call.
 */
package net.mellabex.jre;

import net.mellabex.OperatingSystem;
import net.mellabex.jre.os.linux.LinuxJRE;
import net.mellabex.jre.os.mac.MacJRE;
import net.mellabex.jre.os.windows.WindowsJRE;

public class JREUtils {

	public static IJRE getJRE(){
		
		OperatingSystem.Type os = OperatingSystem.getOperatingSystem();
		if(os != null){
		
		switch(os){
		
		case WINDOWS: {
			return new WindowsJRE();
		}
		
		case LINUX: {
			return new LinuxJRE();
		}
		
		case MAC: {
			return new MacJRE();
		}
		
		default:
			break;
		}}
		
		// Reached when the operating system is null or unmatched, so callers must handle a null
		// result.
		return null;
	}
}
