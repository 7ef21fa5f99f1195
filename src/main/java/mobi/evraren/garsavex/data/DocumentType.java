/*
 * Maps a document type string to its Android title, description and icon resources once, at
 * construction, then serves them through getters. Unknown types fall back to residence-permit
 * resources in the icon and description lookups, but not in the title lookup. The type string
 * alone drives every lookup, so equality and hashing hinge on it.
 */
package mobi.evraren.garsavex.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.util.Locale;

import mobi.evraren.garsavex.R;

public class DocumentType {
    private final String type;
    @StringRes private final int titleRes;
    @DrawableRes private final int iconRes;
    @DrawableRes private final int iconLargeRes;
    @StringRes private final int descriptionRes;

    /**
     * All four lookups run here, so a null type throws at construction.
     */
    public DocumentType(String type) {
        this.type = type;
        titleRes = resolveTitleRes(type);
        iconRes = resolveIconRes(type);
        iconLargeRes = resolveIconLargeRes(type);
        descriptionRes = resolveDescriptionRes(type);
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public String getType() {
        return type;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getDescriptionRes() {
        return descriptionRes;
    }

    @DrawableRes
    public int getIconLargeRes() {
        return iconLargeRes;
    }

    /**
     * Upper-cases before comparing, so "passport" still gets the passport icon; anything else gets
     * the residence icon.
     */
    @DrawableRes
    private static int resolveIconRes(String type) {
        if (type.toUpperCase().equals("ID_CARD")) {
            return R.drawable.vrff_ic_id;
        } else if (type.toUpperCase().equals("PASSPORT")) {
            return R.drawable.vrff_ic_passport;
        } else if (type.toUpperCase().equals("DRIVERS_LICENSE")) {
            return R.drawable.vrff_ic_driving;
        } else {
            return R.drawable.vrff_ic_residence;
        }
    }

    /**
     * Compares case-sensitively and returns 0 for any other string, e.g. "passport" yields 0 while
     * "PASSPORT" yields the passport title.
     */
    @StringRes
    private static int resolveTitleRes(String type) {
        if (type.equals("ID_CARD")) {
            return R.string.vrff_ID_CARD;
        } else if (type.equals("PASSPORT")) {
            return R.string.vrff_PASSPORT;
        } else if (type.equals("DRIVERS_LICENSE")) {
            return R.string.vrff_DRIVERS_LICENSE;
        } else if (type.equals("RESIDENCE_PERMIT")) {
            return R.string.vrff_RESIDENCE_PERMIT;
        } else {
            return 0;
        }
    }

    /**
     * Uses the US locale for upper-casing, then falls back to the residence-permit description for
     * any unmatched value.
     */
    @StringRes
    private static int resolveDescriptionRes(String type) {
        String typeForIdentifier = type.toUpperCase(Locale.US);
        switch(typeForIdentifier) {
            case "ID_CARD": {
                return R.string.vrff_preselect_ID_CARD;
            }
            case "DRIVERS_LICENSE": {
                return R.string.vrff_preselect_DRIVERS_LICENSE;
            }
            case "PASSPORT": {
                return R.string.vrff_preselect_PASSPORT;
            }
            default: {
                return R.string.vrff_preselect_RESIDENCE_PERMIT;
            }
        }
    }

    /**
     * Same matching as resolveIconRes, using the large icon set.
     */
    @DrawableRes
    private static int resolveIconLargeRes(String type) {
        if (type.toUpperCase().equals("ID_CARD")) {
            return R.drawable.vrff_ic_id_large;
        } else if (type.toUpperCase().equals("PASSPORT")) {
            return R.drawable.vrff_ic_passport_large;
        } else if (type.toUpperCase().equals("DRIVERS_LICENSE")) {
            return R.drawable.vrff_ic_driving_large;
        } else {
            return R.drawable.vrff_ic_residence_large;
        }
    }

    /**
     * Compares the type and three derived resource ids; iconLargeRes is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DocumentType)) {
            return false;
        }
        DocumentType dt = (DocumentType) o;
        return type.equals(dt.getType()) && titleRes == dt.getTitleRes() &&
                iconRes == dt.getIconRes() && descriptionRes == dt.getDescriptionRes();
    }

    /**
     * Every compared field is derived from type, so equal types give equal hashes.
     */
    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
