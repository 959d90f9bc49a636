/*
 * Reports the dialog's chosen number, 1 to 3, to its callback and closes the dialog; the language
 * itself was already saved when its button was checked.
 */
package app.belterex.core;

import android.view.View;

public class LanguageDoneClickListener implements View.OnClickListener {
    public final LanguageDialog dialog;

    public LanguageDoneClickListener(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.callback.onSelected(this.dialog.selectedLanguage);
        this.dialog.dismiss();

    }
}
