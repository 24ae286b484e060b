/*
 * Re-sets an EditText's text to itself on each focus change, so its text watchers run again and
 * refresh the clear icon.
 */
package solrato.iTaxi.driver;

import android.view.View;
import android.widget.EditText;

// переустанавливает текст при смене фокуса
public final class PinFocusListener implements
		View.OnFocusChangeListener {

	public PinFocusListener() {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		EditText ep = ((EditText) v);
		ep.setText(ep.getText().toString());

	}
}
