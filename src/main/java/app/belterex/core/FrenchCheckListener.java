/*
 * When the French button becomes checked, stores code 2 in the dialog and saves "fr" at once. The
 * Done button only reports the choice.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class FrenchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LanguageDialog dialog;

    public FrenchCheckListener(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.dialog.selectedLanguage = 2;
            AppSettings.setLanguage(this.dialog.context, "fr");
        }
    }
}
