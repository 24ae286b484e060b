// Stand-in for the analytics (measurement) library's binder stub base.
package app.analytics;

public class BinderStub {
}
