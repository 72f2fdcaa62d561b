/*
 * Stand-in for the Vitamio player (not served as a jar): a view that plays its URI through
 * android.media.MediaPlayer and passes the player's prepared and info events on.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * The player is given no surface, so the sound plays but no picture is drawn, unlike Vitamio's
 * view.
 */
public class VideoView extends View {

	private android.media.MediaPlayer player;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnInfoListener onInfoListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the URI and starts playing once it is prepared.
	 */
	public void setVideoURI(Uri uri) throws java.io.IOException {
		if (player != null)
			player.release();
		player = new android.media.MediaPlayer();
		final MediaPlayer vitamioPlayer = new MediaPlayer(player);
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(vitamioPlayer);
				mp.start();
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(vitamioPlayer, what, extra);
			}
		});
		player.setDataSource(getContext(), uri);
		player.prepareAsync();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	/**
	 * Android's player sizes its own buffer.
	 */
	public void setBufferSize(int bufSize) {
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void pause() {
		if (player != null)
			player.pause();
	}

	public void start() {
		if (player != null)
			player.start();
	}

	public long getCurrentPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (player != null)
			player.release();
		player = null;
	}
}
