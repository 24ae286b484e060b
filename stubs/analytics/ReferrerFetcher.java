// Stand-in for the analytics install-referrer fetcher.
package analytics;

import app.analytics.ContextProvider;
import app.analytics.IBundleService;

public class ReferrerFetcher {
    public ContextProvider service;
    public IBundleService referrerService;
    public ReferrerConnection connection;
}
