/*
 * Dispatches one of eight deferred actions, chosen by type, over three untyped slots that each
 * case casts to the classes it expects. Cases 0 and 1 replay lifecycle callbacks up to a stored
 * state. Cases 2 and 3 hand analytics events to an AppController, case 4 fetches an app instance
 * id from a measurement service, case 5 finishes a job and case 6 handles and finishes an intent.
 * Any other type unwraps a remote response into a callback. A slot that does not match its case
 * throws ClassCastException when run.
 */
package api.internal;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import app.analytics.AnalyticsDatabase;
import app.analytics.AppContext;
import app.analytics.AppController;
import app.analytics.AppMetadata;
import app.analytics.AppMetadata2;
import app.analytics.EventData;
import app.analytics.IAppMeasurementService;
import app.analytics.JobServiceDelegate;
import app.analytics.Logger;
import app.analytics.MeasurementJobService;
import remote.IntentReceiver;
import remote.RemoteCallDelegate;
import tasks.AsyncResultCallback;

/**
 * Runs one of several deferred actions, chosen by {@code type}, on the objects it was created with.
 */
public final class TaskRunnable implements Runnable {
  public final Object second;
  public final Object target;
  public final Object first;
  public final int type;

  /**
   * Takes the slots in rotated order: the first argument becomes target, second becomes first and
   * result becomes second, unlike the five-argument constructor.
   */
  public TaskRunnable(Object first, Object second, Object result, int type) {
    this.type = type;
    this.target = first;
    this.first = second;
    this.second = result;
  }

  @Override
  public final void run() {
    int type = this.type;
    switch (type) {
      case 0:
        LifecycleState ic = (LifecycleState) target;
        // The state checks add up, so a state of 3 makes the c, f and d calls in that order, and a
        // state of 0 or less makes none. The bundle stored under the key in second is passed only
        // when savedState exists.
        if (ic.state > 0) {
          ((LifecycleCallback) first).c(ic.savedState != null ? ic.savedState.getBundle((String) this.second) : null);
        }
        if (((LifecycleState) target).state >= 2) {
          ((LifecycleCallback) first).f();
        }
        if (((LifecycleState) target).state >= 3) {
          ((LifecycleCallback) first).d();
        }
        if (((LifecycleState) target).state >= 4) {
          ((LifecycleCallback) first).g();
        }
        if (((LifecycleState) target).state >= 5) {
          ((LifecycleCallback) first).getClass();
        }
        return;
      case 1:
        // Same replay as case 0, reading FragmentState instead.
        if (((FragmentState) target).state > 0) {
          ((LifecycleCallback) first).c(((FragmentState) target).savedState != null ? ((FragmentState) target).savedState.getBundle((String) this.second) : null);
        }
        if (((FragmentState) target).state >= 2) {
          ((LifecycleCallback) first).f();
        }
        if (((FragmentState) target).state >= 3) {
          ((LifecycleCallback) first).d();
        }
        if (((FragmentState) target).state >= 4) {
          ((LifecycleCallback) first).g();
        }
        if (((FragmentState) target).state >= 5) {
          ((LifecycleCallback) first).getClass();
        }
        return;
      case 2:
        ((AppContext) target).controller.ensureInitialized();
        ((AppContext) target).controller.processEvent((EventData) first, (AppMetadata2) second);
        return;
      case 3:
        ((AppContext) target).controller.ensureInitialized();
        AppController controller = ((AppContext) target).controller;
        EventData event = (EventData) first;
        String pkg = (String) second;
        AppMetadata md = controller.getStore().getApp(pkg);
        if (md != null && !TextUtils.isEmpty(md.getVersionName())) {
          Boolean b = controller.checkAppVersion(md);
          // A null check result still lets the event through, with a warning unless its name is
          // _ui; only a false result drops it.
          if (b == null) {
            if (!"_ui".equals(event.name)) {
              controller.getLogger().warning.logWithOneArg(Logger.formatAppId(pkg), "Could not find package. appId");
            }
          } else if (!b.booleanValue()) {
            controller.getLogger().error.logWithOneArg(Logger.formatAppId(pkg), "App version does not match; dropping event. appId");
            return;
          }
          String appId = md.getAppId();
          String versionName = md.getVersionName();
          long versionCode = md.getVersionCode();
          // Every field read is preceded by its own checkOnWorkerThread call on the record's host.
          md.host.checkOnWorkerThread();
          String installerPackage = md.installerPackage;
          md.host.checkOnWorkerThread();
          long gmpVersion = md.gmpVersion;
          md.host.checkOnWorkerThread();
          long devCertHash = md.devCertHash;
          md.host.checkOnWorkerThread();
          boolean measurementEnabled = md.measurementEnabled;
          md.host.checkOnWorkerThread();
          String firebaseInstanceId = md.firebaseInstanceId;
          md.host.checkOnWorkerThread();
          long dynamiteVersion = md.dynamiteVersion;
          md.host.checkOnWorkerThread();
          boolean adIdCollectionEnabled = md.adIdCollectionEnabled;
          md.host.checkOnWorkerThread();
          boolean ssaidCollectionEnabled = md.ssaidCollectionEnabled;
          // The new metadata copies the stored fields and fills the rest with fixed values such as
          // null, false, 0L and 0.
          AppMetadata2 conditionalUserProperty = new AppMetadata2(pkg, appId, versionName, versionCode, installerPackage, gmpVersion, devCertHash, null, measurementEnabled, false, firebaseInstanceId,
            dynamiteVersion, 0L, 0, adIdCollectionEnabled, ssaidCollectionEnabled, false);
          controller.processEvent(event, conditionalUserProperty);
          return;
        }
        // Reached when no record exists for the package or its version name is empty.
        controller.getLogger().debug.logWithOneArg(pkg, "No app data available; dropping event");
        return;
      case 4:
        AtomicReference atomicReference = (AtomicReference) first;
        // Synchronizing on the reference lets the notify in finally wake a waiter on that object
        // on every path, including the early return and RemoteException.
        synchronized (atomicReference) {
          try {
            IAppMeasurementService service = ((AnalyticsDatabase) target).service;
            if (service == null) {
              ((AnalyticsDatabase) target).getLogger().error.logMessage("Failed to get app instance id");
              return;
            }
            ((AtomicReference) first).set(service.getAppId((AppMetadata2) second));
            String str = (String) ((AtomicReference) first).get();
            // A null id from the service stays in the reference but is not saved to the session or
            // preferences.
            if (str != null) {
              ((AnalyticsDatabase) target).getSession().appInstanceId.set(str);
              ((AnalyticsDatabase) target).getPreferences().instanceIdPref.save(str);
            }
            ((AnalyticsDatabase) target).afterServiceCall();
          } catch (RemoteException e) {
            ((AnalyticsDatabase) target).getLogger().error.logWithOneArg(e, "Failed to get app instance id");
          } finally {
            ((AtomicReference) first).notify();
          }
        }
        return;
      case 5:
        // Here first is the service, second is the logger and target is the job parameters.
        MeasurementJobService measurementJobService = (MeasurementJobService) this.first;
        Logger lastJobId2 = (Logger) this.second;
        JobParameters jobId = (JobParameters) target;
        measurementJobService.getClass();
        lastJobId2.verbose.logMessage("AppMeasurementJobService processed last upload request.");
        ((JobServiceDelegate) measurementJobService.callback).onJobFinished(jobId);
        return;
      case 6:
        ((IntentReceiver) target).handleIntent((Intent) first);
        ((IntentReceiver) target).finishIntent((Intent) second);
        return;
      default:
        // The unwrapped response completes the callback; an IOException from unwrapping is set as
        // the exception on the callback's target instead.
        RemoteCallDelegate remoteCallDelegate = (RemoteCallDelegate) first;
        Bundle bundle2 = (Bundle) this.second;
        AsyncResultCallback modReceiver = (AsyncResultCallback) target;
        remoteCallDelegate.getClass();
        try {
          modReceiver.setResult(remoteCallDelegate.rpc.unwrapResponse(bundle2));
          return;
        } catch (IOException e2) {
          modReceiver.target.setException(e2);
          return;
        }
    }
  }

  /**
   * Stores each argument in the slot of the same name; marker is not read.
   */
  public TaskRunnable(Object first, Object second, Object target, int type, int marker) {
    this.type = type;
    this.first = first;
    this.second = second;
    this.target = target;
  }
}
