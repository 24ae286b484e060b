package app.analytics;

import app.common.EventFilter;

/**
 * Sends one item to the remote measurement service, or logs and drops it when no service is
 * connected. Mode 0 treats data as EventData, and any other mode treats it as a
 * ConditionalUserPropertyRecord.
 */
public final class EventDispatchTask implements Runnable {
	public final boolean conditional;
	public final int mode;
	public final AnalyticsDatabase service;
	public final EventFilter data;
	public final AppMetadata2 event;
	public final Object payload;
	
	public EventDispatchTask(AnalyticsDatabase service, boolean conditional, EventFilter data, AppMetadata2 event, Object payload, int mode) {
		this.mode = mode;
		this.service = service;
		this.conditional = conditional;
		this.data = data;
		this.event = event;
		this.payload = payload;
	}

	@Override
	public void run() {
		AnalyticsDatabase owner;
		IAppMeasurementService remote;
		boolean isConditional;
		EventFilter parcelable;
		switch (mode) {
			case 0:
				owner = service;
				remote = owner.remoteService;
				if (remote == null) {
					owner.logger().error.logMessage("Discarding data. Failed to send event to service");
				}
				else {
					isConditional = conditional;
					if (isConditional) {
						// When conditional is true, null is sent instead of data, so data is not
						// cast in that case.
						parcelable = null;
					}
					else 
						parcelable = (EventData) data;
					owner.sendToService(remote, parcelable, event);
					// afterServiceCall runs only after a send, not when the data was discarded.
					service.afterServiceCall();
				}
				return;
				
			default:
				owner = service;
				remote = owner.remoteService;
				if (remote == null) {
					owner.logger().error.logMessage("Discarding data. Failed to send conditional user property to service");
				}
				else {
					isConditional = conditional;
					if (isConditional) {
						parcelable = null;
					}
					else 
						parcelable = (ConditionalUserPropertyRecord) data;
					owner.sendToService(remote, parcelable, event);
					service.afterServiceCall();
				}
		}	
	}
}
