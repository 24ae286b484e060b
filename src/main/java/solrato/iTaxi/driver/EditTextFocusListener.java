/*
 * Rewrites an EditText's text with its own current string whenever the view gains or loses focus.
 */
package solrato.iTaxi.driver;

import android.view.View;
import android.widget.EditText;

public final class EditTextFocusListener  implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        final EditText editText = (EditText) v;
        editText.setText(editText.getText().toString());
    }
}
