/*
 * Three static build flags, starting with master true and the other two false; each setter changes
 * only its own flag, so several can be true together.
 */
package jp.co.melvinor.android.explore;

public final class MtBuildMode {
	public static boolean develop = false;
	public static boolean master = true;
	public static boolean production = false;

	public static void setBuildDevelop( boolean bBuildDevelop )
	{
		  develop = bBuildDevelop;
	}

	public static void setBuildMaster( boolean bBuildMaster )
	{
		  master = bBuildMaster;
	}

	public static void setBuildProduction( boolean bBuildProduction )
	{
		  production = bBuildProduction;
	}
}
