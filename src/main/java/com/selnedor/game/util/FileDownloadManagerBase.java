package com.selnedor.game.util;

public abstract class FileDownloadManagerBase
{
	public enum ExecThreadType { ETT_DEFAULT }

	/** Queues remote -> local and answers the download's id. */
	public abstract long enqueueDownload(String remote_fname, String local_fname, ExecThreadType thread_type);

	public abstract void onPause();

	public abstract void onResume();
}
