/*
 * Maps the lowercased os.name property to a Type by prefix, so "Windows 10" gives WINDOWS; a
 * missing or other name gives null, and then all three is-methods return false.
 */
package net.mellabex;

public class OperatingSystem {

	public enum Type {
		WINDOWS, LINUX, MAC
	}

	/**
	 * @return the type of this machine's OS, from os.name; null when unknown
	 */
	public static Type getOperatingSystem() {

		String name = System.getProperty("os.name");
		if (name == null)
			return null;

		name = name.toLowerCase();
		if (name.startsWith("windows"))
			return Type.WINDOWS;
		if (name.startsWith("linux"))
			return Type.LINUX;
		if (name.startsWith("mac"))
			return Type.MAC;

		return null;
	}

	public static boolean isWindows() {
		return getOperatingSystem() == Type.WINDOWS;
	}

	public static boolean isMac() {
		return getOperatingSystem() == Type.MAC;
	}

	public static boolean isLinux() {
		return getOperatingSystem() == Type.LINUX;
	}
}
