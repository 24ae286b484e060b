// Stand-in for the Play services client library's sign-in callback.
package api.internal;

public interface SignInListener {
}
