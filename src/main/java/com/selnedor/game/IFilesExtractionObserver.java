/*
 * Callback that GameDataManager calls once after each asset file it copies.
 */
package com.selnedor.game;

public interface IFilesExtractionObserver
{
	void onFileExtracted();
}
