/*
 * When the English button becomes checked, stores code 1 in the dialog and saves "en" at once. The
 * Done button only reports the choice.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class EnglishCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LanguageDialog dialog;

    public EnglishCheckListener(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.dialog.selectedLanguage = 1;
            AppSettings.setLanguage(this.dialog.context, "en");
        }
    }
}
