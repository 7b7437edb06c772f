package e.g.d.s.a;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Mapbox localization plugin's MapLocale (artifact
 * com.mapbox.mapboxsdk:mapbox-android-plugin-localization, not served), under the obfuscated
 * name the app calls: a label language a map can show, looked up by locale.
 */
public class b {

    private static final Map<String, b> LOCALES = new HashMap<>();

    /** Local names, the fallback when no language matches. */
    public static final b v = new b("name");

    static {
        for (String language : new String[]{"en", "fr", "ar", "es", "de", "pt", "ru", "zh", "ja", "ko"})
            LOCALES.put(language, new b("name_" + language));
    }

    private final String mapLanguage;

    public b(String mapLanguage) {
        this.mapLanguage = mapLanguage;
    }

    /** The map locale for this locale's language, or null when the map has no labels in it. */
    public static b b(Locale locale) {
        return locale != null ? LOCALES.get(locale.getLanguage()) : null;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }

    @Override
    public String toString() {
        return mapLanguage;
    }
}
