/*
 * Drives the phone and PIN steps of an activation wizard. The user picks a country prefix and mask
 * loaded from a bundled flags.json, enters a phone number, asks for an SMS code and then submits a
 * four-digit PIN. Button clicks start an ActivationTask with an action name and a payload and hand
 * it the fragment's handler. The handler reacts to messages with arg1 3 by reading the ActionName
 * and MessageText in their data, and to arg1 12 ticks that a background thread sends about once a
 * second. The shared fields resendCountdown and activated tie clicks, replies and ticks together:
 * clicks start a 60-tick countdown, ticks count it down and then allow resending, and a successful
 * PIN reply sets activated so that Next restarts the app. onAttach must run before onCreateView,
 * because the asset read and every listener use the stored activity.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import solrato.iTaxi.driver.AnketLicence;
import solrato.iTaxi.driver.FormMainActivate;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Фрагмент для мастера активации программы
public final class PhoneActivationFragment extends Fragment {
    /**
     * Background ticker. onDestroyView sets this to null, and the loop in run exits once it no
     * longer finds itself here, so a recreated view can start a fresh thread while the old one
     * stops.
     */
    public Thread timerThread = null;
    /**
     * The timer loop runs only while this is true.
     */
    public Boolean running = true;  //Выполняется ли в данный момент фоновый поток

    /**
     * Seconds left before Resend is allowed again. Each click sets it to 60, and each tick shows
     * it and then decrements it. Any value below 0 means no countdown is running, so the tick
     * handler may enable Resend.
     */
    public int resendCountdown = -1; //Таймер обратного отсчёта
    /**
     * Set by successful PIN replies; from then on Next restarts the app instead of sending the
     * PIN.
     */
    public boolean activated = false; //Активировано ли приложение

    /**
     * Filled from the flags.json asset in onCreateView. The phone watcher finds a country by
     * matching that country's hint against the field's current hint.
     */
    public ArrayList<CountryInfo> countries = new ArrayList<>();

    /**
     * Inflated layout. Every handler branch and listener looks its widgets up here, so none of
     * them may run before onCreateView assigns it.
     */
    public View rootView = null;
    /**
     * Host stored in onAttach and used for system services, resources, managed dialogs and
     * starting activities.
     */
    public Activity activity = null;

    //Скрытие клавиатуры
    public static void hideKeyboard(PhoneActivationFragment context) {
        // Takes the fragment rather than a Context and reads its activity field, so it only works
        // after onAttach. Hiding through the decor view's window token closes the keyboard
        // whichever field has focus.
        InputMethodManager imm = (InputMethodManager)context.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Built with the default constructor, so it delivers messages on the looper of the thread that
     * constructs the fragment. The timer thread posts ticks here, and every ActivationTask is
     * given this handler.
     */
    public Handler handler = new Handler() { //Обработчик сообщений от фонового потока
        @Override
        public void handleMessage(Message msg) {
            // The empty catch at the end swallows every exception. A missing widget, a null
            // ActionName, a non-string JSON field or a missing uuid therefore ends the handling of
            // that message silently.
            try {
                //Ввод номера телефона приложения
                final MaskedEditText editPhone = rootView.findViewById(R.id.edit_enter_phone);

                //Answer после отправки телефона
                if (msg.arg1 == 3) {

                    // The restore and new-driver phone requests share this reply handling. An arg2
                    // of 10 is the success code, and any other value is shown as a connection
                    // error.
                    if (msg.getData().getString("ActionName").equals("RestoreDriverPhone") || msg.getData().getString("ActionName").equals("PhoneNewDriver")) {

                        //Убираем ожидание
                        ProgressBar progressBar = rootView.findViewById(R.id.progressBar_wait_sms);
                        progressBar.setVisibility(View.INVISIBLE);

                        if (msg.arg2 == 10) { //Всё хорошо
                            JSONObject responseDriver = null;
                            try {
                                responseDriver = new JSONObject(msg.getData().getString("MessageText"));
                                // get throws JSONException when result or err_txt is absent, so
                                // both keys are required. err_txt is shown to the user in either
                                // outcome.
                                String result = (String) responseDriver.get("result");
                                String errorText = (String) responseDriver.get("err_txt");


                                if (result.equals("done")) {
                                    int max_msg_count = 0;
                                    try {
                                        // max_msg_count is optional: a missing key is only logged
                                        // and leaves 0, and nothing below reads the value.
                                        max_msg_count = responseDriver.getInt("max_msg_count");
                                    } catch (JSONException e) {
                                        Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                    }
                                    Snackbar.make(editPhone, errorText, Snackbar.LENGTH_LONG).show();
                                    // Success moves the screen from the phone step to the PIN
                                    // step. Resend hides, and the PIN field, its hint, Next and
                                    // the licence link appear.
                                    Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                                    buttonResendPIN.setVisibility(View.INVISIBLE);

                                    EditText editEnterPIN = rootView.findViewById(R.id.edit_enter_pin);
                                    editEnterPIN.setVisibility(View.VISIBLE);

                                    TextView hint_enter_pin = rootView.findViewById(R.id.hint_enter_pin);
                                    hint_enter_pin.setVisibility(View.VISIBLE);

                                    Button buttonNext = rootView.findViewById(R.id.button_next);
                                    buttonNext.setVisibility(View.VISIBLE);

                                    TextView textLicence = rootView.findViewById(R.id.text_licence);
                                    textLicence.setVisibility(View.VISIBLE);

                                } else {
                                    Snackbar.make(editPhone, errorText, Snackbar.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                            }
                        } else {
                            // Dropping the countdown to -1 lets the next tick enable Resend at
                            // once, because the request that started the countdown failed.
                            resendCountdown = -1;
                            Snackbar.make(editPhone, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
                        }
                    }

                    //Answer после отправки ПИН для Водителя
                    if (msg.getData().getString("ActionName").equals("RestoreDriverPhoneEnterPIN")) {
                        //Убираем ожидание
                        ProgressBar progressBar = rootView.findViewById(R.id.progressBar_wait_sms);
                        progressBar.setVisibility(View.INVISIBLE);

                        if (msg.arg2 == 10) { //Всё хорошо
                            JSONObject responseDriver = null;
                            //Обрабатываем результаты
                            String result = "";
                            String errorText = "";
                            // The PIN field is emptied before parsing, so every reply, accepted or
                            // not, makes the user type a new code.
                            EditText editEnterPIN = rootView.findViewById(R.id.edit_enter_pin);
                            editEnterPIN.setText("");
                            try {
                                responseDriver = new JSONObject(msg.getData().getString("MessageText"));
                                result = (String) responseDriver.get("result");
                                errorText = (String) responseDriver.get("err_txt");

                                if (result.equals("done")) {
                                    // From here on, Next acts as the restart button. Resend is
                                    // disabled so that no new code can be requested after
                                    // activation.
                                    activated = true;
                                    Button buttonNext = rootView.findViewById(R.id.button_next);
                                    buttonNext.setText(R.string.RestartApp);
                                    Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                                    buttonResendPIN.setEnabled(false);

                                    activity.showDialog(18);
                                } else {
                                    Snackbar.make(editPhone, errorText, Snackbar.LENGTH_LONG).show();
                                    // Rejected PIN: err_txt is shown and the screen returns to the
                                    // phone step with Resend visible.
                                    Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                                    buttonResendPIN.setVisibility(View.VISIBLE);

                                    EditText editPIN = rootView.findViewById(R.id.edit_enter_pin);
                                    editPIN.setVisibility(View.INVISIBLE);

                                    TextView hint_enter_pin = rootView.findViewById(R.id.hint_enter_pin);
                                    hint_enter_pin.setVisibility(View.INVISIBLE);

                                    Button buttonNext = rootView.findViewById(R.id.button_next);
                                    buttonNext.setVisibility(View.INVISIBLE);

                                    TextView textLicence = rootView.findViewById(R.id.text_licence);
                                    textLicence.setVisibility(View.INVISIBLE);

                                }
                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                // Returning here skips the re-enable of Next further down. Next
                                // stays disabled until the PIN watcher enables it again after four
                                // new digits.
                                return;
                            }
                        } else {
                            Snackbar.make(editPhone, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
                        }
                        // Reached after every reply except a parse failure. It undoes the
                        // setEnabled(false) done when Next was clicked.
                        Button buttonNext = rootView.findViewById(R.id.button_next);
                        buttonNext.setEnabled(true);
                    }
                    //Answer после отправки ПИН для новичка
                    if (msg.getData().getString("ActionName").equals("NewDriverEnterPIN")) {
                        //Убираем ожидание
                        ProgressBar progressBar = rootView.findViewById(R.id.progressBar_wait_sms);
                        progressBar.setVisibility(View.INVISIBLE);

                        if (msg.arg2 == 10) { //Всё хорошо
                            JSONObject responseDriver = null;
                            String result;
                            String errorText;
                            try {
                                // Parsing happens before the PIN field is touched, so a malformed
                                // reply returns with the entered PIN still in place and Next still
                                // disabled.
                                responseDriver = new JSONObject(msg.getData().getString("MessageText"));
                                result = (String) responseDriver.get("result");
                                errorText = (String) responseDriver.get("err_txt");
                            } catch (JSONException e) {
                                Log.d("iTaxi_Anket", "JSON :" + e.getMessage());
                                return;
                            }
                            EditText editEnterPIN = rootView.findViewById(R.id.edit_enter_pin);
                            editEnterPIN.setText("");

                            if (result.equals("done")) {
                                // The uuid key is read only when result is done. If it is absent,
                                // get throws, the outer catch drops the message and Next stays
                                // disabled.
                                String UUID = (String) responseDriver.get("uuid");

                                // The uuid is stored under UUIDAnket in the default shared
                                // preferences before the host switches the wizard to its next
                                // fragment.
                                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                                SharedPreferences.Editor ed = preferences.edit();
                                ed.putString("UUIDAnket", UUID);
                                ed.apply();
                                ed.commit();
                                activated = true;
                                Snackbar.make(editPhone, errorText, Snackbar.LENGTH_LONG).show();
                                ((FormMainActivate) activity).showFragment(2);

                            } else if (result.equals("activate_app")) {
                                // activate_app is handled like a successful restore PIN: the app
                                // counts as activated and Next becomes the restart button.
                                activated = true;
                                Button buttonNext = rootView.findViewById(R.id.button_next);
                                buttonNext.setText(R.string.RestartApp);
                                Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                                buttonResendPIN.setEnabled(false);

                                activity.showDialog(18);
                            } else {
                                Snackbar.make(editPhone, errorText, Snackbar.LENGTH_LONG).show();

                                // Other results return to the phone step, but here Resend is shown
                                // disabled. The Next click set the countdown to 60, so the tick
                                // handler enables Resend only after about a minute, and only if
                                // the number is complete.
                                Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                                buttonResendPIN.setVisibility(View.VISIBLE);
                                buttonResendPIN.setEnabled(false);

                                EditText editPIN = rootView.findViewById(R.id.edit_enter_pin);
                                editPIN.setVisibility(View.INVISIBLE);

                                TextView hint_enter_pin = rootView.findViewById(R.id.hint_enter_pin);
                                hint_enter_pin.setVisibility(View.INVISIBLE);

                                Button buttonNext = rootView.findViewById(R.id.button_next);
                                buttonNext.setVisibility(View.INVISIBLE);

                                TextView textLicence = rootView.findViewById(R.id.text_licence);
                                textLicence.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Snackbar.make(editPhone, activity.getString(R.string.ErrorConnectServer), Snackbar.LENGTH_LONG).show();
                        }
                        Button buttonNext = rootView.findViewById(R.id.button_next);
                        buttonNext.setEnabled(true);
                    }

                }
                //--- Обновление прогрессбара при ожидании сообщения
                if (msg.arg1 == 12) {
                    // Runs once per tick from the timer thread and keeps the Resend button and the
                    // countdown label in step with resendCountdown.
                    TextView textViewResend_PIN = rootView.findViewById(R.id.text_resend);
                    Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                    TextView hint_enter_pin = rootView.findViewById(R.id.hint_enter_pin);
                    EditText editEnterPIN = rootView.findViewById(R.id.edit_enter_pin);
                    Button buttonNext = rootView.findViewById(R.id.button_next);
                    TextView textLicence = rootView.findViewById(R.id.text_licence);

                    //таймаут повторной отправки
                    if (resendCountdown >= 0) {
                        // The countdown is only displayed during the phone step, which is
                        // recognised by Resend being visible. Next and the licence link are hidden
                        // there.
                        if (buttonResendPIN.getVisibility() == View.VISIBLE) {
                            buttonNext.setVisibility(View.INVISIBLE);
                            textLicence.setVisibility(View.INVISIBLE);

                            buttonResendPIN.setEnabled(false);
                            textViewResend_PIN.setVisibility(View.VISIBLE);
                            buttonResendPIN.setEnabled(false);
                            textViewResend_PIN.setVisibility(View.VISIBLE);
                            textViewResend_PIN.setText(activity.getString(R.string.ReSendPIN).replace("@P1", resendCountdown + ""));
                        } else {
                            textViewResend_PIN.setVisibility(View.INVISIBLE);
                        }
                        // Decrements even while the PIN step is showing, so the countdown keeps
                        // running behind it.
                        resendCountdown--;
                    } else {
                        // Countdown over: Resend is enabled only for a complete phone number,
                        // using the same rule as the phone watcher.
                        if (buttonResendPIN.getVisibility() == View.VISIBLE) {
                            textViewResend_PIN.setVisibility(View.INVISIBLE);
                            buttonResendPIN.setEnabled(true);
                            String hint = editPhone.getHint().toString();
                            String text = editPhone.getText().toString().replace(" ", "").replace("+", "");
                            // A number counts as complete when the displayed text is exactly as
                            // long as the mask and its stripped digits differ from the hint. For
                            // example, with a 16-character mask the text must also be 16
                            // characters long.
                            if (((editPhone.getMask()).length() == editPhone.getText().length()) && (!(hint).equals(text))) {
                                buttonResendPIN.setEnabled(true);
                            } else {
                                buttonResendPIN.setEnabled(false);
                            }
                        } else {
                            textViewResend_PIN.setVisibility(View.INVISIBLE);
                        }
                    }
                    buttonResendPIN.invalidate();
                    textViewResend_PIN.invalidate();
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activate_anket, container, false);

        try {
            // Reads the whole bundled country list into a buffer sized by available() and decodes
            // it as UTF-8. Each element must be an object with icon, name, prefix, mask, hint and
            // an integer is_default.
            InputStream is = activity.getAssets().open("flags.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String data = new String(buffer, "UTF-8");

            JSONArray array = new JSONArray(data);

            // A missing key throws and ends the loop, but the countries already added are kept.
            // I/O and JSON failures are only printed, so the list may end up partial or empty.
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                CountryInfo country = new CountryInfo();
                country.icon = json.getString("icon");
                country.name = json.getString("name");
                country.prefix = json.getString("prefix");
                country.mask = json.getString("mask");
                country.hint = json.getString("hint");
                country.isDefault = json.getInt("is_default");
                this.countries.add(country);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Лицензия
        TextView textLicence = rootView.findViewById(R.id.text_licence);
        // The licence text is an HTML string resource, and tapping it opens AnketLicence.
        textLicence.setText(Html.fromHtml(getString(R.string.TextLicenceActivate)));
        textLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AnketLicence.class);
                PhoneActivationFragment.this.startActivity(intent);
            }
        });
        // Ввод номера телефона приложения
        final MaskedEditText editPhone = rootView.findViewById(R.id.edit_enter_phone);

        try {
            // The first country with is_default 1 supplies the starting prefix, hint and mask. If
            // no country has it, the field keeps the values it was inflated with.
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).isDefault == 1) {
                    editPhone.setText(countries.get(i).prefix);
                    editPhone.setHint(countries.get(i).hint);
                    editPhone.setMask(countries.get(i).mask);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("iTaxi_Anket", e.getMessage());
        }

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText editText = rootView.findViewById(R.id.edit_enter_phone);

                // The left icon is chosen by matching the current hint against each country's hint
                // and resolving that country's icon name as a drawable in the app package. An
                // empty hint or no match leaves no left icon.
                String hint = editText.getHint().toString();
                Drawable icon = null;

                if (!hint.equals("")) {
                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).hint.equals(hint)) {
                            icon = getResources().getDrawable(activity.getResources().getIdentifier(countries.get(i).icon, "drawable", activity.getPackageName()));
                            break;
                        }
                    }

                }

                // The clear icon on the right appears only while the field has focus and holds
                // more than one character.
                if ((s.length() > 1) && (editText.isFocused())) {
                    Drawable img = getResources().getDrawable(R.drawable.ic_clear_edit);
                    editText.setCompoundDrawablesWithIntrinsicBounds(icon, null, img, null);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }

                Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
                String hint1 = editPhone.getHint().toString();
                String text = editPhone.getText().toString().replace(" ", "").replace("+", "");
                // While a countdown is above 0, the watcher leaves Resend alone, so typing cannot
                // enable it early. At 0 or below, a complete number enables Resend and closes the
                // keyboard, and an incomplete one disables it.
                if (resendCountdown <= 0) {
                    if (((editPhone.getMask()).length() == editPhone.getText().length()) && (!(hint1).equals(text))) {
                        buttonResendPIN.setEnabled(true);
                        //Убрать клавиатуру
                        hideKeyboard(PhoneActivationFragment.this);
                    } else {
                        buttonResendPIN.setEnabled(false);
                    }
                }
            }
        });

        // A focus change sets the text again, which reruns the watcher above so the clear icon
        // follows the focus.
        editPhone.setOnFocusChangeListener(new PhoneFocusListener());
        editPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key event closes the keyboard and consumes the action. Editor
                // actions that arrive with a null event fall through unhandled.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    //Убрать клавиатуру
                    hideKeyboard(PhoneActivationFragment.this);
                    return true;
                }
                return false;
            }
        });

        // Set after the watcher is attached, so afterTextChanged runs once on the initial prefix
        // and draws the icons and the Resend state.
        editPhone.setText("+7");

        editPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = rootView.findViewById(R.id.edit_enter_phone);
                // Indexes 2 and 0 of getCompoundDrawables are the right and left drawables.
                final int DRAWABLE_RIGHT = 2;
                final int DRAWABLE_LEFT = 0;
                final int X = (int) event.getX();
                final int Y = (int) event.getY();
                try {
                    //вызов диалога
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press inside the right clear icon, with 10 pixels of slack around it,
                        // empties the field and keeps focus. Returning false still lets the field
                        // handle the touch itself.
                        Drawable d = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
                        if (d != null) {
                            int x = X;
                            int y = Y;
                            Rect b = d.getBounds();
                            if ((x >= editText.getRight() - b.width() - 10) && (x <= editText.getRight() - editText.getPaddingRight() + 10) && (y >= editText.getPaddingTop() - 10) && (y <= editText.getHeight() - editText.getPaddingBottom() + 10)) {
                                editText.setText("");
                                editText.requestFocus();
                                return false;
                            }
                        }

                        // Otherwise, a press within the left icon's width plus 10 pixels from the
                        // field's left edge opens the activity's managed dialog 0.
                        d = editText.getCompoundDrawables()[DRAWABLE_LEFT];
                        if (d != null) {
                            int x = X;
                            int y = Y;
                            Rect b = d.getBounds();
                            if ((x >= editText.getLeft()) && (x <= editText.getLeft() + b.width() + 10)) {
                                activity.showDialog(0);
                                return false;
                            }
                        }
                    }
                    editText.invalidate();
                } catch (Exception e) {
                    ;
                }
                // пусть кнопка также обрабатывает нажатия
                return false;
            }
        });


        EditText editTextPIN = rootView.findViewById(R.id.edit_enter_pin);
        editTextPIN.setOnFocusChangeListener(new PinFocusListener());

        editTextPIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText editText = rootView.findViewById(R.id.edit_enter_pin);

                // The clear icon appears as soon as the focused PIN field holds any character.
                if ((s.length() > 0) && (editText.isFocused())) {
                    Drawable img = getResources().getDrawable(R.drawable.ic_clear_edit);
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                Button buttonNext = rootView.findViewById(R.id.button_next);
                // Only exactly four characters enable Next. "123" disables it; "1234" enables it
                // and closes the keyboard; any other length disables it again.
                if (editText.getText().length() == 4) {
                    buttonNext.setEnabled(true);
                    //Убрать клавиатуру
                    hideKeyboard(PhoneActivationFragment.this);
                } else {
                    buttonNext.setEnabled(false);
                }
            }
        });

        editTextPIN.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    //Убрать клавиатуру
                    hideKeyboard(PhoneActivationFragment.this);
                    return true;
                }
                return false;
            }
        });

        editTextPIN.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = rootView.findViewById(R.id.edit_enter_pin);
                final int DRAWABLE_RIGHT = 2;
                final int X = (int) event.getX();
                final int Y = (int) event.getY();
                try {
                    //вызов диалога
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Drawable d = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
                        if (d != null) {
                            int x = X;
                            int y = Y;
                            Rect b = d.getBounds();
                            // Uses the same clear hit test as the phone field, but here the icon
                            // is also removed straight away.
                            if ((x >= editText.getRight() - b.width() - 10) && (x <= editText.getRight() - editText.getPaddingRight() + 10) && (y >= editText.getPaddingTop() - 10) && (y <= editText.getHeight() - editText.getPaddingBottom() + 10)) {
                                editText.setText("");
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                editText.requestFocus();
                                return false;
                            }
                        }
                    }
                    editText.invalidate();
                } catch (Exception e) {
                    ;
                }
                // пусть кнопка также обрабатывает нажатия
                return false;
            }
        });
        //Создаём фоновую задачу
        timerThread = new Thread() {
            public void run() {
                try {
                    //Запишем текущее время
                    long startTime = System.currentTimeMillis() - 2000;

                    // The loop checks every 200 ms and sends a tick once more than 1000 ms have
                    // passed, giving one tick about every 1.0 to 1.2 seconds. It stops when
                    // running turns false or onDestroyView replaces timerThread.
                    while (running && timerThread == this) {
                        try {
                            if (System.currentTimeMillis() - startTime > 1000) {
                                Message msg = new Message();
                                msg.what = 1; //Сообщение на UI
                                msg.arg1 = 12; //Обновляем прогрессбар
                                msg.arg2 = 12; //Обновляем прогрессбар

                                handler.sendMessage(msg);
                                startTime = System.currentTimeMillis();
                            }

                            // An interrupt from onDestroyView arrives here as
                            // InterruptedException. It is only logged, and the loop condition then
                            // sees that timerThread has changed and exits.
                            Thread.sleep(200);
                        } catch (Exception e) {
                            Log.e("iTaxi_Anket", "backgroundTimeService=>" + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    Log.e("iTaxi_Anket", "backgroundTimeService2=>" + e.getMessage());
                }
            }
        };

        Button buttonResendPIN = rootView.findViewById(R.id.button_resend_pin);
        buttonResendPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the 60-tick lockout before sending, so the very next tick already shows
                // the countdown and keeps Resend disabled.
                resendCountdown = 60;
                //Отправка запроса для отправки СМС
                /* Выполняем в фоновой задаче */
                EditText editText = rootView.findViewById(R.id.edit_enter_phone);
                String text = editText.getText().toString();
                //Убрать клавиатуру
                hideKeyboard(PhoneActivationFragment.this);

                // Example: the text "+7 900 000 11 22" is stripped to "79000001122", and the group
                // "7" splits it into prefix "7" and number "9000001122". The payload is therefore
                // the stripped digits.
                String group = "+7";
                group = group.replace("+", "").replace(" ", "");
                text = text.replace("+", "").replace(" ", "");
                // substring needs the stripped text to hold at least group.length() characters, or
                // it throws. Resend is only enabled for a complete number.
                String phone_prefix = text.substring(0, group.length());
                String phone_number = text.substring(phone_prefix.length(), text.length());

                /**
                 * Инициализируем прогрессбар
                 */
                ProgressBar progressBar = rootView.findViewById(R.id.progressBar_wait_sms);
                progressBar.setVisibility(View.VISIBLE);
                // The progress bar stays visible until a reply for this action reaches the
                // handler, which hides it again.
                ActivationTask task = new ActivationTask(activity, handler);
                task.execute(new String[]{"PhoneNewDriver", phone_prefix + phone_number});
            }
        });
        final Button buttonNext = rootView.findViewById(R.id.button_next);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before activation, Next submits the PIN as NewDriverEnterPIN and restarts the
                // resend countdown. Next is then disabled until the reply handling enables it
                // again.
                if (activated == false) {
                    resendCountdown = 60;
                    EditText editText = rootView.findViewById(R.id.edit_enter_pin);

                    //Убрать клавиатуру
                    hideKeyboard(PhoneActivationFragment.this);

                    /**
                     * Инициализируем прогрессбар
                     */
                    ProgressBar progressBar = rootView.findViewById(R.id.progressBar_wait_sms);
                    progressBar.setVisibility(View.VISIBLE);
                    ActivationTask task = new ActivationTask(activity, handler);
                    task.execute(new String[]{"NewDriverEnterPIN", editText.getText().toString()});
                    buttonNext.setEnabled(false);
                } else {
                    //Перезапуск
                    activity.finish();
                    Intent intent = new Intent(activity, MainActivity.class);
                    PhoneActivationFragment.this.startActivity(intent);
                }
            }
        });


        // The ticker starts only after the listeners are set up, so its first tick finds the
        // widgets configured.
        if (timerThread != null) {
            timerThread.start();  //Запускается поток
        }
        // Next starts disabled, and the PIN watcher enables it once four digits are typed.
        Button buttonNext_ = rootView.findViewById(R.id.button_next);
        buttonNext_.setEnabled(false);

        buttonNext_ = rootView.findViewById(R.id.button_next);
        buttonNext_.setEnabled(false);

        Button buttonNext1 = rootView.findViewById(R.id.button_next);
        buttonNext1.setHeight(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The field is cleared before the interrupt, so the thread, woken from its sleep, no
        // longer finds itself current and stops. The local copy keeps the reference needed for
        // interrupt.
        Thread thread = timerThread;
        timerThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored because the rest of the fragment reaches the host through this field. The cast
        // below requires the host to be a FormMainActivate, which the handler also needs for
        // showFragment.
        this.activity = activity;
        activity.invalidateOptionsMenu();
        ((FormMainActivate) this.activity).setTitle(R.string.menu_reg);
    }

}
