// Stand-in for the MaskedEditText library widget (not served): an EditText that lays the typed
// digits into its mask, '#' standing for a digit and every other mask character kept as typed.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {
    private String mask = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable text) {
                if (formatting || mask.isEmpty()) return;
                formatting = true;
                String formatted = apply(text.toString());
                if (!formatted.equals(text.toString())) text.replace(0, text.length(), formatted);
                formatting = false;
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask;
        setText(getText());
    }

    public String getMask() {
        return mask;
    }

    // Digits of the mask's own fixed part (e.g. the "7" of "+7 (###)...") are not taken as typed.
    private String apply(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        String fixed = mask.contains("#") ? mask.substring(0, mask.indexOf('#')).replaceAll("[^0-9]", "") : "";
        if (digits.startsWith(fixed)) digits = digits.substring(fixed.length());
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                if (d >= digits.length()) break;
                out.append(digits.charAt(d++));
            } else {
                if (d >= digits.length() && i >= mask.indexOf('#')) break;
                out.append(m);
            }
        }
        return out.toString();
    }
}
