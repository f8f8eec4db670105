/*
 * Public static flags, all false at start, that any code can read or change at runtime.
 */
package com.selnedor.game.shared;

public class RuntimeConfiguration
{
	public static boolean USE_CRYSTAX = false;
	public static boolean USE_GNUSTL_SHARED = false;
	public static boolean USE_ODE = false;
	public static boolean USE_OPENAL = false;
	public static boolean IS_DEBUG = false;
	public static boolean BUILD_TYPE_AMAZON = false;
}
