/*
 * Shows a scrolling list of document types and forwards a tap on one, along with the toolbar
 * actions, to the Listener; it keeps no selection of its own. The constructor fixes the toolbar:
 * the isRoot flag decides whether its left action reports onCloseButtonPressed or onBackPressed,
 * and only one of the two is wired. The rows stay empty until setDocuments is called, and a later
 * call replaces them.
 */
package com.garsavex.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.DocumentType;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;

/**
 * Document selection built in code: toolbar (back, or close on the first screen of the flow, and
 * language) and one row per document type with its icon, title and description.
 */
public class DocumentContentView extends LinearLayout {

    public interface Listener {

        void onLanguageClicked();

        void onCloseButtonPressed();

        void onBackPressed();

        void onDocumentSelected(DocumentType documentType);
    }

    private final Listener listener;
    private final LinearLayout rows;

    public DocumentContentView(@NonNull Context context, boolean isRoot, @NonNull final Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);

        GarsavexToolbar toolbar = new GarsavexToolbar(context, null);
        // Only one of close and back is set per view, so a root screen never reports onBackPressed
        // from the toolbar and a deeper one never reports onCloseButtonPressed.
        if (isRoot) {
            toolbar.setCloseListener(new GarsavexToolbar.CloseListener() {
                @Override
                public void onClose() {
                    listener.onCloseButtonPressed();
                }
            });
        } else {
            toolbar.setBackListener(new GarsavexToolbar.BackListener() {
                @Override
                public void onBack() {
                    listener.onBackPressed();
                }
            });
        }
        toolbar.setLanguageListener(new GarsavexToolbar.LanguageListener() {
            @Override
            public void onLanguage() {
                listener.onLanguageClicked();
            }
        });
        addView(toolbar);

        TextView title = new TextView(context);
        title.setText(R.string.vrff_document_title);
        title.setTextSize(20);
        title.setPadding(32, 16, 32, 16);
        addView(title);

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        // The ScrollView gets height 0 and weight 1 so it fills the space under the title and
        // scrolls when the rows overflow it.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setDocuments(@NonNull DocumentType[] documents) {
        // Clears earlier rows first, so calling again replaces the list instead of appending; an
        // empty array leaves no rows at all.
        rows.removeAllViews();
        // Row order follows the array; each row's listener captures its own document, so a tap
        // reports that row's type.
        for (final DocumentType document : documents) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(32, 24, 32, 24);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(document.getIconRes());
            row.addView(icon);

            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(VERTICAL);
            texts.setPadding(24, 0, 0, 0);
            TextView name = new TextView(getContext());
            name.setText(document.getTitleRes());
            name.setTextSize(16);
            texts.addView(name);
            TextView description = new TextView(getContext());
            description.setText(document.getDescriptionRes());
            texts.addView(description);
            row.addView(texts);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDocumentSelected(document);
                }
            });
            rows.addView(row);
        }
    }
}
