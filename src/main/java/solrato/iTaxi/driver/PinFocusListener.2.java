package solrato.iTaxi.driver;

import android.view.View;
import android.widget.EditText;

public final class PinFocusListener implements View.OnFocusChangeListener
{
    @Override
    public final void onFocusChange(View view, boolean z)
    {
        EditText editText = (EditText) view;
        String content = editText.getText().toString();
        editText.setText(content);
    }
}
