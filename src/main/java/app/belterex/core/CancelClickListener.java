/*
 * Closes the quiet-hours time dialog without storing anything, unlike SaveTimeClickListener.
 */
package app.belterex.core;

import android.view.View;

public class CancelClickListener implements View.OnClickListener{

    public final DndTimeDialog dialog;

    public CancelClickListener(DndTimeDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        this.dialog.dismiss();
    }
}
