/*
 * Offers English, French and Vietnamese. Checking a button saves its language code and sets
 * selectedLanguage to 1, 2 or 3. Done passes that number to callback, which the constructor never
 * sets, so the caller must assign it before Done is tapped.
 */
package app.belterex.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanterix.belterex.R;

public class LanguageDialog extends Dialog {
    public TextView done;
    public Context context;
    public RadioButton eng;
    public RadioButton fra;
    public RadioButton vie;
    public int selectedLanguage = 1;
    public LanguageCallback callback;

    public LanguageDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_language);
        this.done = findViewById(R.id.btnDone);
        this.eng = findViewById(R.id.rdlang1);
        this.fra = findViewById(R.id.rdlang2);
        this.vie = findViewById(R.id.rdlang3);
        this.eng.setOnCheckedChangeListener(new EnglishCheckListener(this));
        this.fra.setOnCheckedChangeListener(new FrenchCheckListener(this));
        this.vie.setOnCheckedChangeListener(new VietnameseCheckListener(this));
        this.done.setOnClickListener(new LanguageDoneClickListener(this));
        RadioButton language ;
        // Because the listeners are attached first, checking the saved language also sets
        // selectedLanguage to match it. An unknown code checks no button and leaves
        // selectedLanguage at 1.
        String savedLanguage = AppSettings.getLanguage(this.context);
        if (savedLanguage.equals("en")){
            language = this.eng;
        }else if (savedLanguage.equals("fr")){
            language = this.fra;
        }else if (savedLanguage.equals("vi")){
            language = this.vie;
        }else
        {
            return;
        }
        language.setChecked(true);
    }

    public interface LanguageCallback {
        void onSelected(int language);
    }
}
