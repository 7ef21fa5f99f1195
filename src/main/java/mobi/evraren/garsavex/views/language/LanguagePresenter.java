/*
 * Events the language screen sends to its logic: a chosen locale, a refresh after a change, a
 * close, and reselection of the current language.
 */
package mobi.evraren.garsavex.views.language;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.MvpView;

import mobi.evraren.garsavex.util.LocaleInfo;

public interface LanguagePresenter extends MvpView {
	
	void onLanguageSelected(@NonNull LocaleInfo selectedLanguage);

	void refreshAfterChange();
	
	void onClose();
	
	void onSameLanguage();
}
