// Stand-in for the analytics parcelable base.
package app.common;

public interface EventFilter {
}
