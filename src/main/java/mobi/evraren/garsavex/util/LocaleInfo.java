package mobi.evraren.garsavex.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class LocaleInfo {
    /**
     * Orders by language only, so entries that differ just in region or script compare as 0,
     * unlike equals.
     */
    static final Comparator<LocaleInfo> COMPARATOR = new Comparator<LocaleInfo>() {
        @Override
        public int compare(LocaleInfo a, LocaleInfo b) {
            return a.getLanguage().compareTo(b.getLanguage());
        }
    };
    @NonNull
    private final String language;
    @Nullable
    private final String region;
    @NonNull
    private final String script;

    /**
     * Creates an entry with no region.
     */
    LocaleInfo(@NonNull String language, @NonNull String script) {
        this(language, null, script);
    }

    LocaleInfo(@NonNull String language, @Nullable String region, @NonNull String script) {
        this.language = language;
        this.region = region;
        this.script = script;
    }

    @Nullable
    public String getRegion() {
        return this.region;
    }

    @NonNull
    public String getScript() {
        return this.script;
    }

    @NonNull
    public String getLanguage() {
        return this.language;
    }

    public Locale toLocale() {
        // Script never reaches the Locale. Only language, plus region when present, are used.
        return this.region != null ? new Locale(this.language, this.region) : new Locale(this.language);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof LocaleInfo)) {
            return false;
        } else {
            LocaleInfo localeInfo = (LocaleInfo) o;
            return Objects.equals(this.language, localeInfo.language) && Objects.equals(this.region, localeInfo.region) && Objects.equals(this.script, localeInfo.script);
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the null region and hashes the same three fields that equals
        // compares.
        return Objects.hash(this.language, this.region, this.script);
    }

    @Override
    public String toString() {
        // Produces the language alone, or language-region, e.g. "en" and "GB" give "en-GB". Script
        // is left out.
        return this.region != null ? this.language + "-" + this.region : this.language;
    }
}
