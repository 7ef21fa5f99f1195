package mobi.evraren.garsavex.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class LocaleInfo {
    /**
     * Orders by language only, so entries that differ just in region or display name compare as
     * 0, unlike equals.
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
    private final String displayName;

    /**
     * Creates an entry with no region.
     */
    LocaleInfo(@NonNull String language, @NonNull String displayName) {
        this(language, null, displayName);
    }

    LocaleInfo(@NonNull String language, @Nullable String region, @NonNull String displayName) {
        this.language = language;
        this.region = region;
        this.displayName = displayName;
    }

    @Nullable
    public String getRegion() {
        return this.region;
    }

    @NonNull
    public String getDisplayName() {
        return this.displayName;
    }

    @NonNull
    public String getLanguage() {
        return this.language;
    }

    public Locale toLocale() {
        // The display name never reaches the Locale. Only language, plus region when present, are
        // used.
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
            return Objects.equals(this.language, localeInfo.language) && Objects.equals(this.region, localeInfo.region) && Objects.equals(this.displayName, localeInfo.displayName);
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts the null region and hashes the same three fields that equals
        // compares.
        return Objects.hash(this.language, this.region, this.displayName);
    }

    @Override
    public String toString() {
        // Produces the language alone, or language-region, e.g. "en" and "GB" give "en-GB". The
        // display name is left out.
        return this.region != null ? this.language + "-" + this.region : this.language;
    }
}
