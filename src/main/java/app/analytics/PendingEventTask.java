/*
 * Applies a conditional user property record on the controller: mode 0 sets it and any other mode
 * clears it. Both paths call prepare first, and they do nothing when no app metadata exists for
 * the record's appId.
 */
package app.analytics;

public final class PendingEventTask implements Runnable {
	public final int mode;
	public final AppContext context;
	public final ConditionalUserPropertyRecord record;
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			context.controller.prepare();
			AppController app = context.controller;
			ConditionalUserPropertyRecord event = record;
			AppMetadata2 metadata = app.getAppMetadata(event.appId);
			if (metadata != null) {
				app.setConditionalProperty(event, metadata);
			}
			return;
		default:
			context.controller.prepare();
		    app = context.controller;
		    ConditionalUserPropertyRecord e = record;
		    metadata = app.getAppMetadata(e.appId);
		    if (metadata != null) {
		    	app.clearConditionalProperty(e, metadata);
		    }
		}
	}
	
	public PendingEventTask(AppContext app, ConditionalUserPropertyRecord event, int mode) {
		this.mode = mode;
		context = app;
		record = event;
	}
}
