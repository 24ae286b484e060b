/*
 * Loads properties from the controller's store after calling prepare: mode 0 loads user properties
 * and other modes load conditional ones. Unlike PropertyCall, the first key is event.appId, this
 * class's appId field is passed second, and origin third.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class UserPropertyCall implements Callable {
	public final AppContext owner;
	public final AppMetadata2 event;
	public final String appId;
	public final int mode;
	public final String origin;
	
	public UserPropertyCall(AppContext context, AppMetadata2 event, String appId, String origin, int mode) {
		this.mode = mode;
		this.owner = context;
		this.event = event;
		this.appId = appId;
		this.origin = origin;
	}

	@Override
	public final Object call() {
		switch (mode) {
		case 0:
	        owner.controller.prepare();
	        return owner.controller.getStore().loadUserProperties(event.appId, appId, origin);
		}			
	    owner.controller.prepare();
	    return owner.controller.getStore().loadConditionalProperties(event.appId, appId, origin);
	}
}
