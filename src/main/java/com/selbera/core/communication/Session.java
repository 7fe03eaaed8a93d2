/*
 * Lazily makes one Session holding an empty set of values, with TOKEN naming the key of the token
 * among them. The event is a separate model that starts null and is replaced through setEvent.
 */
package com.selbera.core.communication;

import android.content.ContentValues;

import com.quaberex.libraries.models.GenericModel;

/**
 * Values of the current session (its token) and the joined event.
 */
public class Session extends GenericModel {

	public static final String TOKEN = "token";

	private static Session instance;

	private GenericModel event;

	public static Session getInstance() {
		if(instance == null) {
			instance = new Session();
		}

		return instance;
	}

	private Session() {
		super(new ContentValues());
	}

	public GenericModel getEvent() {
		return event;
	}

	public void setEvent(GenericModel event) {
		this.event = event;
	}
}
