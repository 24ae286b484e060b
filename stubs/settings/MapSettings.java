// Readable-renamed Google Maps UiSettings as the current-order map gets it: field `delegate` is its
// service side (a mapdelegate.SettingsDelegate on the stand-in's UiSettings).
package settings;

public final class MapSettings {
    public final Object delegate;

    public MapSettings(Object delegate) {
        this.delegate = delegate;
    }
}
