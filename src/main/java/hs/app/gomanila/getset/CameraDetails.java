/*
 * Holds one camera: its id, display name, link, and one image name for each time of day. Values
 * are stored exactly as set.
 */
package hs.app.gomanila.getset;

public class CameraDetails {

	/**
	 * The id is a String because the served JSON gives camera_id as a quoted string.
	 */
	private String id;
	private String name;
	private String link;
	private String imageMorning;
	private String imageEvening;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageMorning() {
		return imageMorning;
	}

	public void setImageMorning(String imageMorning) {
		this.imageMorning = imageMorning;
	}

	public String getImageEvening() {
		return imageEvening;
	}

	public void setImageEvening(String imageEvening) {
		this.imageEvening = imageEvening;
	}
}
