/*
 * Stand-in for the Vitamio player (not served as a jar): hands on to
 * android.media.MediaMetadataRetriever.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public class MediaMetadataRetriever {

	private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	/**
	 * This stub ignores the context and hands every call to Android's built-in retriever, so
	 * frames come from the platform decoder rather than Vitamio's own.
	 */
	public MediaMetadataRetriever(Context context) {
	}

	public void setDataSource(Context context, Uri uri) {
		retriever.setDataSource(context, uri);
	}

	public Bitmap getFrameAtTime(long timeUs) {
		return retriever.getFrameAtTime(timeUs);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
