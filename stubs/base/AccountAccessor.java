// Stand-in for the Play services client library's account accessor.
package base;

public interface AccountAccessor {
}
