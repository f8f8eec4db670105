/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.selnedor.hammer;

public final class Manifest 
{
	public static final class permission 
	{
	    public static final String C2D_MESSAGE="com.selnedor.hammer.permission.C2D_MESSAGE";
	}
}
