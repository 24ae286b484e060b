/*
 * Runs one of four jobs on a payload whose class depends on the type. Type 0 cancels a
 * notification only if the shared AtomicBoolean in ServicesUtil was not already set, and sets it.
 * Type 1 delivers a ConnectionResult with code 4 to a ResultHandler. Type 2 fetches the install
 * referrer through a ReferrerFetcher, checks it and logs a campaign event once per install
 * timestamp. Any other type counts down a latch on a CompleteListener's callback. A payload that
 * does not match its type fails its cast with a ClassCastException.
 */
package api.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.IBundleService;
import analytics.ReferrerConnection;
import analytics.ReferrerFetcher;
import common.AvailabilityBase;
import common.ConnectionResult;
import common.ServicesUtil;
import tasks.CompleteListener;
import tasks.Waiter;
import tracking.ServiceTracker;

public final class TaskDispatcher implements Runnable {
    public final int type;
    public final Object payload;

    public TaskDispatcher(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The type selects how the payload is handled.
        int kind = type;
        switch (kind) {
            case 0: {
                ClientImpl client = (ClientImpl) payload;
                AvailabilityBase availability = client.availability;
                Context context = ((ClientImpl) payload).context;
                availability.getClass();
                AtomicBoolean atomicBoolean = ServicesUtil.notificationCanceled;

                boolean z;
                // getAndSet returns the old value and sets true in one atomic step, so across
                // threads only the first caller to find it false reaches the cancel.
                z = atomicBoolean.getAndSet(true);

                if (!z) {
                    try {
                        // If there is no NotificationManager or a SecurityException is thrown, the
                        // cancel is skipped; the flag stays set either way.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null) {
                            notificationManager.cancel(10436);
                        }
                    } catch (SecurityException unused) {
                    }
                }

            }
            break;
            case 1: {
                ApiClientManagerHolder taskDispatcher = (ApiClientManagerHolder) payload;
                ResultListener taskDispatcher3 = taskDispatcher.resultListener;
                // The handler receives a new ConnectionResult built with code 4.
                ConnectionResult connectionResult = new ConnectionResult(4);
                ((ApiManager.ResultHandler) taskDispatcher3).deliverResult(connectionResult);
            }
            break;
            case 2: {
                Bundle bundle;
                ReferrerFetcher fetcher = ((ReferrerConnection) payload).fetcher;

                // checkThread runs before the referrer service is used, and again before the reply
                // is examined.
                fetcher.service.checkThread();
                IBundleService r = fetcher.referrerService;
                // If the service is not bound, a warning is logged and the bundle is null, so the
                // rest of this case does nothing more.
                if (r == null) {
                    fetcher.service.getLogger().warning.logMessage("Attempting to use Install Referrer Service while it is not initialized");
                    bundle = null;
                } else {
                    Bundle bundle2 = new Bundle();
                    // The request carries only this app's package name.
                    bundle2.putString("package_name", fetcher.service.context.getPackageName());
                    // A null reply and any thrown exception both lead to a logged error; the
                    // exception path also sets bundle to null.
                    try {
                        bundle = fetcher.referrerService.handleBundle(bundle2);
                        if (bundle == null) {
                            fetcher.service.getLogger().error.logMessage("Install Referrer Service returned a null response");
                        }
                    } catch (Exception e) {
                        fetcher.service.getLogger().error.logWithOneArg(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                        bundle = null;
                    }
                }

                ReferrerFetcher fetcher2 = ((ReferrerConnection) payload).fetcher;
                fetcher2.service.checkThread();
                if (bundle != null) {
                    // Seconds become milliseconds: 1500 seconds gives 1,500,000. A missing key
                    // reads as 0, which is treated as no timestamp.
                    long j = bundle.getLong("install_begin_timestamp_seconds", 0L) * 1000L;
                    if (j == 0) {
                        fetcher2.service.getLogger().error.logMessage("Service response is missing Install Referrer install timestamp");
                    } else {
                        String string = bundle.getString("install_referrer");
                        if (string == null || string.isEmpty()) {
                            fetcher2.service.getLogger().error.logMessage("No referrer defined in install referrer response");
                        } else {
                            fetcher2.service.getLogger().debug.logWithOneArg(string, "InstallReferrer API result");
                            // The ? prefix makes Uri.parse read the referrer as a query string.
                            // For example, utm_source=a&utm_medium=cpc becomes
                            // ?utm_source=a&utm_medium=cpc before it is passed to
                            // parseCampaignParams.
                            String str = "?";
                            if (string.length() != 0) {
                                str = "?".concat(string);
                            }
                            Bundle campaignParams = fetcher2.service.getUtils().parseCampaignParams(Uri.parse(str));
                            if (campaignParams == null) {
                                fetcher2.service.getLogger().error.logMessage("No campaign params defined in install referrer result");
                            } else {
                                String string2 = campaignParams.getString("medium");
                                boolean hasMedium;
                                // A medium that is absent, (not set) or organic, in any letter
                                // case, counts as no ad campaign and needs no click timestamp. A
                                // medium such as cpc counts as one.
                                if (string2 == null || "(not set)".equalsIgnoreCase(string2) || "organic".equalsIgnoreCase(string2)) {
                                    hasMedium = false;
                                } else {
                                    hasMedium = true;
                                }
                                if (hasMedium) {
                                    // The click timestamp is also converted from seconds to
                                    // milliseconds and stored as click_timestamp.
                                    long j2 = bundle.getLong("referrer_click_timestamp_seconds", 0L) * 1000L;
                                    if (j2 == 0) {
                                        fetcher2.service.getLogger().error.logMessage("Install Referrer is missing click timestamp for ad campaign");
                                        // This break leaves the whole switch, so the campaign is
                                        // neither logged nor stored and the connection stays
                                        // bound.
                                        break;
                                    }
                                    campaignParams.putLong("click_timestamp", j2);
                                }
                                // The install timestamp in milliseconds is the de-duplication key.
                                // If the stored value equals it, the referrer counts as already
                                // logged, and nothing is stored, logged or unbound.
                                if (j == fetcher2.service.getPrefs().referrerTimestamp.get()) {
                                    fetcher2.service.getLogger().debug.logMessage("Campaign has already been logged");
                                } else {
                                    // The steps run in this order: tag the source, store the
                                    // timestamp so a later run sees it as logged, log the _cmp
                                    // event with origin auto, then unbind the referrer connection
                                    // if one is held.
                                    campaignParams.putString("_cis", "referrer API");
                                    fetcher2.service.getPrefs().referrerTimestamp.set(j);
                                    fetcher2.service.getEventLogger().logEvent("auto", "_cmp", campaignParams);
                                    if (fetcher2.connection != null) {
                                        ServiceTracker tracker = ServiceTracker.getInstance();
                                        Context context = fetcher2.service.context;
                                        ReferrerConnection connection = fetcher2.connection;
                                        tracker.getClass();
                                        context.unbindService(connection);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
            default: {
                CompleteListener listener = (CompleteListener) payload;
                // Under the listener's lock, a non-null callback is cast to Waiter.LatchListener
                // and its latch is counted down; a null callback means nothing happens.
                synchronized (listener.lock) {
                    if (listener.callback != null) {
                        ((Waiter.LatchListener) listener.callback).latch.countDown();
                    }
                }
            }
        }
    }

}
