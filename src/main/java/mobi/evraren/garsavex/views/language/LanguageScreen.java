/*
 * Operations the language logic calls on the screen: build the picker, apply a chosen locale, show
 * the picker, and finish with a changed flag.
 */
package mobi.evraren.garsavex.views.language;

import android.support.annotation.NonNull;

import com.garsavex.sdk.internal.MvpPresenter;

import mobi.evraren.garsavex.util.LocaleInfo;

public interface LanguageScreen extends MvpPresenter<LanguagePresenter> {
	
	void setupView();
	
	void applyLanguage(@NonNull LocaleInfo selectedLanguage);
	
	void showPicker();
	
	void finishWithResult(boolean languageChanged);
}
