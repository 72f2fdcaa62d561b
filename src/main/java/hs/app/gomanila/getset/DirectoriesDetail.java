/*
 * Holds one directory entry: its name, address, coordinates and phone numbers, stored exactly as
 * set.
 */
package hs.app.gomanila.getset;

import java.util.ArrayList;

public class DirectoriesDetail {

	private String name;
	private String address;
	private double latitude;
	private double longitude;
	/**
	 * The list is stored by reference. The adapter joins it for display, so an entry that is shown
	 * needs a list here.
	 */
	private ArrayList<String> number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getNumber() {
		return number;
	}

	public void setNumber(ArrayList<String> number) {
		this.number = number;
	}
}
