/*
 * On each focus change the field's text is set to itself, which reruns the field's TextWatchers
 * with the same content.
 */
package app.orders;

import android.view.View;
import android.widget.EditText;

public final class PinFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText text = (EditText) v;
        String value = text.getText().toString();
        text.setText(value);
    }
}
