package app.orders;

import android.view.View;
import android.widget.EditText;

/**
 * Sets the field's own text back, so text watchers run again on every focus change.
 */
public final class PinFocusListener implements View.OnFocusChangeListener {
    public void onFocusChange(View view, boolean hasFocus) {
        EditText edit = (EditText)view;
        String text = edit.getText().toString();
        edit.setText(text);
    }
}
