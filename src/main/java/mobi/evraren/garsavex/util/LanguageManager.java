/*
 * Holds a process-wide current language, chosen from a fixed list of supported locales, and
 * applies it to Android contexts. The static list is filled and sorted once. findLanguage,
 * getDeviceLanguage and setCurrentLanguage all resolve against it, so the current language is
 * always either one of its entries or the initial empty placeholder. getCurrentLocale and
 * wrapContextWithTheme turn the current entry into a java.util.Locale; wrapContextWithTheme also
 * builds a configuration context so resources load in that language. All of this state is static
 * and shared by every caller in the process.
 */
package mobi.evraren.garsavex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Manages the currently used application language.
 */
public class LanguageManager {

    private static final Logger log = Logger.forClass(LanguageManager.class);

    /**
     * An empty language code marks "no language chosen". In that state getCurrentLocale falls back
     * to the context's locale and wrapContextWithTheme returns its base context unchanged.
     */
    private static LocaleInfo currentLanguage = new LocaleInfo("", "");

    private static final LocaleInfo englishLanguage = new LocaleInfo("en", "English");

    /**
     * setCurrentLanguage(null) and the getDeviceLanguage fallback both use this, and it is the
     * same instance held in the list.
     */
    public static final LocaleInfo defaultLanguage = englishLanguage;

    /**
     * getLanguages returns this list object itself, so any change a caller makes to it changes
     * every later lookup.
     */
    private static ArrayList<LocaleInfo> languages = new ArrayList<>();

    static {
        languages.add(englishLanguage);
        languages.add(new LocaleInfo("cs", "Česky"));
        languages.add(new LocaleInfo("de", "Deutsch"));
        languages.add(new LocaleInfo("et", "Eesti"));
        languages.add(new LocaleInfo("es", "Español"));
        languages.add(new LocaleInfo("fr", "Français"));
        languages.add(new LocaleInfo("it", "Italiano"));
        languages.add(new LocaleInfo("lv", "Latviešu"));
        languages.add(new LocaleInfo("lt", "Lietuvių"));
        languages.add(new LocaleInfo("nl", "Nederlands"));
        languages.add(new LocaleInfo("pt", "Português (Brasil)"));
        languages.add(new LocaleInfo("ru", "Русский"));
        languages.add(new LocaleInfo("pl", "Polski"));
        languages.add(new LocaleInfo("vi", "Tiếng Việt"));

        languages.add(new LocaleInfo("zh", "中文（简体)"));

        languages.add(new LocaleInfo("hi", "हिंदी"));

        languages.add(new LocaleInfo("ka", "ქართული"));

        languages.add(new LocaleInfo("ms", "Bahasa Melayu"));

        languages.add(new LocaleInfo("uk", "Українська"));

        languages.add(new LocaleInfo("ar", "العربية"));

        languages.add(new LocaleInfo("tr", "Türkçe"));

        languages.add(new LocaleInfo("ja", "日本語"));

        languages.add(new LocaleInfo("es", "MX", "Español (México)"));

        // The display order comes from LocaleInfo.COMPARATOR, not from the order of the adds
        // above, and every method that scans the list sees this sorted order.
        Collections.sort(languages, LocaleInfo.COMPARATOR);
    }

    /**
     * Find a language by language code and country.
     * Country may be null if not specified or not available.
     */
    public static LocaleInfo findLanguage(@Nullable String language, @Nullable String country) {
        // A language that StringHelper.isEmpty rejects returns null before the list is scanned.
        if (StringHelper.isEmpty(language))
            return null;
        for (LocaleInfo li : languages) {
            // Without a country, only an entry whose region is null can match. With a country, the
            // region must be String.equals to it, so the match is case-sensitive.
            if (country == null) {
                if (li.getLanguage().equals(language) && li.getRegion() == null) {
                    return li;
                }
            } else {
                if (li.getLanguage().equals(language) && country.equals(li.getRegion())) {
                    return li;
                }
            }
        }

        // Having no match returns null, so callers must handle a missing language.
        return null;
    }

    /**
     * Builds the locale from currentLanguage, trying language plus region first and then language
     * alone. If both attempts throw or no language is set, it uses the locale from the context's
     * resource configuration. For example, an entry with language "es" and region "MX" gives new
     * Locale("es", "MX").
     */
    public static Locale getCurrentLocale(Context context) {

        // If a current language is set, use that to determine locale
        if (!StringHelper.isEmpty(currentLanguage.getLanguage())) {
            // A failed region-qualified Locale is only logged, and control falls through to the
            // language-only attempt below.
            if (!StringHelper.isEmpty(currentLanguage.getRegion())) {
                try {
                    return new Locale(currentLanguage.getLanguage(), currentLanguage.getRegion());
                } catch (Exception ex) {
                    log.e("getCurrentLocale", ex);
                }
            }
            try {
                return new Locale(currentLanguage.getLanguage());
            } catch (Exception ex) {
                log.e("getCurrentLocale", ex);
            }
        }

        // fallback to the context's configured locale
        return context.getResources().getConfiguration().locale;
    }

    public static List<LocaleInfo> getLanguages() {
        return languages;
    }

    /**
     * Only the language code of Locale.getDefault is compared and the country is ignored, so a
     * device set to Spanish in any country counts as supported because an "es" entry exists.
     */
    public static boolean isDeviceLanguageSupported() {
        String currentLang = Locale.getDefault().getLanguage();

        if (StringHelper.isEmpty(currentLang))
            return false;

        for (LocaleInfo language : languages) {
            if (StringHelper.isEqual(language.getLanguage(), currentLang))
                return true;
        }
        return false;
    }

    public static LocaleInfo getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * The log line runs before the change and shows the requested value even when nothing is
     * applied. A non-null argument is swapped for the list's own equal instance. If no entry is
     * equal, currentLanguage is left as it was.
     */
    public static void setCurrentLanguage(LocaleInfo language) {

        Logger.forTag("language").d("Language changed from " + currentLanguage + " to " + language);

        if (language != null) {
            for (int i = 0; i < languages.size(); i++) {
                LocaleInfo localeInfo = languages.get(i);
                if (language.equals(localeInfo)) {
                    currentLanguage = localeInfo;
                    break;
                }
            }
        } else {
            currentLanguage = defaultLanguage;
        }
    }

    /**
     * Returns the first entry in sorted order whose language code matches the device's language.
     * When several entries share a code, as "es" does, the sort order decides which one is
     * returned. With no match it returns English.
     */
    public static LocaleInfo getDeviceLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        for (LocaleInfo language : languages) {
            if (StringHelper.isEqual(language.getLanguage(), deviceLanguage))
                return language;
        }

        return defaultLanguage;
    }

    /**
     * Wraps current context with Configuration to set language.
     */
    public static Context wrapContext(Context base) {
        return wrapContextWithTheme(base, -1);
    }

    /**
     * Returns a context whose resources use the current language and, when updatedStyle is not -1,
     * applies that style to the new context's theme. The style is applied only when a new context
     * is created. If no language is set or base already has the target locale, base comes back
     * unchanged and updatedStyle is ignored.
     */
    public static Context wrapContextWithTheme(Context base, int updatedStyle) {

        // If no language is set, use the given context as is
        if (StringHelper.isEmpty(currentLanguage.getLanguage())) {
            return base;
        }

        Locale locale;
        if (!StringHelper.isEmpty(currentLanguage.getRegion())) {
            locale = new Locale(currentLanguage.getLanguage(), currentLanguage.getRegion());
        } else {
            locale = new Locale(currentLanguage.getLanguage());
        }

        Locale configurationLocale = base.getResources().getConfiguration().locale;

        // current context already uses the same locale, no need to wrap
        if (locale.equals(configurationLocale)) {
            return base;
        }

        // A fresh Configuration carries only the locale, so createConfigurationContext changes the
        // locale and keeps base's other configuration values.
        Configuration configuration = new Configuration();

        // setLocale is used from API 24 on; older versions only have the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        Context ctx = base.createConfigurationContext(configuration);

        if (updatedStyle != -1) {
            // The force flag true lets the style's attributes overwrite ones already in the theme.
            ctx.getTheme().applyStyle(updatedStyle, true);
        }

        return ctx;
    }
}
