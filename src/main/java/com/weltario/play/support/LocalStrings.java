package com.weltario.play.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/** UI texts by key, from strings_<language>.properties beside this class (English as fallback). */
public class LocalStrings {
    private static LocalStrings instance;
    private String loadedLanguage;
    private Properties table;

    public static synchronized LocalStrings getInstance() {
        if (instance == null) instance = new LocalStrings();
        return instance;
    }

    /** The SDK language code: SdkConfig.getLanguage() up to '_', trimmed, lower case ("en" if unset). */
    public static String language() {
        String lang = SdkConfig.getLanguage();
        if (lang == null) return "en";
        lang = lang.trim();
        int cut = lang.indexOf('_');
        lang = (cut >= 0 ? lang.substring(0, cut) : lang).trim().toLowerCase(Locale.ROOT);
        return lang.isEmpty() ? "en" : lang;
    }

    /** The text for key in the current language; the key itself when there is none. */
    public synchronized String getString(String key) {
        String lang = language();
        if (!lang.equals(loadedLanguage)) {
            table = load("en", null);
            if (!lang.equals("en")) table = load(lang, table);
            loadedLanguage = lang;
        }
        return table.getProperty(key, key);
    }

    private static Properties load(String lang, Properties defaults) {
        Properties p = new Properties(defaults);
        InputStream in = LocalStrings.class.getResourceAsStream("strings_" + lang + ".properties");
        if (in == null) return defaults != null ? defaults : p;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(reader);
        } catch (IOException e) {
            NutsLogger.w("LocalStrings " + lang + ": " + e);
        }
        return p;
    }
}
