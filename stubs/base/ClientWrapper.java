// Stand-in for the Play services client library's simple client adapter.
package base;

import api.Api;

public class ClientWrapper extends Api.ApiKey {
}
