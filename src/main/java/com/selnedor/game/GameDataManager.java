/*
 * Copies the app's bundled asset tree into a storage folder once per version code.
 * assetsAlreadyCopied compares the version marker file in that folder with the version code.
 * copyAssetsToInternalStorage copies assets folder by folder and then writes the marker. The
 * observer is told after each file, and any IOException ends the copy.
 */
package com.selnedor.game;

import android.content.res.AssetManager;
import android.util.Log;

import com.selnedor.game.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GameDataManager
{
	/**
	 * Marker file inside the target folder that holds the version code of the last complete copy.
	 */
	public static final String VERSION_FILE_NAME = ".version";

	private final IFilesExtractionObserver m_observer;
	private final String m_version_code;
	private final AssetManager m_assets;

	public GameDataManager(IFilesExtractionObserver observer, String version_code, AssetManager assets) {
		m_observer = observer;
		m_version_code = version_code;
		m_assets = assets;
	}

	/**
	 * False when the marker is missing or unreadable, or holds another version, so a copy is
	 * needed.
	 */
	public boolean assetsAlreadyCopied(String path) {
		File marker = new File(path, VERSION_FILE_NAME);
		if (!marker.isFile()) return false;

		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(marker)) {
			copy(in, content);
		} catch (IOException e) {
			return false;
		}
		// Trimmed, so a marker that ends with a newline still matches.
		return content.toString().trim().equals(m_version_code);
	}

	// Runs on a background thread; the marker is written only when every file was copied.
	public void copyAssetsToInternalStorage(String path, String assetsFolder) {
		try {
			copyAssetDir(StringUtils.trimPathSeparators(assetsFolder), new File(path));
			// Written after all files, so a failed copy leaves no marker or an older one, and the
			// next check asks for a new copy.
			try (OutputStream out = new FileOutputStream(new File(path, VERSION_FILE_NAME))) {
				copy(new ByteArrayInputStream(m_version_code.getBytes("UTF-8")), out);
			}
		} catch (IOException e) {
			Log.e("GameDataManager", "assets extraction failed", e);
		}
	}

	private void copyAssetDir(String asset_dir, File target_dir) throws IOException {
		target_dir.mkdirs();
		for (String name : m_assets.list(asset_dir)) {
			// An empty root path gives bare names rather than "/name".
			String asset = asset_dir.isEmpty() ? name : asset_dir + "/" + name;
			String[] children = m_assets.list(asset);
			// An asset path that lists children is handled as a folder and copied by recursion.
			if (children != null && children.length > 0) {
				copyAssetDir(asset, new File(target_dir, name));
				continue;
			}
			File target = new File(target_dir, name);
			target.getParentFile().mkdirs();
			try (InputStream in = m_assets.open(asset); OutputStream out = new FileOutputStream(target)) {
				copy(in, out);
			}
			// Called once for each file copied, for example to track progress.
			m_observer.onFileExtracted();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Stops at end of stream, when read returns -1.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}
}
