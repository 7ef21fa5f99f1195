/*
 * Lists the photo capture steps. Each step ties a wire name and its "-pre" variant to hint, title
 * and preview string resources, plus a kind of 1 for portrait steps and 0 for document steps.
 * getInfoRes picks a list of info strings per step, and all three document steps share one list.
 */
package com.garsavex.sdk.internal.data;

import android.support.annotation.StringRes;

import mobi.evraren.garsavex.R;

public enum PhotoStep {
    /**
     * Arguments run kind, name, hint, selfie-camera boolean, title, preview. The passport and
     * front-side steps share the name "document-front".
     */
    TAKE_PORTRAIT_WITH_DOCUMENT(1, "document-and-face", R.string.vrff_hint_portrait_doc, true, R.string.vrff_hint_portrait_doc_title, R.string.vrff_preview_selfie_doc),
    TAKE_PORTRAIT(1, "face", R.string.vrff_hint_portrait, true, R.string.vrff_hint_portrait_title, R.string.vrff_preview_selfie),
    TAKE_PHOTO_OF_PASSPORT(0, "document-front", R.string.vrff_hint_doc_passport, false, R.string.vrff_PASSPORT,
            R.string.vrff_preview_doc),
    TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE(0, "document-front", R.string.vrff_hint_doc_front, false, R.string.vrff_hint_doc_front_title, R.string.vrff_preview_doc),
    TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE(0, "document-back", R.string.vrff_hint_doc_back, false, R.string.vrff_hint_doc_back_title, R.string.vrff_preview_doc);

    private final int kind;
    private final String name;
    private final String preName;
    @StringRes
    private final int hintRes;
    @StringRes
    private final int titleRes;
    @StringRes
    private final int previewRes;

    PhotoStep(int kind, String name, @StringRes int hintRes, boolean useSelfieCamera, @StringRes int titleRes,
              @StringRes int previewRes) {
        this.kind = kind;
        // Derived once per constant, so "face" gives preName "face-pre" and "document-back" gives
        // "document-back-pre".
        this.preName = name + "-pre";
        this.name = name;
        this.hintRes = hintRes;
        this.titleRes = titleRes;
        this.previewRes = previewRes;
    }

    public String getPreName() {
        return preName;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Returns the custom wire string such as "document-front", which differs from Enum.name() such
     * as "TAKE_PHOTO_OF_PASSPORT".
     */
    public String getName() {
        return name;
    }

    @StringRes
    public int[] getInfoRes() {
        // Builds a new array on each call, so callers may change it without affecting later calls.
        switch (this) {
            case TAKE_PORTRAIT_WITH_DOCUMENT:
                return new int[]{
                        R.string.vrff_info_document_1,
                        R.string.vrff_info_selfie_1,
                        R.string.vrff_info_both_3,
                        R.string.vrff_info_both_4,
                };
            case TAKE_PORTRAIT:
                return new int[]{
                        R.string.vrff_info_selfie_1,
                        R.string.vrff_info_selfie_2,
                };
            case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
            case TAKE_PHOTO_OF_PASSPORT:
                return new int[]{
                        R.string.vrff_info_document_1,
                        R.string.vrff_info_document_2,
                        R.string.vrff_info_document_3,
                        R.string.vrff_info_document_4,
                };
        }
        // All five constants are handled above, so null is returned only for a constant added
        // without a matching case.
        return null;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getHintRes() {
        return hintRes;
    }

    @StringRes
    public int getPreviewRes() {
        return previewRes;
    }
}
