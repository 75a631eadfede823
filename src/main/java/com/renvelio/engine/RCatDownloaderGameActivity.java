/*
 * Adds expansion-file handling to RCatGameActivity. The file name is built from the package's
 * version code, presence is a plain file test at the platform's path, and a missing file starts
 * RCatDownloaderService and then the subclass's progress UI.
 */
package com.renvelio.engine;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Game activity that needs the expansion file (the game's data) before it starts: subclasses check
 * expansionFileDelivered() and otherwise start the download service.
 */
public abstract class RCatDownloaderGameActivity extends RCatGameActivity {

	/**
	 * @return the expansion file's name, main.&lt;version code&gt;.&lt;package name&gt;.obb
	 */
	public static String getExpansionFileName() {
		// Stays 0 if the package lookup fails, which gives a name such as main.0.<package>.obb
		// instead of an exception.
		int versionCode = 0;
		try {
			versionCode = getActivity().getPackageManager().getPackageInfo(getRCatPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: version code 12 and package a.b give main.12.a.b.obb.
		return "main." + versionCode + "." + getRCatPackageName() + ".obb";
	}

	/**
	 * @return true when the expansion file is at RCatPlatform.getExpansionFilePath()
	 */
	protected boolean expansionFileDelivered() {
		return new File(RCatPlatform.getExpansionFilePath()).isFile();
	}

	/**
	 * Starts the expansion file download and shows its progress UI.
	 */
	protected void startDownloadService() {
		startService(new Intent(this, RCatDownloaderService.class));
		initializeDownloadUI();
	}

	/**
	 * Shows the download's progress. Subclasses that have such a view override it.
	 */
	protected abstract void initializeDownloadUI();

	/**
	 * @return whether the delivered expansion file can be used
	 */
	protected abstract boolean validateExpansionFile();
}
