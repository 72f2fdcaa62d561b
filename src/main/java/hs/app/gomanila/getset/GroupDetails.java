/*
 * Holds one header of the directory list: its directory name, which is also the key to its
 * entries, and the resource id of its icon.
 */
package hs.app.gomanila.getset;

public class GroupDetails {

	private String directory;
	private int drawable;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}
}
