// Stand-in for the instance-id response reader.
package ipc;

import android.os.Bundle;

public interface ResponseExtractor {
    String extract(Bundle bundle);
}
