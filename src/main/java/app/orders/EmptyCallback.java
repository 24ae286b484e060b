/*
 * Marker callback that ignores every marker event it receives.
 */
package app.orders;

import mapmodel.ZoneOption;
import maps.MapController;

public final class EmptyCallback implements MapController.MarkerCallback {
    @Override
    public final void onMarkerEvent(ZoneOption paramZoneOption) {

    }
}
