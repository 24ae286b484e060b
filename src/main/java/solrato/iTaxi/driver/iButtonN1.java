package solrato.iTaxi.driver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Menu button with a caption over an icon. actionCode, tag and action are the codes the screens'
 * click handlers switch on.
 */
public class iButtonN1 extends AppCompatButton {
    public int actionCode = 0;
    public int tag = 0;
    public int action = 0;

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
}
