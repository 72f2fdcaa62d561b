/*
 * Holds one announcement's id, title and body exactly as set. Nothing is validated, and unset
 * fields stay 0 or null.
 */
package hs.app.gomanila.getset;

public class Announcement {

	private int id;
	private String title;
	private String body;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
