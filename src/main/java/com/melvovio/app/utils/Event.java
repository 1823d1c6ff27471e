/*
 * A single shared holder for the id of the open event; getId() returns null until setId is called.
 */
package com.melvovio.app.utils;

/**
 * The event that is open.
 */
public class Event {
	/**
	 * Created when the class loads, so getInstance() always returns this same object.
	 */
	private static Event instance = new Event();
	private String id;

	public static Event getInstance() {
		return instance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
