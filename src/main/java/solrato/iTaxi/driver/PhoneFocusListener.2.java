package solrato.iTaxi.driver;

import android.view.View;
import android.widget.EditText;

public final class PhoneFocusListener implements View.OnFocusChangeListener
{
    @Override
    public final void onFocusChange(View view, boolean z)
    {
        EditText text = (EditText) view;
        text.setText(text.getText().toString());
    }
}
