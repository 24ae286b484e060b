/*
 * Fetches conditional user properties from the remote measurement service and hands them to a
 * waiting thread through the shared AtomicReference, whose monitor it holds while working.
 */
package app.analytics;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalPropertiesTask implements Runnable {
	public final AnalyticsDatabase owner;
	public final String appId;
	public final AppMetadata2 event;
	public final AtomicReference<List<ConditionalUserPropertyRecord>> result;
	public final String name;
	public final String origin;

	@Override
	public void run() {

		synchronized(result) {
			try {
				IAppMeasurementService remote = owner.remoteService;
				if (remote == null) {
					owner.logger().error.logWithThreeArgs("Failed to get conditional properties", Logger.wrapAppId(appId), name, origin);
					result.set(Collections.emptyList());
					return;				
				}
				// An empty appId selects the lookup by event; otherwise appId, name and origin
				// select the lookup by origin.
				if (TextUtils.isEmpty(appId)) {
					result.set(remote.getConditionalUserPropertiesForApp(name, origin, event));
				}
				else {
					result.set(remote.getConditionalUserPropertiesForOrigin(appId, name, origin));
				}
				owner.afterServiceCall();
			} catch (RemoteException e) {
				owner.logger().error.logWithThreeArgs("Failed to get conditional properties", Logger.wrapAppId(appId), name, e);
				result.set(Collections.emptyList());
			} finally {
				// Runs on every exit, including the early return and the RemoteException path, so
				// a thread waiting on result is woken. Both failure paths first store an empty
				// list.
				result.notify();
			}
		}
	}
	
	public ConditionalPropertiesTask(AnalyticsDatabase s, AtomicReference<List<ConditionalUserPropertyRecord>> res, String appId, String name, String origin, AppMetadata2 event) {
		this.owner = s;
		this.result = res;
		this.appId = appId;
		this.name = name;
		this.origin = origin;
		this.event = event;
	}
}
