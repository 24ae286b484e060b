// Stand-in for the instance-id remote call helper.
package remote;

import android.os.Bundle;
import java.io.IOException;

public class RemoteCallDelegate {
    public Rpc rpc;
    public static class Rpc {
        public Object unwrapResponse(Bundle bundle) throws IOException { return null; }
    }
}
