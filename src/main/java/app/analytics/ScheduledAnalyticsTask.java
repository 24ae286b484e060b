/*
 * A Runnable that carries one of three actions on an AnalyticsService, chosen by taskType. Type 1
 * stores durationMs as the minimum session duration, and any type other than 0 or 1 stores it as
 * the session timeout. Type 0 resets analytics state: it stops engagement tracking, may record the
 * reset time, and syncs the disabled flags. It then deletes the local "messages" rows and
 * dispatches a DatabaseTask. Each action logs what it did. The constructor takes its arguments in
 * the order service, duration, type.
 */
package app.analytics;

import android.database.sqlite.SQLiteException;

public final class ScheduledAnalyticsTask implements Runnable {
    public final int taskType;
    public final AnalyticsService service;
    public final long durationMs;

    @Override
    public final void run()
    {
        EngagementTracker t;
        AnalyticsConfig a;
        // default is written first, but cases match by value, so only types other than 0 and 1
        // reach it.
        switch (this.taskType)
        {
            default:
                this.service.getPreferences().sessionTimeout.set(this.durationMs);
                this.service.getLog().info.logWithOneArg(this.durationMs, "Session timeout duration set");
                return;
            case 1:
                this.service.getPreferences().minimumSessionDuration.set(this.durationMs);
                this.service.getLog().info.logWithOneArg(this.durationMs, "Minimum session duration set");
                return;
            case 0:
                // The reset checks for the worker thread and an initialized service before it
                // changes any state.
                this.service.checkOnWorkerThread();
                this.service.checkInitialized();
                this.service.getLog().info.logMessage("Resetting analytics data (FE)");
                t = this.service.getEngagementTracker();

                // Both timers are cancelled and the last engagement time is cleared, so no
                // engagement from before the reset is reported.
                t.exposureTimer.cancel();
                t.engagementTimer.cancel();
                t.lastEngagementTime = 0L;
                a = this.service.getConfig();
                AppIdentity identity = this.service.getAppIdentity();
                identity.checkInitialized();
                String str = identity.appId;
                // In a reset, durationMs is kept as the reset time only when the app's config
                // enables STORE_RESET_TIME.
                if (a.isEnabled(str, ConfigKeys.STORE_RESET_TIME))
                    this.service.getPreferences().resetTime.set(this.durationMs);
                boolean bool = ((ContextProvider)this.service.provider).isEnabled();
                // The stored disabled flag is written only when the config has no collection
                // setting of its own.
                if (!this.service.getConfig().hasCollectionSetting())
                    this.service.getPreferences().setDisabled(!bool);
                MeasurementServiceClient client = this.service.getServiceClient();
                client.checkOnWorkerThread();
                client.checkInitialized();

                // The app metadata is read before the rows are deleted and is then passed to the
                // DatabaseTask sent to the service.
                AppMetadata localAppMetadata = client.getAppMetadata(false);
                DatabaseHelper localDatabaseHelper = client.getDatabaseHelper();
                localDatabaseHelper.checkOnWorkerThread();
                try
                {
                    // A null where-clause deletes every row, and delete returns how many were
                    // removed. The "+ 0" changes nothing.
                    int i = localDatabaseHelper.getDatabase().delete("messages", null, null) + 0;
                    if (i > 0)
                        localDatabaseHelper.getLog().verbose.logWithOneArg(i, "Reset local analytics data. records");
                }
                catch (SQLiteException localSQLiteException)
                {
                    // An SQLiteException is only logged, so the reset still dispatches the
                    // DatabaseTask and updates the flag.
                    localDatabaseHelper.getLog().error.logWithOneArg(localSQLiteException, "Error resetting local analytics data. error");
                }

                client.runOnService(new DatabaseTask(client, localAppMetadata, 0));
                // bool ^ true is !bool, so the service is marked disabled exactly when the
                // provider reports not enabled.
                this.service.disabled = (bool ^ true);
        }
    }

    public ScheduledAnalyticsTask(AnalyticsService paramAnalyticsService, long durationMs, int taskType)
    {
        this.taskType = taskType;
        service = paramAnalyticsService;
        this.durationMs = durationMs;
    }
}
