/*
 * Runs one deferred operation chosen by an integer code, casting target and payload to the types
 * that code expects. Codes cover finishing a sign-in response, running a delayed runnable off the
 * main thread, binding the install referrer service, the full startup sequence of a
 * ContextProvider, sending the current screen to the measurement service, handling a service
 * disconnect, queueing work on an AppController, continuing and notifying tasks, running a
 * Callable into a TaskImpl, and processing an intent. Code 1 and every unlisted code go to
 * timeoutRequest. Whoever builds the task must pair the code with matching objects; a mismatch
 * fails with ClassCastException inside run.
 */
package api.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import client.IAccountAccessor;
import client.ResolveAccountResponse;
import app.analytics.AnalyticsConfig;
import app.analytics.AnalyticsDatabase;
import app.analytics.AnalyticsService;
import app.analytics.AppController;
import app.analytics.AppMetadata2;
import app.analytics.AppPreferences;
import app.analytics.AppState;
import app.analytics.BsoDao;
import app.analytics.ClientInfo;
import app.analytics.ContextProvider;
import app.analytics.DatabaseHelper;
import app.analytics.DelayedRunnable;
import app.analytics.IAppMeasurementService;
import app.analytics.InstallReferrerConnection;
import app.analytics.InstallReferrerReporter;
import app.analytics.LogHelper;
import app.analytics.Logger;
import app.analytics.MeasurementJobService;
import app.analytics.MeasurementService;
import app.analytics.MeasurementServiceConnection;
import app.analytics.OrderData;
import app.analytics.Organization;
import app.analytics.ReceiverUtils;
import app.analytics.StringPreference;
import app.analytics.ThreadChecker;
import app.analytics.UploadStore;
import app.analytics.UploadTimer;
import app.analytics.UploadTracker;
import binding.ServiceBinder;
import common.ConnectionResult;
import connection.SignInManager;
import ipc.IntentDispatcher;
import ipc.IntentWork;
import ipc.IpcConnection;
import ipc.IpcException;
import ipc.IpcRequest;
import ipc.ResponseExtractor;
import signin.SignInResponse;
import support.AppUtils;
import tasks.BaseTask;
import tasks.CompletionCallback;
import tasks.FailureCallback;
import tasks.FailureListener;
import tasks.SuccessCallback;
import tasks.SuccessListener;
import tasks.TaskContinuation;
import tasks.TaskExecutionException;
import tasks.TaskImpl;
import tasks.TaskWaiter;
import util.AppWrapper;
import util.Checks;

// Runnable that performs one of several deferred operations, selected by taskType.
public final class DispatchTask implements Runnable {
   /**
    * Selects the case in run: 0 and 2 through 14 have their own branches, every other value times
    * out an IPC request.
    */
   public final int taskType;
   /**
    * Receiver of the operation, cast in run to the type the chosen code expects.
    */
   public final Object target;
   /**
    * Argument of the operation; may be null for codes that check for it, such as 6.
    */
   public final Object payload;

   /**
    * Stores the code and objects in their natural order.
    */
   public DispatchTask(int taskType, Object target, Object payload) {
      this.taskType = taskType;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Takes payload first, but assigns the same three fields as the other constructors.
    */
   public DispatchTask(Object payload, Object target, int taskType) {
      this.taskType = taskType;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Same assignment with a ContextProvider as payload, matching code 3, which reads its
    * installReferrerReporter.
    */
   public DispatchTask(ContextProvider provider, Object target, int taskType) {
      this.taskType = taskType;
      this.payload = provider;
      this.target = target;
   }

   // Fails the pending request whose id the target holds, if it is still waiting.
   private final void timeoutRequest() {
      // The payload is the connection and the target carries only the id to look up.
      IpcConnection connection = (IpcConnection)this.payload;
      int requestId = ((IpcRequest)this.target).requestId;
      // Locking the connection keeps the lookup and removal atomic with respect to other users of
      // pendingRequests.
      synchronized(connection) {
         IpcRequest request = (IpcRequest)connection.pendingRequests.get(requestId);
         // A null entry means the request was already answered or removed, so nothing is failed.
         if (request != null) {
            // 31 is only the initial builder capacity; append grows it for longer ids.
            StringBuilder message = new StringBuilder(31);
            message.append("Timing out request: ");
            message.append(requestId);
            Log.w("MessengerIpcClient", message.toString());
            connection.pendingRequests.remove(requestId);
            // The request is removed before it is failed, so it cannot be failed twice by a second
            // timeout.
            request.fail(new IpcException("Timed out waiting for response", 3));
            // Called after removal so the connection sees the reduced pending set.
            connection.checkIdle();
         }

      }
   }

   @Override
   @SuppressWarnings("StatementWithEmptyBody")
   public final void run() {
      int type = this.taskType;
      // Only written by the install referrer bind in code 3.
      boolean bound = false;
      // Always true; used as the value for flags that must become true.
      boolean trueFlag = true;
      switch(type) {
      case 0:
         SignInCoordinator coordinator = (SignInCoordinator)this.target;
         SignInResponse response = (SignInResponse)this.payload;
         // getClass on the coordinator throws NullPointerException early if the target is null.
         coordinator.getClass();
         ConnectionResult signInResult = response.connectionResult;
         IAccountAccessor accessor;
         // Success needs both the sign-in result and the nested resolve-account result; either
         // failure is passed to onSignInFailed.
         if (signInResult.isSuccess()) {
            ResolveAccountResponse resolveResponse = response.resolveAccountResponse;
            ConnectionResult resolveResult = resolveResponse.connectionResult;
            if (resolveResult.isSuccess()) {
               SignInListener signInListener = coordinator.callback;
               IBinder binder = resolveResponse.accountAccessor;
               int stubCode = IAccountAccessor.AccountAccessorStub.stubId;
               if (binder != null) {
                  // A same-process binder returns its local IAccountAccessor; otherwise the binder
                  // is wrapped in a proxy that forwards calls.
                  IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                  if (localInterface instanceof IAccountAccessor) {
                     accessor = (IAccountAccessor)localInterface;
                  } else {
                     accessor = new IAccountAccessor.AccountAccessorStub.AccountAccessorProxy(binder);
                  }
               } else {
                  accessor = null;
               }

               Set<Scope> scopes = coordinator.scopes;
               ((SignInManager)signInListener).getClass();
               // Both accessor and scopes are stored only when both are present; either missing
               // counts as a failed sign-in.
               if (accessor != null && scopes != null) {
                  ((SignInManager)signInListener).accountAccessor = accessor;
                  ((SignInManager)signInListener).scopes = scopes;
                  // The remote service is fetched now only if one was already requested; otherwise
                  // the stored values wait.
                  if (((SignInManager)signInListener).serviceRequested) {
                     ((SignInManager)signInListener).client.getRemoteService(accessor, scopes);
                  }
               } else {
                  // A success with a null binder or null scopes is logged with a stack trace and
                  // reported as a failure.
                  Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                  ((SignInManager)signInListener).onSignInFailed(new ConnectionResult(4));
               }
            } else {
               String resultText = String.valueOf(resolveResult);
               // Capacity is sized for the fixed text plus the result text; it is only a hint.
               StringBuilder failureMessage = new StringBuilder(resultText.length() + 48);
               failureMessage.append("Sign-in succeeded with resolve account failure: ");
               failureMessage.append(resultText);
               Log.wtf("SignInCoordinator", failureMessage.toString(), new Exception());
               ((SignInManager)coordinator.callback).onSignInFailed(resolveResult);
            }
         } else {
            ((SignInManager)coordinator.callback).onSignInFailed(signInResult);
         }

         // Reached from all three outcomes, so the sign-in client is disconnected whether sign-in
         // succeeded or failed.
         coordinator.signInClient.disconnect();
         return;
      case 2:
         ((OrderData)this.payload).getScheduler();
         // On the main thread this task reposts itself to the scheduler and returns without
         // running the target.
         if (ThreadChecker.isMainThread()) {
            ((OrderData)this.payload).getScheduler().post(this);
         } else {
            boolean wasScheduled;
            // A nonzero scheduledTime means a run is pending; zero means it was cleared or already
            // ran.
            if (((DelayedRunnable)this.target).scheduledTime != 0L) {
               wasScheduled = trueFlag;
            } else {
               wasScheduled = false;
            }

            ((DelayedRunnable)this.target).scheduledTime = 0L;
            // scheduledTime is zeroed before execute, so a second delivery of this task sees zero
            // and skips execution.
            if (wasScheduled) {
               ((DelayedRunnable)this.target).execute();
            }
         }

         return;
      case 3:
         // Code 3 reads the reporter from the payload and logs through the target.
         InstallReferrerReporter reporter = ((ContextProvider)this.payload).installReferrerReporter;
         if (reporter == null) {
            ((Logger)this.target).error.logMessage("Install Referrer Reporter is null");
            return;
         }

         reporter.provider.checkOnWorkerThread();
         // When unavailable, connection is cleared so no stale connection is reused later.
         if (!reporter.isAvailable()) {
            reporter.provider.getLogger().info.logMessage("Install Referrer Reporter is not available");
            reporter.connection = null;
            return;
         } else {
            // The connection is created before resolving the service, because the bind below
            // requires it to be non-null.
            reporter.connection = new InstallReferrerConnection(reporter);
            reporter.provider.getLogger().info.logMessage("Install Referrer Reporter is initializing");
            reporter.provider.checkOnWorkerThread();
            Intent bindIntent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
            bindIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
            PackageManager packageManager = reporter.provider.context.getPackageManager();
            LogHelper statusLog;
            String statusMessage;
            if (packageManager == null) {
               statusLog = reporter.provider.getLogger().warning;
               statusMessage = "Failed to obtain Package Manager to verify binding conditions";
            } else {
               // Only services that resolve for the bind intent are considered, and only the first
               // match is inspected.
               List services = packageManager.queryIntentServices(bindIntent, 0);
               if (services != null && !services.isEmpty()) {
                  ServiceInfo serviceInfo = ((ResolveInfo)services.get(0)).serviceInfo;
                  // A resolved entry without serviceInfo ends the attempt with no log.
                  if (serviceInfo == null) {
                     return;
                  }

                  String packageName = serviceInfo.packageName;
                  // Binding requires a service name, a live connection, the expected package, and
                  // a reporter that is still available.
                  if (serviceInfo.name != null && reporter.connection != null && "com.android.vending".equals(packageName) && reporter.isAvailable()) {
                     Intent serviceIntent = new Intent(bindIntent);

                     try {
                        ServiceBinder serviceBinder = ServiceBinder.getInstance();
                        Context bindContext = reporter.provider.context;
                        InstallReferrerConnection referrerConnection = reporter.connection;
                        serviceBinder.getClass();
                        // bound records the bind result and only selects the log text that
                        // follows.
                        bound = ServiceBinder.bind(bindContext, serviceIntent, referrerConnection, 1);
                        LogHelper infoLog = reporter.provider.getLogger().info;
                        String availability;
                        if (bound) {
                           availability = "available";
                        } else {
                           availability = "not available";
                        }

                        infoLog.logWithOneArg(availability, "Install Referrer Service is");
                     } catch (Exception bindException) {
                        // Bind exceptions are logged and swallowed; the task ends without
                        // retrying.
                        reporter.provider.getLogger().error.logWithOneArg(bindException.getMessage(), "Exception occurred while binding to Install Referrer Service");
                        return;
                     }

                     return;
                  }

                  statusLog = reporter.provider.getLogger().info;
                  statusMessage = "Play Store missing or incompatible. Version 8.3.73 or later required";
               } else {
                  statusLog = reporter.provider.getLogger().info;
                  statusMessage = "Play Service for fetching Install Referrer is unavailable on device";
               }
            }

            // Shared exit for the three cases where binding was not attempted; each chose its own
            // level and message.
            statusLog.logMessage(statusMessage);
            return;
         }
      case 4:
         ContextProvider provider = (ContextProvider)this.target;
         // Every startup step below assumes it runs on the provider's worker thread.
         provider.checkOnWorkerThread();
         // Each component is constructed, initialized, and only then stored on the provider, so
         // the provider never holds an uninitialized component.
         AppState appState = new AppState(provider);
         appState.initialize();
         provider.appState = appState;
         ClientInfo clientInfo = new ClientInfo(provider);
         clientInfo.initialize();
         provider.clientInfo = clientInfo;
         DatabaseHelper databaseHelper = new DatabaseHelper(provider);
         databaseHelper.initialize();
         provider.databaseHelper = databaseHelper;
         AnalyticsDatabase analyticsDatabase = new AnalyticsDatabase(provider);
         analyticsDatabase.initialize();
         provider.analyticsDatabase = analyticsDatabase;
         // Started only after all four components above exist.
         provider.worker.start();
         provider.settings.start();
         provider.installReferrerReporter = new InstallReferrerReporter(provider);
         provider.clientInfo.start();
         provider.getLogger().info.logWithOneArg(12451L, "App measurement is starting up, version");
         provider.getLogger().info.logMessage("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
         // Must precede reading packageName, which is set during initialization.
         clientInfo.checkInitialized();
         String appPackage = clientInfo.packageName;
         AppUtils utils = provider.getUtils();
         utils.getClass();
         LogHelper startupLog;
         String debugMessage;
         // Faster debug logging is reported as enabled only when the package is non-empty and
         // equals the configured debug app.
         if (!TextUtils.isEmpty(appPackage) && utils.getConfig().getDebugApp().equals(appPackage)) {
            startupLog = provider.getLogger().info;
            debugMessage = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
         } else {
            startupLog = provider.getLogger().info;
            // String.valueOf turns a null package into "null", so only an empty package takes the
            // shorter message.
            String debugApp = String.valueOf(appPackage);
            if (debugApp.length() != 0) {
               debugMessage = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(debugApp);
            } else {
               debugMessage = new String("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ");
            }
         }

         startupLog.logMessage(debugMessage);
         provider.getLogger().debug.logMessage("Debug-level message logging enabled");
         // A mismatch between initialized and expected component counts is logged but does not
         // stop startup.
         if (provider.initializedCount != provider.expectedCount) {
            provider.getLogger().error.logWithTwoArgs(provider.initializedCount, provider.expectedCount, "Not all components initialized");
         }

         provider.checkOnWorkerThread();
         // The upload components are built from the parent provider rather than this one.
         ContextProvider timerOwner = provider.parent;
         UploadTimer uploadTimer = new UploadTimer(timerOwner);
         uploadTimer.start();
         provider.uploadTimer = uploadTimer;
         provider.config.source = provider.configSource;
         ContextProvider storeOwner = provider.parent;
         UploadStore uploadStore = new UploadStore(storeOwner);
         uploadStore.start();
         provider.uploadStore = uploadStore;
         ContextProvider serviceOwner = provider.parent;
         MeasurementService measurementService = new MeasurementService(serviceOwner);
         measurementService.start();
         provider.measurementService = measurementService;
         ContextProvider trackerOwner = provider.parent;
         provider.uploadTracker = new UploadTracker(trackerOwner);
         // Same check as above, for the upload components only.
         if (provider.uploadComponentsStarted != provider.uploadComponentsTotal) {
            provider.getLogger().error.logWithTwoArgs(provider.uploadComponentsStarted, provider.uploadComponentsTotal, "Not all upload components initialized");
         }

         // Flags are set even when the count checks above logged errors.
         provider.uploadInitialized = true;
         provider.initialized = true;
         ContextProvider startup = (ContextProvider)this.target;
         startup.checkOnWorkerThread();
         // initialRun is written only once, when still zero.
         if (startup.getPreferences().initialRun.get() == 0L) {
            startup.getPreferences().initialRun.set(startup.clock.currentTimeMillis());
         }

         // firstOpen is persisted from firstOpenTime only if no value was stored yet.
         if (Long.valueOf(startup.getPreferences().firstOpen.get()) == 0L) {
            startup.getLogger().verbose.logWithOneArg(startup.firstOpenTime, "Persisting first open");
            startup.getPreferences().firstOpen.set(startup.firstOpenTime);
         }

         // canUpload decides between the collection setup here and the permission diagnostics in
         // the else branch.
         if (startup.canUpload()) {
            ClientInfo appInfo = startup.getClientInfo();
            appInfo.checkInitialized();
            if (!TextUtils.isEmpty(appInfo.gmpAppId)) {
               AppPreferences preferences = startup.getPreferences();
               preferences.assertOnWorker();
               String storedAppId = preferences.getSharedPreferences().getString("gmp_app_id", null);
               // No stored app id means this is the first run with one, so the current id is
               // simply stored.
               if (storedAppId == null) {
                  AppPreferences newPreferences = startup.getPreferences();
                  ClientInfo newInfo = startup.getClientInfo();
                  newInfo.checkInitialized();
                  String newAppId = newInfo.gmpAppId;
                  newPreferences.assertOnWorker();
                  SharedPreferences.Editor editor = newPreferences.getSharedPreferences().edit();
                  editor.putString("gmp_app_id", newAppId);
                  editor.apply();
               } else {
                  ClientInfo currentInfo = startup.getClientInfo();
                  currentInfo.checkInitialized();
                  // A changed app id clears collection preferences, rebinds the service, and
                  // resets stored state.
                  if (!storedAppId.equals(currentInfo.gmpAppId)) {
                     startup.getLogger().info.logMessage("Rechecking which service to use due to a GMP App Id change");
                     AppPreferences clearedPreferences = startup.getPreferences();
                     clearedPreferences.assertOnWorker();
                     clearedPreferences.getLogger().verbose.logMessage("Clearing collection preferences.");
                     // The measurement_enabled flag is read before the clear and rewritten after,
                     // so it survives; for example a stored false is restored as false.
                     boolean hadMeasurementFlag = clearedPreferences.getSharedPreferences().contains("measurement_enabled");
                     boolean measurementEnabled = true;
                     if (hadMeasurementFlag) {
                        clearedPreferences.assertOnWorker();
                        measurementEnabled = clearedPreferences.getSharedPreferences().getBoolean("measurement_enabled", true);
                     }

                     SharedPreferences.Editor clearEditor = clearedPreferences.getSharedPreferences().edit();
                     clearEditor.clear();
                     clearEditor.apply();
                     if (hadMeasurementFlag) {
                        clearedPreferences.setMeasurementEnabled(measurementEnabled);
                     }

                     AnalyticsDatabase serviceClient = startup.analyticsDatabase;
                     serviceClient.assertOnWorker();
                     serviceClient.checkInitialized();

                     // Unbinding a service that is not bound throws; those two exceptions are
                     // ignored so reconnect still runs.
                     try {
                        ServiceBinder unbinder = ServiceBinder.getInstance();
                        Context serviceContext = serviceClient.getContext();
                        MeasurementServiceConnection serviceConnection = serviceClient.connection;
                        unbinder.getClass();
                        serviceContext.unbindService(serviceConnection);
                     } catch (IllegalStateException | IllegalArgumentException ignored) {
                        ;
                     }

                     // The service reference is cleared before reconnect, so calls in between see
                     // no service.
                     serviceClient.service = null;
                     startup.analyticsDatabase.reconnect();
                     AppPreferences updatedPreferences = startup.getPreferences();
                     ClientInfo updatedInfo = startup.getClientInfo();
                     updatedInfo.checkInitialized();
                     String updatedAppId = updatedInfo.gmpAppId;
                     updatedPreferences.assertOnWorker();
                     SharedPreferences.Editor updateEditor = updatedPreferences.getSharedPreferences().edit();
                     updateEditor.putString("gmp_app_id", updatedAppId);
                     updateEditor.apply();
                     // firstOpen is reset to this session's time and lastValue is cleared to match
                     // the new app id.
                     startup.getPreferences().firstOpen.set(startup.firstOpenTime);
                     startup.getPreferences().lastValue.set(null);
                  }
               }
            }

            AnalyticsService analyticsService = startup.getAnalyticsService();
            StringPreference lastValuePreference = startup.getPreferences().lastValue;
            // lastValue is loaded from shared preferences on first access and cached afterwards.
            if (!lastValuePreference.loaded) {
               lastValuePreference.loaded = true;
               lastValuePreference.cachedValue = lastValuePreference.storage.getSharedPreferences().getString(lastValuePreference.key, null);
            }

            String cachedLastValue = lastValuePreference.cachedValue;
            analyticsService.lastValue.set(cachedLastValue);
            ClientInfo collectionInfo = startup.getClientInfo();
            collectionInfo.checkInitialized();
            if (!TextUtils.isEmpty(collectionInfo.gmpAppId)) {
               boolean measurementOn = startup.isMeasurementEnabled();
               // The deferred-collection flag is written only when neither preferences nor config
               // already hold one; it becomes true when measurement is off.
               if (!startup.getPreferences().sharedPreferences.contains("deferred_analytics_collection") && !startup.config.hasDeferredSetting()) {
                  AppPreferences deferredPreferences = startup.getPreferences();
                  boolean deferred;
                  if (!measurementOn) {
                     deferred = trueFlag;
                  } else {
                     deferred = false;
                  }

                  deferredPreferences.setDeferredAnalyticsCollection(deferred);
               }

               AnalyticsConfig analyticsConfig = startup.config;
               ClientInfo packageInfo = startup.getClientInfo();
               packageInfo.checkInitialized();
               // Collection is initialized when measurement is on, or when the package is not
               // allowed by the config.
               if (!analyticsConfig.isAllowed(packageInfo.packageName) || measurementOn) {
                  startup.getAnalyticsService().initializeCollection();
               }

               ContextProvider.requireInitialized(startup.analyticsDatabase);
               AnalyticsDatabase metadataClient = startup.analyticsDatabase;
               AtomicReference resultReference = new AtomicReference();
               metadataClient.assertOnWorker();
               metadataClient.checkInitialized();
               AppMetadata2 metadata = metadataClient.getAppMetadata(false);
               // App metadata is read synchronously here and handed to a queued TaskRunnable along
               // with an empty result reference.
               metadataClient.enqueue(new TaskRunnable(metadataClient, resultReference, metadata, 4));
            }
         } else if (startup.isMeasurementEnabled()) {
            // When uploading is impossible, missing permissions and components are only logged;
            // startup still continues.
            if (!startup.getUtils().hasPermission("android.permission.INTERNET")) {
               startup.getLogger().error.logMessage("App is missing INTERNET permission");
            }

            if (!startup.getUtils().hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
               startup.getLogger().error.logMessage("App is missing ACCESS_NETWORK_STATE permission");
            }

            // Receiver and service registration are checked only for apps that are not instant
            // apps.
            if (!AppWrapper.of(startup.context).isInstantApp()) {
               if (!ReceiverUtils.isReceiverEnabled(startup.context)) {
                  startup.getLogger().error.logMessage("AppMeasurementReceiver not registered/enabled");
               }

               if (!MeasurementJobService.isServiceEnabled(startup.context)) {
                  startup.getLogger().error.logMessage("AppMeasurementService not registered/enabled");
               }
            }

            startup.getLogger().error.logMessage("Uploading is not possible. App measurement disabled");
         }

         // Processing runs whether or not uploading was possible.
         startup.checkOnWorkerThread();
         startup.getProcessor().process();
         // initialRun is set here too if it is still zero at this point.
         if (startup.getPreferences().initialRun.get() == 0L) {
            startup.getPreferences().initialRun.set(startup.clock.currentTimeMillis());
         }

         // finishStartup is the last step of the sequence.
         startup.finishStartup();
         return;
      case 5:
         // The screen is updated first, then the pending screen is cleared and the send is queued
         // on the database's worker.
         BsoDao.updateScreen((BsoDao)this.target, (Organization)this.payload);
         BsoDao screenDao = (BsoDao)this.target;
         screenDao.pendingScreen = null;
         AnalyticsDatabase screenClient = screenDao.getAnalyticsDatabase();
         screenClient.assertOnWorker();
         screenClient.checkInitialized();
         // The queued code 6 task carries a null payload, so it sends id 0 with no screen name or
         // class.
         screenClient.enqueue(new DispatchTask(6, screenClient, null));
         return;
      case 6:
         AnalyticsDatabase currentClient = (AnalyticsDatabase)this.target;
         IAppMeasurementService service = currentClient.service;
         // Without a bound service the screen is dropped with an error log; nothing is retried.
         if (service == null) {
            currentClient.getLogger().error.logMessage("Failed to send current screen to service");
            return;
         }

         try {
            String packageName;
            String screenName;
            String screenClass;
            long screenId;
            // A null payload sends id 0 and null name and class, keeping only the package name.
            if ((Organization)this.payload == null) {
               packageName = ((AnalyticsDatabase)this.target).getContext().getPackageName();
               screenId = 0L;
               screenName = null;
               screenClass = null;
            } else {
               screenId = ((Organization)this.payload).id;
               screenName = ((Organization)this.payload).name;
               screenClass = ((Organization)this.payload).className;
               packageName = ((AnalyticsDatabase)this.target).getContext().getPackageName();
            }

            // onServiceCallFinished after this call is reached only if it does not throw; a
            // RemoteException is logged instead.
            service.logEventWithTimestamp(screenId, screenName, screenClass, packageName);
            ((AnalyticsDatabase)this.target).onServiceCallFinished();
         } catch (RemoteException remoteException) {
            ((AnalyticsDatabase)this.target).getLogger().error.logWithOneArg(remoteException, "Failed to send current screen to the service");
         }

         return;
      case 7:
         AnalyticsDatabase disconnectedClient = ((MeasurementServiceConnection)this.target).client;
         ComponentName componentName = (ComponentName)this.payload;
         disconnectedClient.assertOnWorker();
         // Reconnects only if a service was set, so repeated disconnect callbacks trigger at most
         // one reconnect until the service is set again.
         if (disconnectedClient.service != null) {
            disconnectedClient.service = null;
            disconnectedClient.getLogger().verbose.logWithOneArg(componentName, "Disconnected from device MeasurementService");
            disconnectedClient.assertOnWorker();
            disconnectedClient.reconnect();
         }

         return;
      case 8:
         ((AppController)this.payload).prepareQueue();
         AppController controller = (AppController)this.payload;
         Runnable pendingTask = (Runnable)this.target;
         controller.verifyThread();
         // The pending list is created lazily on first use.
         if (controller.pendingTasks == null) {
            controller.pendingTasks = new ArrayList();
         }

         controller.pendingTasks.add(pendingTask);
         ((AppController)this.payload).processQueue();
         return;
      case 9:
         // A canceled source task cancels the result task instead of running the continuation.
         if (((TaskImpl)((BaseTask)this.payload)).canceled) {
            TaskImpl canceledTask = ((TaskContinuation)this.target).resultTask;
            Object taskLock = canceledTask.lock;
            synchronized(taskLock) {
               // Completion and cancellation are checked and set under the task lock, so an
               // already finished result task is left alone.
               if (canceledTask.complete) {
                  return;
               }

               canceledTask.complete = true;
               canceledTask.canceled = true;
            }

            // Listeners are flushed outside the lock, after the state change is visible.
            canceledTask.listenerQueue.flush(canceledTask);
            return;
         }

         String token;
         try {
            AppUtils continuationHandler = ((TaskContinuation)this.target).handler;
            // The source result is read as a Bundle and the delegate extracts the value set as the
            // result.
            Bundle responseBundle = (Bundle)((BaseTask)this.payload).getResult(IOException.class);
            token = ((ResponseExtractor)continuationHandler.delegate).extract(responseBundle);
         } catch (TaskExecutionException executionException) {
            // An exception cause is unwrapped so the result task fails with the original
            // exception; other causes keep the wrapper.
            if (executionException.getCause() instanceof Exception) {
               ((TaskContinuation)this.target).resultTask.setException((Exception)executionException.getCause());
               return;
            }

            ((TaskContinuation)this.target).resultTask.setException(executionException);
            return;
         } catch (Exception exception) {
            ((TaskContinuation)this.target).resultTask.setException(exception);
            return;
         }

         ((TaskContinuation)this.target).resultTask.setResult(token);
         return;
      case 10:
         // The listener is read under the callback lock and may be null, in which case nothing is
         // notified.
         synchronized(((CompletionCallback)this.target).lock) {
            if (((CompletionCallback)this.target).listener != null) {
               ((CompletionCallback)this.target).listener.onComplete((BaseTask)this.payload);
            }

            return;
         }
      case 11:
         synchronized(((FailureCallback)this.target).lock) {
            // A null listener skips the release; the cast assumes the listener is a
            // TaskWaiter.LatchListener.
            if (((FailureCallback)this.target).listener != null) {
               FailureListener failureListener = ((FailureCallback)this.target).listener;
               // takes the task lock once, as reading the task's exception would, before releasing the waiter
               synchronized(((TaskImpl)((BaseTask)this.payload)).lock) {
               }

               ((TaskWaiter.LatchListener)failureListener).latch.countDown();
            }

            return;
         }
      case 12:
         synchronized(((SuccessCallback)this.target).lock) {
            // The finished task's state is checked under its own lock before the waiter is
            // released.
            if (((SuccessCallback)this.target).listener != null) {
               SuccessListener successListener = ((SuccessCallback)this.target).listener;
               TaskImpl finishedTask = (TaskImpl)((BaseTask)this.payload);
               synchronized(finishedTask.lock) {
                  // An incomplete task fails the state check; a canceled or failed one throws out
                  // of run and the latch is not counted down.
                  Checks.checkState("Task is not yet complete", finishedTask.complete);
                  if (finishedTask.canceled) {
                     throw new CancellationException("Task is already canceled.");
                  }

                  if (finishedTask.exception != null) {
                     throw new TaskExecutionException(finishedTask.exception);
                  }
               }

               ((TaskWaiter.LatchListener)successListener).latch.countDown();
            }

            return;
         }
      case 13:
         // The callable's return value completes the task; any Exception it throws becomes the
         // task's exception.
         try {
            ((TaskImpl)this.payload).setResult(((Callable)this.target).call());
            return;
         } catch (Exception callException) {
            ((TaskImpl)this.payload).setException(callException);
            return;
         }
      case 14:
         // Level 3 is Log.DEBUG; finish runs only if handleIntent returns without throwing.
         if (Log.isLoggable("EnhancedIntentService", 3)) {
            Log.d("EnhancedIntentService", "bg processing of the intent starting now");
         }

         ((IntentDispatcher)this.target).service.handleIntent(((IntentWork)this.payload).intent);
         ((IntentWork)this.payload).finish();
         return;
      default:
         // Code 1 and any unlisted code time out the IPC request named by the target.
         this.timeoutRequest();
         return;
      }
   }
}
