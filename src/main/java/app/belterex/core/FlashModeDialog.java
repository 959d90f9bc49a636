/*
 * Lets the user pick torch mode 1, 2 or 3 with three radio buttons. Each button saves its mode as
 * soon as it is checked, and a cancel button turns the torch off. At start the saved mode, 3 by
 * default, is checked.
 */
package app.belterex.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanterix.belterex.R;

public class FlashModeDialog extends Dialog {
    public TextView cancel;
    public RadioButton mode1;
    public RadioButton mode2;
    public RadioButton mode3;
    public Context context;
    public FlashModeCallback callback;

    public FlashModeDialog(Context context, FlashModeCallback flashModeCallback) {
        super(context);
        this.context = context;
        this.callback = flashModeCallback;
        setContentView(R.layout.dialog_flash);
        this.mode1 = findViewById(R.id.radioButton1);
        this.mode2 = findViewById(R.id.radioButton2);
        this.mode3 = findViewById(R.id.radioButton3);
        this.cancel = findViewById(R.id.Huy_Btn);
        this.mode1.setOnCheckedChangeListener(new FlashModeOneListener(this));
        this.mode2.setOnCheckedChangeListener(new FlashModeTwoListener(this));
        this.mode3.setOnCheckedChangeListener(new FlashModeThreeListener(this));
        this.cancel.setOnClickListener(new FlashModeCancelClickListener(this));
        RadioButton flashMode;

        // The listeners are attached before this point, so checking the saved button fires its
        // listener and saves the same mode again. A stored value outside 1 to 3 leaves no button
        // checked.
        switch (AppSettings.getFlashMode(this.context)) {
            case 1:
                flashMode = this.mode1;
                break;
            case 2:
                flashMode = this.mode2;
                break;
            case 3:
                flashMode = this.mode3;
                break;
            default:
                return;
        }
        flashMode.setChecked(true);
    }

    public interface FlashModeCallback {
    }
}
