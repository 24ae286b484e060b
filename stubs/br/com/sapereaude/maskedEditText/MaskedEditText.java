// Stand-in for the masked input field library (br.com.sapereaude.maskedEditText), not served by
// Maven Central: an EditText that lays the typed characters into the '#' places of its mask and
// fills in the mask's other characters between them. Only the members the app calls.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private String mask = "";
    private boolean formatting = false;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                if (formatting || mask == null || mask.isEmpty()) return;
                String text = format(s.toString());
                if (text.equals(s.toString())) return;
                formatting = true;
                s.replace(0, s.length(), text);
                Selection.setSelection(s, s.length());
                formatting = false;
            }
        });
    }

    public void setMask(String mask) {
        this.mask = mask == null ? "" : mask;
        setText(getText().toString());
    }

    public String getMask() {
        return mask;
    }

    // Characters of the text that stand on a mask literal are dropped; the others fill the '#'
    // places in order, and a literal is written only when a typed character follows it.
    private String format(String text) {
        StringBuilder typed = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean literal = i < mask.length() && mask.charAt(i) != '#' && mask.charAt(i) == c;
            if (!literal && Character.isLetterOrDigit(c)) typed.append(c);
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < typed.length(); i++) {
            out.append(mask.charAt(i) == '#' ? typed.charAt(next++) : mask.charAt(i));
        }
        return out.toString();
    }
}
