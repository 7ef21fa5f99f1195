package com.garsavex.sdk.internal;

/**
 * The screen, or the photo step, on which the exit confirmation was asked.
 */
public enum CountryFlowStep {
    HANDOVER,
    COUNTRY_SELECT,
    DOCUMENT_SELECT,
    PORTRAIT,
    DOCUMENT_FRONT,
    DOCUMENT_BACK,
    PASSPORT,
    DOCUMENT_AND_FACE,
    PREVIEW_PORTRAIT,
    PREVIEW_DOCUMENT_FRONT,
    PREVIEW_DOCUMENT_BACK,
    PREVIEW_PASSPORT,
    PREVIEW_DOCUMENT_AND_FACE
}
