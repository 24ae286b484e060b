// Stand-in for the analytics (measurement) library's JobService callback.
package app.analytics;

import android.app.job.JobParameters;

public interface JobServiceDelegate {
    void onJobFinished(JobParameters params);
}
