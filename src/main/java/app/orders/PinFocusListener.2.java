package app.orders;

import android.view.View;
import android.widget.EditText;

public final class PinFocusListener implements View.OnFocusChangeListener {
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText pinCodeEdit = (EditText)v;
		
		String text = pinCodeEdit.getText().toString();
		pinCodeEdit.setText(text);
	}
}
