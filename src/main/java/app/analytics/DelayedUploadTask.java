/*
 * Delayed task that, when it fires, first prepares the measurement service, logs the start, and
 * then asks the app controller to upload; the preparation must come before the upload call.
 */
package app.analytics;

public final class DelayedUploadTask extends DelayedRunnable {

    public final MeasurementService measurementService;
    public final AppController uploader;

    public DelayedUploadTask(MeasurementService measurementService, ContextProvider contextProvider, AppController uploader) {
        super(contextProvider);
        this.measurementService = measurementService;
        this.uploader = uploader;
    }

    @Override
    public final void runTask() {
        measurementService.prepareUpload();
        measurementService.logger().info.logMessage("Starting upload from DelayedRunnable");
        uploader.upload();
    }

}
