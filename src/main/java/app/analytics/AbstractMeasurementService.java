/*
 * Joins the Binder stub base to the measurement service interface, adding no members.
 */
package app.analytics;

public abstract class AbstractMeasurementService extends BinderStub implements IAppMeasurementService {

}
