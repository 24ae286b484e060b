/*
 * Shows a PIN entry screen inside the FormEnterSmen host and sends the entered PIN to the service
 * as a SetSmenaParam request. The submit button stays disabled until the field holds text, a text
 * watcher toggles a clear icon on the field's right edge, and a touch listener empties the field
 * when that icon is tapped. On submit the request is built as XML or JSON according to
 * AppUtils.format, the soft keyboard is hidden and a wait spinner is shown. The listeners find
 * their views through rootView, so they depend on onCreateView having inflated it first.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import solrato.iTaxi.driver.FormEnterSmen;
import solrato.iTaxi.taxi068.R;

public final class ActivationFragment2 extends Fragment {
    public View rootView = null;
    public Activity activity = null;

    public ActivationFragment2() {
        new Handler() {
            public void handleMessage(Message msg) {
                try {
                    ProgressBar progress = (ProgressBar)ActivationFragment2.this.rootView.findViewById(R.id.progressBar_wait_sms);
                    progress.setVisibility(4);
                    int code = msg.arg1;
                    if (code == 24) {
                        if (msg.arg2 == 1) {
                            EditText pinEdit = (EditText)ActivationFragment2.this.rootView.findViewById(R.id.pin_code_activate);
                            Button button = (Button)ActivationFragment2.this.rootView.findViewById(R.id.button);
                            pinEdit.setEnabled(false);
                            button.setEnabled(false);
                        } else {
                            EditText pinEdit = (EditText)ActivationFragment2.this.rootView.findViewById(R.id.pin_code_activate);
                            String empty = "";
                            pinEdit.setText(empty);
                            Bundle data = msg.getData();
                            Snackbar snackbar = Snackbar.make(pinEdit, data.getString("MessageText"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (Exception e) {
                    ;
                }

            }
        };
    }

    /**
     * Requires the host to be FormEnterSmen, because the cast used to set the title throws
     * ClassCastException for any other activity; invalidateOptionsMenu makes the host rebuild its
     * options menu for this screen.
     */
    public void onAttach(Activity attached) {
        super.onAttach(attached);
        this.activity = attached;
        this.activity.invalidateOptionsMenu();
        ((FormEnterSmen)this.activity).setTitle(R.string.EnterSmena);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.onCreate(savedState);
        this.rootView = inflater.inflate(R.layout.activate_enter_smen, container, false);
        TextView messageView = (TextView)this.rootView.findViewById(R.id.dialog_message_textView1);
        Button button = (Button)this.rootView.findViewById(R.id.button);
        // Starts disabled so an empty PIN cannot be submitted; the text watcher below enables it
        // once the field has text.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText pinEdit = (EditText)ActivationFragment2.this.rootView.findViewById(R.id.pin_code_activate);
                // The click is ignored while the field is empty, whatever state the button is in.
                if (pinEdit.getText().length() > 0) {
                    String pin = pinEdit.getText().toString();
                    FormEnterSmen form = (FormEnterSmen)ActivationFragment2.this.activity;
                    String request = "";
                    // Type and ID are copied from the host's launching intent extras, which must
                    // be present; only the PIN goes through escapeForFormat, so a PIN containing a
                    // quote becomes &quot; in XML or \" in JSON. If format is neither xml nor json
                    // the request stays the empty string and is still sent.
                    if (AppUtils.format.equals("xml")) {
                        request = "<mdv ver=\"1\" command=\"SetSmenaParam\" Type=\"" + form.getIntent().getExtras().getString("Type") + "\" PIN=\"" + AppUtils.escapeForFormat(pin) + "\" ID=\"" + form.getIntent().getExtras().getString("ID") + "\" />";
                    }

                    if (AppUtils.format.equals("json")) {
                        request = "{ \"cmd\":\"SetSmenaParam\", ";
                        request = request + " \"Type\":\"" + form.getIntent().getExtras().getString("Type") + "\", ";
                        request = request + " \"PIN\":\"" + AppUtils.escapeForFormat(pin) + "\", ";
                        request = request + " \"ID\":\"" + form.getIntent().getExtras().getString("ID") + "\" ";
                        request = request + "}";
                    }

                    Boolean flag = true;
                    System.currentTimeMillis();
                    System.currentTimeMillis();
                    // The deadline is 15 seconds from now in milliseconds: 15 * 1000 = 15000 added
                    // to the current time.
                    form.sendToService(request, flag, flag, System.currentTimeMillis() + 15L * 1000L, false);
                    ((InputMethodManager)ActivationFragment2.this.activity.getSystemService("input_method")).hideSoftInputFromWindow(ActivationFragment2.this.activity.getWindow().getDecorView().getWindowToken(), 0);
                    // Runs after the keyboard has been hidden; visibility 0 is View.VISIBLE, which
                    // shows the wait spinner.
                    ProgressBar progress = (ProgressBar)ActivationFragment2.this.rootView.findViewById(R.id.progressBar_wait_sms);
                    progress.setVisibility(0);
                }
            }
        });
        EditText pinField = (EditText)this.rootView.findViewById(R.id.pin_code_activate);
        // The watcher runs after every edit, including the setText("") made by the touch listener
        // when the clear icon is tapped.
        pinField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                EditText pinEdit = (EditText)ActivationFragment2.this.rootView.findViewById(R.id.pin_code_activate);
                // The clear icon appears only while the field both has text and has focus;
                // otherwise every compound drawable is removed, and that also hides the icon the
                // touch listener tests for.
                if (editable.length() > 0 && pinEdit.isFocused()) {
                    pinEdit.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, ActivationFragment2.this.getResources().getDrawable(R.drawable.ic_clear_edit), (Drawable)null);
                } else {
                    pinEdit.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                }

                Button submit = (Button)ActivationFragment2.this.rootView.findViewById(R.id.button);
                // Recomputed on every edit, so the button follows the field: enabled for one or
                // more characters, disabled again when it is emptied.
                submit.setEnabled(pinEdit.getText().length() > 0);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        pinField.setOnFocusChangeListener(new PinFocusListener());
        pinField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                EditText pinEdit = (EditText)ActivationFragment2.this.rootView.findViewById(R.id.pin_code_activate);
                // Action 0 is MotionEvent.ACTION_DOWN, so the clear test runs once per press and
                // not on moves or on lifting the finger.
                int action = event.getAction();
                boolean handled = false;

                try {
                    if (action == 0) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable; it is null
                        // whenever the watcher has removed the clear icon, so taps are tested only
                        // while the icon is shown.
                        Drawable clearIcon = pinEdit.getCompoundDrawables()[2];
                        if (clearIcon != null) {
                            int x = (int)event.getX();
                            int y = (int)event.getY();
                            Rect bounds = clearIcon.getBounds();
                            // The hit box widens the icon area by 10 pixels on each side. For
                            // example, with getRight 500, icon width 48 and right padding 16, x
                            // must lie between 442 and 494.
                            int iconWidth = bounds.width();
                            // касание в области иконки очистки
                            if (x >= pinEdit.getRight() - iconWidth - 10 && x <= pinEdit.getRight() - pinEdit.getPaddingRight() + 10 && y >= pinEdit.getPaddingTop() - 10 && y <= pinEdit.getHeight() - pinEdit.getPaddingBottom() + 10) {
                                // Empties the field, drops the icon and keeps focus on the field
                                // so a new PIN can be typed straight away.
                                pinEdit.setText("");
                                pinEdit.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
                                pinEdit.requestFocus();
                                // Returns false even on a hit, so the EditText still receives the
                                // press and runs its normal touch handling.
                                return handled;
                            }
                        }
                    }

                    pinEdit.invalidate();
                } catch (Exception e) {
                    ;
                }

                return handled;
            }
        });
        return this.rootView;
    }
}
