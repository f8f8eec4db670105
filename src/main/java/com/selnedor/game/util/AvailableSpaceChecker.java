/*
 * Reports the free bytes on the external storage or the data partition, in bytes or in whole
 * megabytes.
 */
package com.selnedor.game.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AvailableSpaceChecker
{
	public enum StorageType { External, Internal }

	public static long getAvailableSpace(StorageType type) {
		File dir = (type == StorageType.External) ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		return new StatFs(dir.getPath()).getAvailableBytes();
	}

	public static long getAvailableSpaceInMB(StorageType type) {
		return Bytes2MB(getAvailableSpace(type));
	}

	public static long Bytes2MB(long bytes) {
		// Integer division rounds down: 3,670,016 bytes (3.5 MB) gives 3.
		return bytes / (1024 * 1024);
	}
}
