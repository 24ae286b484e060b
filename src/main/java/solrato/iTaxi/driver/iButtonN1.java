package solrato.iTaxi.driver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Panel button of the bottom bar (left, center, right). Its int tag tells the screen what a press
 * does (-1: empty); setTextAndIcon shows a caption with an icon above it (0: no icon).
 */
public class iButtonN1 extends AppCompatButton {
    public int tag = -1;

    public iButtonN1(Context context) {
        super(context);
    }

    public iButtonN1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAndIcon(String text, int iconRes) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    /** Disables the button for three seconds, so one press is not sent twice. */
    public void block() {
        setEnabled(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnabled(true);
            }
        }, 3000);
    }
}
