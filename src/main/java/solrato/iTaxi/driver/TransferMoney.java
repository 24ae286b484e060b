/*
 * Lets the user look up a recipient by phone number and send a transfer to them, talking to
 * SolratoService through Messengers. onCreate loads the country list from flags.json, wires the
 * phone and edit_enter_pin fields, and binds the service. Once the service connects, the activity
 * hands it replyMessenger and sends a handshake. The resend button sends transfer_money_find, and
 * ReplyHandler parses the reply into persTo, clientTo and the two messages; when both targets are
 * found, dialog 1 lets the user keep one. The Next button then sends transfer_money_to with the
 * edit_enter_pin text and those targets, and the reply decides which controls are shown.
 */
package solrato.iTaxi.driver;

import app.orders.TimeUtil;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import androidx.appcompat.app.AppCompatActivity;

import api.internal.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.orders.AppUtils;
import app.orders.MainMenuAdapter2;
import app.orders.CountryInfo;
import app.orders.LocaleContext;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import packets.Preconditions;

/**
 * The public fields are shared by the listeners, the dialogs and ReplyHandler. ReplyHandler is
 * created with the thread that builds the activity, so its callbacks run on the same main thread
 * as the UI listeners.
 */
public class TransferMoney extends AppCompatActivity
{
    /**
     * Filled once in onCreate, in file order. The country dialog's adapter is built on this same
     * list, so a clicked position indexes straight into it.
     */
    public ArrayList<CountryInfo> countries = new ArrayList<>();
    /**
     * Driver target id from the last find reply, where "0" means none. It is reset before each
     * find request and by the dialog 1 buttons, and it is sent as pers_to.
     */
    public String persTo = "0";
    /**
     * Text of the TXTMessage node of a reply. It is shown in text_licence and in dialog 1, and it
     * keeps its old value when a reply lacks that node.
     */
    public String driverMessage = "";
    /**
     * Client target id from the last find reply, where "0" means none. It is cleared by the
     * to-driver and cancel buttons of dialog 1, and it is sent as client_to.
     */
    public String clientTo = "0";
    /**
     * Text of the TXTMessageClient node. It is shown when the client side is chosen or is the only
     * side found.
     */
    public String clientMessage = "";
    // The prefix of the country chosen in the list, else of the default country
    public String countryPrefix = "+7";
    /**
     * While this is above zero, the phone watcher leaves the resend button's enabled state alone.
     * At -1 or 0 the state is recomputed on every edit.
     */
    public int resendCountdown = -1;
    /**
     * Null until onServiceConnected runs. While it is null, sendRequest and sendHandshake return
     * without sending anything.
     */
    public Messenger serviceMessenger = null;
    /**
     * Created in onCreate and released by unbindService in onDestroy.
     */
    public ServiceConnection connection = null;
    /**
     * Given to the service as replyTo, so messages the service sends back are handled by
     * ReplyHandler.
     */
    public final Messenger replyMessenger = new Messenger(new ReplyHandler());
    /**
     * Applies the clicked country to the phone field and records its prefix for splitting the
     * number when resend is pressed.
     */
    public AdapterView.OnItemClickListener countryClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // Dismisses the country dialog and drops it from the activity's managed-dialog
                // cache, so the next showDialog(0) builds a new one.
                removeDialog(0);
                CountryInfo country = countries.get(position);
                countryPrefix = country.prefix;
                MaskedEditText phone = (MaskedEditText) findViewById(R.id.edit_enter_phone);
                phone.setMask(countries.get(position).mask);
                phone.setHint(countries.get(position).hint);
                // The hint is set before the text because writing the prefix runs the phone
                // watcher. The watcher then finds the flag by the new hint and re-evaluates the
                // resend button.
                phone.setText(countries.get(position).prefix);
            }
            catch(Exception e)
            {
            }
        }
    };
    public Preconditions preconditions = new Preconditions();
    /**
     * Turns the byte payload of a service reply into the string that ReplyHandler parses.
     */
    public SettingsStore packetDecoder = new SettingsStore(this, 9);

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever field holds focus.
     */
    public static void hideKeyboard(TransferMoney transferMoney)
    {
        ((InputMethodManager) transferMoney.getSystemService("input_method")).hideSoftInputFromWindow(transferMoney.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Wraps a request string in a Message with what 1 and arg1 21. The Bundle holds the body under
     * the key XML, even when the body is JSON, plus the flags under the keys shown. Nothing is
     * sent while serviceMessenger is null. A RemoteException or any other exception is printed,
     * not rethrown, so the caller never learns of a failed send.
     */
    public static void sendRequest(TransferMoney transferMoney, String xml, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSendPackets)
    {
        if (transferMoney.serviceMessenger != null)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 21;
            msg.arg2 = 0;
            Bundle bundle = new Bundle();
            bundle.putString("XML", xml);
            bundle.putBoolean("CallBackInfo", callBackInfo);
            bundle.putBoolean("ControlTimeSend", controlTimeSend);
            bundle.putLong("MaxWaitTime", maxWaitTime);
            bundle.putBoolean("IS_Last_Send_Packets", isLastSendPackets);
            msg.setData(bundle);
            try
            {
                try
                {
                    transferMoney.serviceMessenger.send(msg);
                }
                catch(RemoteException remoteException)
                {
                    remoteException.printStackTrace();
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Sends a bare Message with what 1, arg1 2002 and no Bundle. It is called right after the
     * reply messenger is handed to the service.
     */
    public static void sendHandshake(TransferMoney transferMoney)
    {
        if (transferMoney.serviceMessenger != null)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 2002;
            msg.arg2 = 0;
            try
            {
                try
                {
                    transferMoney.serviceMessenger.send(msg);
                }
                catch(RemoteException remoteException)
                {
                    remoteException.printStackTrace();
                }
            }
            catch(Exception exception)
            {
                Log.e("iTaxi1", "Ошибка:" + exception.getMessage());
            }
        }
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // Wraps the base context with LocaleContext.applyLocale before the activity uses it, so
        // resources are looked up through the wrapped context.
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(1);
        super.onCreate(bundle);
        setContentView(R.layout.transfer_money);
        try
        {
            // The asset is read with a single read into a buffer sized by available(). Each entry
            // needs all six keys. A missing key or malformed JSON is printed and stops the loop,
            // leaving only the entries read before it.
            InputStream inputStream = getAssets().open("flags.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            JSONArray jSONArray = new JSONArray(json);
            for (int i = 0; i < jSONArray.length(); i++)
            {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                CountryInfo countryInfo = new CountryInfo();
                countryInfo.icon = jSONObject.getString("icon");
                countryInfo.name = jSONObject.getString("name");
                countryInfo.prefix = jSONObject.getString("prefix");
                countryInfo.mask = jSONObject.getString("mask");
                countryInfo.hint = jSONObject.getString("hint");
                // An is_default value of 1 marks the country used to preset the phone field.
                countryInfo.isDefault = jSONObject.getInt("is_default");
                this.countries.add(countryInfo);
            }
        }
        catch(IOException | JSONException e)
        {
            e.printStackTrace();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.transfer_money_caption);
        MaskedEditText phoneEditText = (MaskedEditText) findViewById(R.id.edit_enter_phone);
        try
        {
            // The first country with isDefault 1 wins. If there is none, or the list is empty, the
            // loop sets nothing, and countryPrefix keeps its initial "+7".
            for (int i = 0; i < this.countries.size(); i++)
            {
                if (this.countries.get(i).isDefault == 1)
                {
                    phoneEditText.setText(this.countries.get(i).prefix);
                    countryPrefix = this.countries.get(i).prefix;
                    phoneEditText.setHint(this.countries.get(i).hint);
                    phoneEditText.setMask(this.countries.get(i).mask);
                    break;
                }
            }
        }
        catch(Exception e)
        {
            Log.e("iTaxi_", e.getMessage());
        }
        // Keeps the flag, the clear icon and the resend button in step with the phone text; it
        // runs after every change, including setText calls made in code.
        phoneEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public final void afterTextChanged(Editable editable)
            {
                MaskedEditText phone = (MaskedEditText) findViewById(R.id.edit_enter_phone);
                Drawable flagDrawable = null;
                String hint = phone.getHint().toString();
                // The flag of the country whose hint is shown goes on the left
                if (!hint.equals(""))
                {
                    for (int i = 0; i < countries.size(); i++)
                    {
                        if (countries.get(i).hint.equals(hint))
                        {
                            flagDrawable = getResources().getDrawable(
                                    getResources().getIdentifier(countries.get(i).icon, "drawable", getPackageName()));
                            break;
                        }
                    }
                }
                // The clear icon is shown only with at least two characters and focus. For
                // example, a field holding just "+" shows the flag alone.
                if (editable.length() > 1 && phone.isFocused())
                {
                    phone.setCompoundDrawablesWithIntrinsicBounds(flagDrawable, null,
                            getResources().getDrawable(R.drawable.ic_clear_edit), null);
                }
                else
                {
                    phone.setCompoundDrawablesWithIntrinsicBounds(flagDrawable, null, null, null);
                }
                Button resendButton = (Button) findViewById(R.id.button_resend_pin);
                String hintPhone = phone.getHint().toString();
                // Strips spaces and plus signs so the text can be compared with the hint; for
                // example, "+7 912 345" becomes "7912345".
                String phonePlusNumber = phone.getText().toString().replace(" ", "").replace("+", "");
                if (resendCountdown <= 0)
                {
                    // Resend is enabled only when the text is as long as the mask and its digits
                    // differ from the hint. The keyboard is hidden once that happens. A shorter
                    // text, or one equal to the sample hint, disables the button.
                    if (phone.getMask().length() == phone.getText().length() && !hintPhone.equals(phonePlusNumber))
                    {
                        resendButton.setEnabled(true);
                        TransferMoney.hideKeyboard(TransferMoney.this);
                    }
                    else
                    {
                        resendButton.setEnabled(false);
                    }
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }
        });

        phoneEditText.setOnFocusChangeListener(new PhoneFocusListener());
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                // A null event or any key code other than 66 returns false, so the editor's
                // default action handling still runs. Key code 66 hides the keyboard and consumes
                // the action.
                if (keyEvent == null || keyEvent.getKeyCode() != 66)
                {
                    return false;
                }
                hideKeyboard(TransferMoney.this);
                return true;
            }
        });

        // This runs after the watcher is attached, so afterTextChanged fires at once and draws the
        // flag that matches the current hint. The text replaces whatever the default-country loop
        // wrote.
        phoneEditText.setText("+7");
        phoneEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View view, MotionEvent event)
            {
                EditText editText = (EditText) findViewById(R.id.edit_enter_phone);
                int action = event.getAction();
                try
                {
                    // Only action 0 is hit-tested. Every other action just invalidates the field
                    // and returns false.
                    if (action == 0)
                    {
                        // A tap on the right drawable clears the field
                        Drawable drawableRight = editText.getCompoundDrawables()[2];
                        if (drawableRight != null)
                        {
                            int touchX = (int) event.getX();
                            int touchY = (int) event.getY();
                            Rect bounds = drawableRight.getBounds();
                            // The hit box around the right drawable is widened by 10 px on each
                            // side. For example, with getRight() at 500, a 40 px icon and a right
                            // padding of 16, x must lie between 450 and 494. y runs from
                            // paddingTop-10 to height-paddingBottom+10.
                            int right = editText.getRight() - bounds.width() - 10;
                            int rightX = editText.getRight() - editText.getPaddingRight() + 10;
                            int top = editText.getPaddingTop() - 10;
                            int rightY = editText.getHeight() - editText.getPaddingBottom() + 10;
                            if (touchX >= right && touchX <= rightX && touchY >= top && touchY <= rightY)
                            {
                                editText.setText("");
                                editText.requestFocus();
                                // Returning false lets the EditText still handle the touch itself,
                                // for example to place the cursor.
                                return false;
                            }
                        }
                        // A tap on the flag opens the country list
                        Drawable drawableLeft = editText.getCompoundDrawables()[0];
                        if (drawableLeft != null)
                        {
                            int touchX = (int) event.getX();
                            int touchY = (int) event.getY();
                            Rect bounds = drawableLeft.getBounds();
                            int left = editText.getLeft();
                            // The flag hit box runs from getLeft() to getLeft() plus the icon
                            // width plus 10, at any y. For example, a left of 0 and a 48 px flag
                            // accept x from 0 to 58.
                            int leftWidth = editText.getLeft() + bounds.width() + 10;
                            if (touchX >= left && touchX <= leftWidth)
                            {
                                // Opens the country picker that onCreateDialog builds for id 0.
                                showDialog(0);
                                return false;
                            }
                        }
                    }
                    editText.invalidate();
                }
                catch(Exception e)
                {

                }
                return false;
            }
        });

        // The edit_enter_pin field: its text is what the Next button sends as money_to.
        EditText editTextPin = (EditText) findViewById(R.id.edit_enter_pin);
        editTextPin.setOnFocusChangeListener(new PinFocusListener());
        editTextPin.addTextChangedListener(new TextWatcher()
        {
            @Override
            public final void afterTextChanged(Editable editable)
            {
                EditText editText = (EditText) findViewById(R.id.edit_enter_pin);
                // The clear icon needs at least one character and focus. The Next button is
                // enabled exactly when the field is non-empty, whatever the focus.
                if (editable.length() > 0 && editText.isFocused())
                {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_clear_edit), null);
                }
                else
                {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                ((Button) findViewById(R.id.button_next)).setEnabled(editText.getText().length() > 0);
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {

            }
        });
        editTextPin.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                // Same rule as the phone field: only key code 66 hides the keyboard and consumes
                // the action.
                if (keyEvent == null || keyEvent.getKeyCode() != 66)
                {
                    return false;
                }
                hideKeyboard(TransferMoney.this);
                return true;
            }
        });

        editTextPin.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public final boolean onTouch(View view, MotionEvent event)
            {
                EditText editText = (EditText) findViewById(R.id.edit_enter_pin);
                int action = event.getAction();
                try
                {
                    if (action == 0)
                    {
                        Drawable drawableRight = editText.getCompoundDrawables()[2];
                        if (drawableRight != null)
                        {
                            int touchX = (int) event.getX();
                            int touchY = (int) event.getY();
                            Rect bounds = drawableRight.getBounds();
                            int right = editText.getRight() - bounds.width() - 10;
                            int rightX = editText.getRight() - editText.getPaddingRight() + 10;
                            int top = editText.getPaddingTop() - 10;
                            int rightY = editText.getHeight() - editText.getPaddingBottom() + 10;
                            if (touchX >= right && touchX <= rightX && touchY >= top && touchY <= rightY)
                            {
                                editText.setText("");
                                // Unlike the phone field, the icon is also removed here directly,
                                // right after the text is cleared.
                                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                editText.requestFocus();
                                return false;
                            }
                        }
                    }
                    editText.invalidate();
                }
                catch(Exception e)
                {
                }
                return false;
            }
        });

        ((Button) findViewById(R.id.button_resend_pin)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Builds and sends the transfer_money_find request for the typed phone number.
                EditText phoneEditText = (EditText) findViewById(R.id.edit_enter_phone);
                TransferMoney.hideKeyboard(TransferMoney.this);
                String enteredPhone = phoneEditText.getText().toString();
                String prefix = countryPrefix.replace("+", "").replace(" ", "");
                String phone = enteredPhone.replace("+", "").replace(" ", "");
                // The number is split by the length of the chosen country's prefix. For example,
                // countryPrefix "+7" and the text "+7 912 345 67 89" give prefix "7" and phone
                // "79123456789", so phonePrefix is "7" and phoneNumber is "9123456789". The prefix
                // sent is taken from the typed text; countryPrefix only supplies the length.
                String phonePrefix = phone.substring(0, prefix.length());
                String phoneNumber = phone.substring(phonePrefix.length(), phone.length());
                ((ProgressBar) findViewById(R.id.progressBar_wait_sms)).setVisibility(0);
                // Targets from an earlier search are cleared before the new reply arrives.
                persTo = "0";
                clientTo = "0";
                String xml = "";
                // AppUtils.format selects the body format. For any value other than xml or json,
                // the request is an empty string.
                if (AppUtils.format.equals("xml"))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<mdv ver=\"1\" command=\"transfer_money_find\" >");
                    sb.append("<phone_prefix>").append(phonePrefix).append("</phone_prefix>");
                    sb.append("<phone>").append(phoneNumber).append("</phone>");
                    sb.append("</mdv>");
                    xml = sb.toString();
                }
                String request = xml;
                if (AppUtils.format.equals("json"))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("{ \"cmd\":\"transfer_money_find\", ");
                    sb.append(" \"phone_prefix\":\"").append(phonePrefix).append("\", ");
                    sb.append(" \"phone\":\"").append(phoneNumber).append("\" ");
                    sb.append("}");
                    request = sb.toString();
                }
                // Sent with CallBackInfo and ControlTimeSend set to true, IS_Last_Send_Packets set
                // to false, and a deadline from TimeUtil.deadlineAfter(15). The answer comes back
                // through ReplyHandler as a transfer_money_find command.
                sendRequest(TransferMoney.this, request, true, true, TimeUtil.deadlineAfter(15), false);
            }
        });

        ((Button) findViewById(R.id.button_next)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                ((ProgressBar) findViewById(R.id.progressBar_wait_sms)).setVisibility(0);
                // Sends transfer_money_to with the current field text and the stored targets.
                EditText pinEditText = (EditText) findViewById(R.id.edit_enter_pin);
                String xml = "";
                if (AppUtils.format.equals("xml"))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<mdv ver=\"1\" command=\"transfer_money_to\" >");
                    // If the user chose a side in dialog 1, at most one of persTo and clientTo is
                    // non-"0" at this point.
                    sb.append("<money_to>").append(pinEditText.getText().toString()).append("</money_to>");
                    sb.append("<pers_to>").append(persTo).append("</pers_to>");
                    sb.append("<client_to>").append(clientTo).append("</client_to>");
                    sb.append("</mdv>");
                    xml = sb.toString();
                }
                String request = xml;
                if (AppUtils.format.equals("json"))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("{ \"cmd\":\"transfer_money_to\", ");
                    sb.append(" \"money_to\":\"").append(pinEditText.getText().toString()).append("\", ");
                    sb.append(" \"pers_to\":\"").append(persTo).append("\", ");
                    sb.append(" \"client_to\":\"").append(clientTo).append("\" ");
                    sb.append("}");
                    request = sb.toString();
                }
                // Uses the same send flags and deadline as the find request; the reply is handled
                // in the transfer_money_to branch of ReplyHandler.
                sendRequest(TransferMoney.this, request, true, true, TimeUtil.deadlineAfter(15), false);
            }
        });

        ((Button) findViewById(R.id.button_next)).setEnabled(false);
        ((Button) findViewById(R.id.button_next)).setEnabled(false);
        ((TextView) findViewById(R.id.button_next)).setHeight(0);
        try
        {
            // Until onServiceConnected runs, serviceMessenger stays null and every request is
            // dropped.
            connection = new ServiceConnection()
            {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder binder)
                {
                    serviceMessenger = new Messenger(binder);
                    try
                    {
                        Message message = new Message();
                        // replyMessenger goes to the service as replyTo, in a message with what
                        // 65530, before the handshake is sent.
                        message.what = 65530;
                        message.replyTo = replyMessenger;
                        serviceMessenger.send(message);
                        TransferMoney.sendHandshake(TransferMoney.this);
                    }
                    catch(RemoteException e)
                    {
                        Log.e("iTaxi_", e.getMessage());
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName name)
                {

                }
            };
            // The bind uses no flags, so binding alone does not create the service. startService
            // runs only when bindService returns true, and onServiceConnected follows once the
            // service is running.
            if (bindService(new Intent(this, SolratoService.class).setPackage(getPackageName()), connection, 0))
            {
                startService(new Intent(this, SolratoService.class).setPackage(getPackageName()));
            }
        }
        catch(Exception e)
        {
            Log.e("iTaxi_", e.getMessage());
        }
    }

    @Override
    public final void onDestroy()
    {
        // Releases the binding made in onCreate.
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Builds managed dialogs: id 0 is the country picker and id 1 is the driver-or-client choice;
     * any other id returns null. The activity caches each dialog it creates, so later calls to
     * showDialog reuse it.
     */
    @Override
    public final Dialog onCreateDialog(int id, Bundle bundle)
    {
        if (id == 0)
        {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_main_menu, (ViewGroup) findViewById(R.id.main_menu_listView));
            ListView mainMenuListView = dialogView.findViewById(R.id.main_menu_listView);
            TextView captionTextView = dialogView.findViewById(R.id.textView6);
            // The caption of the shared menu layout is blanked for the country list.
            captionTextView.setText("");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            // The adapter is built on the same countries list the click listener indexes, so
            // positions match.
            MainMenuAdapter2 adapter = new MainMenuAdapter2(this, this.countries);
            mainMenuListView.setAdapter(adapter);
            mainMenuListView.setOnItemClickListener(countryClickListener);
            builder.setPositiveButton(R.string.Close, new CancelDialogListener());
            return builder.create();
        }
        else if (id == 1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            StringBuilder message = new StringBuilder();
            // The message is the client text, an HTML line break, then the driver text, rendered
            // through Html.fromHtml.
            message.append(clientMessage);
            message.append("<br>");
            message.append(driverMessage);

            builder.setMessage(Html.fromHtml(message.toString()));
            builder.setTitle(getResources().getString(R.string.transfer_money_caption));
            // The to-client button clears persTo and keeps clientTo. It then shows the
            // edit_enter_pin controls and the client message, and hides the resend button.
            builder.setNeutralButton(R.string.transfer_money_to_client, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i)
                {
                    persTo = "0";
                    ((Button) findViewById(R.id.button_resend_pin)).setVisibility(4);
                    ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(0);
                    ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(0);
                    ((Button) findViewById(R.id.button_next)).setVisibility(0);
                    TextView textLicence = (TextView) findViewById(R.id.text_licence);
                    textLicence.setText(clientMessage);
                    textLicence.setVisibility(0);
                }

            });
            // Cancel clears both targets, so a Next press sends pers_to and client_to as "0".
            builder.setNegativeButton(R.string.transfer_money_to_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i)
                {
                    persTo = "0";
                    clientTo = "0";
                    dialogInterface.cancel();
                }
            });
            // The to-driver button clears clientTo and keeps persTo. It then shows the same
            // controls as the client choice, with the driver message instead.
            builder.setPositiveButton(R.string.transfer_money_to_driver, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i)
                {
                    clientTo = "0";
                    ((Button) findViewById(R.id.button_resend_pin)).setVisibility(4);
                    ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(0);
                    ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(0);
                    ((Button) findViewById(R.id.button_next)).setVisibility(0);
                    TextView textLicence = (TextView) findViewById(R.id.text_licence);
                    textLicence.setText(driverMessage);
                    textLicence.setVisibility(0);
                }
            });

            return builder.create();
        }
        return null;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu items are inflated; returning true still shows the menu, and the action bar gets
        // an up button.
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The item with id 16908332 finishes the activity. Every item, that one included, is still
        // passed to the superclass.
        if (item.getItemId() == 16908332)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before each showing of a managed dialog. Because dialog 1 is cached after it is first
     * built, its message is rebuilt here from the current clientMessage and driverMessage.
     */
    @Override
    public final void onPrepareDialog(int id, Dialog dialog, Bundle bundle)
    {
        super.onPrepareDialog(id, dialog, bundle);
        if (id == 1)
        {
            StringBuilder message = new StringBuilder();
            message.append(clientMessage);
            message.append("<br>");
            message.append(driverMessage);
            ((AlertDialog) dialog).setMessage(Html.fromHtml(message.toString()));
        }
    }

    /**
     * Receives messages from the service and updates the screen from transfer_money_find and
     * transfer_money_to replies.
     */
    public final class ReplyHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            // Only messages with arg1 equal to 4 carry a packet: arg2 gives its type, and the
            // bytes sit under BinData.
            if (msg.arg1 == 4)
            {
                Bundle bundle = msg.getData();
                int packetType = msg.arg2;
                byte[] bData = bundle.getByteArray("BinData");
                // Only the packet types that carry transfer replies are handled
                if (packetType != 56 && packetType != -2147483592 && packetType != 57)
                {
                    return;
                }
                // The first 39 bytes are skipped and the rest is decoded; for example, a 139-byte
                // packet decodes 100 bytes.
                String result = packetDecoder.decode(bData, 39, bData.length - 39);
                Log.d("iTaxi1", "Start Передача XML запроса/ответа");
                String resultString = "";
                // An empty decode is ignored. Otherwise the text is parsed as XML whatever
                // AppUtils.format says, and the root's command attribute picks the branch.
                if (!result.equals(""))
                {
                    try
                    {
                        Document doc;
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(result));
                        try
                        {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            doc = db.parse(is);
                        }
                        catch(SAXException | IOException | ParserConfigurationException e)
                        {
                            e.printStackTrace();
                            // On a parse failure the reply is dropped, and the progress bar keeps
                            // its current state.
                            return;
                        }
                        Element element = doc.getDocumentElement();
                        // Only direct children of the root are read. If a tag repeats, the last
                        // one wins.
                        NodeList nodeList = element.getChildNodes();
                        String command = element.getAttribute("command");
                        if (command.equals("transfer_money_find"))
                        {
                            ((ProgressBar) findViewById(R.id.progressBar_wait_sms)).setVisibility(4);
                            // Both targets are reset, so a reply that lacks PersTo or ClientTo
                            // leaves that side at "0".
                            persTo = "0";
                            clientTo = "0";
                            String result1 = "";
                            for (int i = 0; i < nodeList.getLength(); i++)
                            {
                                Node node = nodeList.item(i);
                                if (node.getNodeName().equals("result"))
                                {
                                    result1 = node.getTextContent();
                                }
                                if (node.getNodeName().equals("TXTMessage"))
                                {
                                    driverMessage = node.getTextContent();
                                }
                                if (node.getNodeName().equals("TXTMessageClient"))
                                {
                                    clientMessage = node.getTextContent();
                                }
                                if (node.getNodeName().equals("PersTo"))
                                {
                                    persTo = node.getTextContent();
                                }
                                if (node.getNodeName().equals("ClientTo"))
                                {
                                    clientTo = node.getTextContent();
                                }
                            }
                            if (result1.equals("done"))
                            {
                                // Both a driver and a client were found: let the user choose
                                if (!persTo.equals("0") && !clientTo.equals("0"))
                                {
                                    // Dialog 1 lets the user keep one side; onPrepareDialog
                                    // refreshes its text with the messages just stored.
                                    showDialog(1);
                                }
                                else
                                {
                                    ((Button) findViewById(R.id.button_resend_pin)).setVisibility(4);
                                    ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(0);
                                    ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(0);
                                    ((Button) findViewById(R.id.button_next)).setVisibility(0);
                                    TextView textLicence = (TextView) findViewById(R.id.text_licence);
                                    // Shows the text for the side that was found: persTo "0"
                                    // selects clientMessage, any other value selects
                                    // driverMessage. With both at "0", the client text is shown.
                                    textLicence.setText(persTo.equals("0") ? clientMessage : driverMessage);
                                    textLicence.setVisibility(0);
                                }
                            }
                            else
                            {
                                // Any result other than done shows the resend button again, hides
                                // the edit_enter_pin controls, and puts driverMessage in
                                // text_licence.
                                EditText pinEditText = (EditText) findViewById(R.id.edit_enter_pin);
                                ((Button) findViewById(R.id.button_resend_pin)).setVisibility(0);
                                ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(4);
                                ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(4);
                                ((Button) findViewById(R.id.button_next)).setVisibility(4);
                                TextView textLicence = (TextView) findViewById(R.id.text_licence);
                                textLicence.setText(driverMessage);
                                textLicence.setVisibility(0);
                            }
                        }
                        // A transfer_money_to reply of done goes back to the resend controls. Any
                        // other result keeps the edit_enter_pin controls visible so another
                        // transfer_money_to can be sent. Both cases show TXTMessage in
                        // text_licence.
                        if (command.equals("transfer_money_to"))
                        {
                            ((ProgressBar) findViewById(R.id.progressBar_wait_sms)).setVisibility(4);
                            String strComment = "";
                            for (int i = 0; i < nodeList.getLength(); i++)
                            {
                                Node node = nodeList.item(i);
                                if (node.getNodeName().equals("result"))
                                {
                                    resultString = node.getTextContent();
                                }
                                if (node.getNodeName().equals("TXTMessage"))
                                {
                                    strComment = node.getTextContent();
                                }
                            }
                            // resultString is declared outside the branches, but only this branch
                            // assigns or reads it.
                            if (resultString.equals("done"))
                            {
                                EditText pinEditText = (EditText) findViewById(R.id.edit_enter_pin);
                                ((Button) findViewById(R.id.button_resend_pin)).setVisibility(0);
                                ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(4);
                                ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(4);
                                ((Button) findViewById(R.id.button_next)).setVisibility(4);
                                TextView textLicence = (TextView) findViewById(R.id.text_licence);
                                textLicence.setText(strComment);
                                textLicence.setVisibility(0);
                            }
                            else
                            {
                                ((Button) findViewById(R.id.button_resend_pin)).setVisibility(4);
                                ((EditText) findViewById(R.id.edit_enter_pin)).setVisibility(0);
                                ((TextView) findViewById(R.id.hint_enter_pin)).setVisibility(0);
                                ((Button) findViewById(R.id.button_next)).setVisibility(0);
                                TextView textLicence = (TextView) findViewById(R.id.text_licence);
                                textLicence.setText(strComment);
                                textLicence.setVisibility(0);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e("iTaxi_", "Ошибка:" + e.getMessage());
                    }
                }
            }
        }
    }
}
