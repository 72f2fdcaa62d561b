/*
 * Stores one ad's image file name, its display time in seconds, and the URL it opens. Nothing is
 * checked, and unset fields stay 0 or null.
 */
package hs.app.gomanila.getset;

/**
 * A house ad shown on Home: its image file, how many seconds it stays, and the page it opens.
 */
public class Advertisement {

	private String image;
	private int duration;
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
