/*
 * Shows a country list whose content, selection and loading state are all pushed in from outside.
 * A controller calls showLoading, then hideLoading with showContent or one of the three state
 * messages, feeds rows through showCountries and marks a choice through setSelectedCountry. The
 * view only draws and forwards taps; it never changes the selection itself, so a tapped row stays
 * unmarked until the listener calls setSelectedCountry back. The adapter reads the countries and
 * selected fields on every bind, which is why both setters end with notifyDataSetChanged.
 */
package com.garsavex.sdk.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.util.DrawableDividerDecoration;

/**
 * Country selection built in code: toolbar (close, language), the list with the selected country
 * marked, a confirm button, and a loading view or a state message with a retry button in place of
 * the list. Starts with all of them hidden. Every user action goes to the CountryListListener.
 */
public class CountryListView extends LinearLayout {

    /**
     * Receives every user action of this view, from click handlers that run on the UI thread.
     */
    public interface CountryListListener {

        void onRetry();

        /**
         * Called with the tapped row's country; this view does not mark it, the listener decides
         * by calling setSelectedCountry.
         */
        void onCountrySelected(Country country);

        /**
         * Gets whatever selected holds at the moment the confirm button is tapped.
         */
        void onCountryConfirmed(Country country);

        /**
         * Fired by the toolbar's close button; the view has no back button of its own.
         */
        void onBackPressed();

        /**
         * The toolbar's language button: the list is to be refreshed in another language.
         */
        void onRefresh();
    }

    private final CountryListListener listener;
    private final ProgressBar progress;
    private final RecyclerView list;
    private final GarsavexButton confirmButton;
    private final LinearLayout stateView;
    private final TextView stateMessage;
    private final GarsavexButton retryButton;
    /**
     * Starts empty so getItemCount is 0 until showCountries replaces it.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Compared with equals in onBindViewHolder, so a country equal to one in the list is marked
     * even when it is another instance.
     */
    @Nullable private Country selected;

    public CountryListView(@NonNull Context context, @NonNull final CountryListListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);

        GarsavexToolbar toolbar = new GarsavexToolbar(context, null);
        toolbar.setCloseListener(new GarsavexToolbar.CloseListener() {
            @Override
            public void onClose() {
                listener.onBackPressed();
            }
        });
        toolbar.setLanguageListener(new GarsavexToolbar.LanguageListener() {
            @Override
            public void onLanguage() {
                listener.onRefresh();
            }
        });
        addView(toolbar);

        TextView title = new TextView(context);
        title.setText(R.string.vrff_country_title);
        title.setTextSize(20);
        title.setPadding(32, 16, 32, 16);
        addView(title);

        progress = new ProgressBar(context);
        addView(progress);

        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new DrawableDividerDecoration(context, android.R.drawable.divider_horizontal_bright));
        list.setAdapter(new CountryAdapter());
        // Height 0 with weight 1 lets the list take all the height left over by the toolbar,
        // title, confirm button and state view.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        confirmButton = new GarsavexButton(context);
        confirmButton.setText(R.string.vrff_country_confirm);
        addView(confirmButton);

        stateView = new LinearLayout(context);
        stateView.setOrientation(VERTICAL);
        stateMessage = new TextView(context);
        stateMessage.setPadding(32, 32, 32, 32);
        stateView.addView(stateMessage);
        retryButton = new GarsavexButton(context);
        retryButton.setText(R.string.vrff_country_retry);
        stateView.addView(retryButton);
        addView(stateView);

        // The toolbar and title stay visible from the start; everything below them waits for a
        // show call.
        progress.setVisibility(GONE);
        list.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
        stateView.setVisibility(GONE);
    }

    /**
     * Hides the state message but leaves the list and confirm button as they were; showContent or
     * a state method settles them afterwards.
     */
    public void showLoading() {
        stateView.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    /**
     * Only hides the spinner; what shows next is left to showContent or a state method.
     */
    public void hideLoading() {
        progress.setVisibility(GONE);
    }

    /**
     * Does not hide the spinner itself, so callers pair it with hideLoading.
     */
    public void showContent() {
        stateView.setVisibility(GONE);
        list.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
        // Setting the callback again re-arms the button after an earlier tap.
        confirmButton.setOnClick(new GarsavexButton.OnClickCallback() {
            @Override
            public void onClick() {
                listener.onCountryConfirmed(selected);
            }
        });
    }

    public void showEmptyState() {
        showState(R.string.vrff_country_empty);
    }

    public void showNoConnection() {
        showState(R.string.vrff_country_no_connection);
    }

    public void showCountryError() {
        showState(R.string.vrff_country_error);
    }

    /**
     * Shared by the three state methods: swaps the list and confirm button for the message and a
     * retry button wired to onRetry. The spinner is left as it was.
     */
    private void showState(int message) {
        list.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
        stateMessage.setText(message);
        stateView.setVisibility(VISIBLE);
        retryButton.setOnClick(new GarsavexButton.OnClickCallback() {
            @Override
            public void onClick() {
                listener.onRetry();
            }
        });
    }

    /**
     * Keeps a reference to the given list rather than a copy and redraws every row; a selection
     * not found in the new list is still held, but no row shows it.
     */
    public void showCountries(@NonNull List<Country> countries) {
        this.countries = countries;
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * Marks the country (null for none); the confirm button works only with one marked.
     */
    public void setSelectedCountry(@Nullable Country country) {
        selected = country;
        confirmButton.setButtonEnabled(country != null);
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * Rows are plain TextViews made in code, with a single view type.
     */
    private class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(32, 24, 32, 24);
            row.setTextSize(16);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are recycled, so text, mark, background and click listener are all set again on
            // every bind; skipping one would leave a recycled row showing its previous country's
            // state.
            final Country country = countries.get(position);
            TextView row = (TextView) holder.itemView;
            row.setText(country.getName());
            // For example, with selected equal to the third country only row 2 gets the blue
            // background and the selected state; with selected null, equals is false for every
            // row.
            boolean marked = country.equals(selected);
            row.setSelected(marked);
            row.setBackgroundResource(marked ? R.color.vrffLightBlue : android.R.color.transparent);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountrySelected(country);
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }
    }
}
