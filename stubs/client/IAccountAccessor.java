// Stand-in for the Play services client library's IAccountAccessor binder interface.
package client;

import android.os.IBinder;

public interface IAccountAccessor {
    class AccountAccessorStub {
        public static int stubId;
        public static class AccountAccessorProxy implements IAccountAccessor {
            public AccountAccessorProxy(IBinder binder) {}
        }
    }
}
