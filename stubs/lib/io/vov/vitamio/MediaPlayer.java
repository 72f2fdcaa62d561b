/*
 * Stand-in for the Vitamio player (not served as a jar): Vitamio's player type over
 * android.media.MediaPlayer.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	private final android.media.MediaPlayer player;

	/**
	 * Wraps an Android player, where Vitamio's player is built from a Context.
	 */
	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}
}
