/*
 * Presenter for the language picker. start shows the picker and a selection is applied through the
 * screen. The screen finishes with true only through refreshAfterChange; closing, or picking the
 * current language, finishes with false.
 */
package mobi.evraren.garsavex.views.language;

import android.support.annotation.NonNull;

import mobi.evraren.garsavex.util.LocaleInfo;

/**
 * Shows the picker and closes with whether the language changed.
 */
public class LanguagePresenterImpl implements LanguagePresenter {

    private final LanguageScreen screen;

    LanguagePresenterImpl(LanguageScreen screen) {
        this.screen = screen;
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        screen.setupView();
        screen.showPicker();
    }

    @Override
    public void onLanguageSelected(@NonNull LocaleInfo selectedLanguage) {
        screen.applyLanguage(selectedLanguage);
    }

    @Override
    public void refreshAfterChange() {
        screen.finishWithResult(true);
    }

    @Override
    public void onClose() {
        screen.finishWithResult(false);
    }

    @Override
    public void onSameLanguage() {
        screen.finishWithResult(false);
    }
}
