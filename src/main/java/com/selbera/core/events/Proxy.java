/*
 * Turns successful web-service replies into typed event objects and posts them on the shared event
 * bus through a lazily created singleton, with one Fire method for each kind of reply. Each event
 * class holds only the value given to its Fire method and has no type field, so subscribers tell
 * replies apart by the event's class. OnSelfieSuccessEvent and OnIsAdminEvent carry no data: their
 * arrival is the whole message.
 */
package com.selbera.core.events;

import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;

import java.util.ArrayList;

/**
 * Successful web service replies, posted on the event bus.
 */
public class Proxy {

	private static Proxy instance;

	public static Proxy getInstance() {
		if(instance == null) {
			instance = new Proxy();
		}

		return instance;
	}

	public void FireGetEventSuccess(GenericModel event) {
		EventBus.getInstance().post(new OnGetEventSuccessEvent(event));
	}

	public void FireOnAvatarsListAvailableEvent(ArrayList<GenericModel> items) {
		EventBus.getInstance().post(new OnAvatarsListAvailableEvent(items));
	}

	public void FireAvatarEvent(GenericModel response) {
		EventBus.getInstance().post(new OnAvatarSuccessEvent(response));
	}

	public void FireSelfieEvent() {
		EventBus.getInstance().post(new OnSelfieSuccessEvent());
	}

	public void FireOnGetUrlAnimAvailableEvent(String url) {
		EventBus.getInstance().post(new OnGetUrlAnimAvailableEvent(url));
	}

	/**
	 * Has the same shape as OnGetUrlAnimAvailableEvent, but it is a separate class, so the two
	 * URLs arrive as different events.
	 */
	public void FireOnGetUrlTimelineAvailableEvent(String url) {
		EventBus.getInstance().post(new OnGetUrlTimelineAvailableEvent(url));
	}

	public void FireIsAdminEvent() {
		EventBus.getInstance().post(new OnIsAdminEvent());
	}

	public static class OnGetEventSuccessEvent {
		private final GenericModel event;

		public OnGetEventSuccessEvent(GenericModel event) {
			this.event = event;
		}

		public GenericModel getEvent() {
			return event;
		}
	}

	/**
	 * The list is posted as given, so a subscriber that changes it also changes what the other
	 * subscribers see.
	 */
	public static class OnAvatarsListAvailableEvent {
		private final ArrayList<GenericModel> items;

		public OnAvatarsListAvailableEvent(ArrayList<GenericModel> items) {
			this.items = items;
		}

		public ArrayList<GenericModel> getItems() {
			return items;
		}
	}

	public static class OnAvatarSuccessEvent {
		private final GenericModel response;

		public OnAvatarSuccessEvent(GenericModel response) {
			this.response = response;
		}

		public GenericModel getResponse() {
			return response;
		}
	}

	public static class OnSelfieSuccessEvent {
	}

	public static class OnGetUrlAnimAvailableEvent {
		private final String url;

		public OnGetUrlAnimAvailableEvent(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class OnGetUrlTimelineAvailableEvent {
		private final String url;

		public OnGetUrlTimelineAvailableEvent(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class OnIsAdminEvent {
	}
}
