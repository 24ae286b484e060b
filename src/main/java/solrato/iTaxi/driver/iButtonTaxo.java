package solrato.iTaxi.driver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the taximeter screen that shows the tariff in two lines.
 */
public class iButtonTaxo extends AppCompatButton {
    public iButtonTaxo(Context context) {
        super(context);
    }

    public iButtonTaxo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextButton(String text) {
        setText(text);
    }
}
