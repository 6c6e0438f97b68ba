/*
 * Builds the plain or Tomcat service handler for the current operating system and JVM data model.
 * Both methods read sun.arch.data.model, accept only "32" or "64", and pass it as an int to the
 * chosen class. Tomcat handlers also receive the service directory. Each call returns a new
 * instance, or null when the model or operating system is not recognised.
 */
package net.mellabex.service;

import java.io.File;

import net.mellabex.OperatingSystem;
import net.mellabex.service.os.linux.LinuxService;
import net.mellabex.service.os.linux.tomcat.TomcatLinuxService;
import net.mellabex.service.os.mac.MacService;
import net.mellabex.service.os.mac.tomcat.TomcatMacService;
import net.mellabex.service.os.windows.WindowsService;
import net.mellabex.service.os.windows.tomcat.TomcatWindowsService;
import net.mellabex.service.tomcat.ITomcatService;

public class ServiceUtils {
	
	public static IService getService(String serviceName){
		
		String sunArchDataModel = System.getProperty("sun.arch.data.model");
		// The property may be absent or hold another value; in either case no handler is built and
		// null is returned.
		if(sunArchDataModel != null && (sunArchDataModel.equals("32") || sunArchDataModel.equals("64"))){

			OperatingSystem.Type os = OperatingSystem.getOperatingSystem();
			if(os != null){

			switch(os){
			
			case WINDOWS: {
				return new WindowsService(serviceName, Integer.parseInt(sunArchDataModel));
			}
			
			case LINUX: {
				return new LinuxService(serviceName, Integer.parseInt(sunArchDataModel));
			}
			
			case MAC: {
				return new MacService(serviceName, Integer.parseInt(sunArchDataModel));
			}
			
			default:
				break;
			}}}
		
		return null;
	}
	
	/**
	 * Follows the same selection as getService, adding the directory argument.
	 */
	public static ITomcatService getTomcatService(String serviceName, File serviceDir){
		
		String sunArchDataModel = System.getProperty("sun.arch.data.model");
		if(sunArchDataModel != null && (sunArchDataModel.equals("32") || sunArchDataModel.equals("64"))){

			OperatingSystem.Type os = OperatingSystem.getOperatingSystem();
			if(os != null){

			switch(os){
			
			case WINDOWS: {
				return new TomcatWindowsService(serviceName, Integer.parseInt(sunArchDataModel), serviceDir);
			}
			
			case LINUX: {
				return new TomcatLinuxService(serviceName, Integer.parseInt(sunArchDataModel), serviceDir);
			}
			
			case MAC: {
				return new TomcatMacService(serviceName, Integer.parseInt(sunArchDataModel), serviceDir);
			}
			
			default:
				break;
			}}}
		
		return null;
	}
}
