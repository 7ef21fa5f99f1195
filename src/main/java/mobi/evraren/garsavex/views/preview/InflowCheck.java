/*
 * Maps string check ids to the icon and texts shown for that check. Each constant pairs a
 * lowercase id with an optional drawable and with title, description and question string
 * resources. fromCheckId finds a constant by id, ignoring case, and returns null for an unknown
 * id. The getters only expose the stored resource ids.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import mobi.evraren.garsavex.R;

public enum InflowCheck {

    /**
     * The constructor arguments are id, icon, title, description and question; several constants
     * share one drawable, e.g. vrff_inflow_doc_missing serves five checks.
     */
    ATLEAST_ONE_FACE_CHECK("atleast_one_face_check", R.drawable.vrff_inflow_face_blurry, R.string.vrff_inflow_title_selfie,
            R.string.vrff_inflow_description_selfie, R.string.vrff_inflow_description_selfie_question),

    DOCUMENT_IS_NOT_BLURRED("document_is_not_blurred", R.drawable.vrff_inflow_document_blurry, R.string.vrff_inflow_title_doc_blurred,
            R.string.vrff_inflow_description_doc_blurred, R.string.vrff_inflow_description_doc_blurred_question),

    DOCUMENT_EDGE_CHECK("document_edge_check", R.drawable.vrff_inflow_doc_in_frame, R.string.vrff_inflow_title_doc_edge,
            R.string.vrff_inflow_description_doc_edge, R.string.vrff_inflow_description_doc_edge_question),

    ATLEAST_ONE_DOCUMENT_CHECK("atleast_one_document_check", R.drawable.vrff_inflow_doc_missing, R.string.vrff_inflow_title_doc_available2,
            R.string.vrff_inflow_description_doc_available2, R.string.vrff_inflow_description_doc_available_question2),

    NO_BLACKLIST_WORDS_CHECK("no_blacklist_words_check", R.drawable.vrff_inflow_doc_missing, R.string.vrff_inflow_title_blacklist,
            R.string.vrff_inflow_description_blacklist, R.string.vrff_inflow_description_blacklist_question),

    AT_LEAST_ONE_DATE_CHECK("at_least_one_date_check", R.drawable.vrff_inflow_doc_missing, R.string.vrff_inflow_title_doc_date,
            R.string.vrff_inflow_description_doc_date, R.string.vrff_inflow_description_doc_date_question),

    IS_DOCUMENT_FRONT_DATE_NOT_MISSING("is_document_front_date_not_missing", R.drawable.vrff_inflow_doc_missing, R.string.vrff_inflow_title_doc_date_front,
            R.string.vrff_inflow_description_doc_date_front, R.string.vrff_inflow_description_doc_date_front_question),

    /**
     * A null icon means the check has no drawable, as for five constants here; getIconRes then
     * returns null, so callers must test it before unboxing it to an int resource id.
     */
    IMAGE_IS_NOT_TOO_DARK("image_is_not_too_dark", null, R.string.vrff_inflow_title_dark,
            R.string.vrff_inflow_description_dark, R.string.vrff_inflow_description_dark_question),

    IS_COLOR_CHECK("is_color_check", null, R.string.vrff_inflow_title_doc_color,
            R.string.vrff_inflow_description_doc_color, R.string.vrff_inflow_description_doc_color_question),

    IS_DOCUMENT_AVAILABLE("is_document_available", R.drawable.vrff_inflow_doc_missing, R.string.vrff_inflow_title_doc_available,
            R.string.vrff_inflow_description_doc_available, R.string.vrff_inflow_description_doc_available_question),

    IS_GLARE_ON_DOCUMENT_CHECK("is_glare_on_document_check", null, R.string.vrff_inflow_title_glare,
            R.string.vrff_inflow_description_glare, R.string.vrff_inflow_description_glare_question),

    MRZ_IS_READABLE_CHECK2("mrz_is_readable_check2", R.drawable.vrff_inflow_doc_readable, R.string.vrff_inflow_title_doc_mrz,
            R.string.vrff_inflow_description_doc_mrz, R.string.vrff_inflow_description_doc_mrz_question),

    MULTIPLE_FACES_CHECK("multiple_faces_check", null, R.string.vrff_inflow_title_multiple_faces,
            R.string.vrff_inflow_description_multiple_faces, R.string.vrff_inflow_description_multiple_facesquestion),

    NOT_PHOTOCOPY_CHECK("not_photocopy_check", null, R.string.vrff_inflow_title_doc_photocopy,
            R.string.vrff_inflow_description_doc_photocopy, R.string.vrff_inflow_description_doc_photocopy_question),

    OCR_BOX_NOT_ON_EDGE_CHECK("ocr_box_not_on_edge_check", R.drawable.vrff_inflow_doc_in_frame, R.string.vrff_inflow_title_doc_ocr_edge,
            R.string.vrff_inflow_description_doc_ocr_edge, R.string.vrff_inflow_description_doc_ocr_edge_question),

    OCR_BOX_NOT_WHITE_CHECK("ocr_box_not_white_check", R.drawable.vrff_inflow_doc_readable, R.string.vrff_inflow_title_doc_ocr_white,
            R.string.vrff_inflow_description_doc_ocr_white, R.string.vrff_inflow_description_doc_ocr_white_question);


    /**
     * fromCheckId matches this id without regard to case, so ids must stay unique ignoring case or
     * the first constant in declaration order wins.
     */
    private final String checkId;
    /**
     * Integer rather than int so that a constant can have no icon.
     */
    @DrawableRes
    @Nullable
    private final Integer iconRes;

    /**
     * Declared as Integer but always filled from an int parameter, so it is never null.
     */
    @StringRes
    private final Integer titleRes;
    
    @StringRes
    private int descriptionRes;
    
    @StringRes
    private int questionRes;

    /**
     * titleRes arrives as an int and is boxed on assignment; iconRes stays boxed and keeps a null
     * as given.
     */
    InflowCheck(String checkId, @DrawableRes @Nullable Integer iconRes, @StringRes int titleRes, @StringRes int descriptionRes, @StringRes int questionRes) {
        this.checkId = checkId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.questionRes = questionRes;
    }

    /**
     * Scans values() in declaration order, e.g. "DOCUMENT_EDGE_CHECK" matches DOCUMENT_EDGE_CHECK.
     * A null checkId matches nothing because equalsIgnoreCase returns false for null, so the
     * result is null.
     */
    @Nullable
    public static InflowCheck fromCheckId(@Nullable String checkId) {
        for (InflowCheck check : InflowCheck.values()) {
            if (check.checkId.equalsIgnoreCase(checkId)) {
                return check;
            }
        }
        return null;
    }

    @StringRes
    public int getDescriptionRes() {
        return descriptionRes;
    }

    @Nullable
    @DrawableRes
    public Integer getIconRes() {
        return iconRes;
    }

    @StringRes
    public int getQuestionRes() {
        return questionRes;
    }

    /**
     * Returned as Integer to match the field, but it is never null.
     */
    @StringRes
    public Integer getTitleRes() {
        return titleRes;
    }
}
