/*
 * Wraps a list of web-service errors in an OnErrorEvent and posts it on the shared event bus
 * through a lazily created singleton. Subscribers read the list back with getErrors.
 */
package com.selbera.core.events;

import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.events.EventBus;

import java.util.ArrayList;

/**
 * Errors from the web services, posted on the event bus.
 */
public class Error {

	public enum Type {
		ON_NETWORK_ERROR
	}

	private static Error instance;

	public static Error getInstance() {
		if(instance == null) {
			instance = new Error();
		}

		return instance;
	}

	public void FireEvent(Type type, ArrayList<ErrorMessage> errors) {
		EventBus.getInstance().post(new OnErrorEvent(errors));
	}

	/**
	 * Keeps the list it was built with, with no copy, so every subscriber gets the same list
	 * object.
	 */
	public static class OnErrorEvent {
		private final ArrayList<ErrorMessage> errors;

		public OnErrorEvent(ArrayList<ErrorMessage> errors) {
			this.errors = errors;
		}

		public ArrayList<ErrorMessage> getErrors() {
			return errors;
		}
	}
}
