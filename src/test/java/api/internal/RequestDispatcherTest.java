package api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import api.Api;
import api.Result;
import base.ClientWrapper;
import com.google.android.gms.common.api.internal.a_2;

public class RequestDispatcherTest {
    // A request for an API whose client is a wrapper runs on the client inside it.
    @Test
    public void wrappedClientRunsTheRequestOnTheClientItHolds() {
        ClientManager manager = new ClientManager();
        manager.registry = new ClientRegistry();
        manager.registry.callQueue = new CallQueue();
        Api.ClientKey key = new Api.ClientKey();
        Api.ApiKey client = new Api.ApiKey();
        manager.registry.clients.put(key, new ClientWrapper(client));
        final List<Api.ApiKey> ranOn = new ArrayList<>();
        a_2<Result, Api.AnyClient> request = new a_2<Result, Api.AnyClient>() {
            @Override
            public void j(Api.ApiKey on) {
                ranOn.add(on);
            }
        };
        request.m = key;

        new RequestDispatcher(manager).enqueue(request);

        assertEquals(1, ranOn.size());
        assertSame(client, ranOn.get(0));
    }
}
