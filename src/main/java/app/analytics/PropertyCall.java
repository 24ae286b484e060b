/*
 * Loads properties from the controller's store after calling prepare, keyed by appId, origin and
 * name. Mode 0 loads user properties and any other mode loads conditional properties; call returns
 * the store's result unchanged.
 */
package app.analytics;

import java.util.concurrent.Callable;

public final class PropertyCall implements Callable {
	public final int mode;
	public final AppContext owner;
	public final String appId;
	public final String origin;
	public final String name;
	
	public PropertyCall(AppContext context, String appId, String origin, String name, int mode) {
		this.mode = mode;
		this.owner = context;
		this.appId = appId;
		this.origin = origin;
		this.name = name;
	}

	@Override
	public final Object call() {
		switch (mode) {
		case 0:
	        owner.controller.prepare();
	        return owner.controller.getStore().loadUserProperties(appId, origin, name);
		}	
	    owner.controller.prepare();
	    return owner.controller.getStore().loadConditionalProperties(appId, origin, name);
	}

}
