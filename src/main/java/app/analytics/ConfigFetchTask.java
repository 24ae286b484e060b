/*
 * Reads one application setting chosen by a type code and hands it to a waiting thread through a
 * shared AtomicReference. Codes 0, 2, 3 and 4, and any other value, fetch a long, string, boolean,
 * int or double setting keyed by the current client's app id. Each of these branches sets the
 * reference and then calls notify on it inside a finally block. Code 1 instead loads app metadata
 * from the database and passes the reference to a TaskRunnable that the database runs, rather than
 * filling it here.
 */
package app.analytics;

import android.text.TextUtils;

import internal.Setting;
import api.internal.TaskRunnable;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfigFetchTask implements Runnable {
    /**
     * Shared with the caller, which waits on this object's monitor; the locking branches hold that
     * monitor while setting the value, as notify requires.
     */
    public final AtomicReference result;
    /**
     * Selects the branch in run: 0 long, 1 database metadata, 2 string, 3 boolean, 4 int, anything
     * else double.
     */
    public final int type;
    public final AnalyticsService owner;

    public ConfigFetchTask(AnalyticsService logger, AtomicReference fetch, int type) {
        this.type = type;
        this.owner = logger;
        this.result = fetch;
    }

    /**
     * Double-valued branch used by run for any unrecognised type code; the stored text is parsed
     * with Double.parseDouble before it goes through the setting's own parse.
     */
    private final void readDoubleSetting() {
        synchronized (this.result) {
            try {
                AtomicReference atomicReference = this.result;
                ConfigStore config = this.owner.getConfig();
                ClientInfo clientInfo = config.getClientInfo();
                clientInfo.load();
                String appId = clientInfo.appId;
                Setting setting = HistoryZone.DOUBLE_SETTING;
                double doubleValue;
                // Falls back to the default when there is no stored value or it is not a number
                parsed: {
                    if (appId != null) {
                        // The preference key is the app id itself, with the setting's default
                        // string as the fallback value.
                        String stored = config.prefs.getString(appId, (String) setting.defaultValue);
                        if (!TextUtils.isEmpty(stored)) {
                            try {
                                // For example a stored "2.5" becomes 2.5 and then passes through
                                // setting.parse, while text such as "abc" throws and falls through
                                // to the default below.
                                doubleValue = (Double) setting.parse(Double.parseDouble(stored));
                                break parsed;
                            } catch (NumberFormatException ex) {
                            }
                        }
                    }
                    doubleValue = (Double) setting.getDefault();
                }
                atomicReference.set(doubleValue);
            } finally {
                // Runs even when loading or parsing throws, so a caller waiting on the reference
                // is still woken.
                this.result.notify();
            }
            return;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                synchronized (this.result) {
                    try {
                        AtomicReference atomicReference = this.result;
                        ConfigStore config = this.owner.getConfig();
                        ClientInfo clientInfo = config.getClientInfo();
                        clientInfo.load();
                        atomicReference.set(config.readLongConfig(clientInfo.appId, HistoryZone.LONG_SETTING));
                    } finally {
                        this.result.notify();
                    }
                    return;
                }
            // Unlike the other branches this one neither locks nor notifies the reference; it
            // queries the metadata and hands the reference to a TaskRunnable with code 4.
            case 1: {
                AnalyticsDatabase database = this.owner.getDatabase();
                AtomicReference atomicReference = this.result;
                database.checkNotMainThread();
                database.load();
                AppMetadata2 appMetadata = database.queryMetadata(false);
                database.runTask(new TaskRunnable(database, atomicReference, appMetadata, 4));
                return;
            }
            case 2:
                synchronized (this.result) {
                    try {
                        AtomicReference atomicReference2 = this.result;
                        ConfigStore config = this.owner.getConfig();
                        ClientInfo clientInfo = config.getClientInfo();
                        clientInfo.load();
                        String readParams = clientInfo.appId;
                        Setting setting = HistoryZone.STRING_SETTING;
                        // A null app id yields the setting's default without reading preferences;
                        // otherwise the stored string, or the default string when none is stored,
                        // goes through setting.parse.
                        atomicReference2.set((String) (readParams == null ? setting.getDefault() : setting.parse(config.prefs.getString(readParams, (String) setting.defaultValue))));
                    } finally {
                        this.result.notify();
                    }
                    return;
                }
            case 3:
                synchronized (this.result) {
                    try {
                        AtomicReference atomicReference = this.result;
                        ConfigStore config = this.owner.getConfig();
                        ClientInfo clientInfo = config.getClientInfo();
                        clientInfo.load();
                        atomicReference.set(config.readBooleanConfig(clientInfo.appId, HistoryZone.BOOLEAN_SETTING));
                    } finally {
                        this.result.notify();
                    }
                    return;
                }
            case 4:
                synchronized (this.result) {
                    try {
                        AtomicReference atomicReference = this.result;
                        ConfigStore config = this.owner.getConfig();
                        ClientInfo clientInfo = config.getClientInfo();
                        clientInfo.load();
                        atomicReference.set(config.readIntConfig(clientInfo.appId, HistoryZone.INT_SETTING));
                    } finally {
                        this.result.notify();
                    }
                    return;
                }
            default:
                readDoubleSetting();
                return;
        }
    }
}
