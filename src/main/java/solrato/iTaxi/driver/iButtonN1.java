package solrato.iTaxi.driver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Bottom-panel button of the screens: a text with an icon above it. The screens keep their own
 * number on it (position, actionId, actionCode) to tell the buttons apart in click handlers.
 */
public class iButtonN1 extends AppCompatButton {
    public int position = 0;
    public int actionId = 0;
    public int actionCode = 0;

    public iButtonN1(Context context) {
        super(context);
    }

    public iButtonN1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAndIcon(String text, int icon) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }

    public void setContent(String text, int icon) {
        setTextAndIcon(text, icon);
    }
}
