/*
 * Hosts the language picker screen. initialize creates and starts the presenter, picker events are
 * forwarded to that presenter, and the LanguageScreen methods let the presenter drive this screen.
 * applyLanguage logs the choice, then either stores the new locale and asks for a refresh or
 * reports that the language is unchanged. The screen ends with RESULT_OK when the language changed
 * and RESULT_CANCELED otherwise.
 */
package mobi.evraren.garsavex.views.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavex.sdk.internal.BaseActivity;
import com.garsavex.sdk.internal.LanguagePickerView;
import com.garsavex.sdk.internal.data.FeatureFlags;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.data.SessionArguments;
import mobi.evraren.garsavex.util.LanguageManager;
import mobi.evraren.garsavex.util.LocaleInfo;

public class LanguageActivity extends BaseActivity implements LanguageScreen {
	
	private LanguagePresenter presenter;
	
	private LanguagePickerView languagePicker;
	
	@Override
	public void showPicker() {
		// languagePicker is created only in setupView, so this must not run before setupView.
		languagePicker.show();
	}
	
	@Override
	public void finishWithResult(boolean languageChanged) {
		setResult(languageChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}
	
	public static Intent createIntent(@NonNull Context ctx, SessionArguments args, FeatureFlags flags) {
		return new Intent(ctx, LanguageActivity.class).putExtra(EXTRA_SESSION_ARGUMENTS, args).putExtra(EXTRA_FEATURE_FLAGS, flags);
	}
	
	@Override
	protected void initialize(boolean recreated, @Nullable Bundle savedInstanceState) {
		// The presenter gets this screen as its view, and start is called from initialize.
		presenter = new LanguagePresenterImpl(this);
		presenter.start();
	}
	
	@Override
	public void setupView() {
		languagePicker = new LanguagePickerView(this, new LanguagePickerView.LanguagePickerListener() {
			
			@Override
			public void onLanguageSelected(@NonNull LocaleInfo locale) {
				presenter.onLanguageSelected(locale);
			}
			
			@Override
			public void onClose() {
				presenter.onClose();
			}
		});
		setContentView(languagePicker);
	}
	
	@Override
	public void setPresenter(LanguagePresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void applyLanguage(@NonNull LocaleInfo newLanguage) {
		// The selection is tracked before the comparison, so picking the current language is
		// logged too.
		getSessionComponent().getAnalytics().track(Analytics.languageSelected(newLanguage.toString()));

		// Compares with LocaleInfo.equals against the stored current language; only a real change
		// updates LanguageManager.
		if(!newLanguage.equals(LanguageManager.getCurrentLanguage())) {
			
			LanguageManager.setCurrentLanguage(newLanguage);
			presenter.refreshAfterChange();
			
		} else {
			presenter.onSameLanguage();
		}
	}
}
