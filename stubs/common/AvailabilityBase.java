// Stand-in for the Play services client library's light availability checker.
package common;

public class AvailabilityBase {
}
