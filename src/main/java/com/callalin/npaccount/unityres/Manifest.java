package com.callalin.npaccount.unityres;

public final class Manifest
{
	public static final class permission
	{
		/**
		 * Same value as in the other Manifest classes, named after the com.callalin.dfmcbt package.
		 */
		public static final java.lang.String C2D_MESSAGE = "com.callalin.dfmcbt.permission.C2D_MESSAGE";
	}
}
