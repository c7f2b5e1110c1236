/*
 * Reads the app's own versionCode and versionName once from the PackageManager at construction and
 * exposes them read-only. Construction throws NameNotFoundException if the package lookup fails.
 */
package com.calvoria.android.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import mitm.common.util.Check;

public class AppVersion
{
	/* android:versionCode */
	private final int versionNumber;
	
	/* android:versionName */
	private final String versionName;
	
	public AppVersion(Context context) throws PackageManager.NameNotFoundException
	{
		Check.notNull(context, "context");
		
		// Flags 0 asks for the basic PackageInfo, which already holds both version fields.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);

		this.versionNumber = packageInfo.versionCode;
		this.versionName = packageInfo.versionName;
	}
	
	public int getVersionNumber() {
		return versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}
	
	@Override
	public String toString() {
		return "Version number: " + versionNumber + ", Version name: " + versionName;  
	}
}
