package e.g.d.s.a;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.Locale;

/**
 * Stand-in for the Mapbox localization plugin's LocalizationPlugin (artifact
 * com.mapbox.mapboxsdk:mapbox-android-plugin-localization, not served), under the obfuscated
 * name the app calls. It keeps the label language chosen for the map; it does not restyle layers.
 */
public class a {

    private final MapView mapView;
    private final MapboxMap mapboxMap;
    private String mapLanguage;

    public a(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
    }

    /** Sets the label language by its language code (e.g. "en"). */
    public void f(String language) {
        if (language == null || language.isEmpty())
            throw new IllegalArgumentException("No map language");
        mapLanguage = language;
    }

    /** Sets the label language matching the locale; throws when no map locale matches it. */
    public void g(Locale locale) {
        b mapLocale = b.b(locale);
        if (mapLocale == null)
            throw new NullPointerException("Locale " + locale + " has no matching map locale");
        e(mapLocale);
    }

    /** Sets the label language of a map locale. */
    public void e(b mapLocale) {
        mapLanguage = mapLocale.getMapLanguage();
    }

    public String getMapLanguage() {
        return mapLanguage;
    }
}
