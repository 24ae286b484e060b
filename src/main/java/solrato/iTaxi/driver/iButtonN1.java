package solrato.iTaxi.driver;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Кнопка нижней панели: текст с иконкой над ним; buttonId выбирает действие в обработчике экрана.
public class iButtonN1 extends AppCompatButton {
    public int buttonId = -1;

    public iButtonN1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAndIcon(String text, int iconId) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }
}
