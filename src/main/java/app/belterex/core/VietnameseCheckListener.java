/*
 * When the Vietnamese button becomes checked, stores code 3 in the dialog and saves "vi" at once.
 * The Done button only reports the choice.
 */
package app.belterex.core;

import android.widget.CompoundButton;

public class VietnameseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LanguageDialog dialog;

    public VietnameseCheckListener(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.dialog.selectedLanguage = 3;
            AppSettings.setLanguage(this.dialog.context, "vi");
        }
    }
}
