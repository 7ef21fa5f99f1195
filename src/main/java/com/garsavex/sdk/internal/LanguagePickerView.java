/*
 * Rebuilds its rows from LanguageManager each time show() is called, marking the language equal to
 * the current one, and reports a tap with that row's LocaleInfo. It does not switch the language
 * itself; that is left to the listener. Nothing is listed until show() is first called.
 */
package com.garsavex.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.util.LocaleInfo;

/**
 * The list of the SDK's languages, each under its own name, with the current one marked.
 */
public class LanguagePickerView extends LinearLayout {

    public interface LanguagePickerListener {
        void onLanguageSelected(@NonNull LocaleInfo locale);

        void onClose();
    }

    private final LanguagePickerListener listener;
    private final LinearLayout list;

    public LanguagePickerView(Context context, final LanguagePickerListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        GarsavexToolbar toolbar = new GarsavexToolbar(context, null);
        toolbar.setCloseListener(new GarsavexToolbar.CloseListener() {
            @Override
            public void onClose() {
                listener.onClose();
            }
        });
        addView(toolbar);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll);
    }

    public void show() {
        // Clears old rows so repeated show() calls do not stack duplicates, and a language changed
        // since the last call is marked afresh.
        list.removeAllViews();
        LocaleInfo current = LanguageManager.getCurrentLanguage();
        for (final LocaleInfo language : LanguageManager.getLanguages()) {
            TextView row = new TextView(getContext());
            // The current language's name is passed into a format string; every other row shows
            // its bare display name.
            row.setText(language.equals(current) ? getContext().getString(R.string.vrff_language_current, language.getDisplayName()) : language.getDisplayName());
            row.setPadding(48, 32, 48, 32);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLanguageSelected(language);
                }
            });
            list.addView(row);
        }
    }
}
