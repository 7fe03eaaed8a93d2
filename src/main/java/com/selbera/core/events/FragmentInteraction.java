/*
 * Lets fragments ask their activity for a screen change or an action by posting an
 * OnFragmentInteractionEvent on the shared event bus through a lazily created singleton. Each
 * event pairs a Type with an untyped payload.
 */
package com.selbera.core.events;

import com.quaberex.libraries.events.EventBus;

/**
 * Requests from fragments to their activity, posted on the event bus.
 */
public class FragmentInteraction {

	public enum Type {
		ON_DISPLAY_SCAN, ON_DISPLAY_DASHBOARD, ON_DISPLAY_REGISTER, ON_GO_HOME, ON_DISPLAY_SELFIE,
		ON_DISPLAY_WEBVIEW, ON_DISPLAY_MAP, ON_DISPLAY_FULLSCREEN_IMAGE, ON_SHARE_IMAGE
	}

	private static FragmentInteraction instance;

	public static FragmentInteraction getInstance() {
		if(instance == null) {
			instance = new FragmentInteraction();
		}

		return instance;
	}

	public void FireEvent(Type type, Object data) {
		EventBus.getInstance().post(new OnFragmentInteractionEvent(type, data));
	}

	/**
	 * Subscribers choose what to do from getType and must cast getData to whatever the sender
	 * passed for that type; nothing stops data from being null.
	 */
	public static class OnFragmentInteractionEvent {
		private final Type type;
		private final Object data;

		public OnFragmentInteractionEvent(Type type, Object data) {
			this.type = type;
			this.data = data;
		}

		public Type getType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	}
}
