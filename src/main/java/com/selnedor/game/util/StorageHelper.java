package com.selnedor.game.util;

import android.content.Context;
import android.os.Environment;

import com.selnedor.game.GameDataManager;
import com.selnedor.game.util.AvailableSpaceChecker.StorageType;

import java.io.File;

/** Picks where the game data goes: the storage that holds it already, else external files dir when it has room, else internal. */
public class StorageHelper
{
	private final Context m_context;
	private final long m_necessary_bytes;

	public StorageHelper(Context context, long necessaryBytes) {
		m_context = context;
		m_necessary_bytes = necessaryBytes;
	}

	public long getNecessarySpace() {
		return m_necessary_bytes;
	}

	/** null when the external storage is not mounted or has no files dir for the app. */
	public String getPathOnExternalStorage() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
		File dir = m_context.getExternalFilesDir(null);
		return (dir != null) ? dir.getPath() : null;
	}

	public String getPathOnStorage() {
		String external = getPathOnExternalStorage();
		String internal = m_context.getFilesDir().getPath();
		if (external != null && new File(external, GameDataManager.VERSION_FILE_NAME).isFile()) return external;
		if (new File(internal, GameDataManager.VERSION_FILE_NAME).isFile()) return internal;
		if (external != null && new File(external).exists()
				&& AvailableSpaceChecker.getAvailableSpace(StorageType.External) >= m_necessary_bytes) {
			return external;
		}
		return internal;
	}

	public StorageType getStorageTypeByPath(String path) {
		String external = getPathOnExternalStorage();
		if (external != null && path.startsWith(external)) return StorageType.External;
		if (path.startsWith(m_context.getFilesDir().getPath())
				|| path.startsWith(Environment.getDataDirectory().getPath())) return StorageType.Internal;
		return null;
	}

	public boolean isNecessarySpaceAvailable() {
		StorageType type = getStorageTypeByPath(getPathOnStorage());
		return type != null && AvailableSpaceChecker.getAvailableSpace(type) >= m_necessary_bytes;
	}
}
