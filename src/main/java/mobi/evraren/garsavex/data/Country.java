/*
 * Immutable country value with a code, a display name and the document types it accepts. It can be
 * built from an API response item, sorted by name, compared by value and passed through a Parcel.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;

public class Country implements Comparable<Country>, Parcelable {
    private final String code;
    private final String name;
    private final String [] docs;

    public Country(String code, String name, String [] docs) {
        this.code = code;
        this.name = name;
        this.docs = docs;
    }

    public String getCode() {
        return code;
    }

    public String [] getDocs() {
        return docs;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Country country = (Country) o;
        // Arrays.equals compares the docs by content, so two separately built countries with the
        // same entries are equal.
        return Objects.equals(code, country.code) &&
                Objects.equals(name, country.name) &&
                Arrays.equals(docs, country.docs);
    }

    /**
     * Hashes docs by content to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(code, name);
        result = 31 * result + Arrays.hashCode(docs);
        return result;
    }

    @Override
    public String toString() {
        return "Country{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", docs=" + Arrays.toString(docs) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes code, name and docs in the same order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeStringArray(this.docs);
    }

    protected Country(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.docs = in.createStringArray();
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Matches ignoring case, so "passport" matches "PASSPORT"; a null document never matches, and
     * an empty docs array returns false.
     */
    public boolean supportsDocument(@Nullable String document) {
        for (String d : docs) {
            if (d.equalsIgnoreCase(document))
                return  true;
        }
        return false;
    }

    /**
     * Orders by display name only, so countries sharing a name compare as 0 even when equals is
     * false.
     */
    @Override
    public int compareTo(Country o) {
        return getName().compareTo(o.getName());
    }

    /**
     * Copies code, name and documents from the response item without changing them.
     */
    public Country(CountriesResponse.CountryData c) {
        this(c.getCode(), c.getName(), c.getDocuments());
    }
}
