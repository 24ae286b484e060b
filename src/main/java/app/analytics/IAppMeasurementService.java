/*
 * Binder interface for the remote measurement service. Callers pass app metadata along with
 * events, user properties and conditional-property records, and query stored properties by app,
 * origin and name. Every method declares RemoteException because calls may cross a process
 * boundary.
 */
package app.analytics;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IAppMeasurementService extends IInterface {

    void resetAnalyticsData(AppMetadata2 appMetadata) throws RemoteException;
    void logEvent(EventData eventData, AppMetadata2 appMetadata) throws RemoteException;
    List<ConditionalUserPropertyRecord> getConditionalUserPropertiesForApp(String packageName, String origin, AppMetadata2 appMetadata) throws RemoteException;
    List<UserAttribute> getUserProperties(String packageName, String origin, String name, boolean includeInternal) throws RemoteException;
    void setUserProperty(UserAttribute userAttribute, AppMetadata2 appMetadata) throws RemoteException;
    void clearConditionalUserProperty(ConditionalUserPropertyRecord condPropRecord, AppMetadata2 appMetadata) throws RemoteException;
    List<ConditionalUserPropertyRecord> getConditionalUserPropertiesForOrigin(String appId, String origin, String propertyName) throws RemoteException;
    List<UserAttribute> getUserPropertiesForApp(String appId, String name, boolean includeInternal, AppMetadata2 appMetadata) throws RemoteException;
    /**
     * Takes plain strings and a timestamp rather than EventData, so only the name, origin, app id
     * and time are conveyed.
     */
    void logEventWithTimestamp(long eventTimestamp, String origin, String appId, String eventName) throws RemoteException;
    void resetUserAnalyticsData(AppMetadata2 appMetadata) throws RemoteException;
    void startSession(AppMetadata2 appMetadata) throws RemoteException;
    /**
     * The raw list type means callers must cast its elements themselves.
     */
    ArrayList getAppInstanceId(AppMetadata2 appMetadata, boolean requestNullInstanceId) throws RemoteException;
    String getAppId(AppMetadata2 appMetadata) throws RemoteException;

}
