/*
 * Collects a numeric PIN from an on-screen keypad and submits it, together with the organisation
 * uuid held in the default preferences, as an "EnterSmen" request through OrgRequestTask. The
 * answer comes back on resultHandler. On "done", the token, the server list and the uuid are saved
 * to the "iCloud" preferences and MainActivity opens. Otherwise the error text appears in the
 * organisation label. updateMenuButtons keeps the three menu buttons matched to whether the PIN
 * field is empty, and the back key and menu tag "2" both return to FormLogin_iCloud1.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.orders.LocaleContext;
import app.orders.OrgRequestTask;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormLogin_iCloud_pin extends Activity
{
    public SharedPreferences prefs = null;

    public final static int ZERO_VALUE = 0;
    /**
     * Appends the clicked button's String tag to the PIN field, so field "12" plus tag "3" becomes
     * "123". It then refreshes the menu buttons and hides any error left in the organisation
     * label.
     */
    private class KeypadClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
            TextView MainCalcEdit = (TextView) findViewById(R.id.MainCalcEdit);
            String Pin;

            Pin = MainCalcEdit.getText()+(String) v.getTag();
            MainCalcEdit.setText(Pin);
            updateMenuButtons();
            TextView name_org = (TextView) findViewById(R.id.org_name_textView);
            name_org.setVisibility(View.INVISIBLE);
        }
    }
    public KeypadClickListener keypadClickListener = new KeypadClickListener();

    /**
     * Holds the field text only while the delete action trims it.
     */
    public String pinText = "";
    private class MenuClickListener implements View.OnClickListener
    {
        /**
         * Dispatches on the clicked button's String tag: "1" deletes the last digit, "2" goes back
         * to the previous login screen, and "3" submits. Whatever the tag, the organisation label
         * is hidden afterwards and the buttons are refreshed.
         */
        public void onClick(View v)
        {
            String ActionMenu = (String) v.getTag();
            if (ActionMenu.equals("1"))
            {
                TextView MainCalcEdit = (TextView) findViewById(R.id.MainCalcEdit);
                pinText = (String) MainCalcEdit.getText();
                // "123" becomes "12". This branch is reachable only with at least one digit,
                // because updateMenuButtons hides ButtonMenu1 while the field is empty.
                pinText = pinText.substring(0, pinText.length() - 1);
                MainCalcEdit.setText(pinText);

            }
            if (ActionMenu.equals("2"))
            {
                finish();
                Intent intent = new Intent(FormLogin_iCloud_pin.this, FormLogin_iCloud1.class);
                startActivity(intent);
            }
            if (ActionMenu.equals("3"))
            {
                // The progress bar shown here is hidden again in resultHandler once the
                // "EnterSmen" reply arrives.
                ProgressBar Pb = (ProgressBar) findViewById(R.id.enter_password_progress);
                Pb.setVisibility(View.VISIBLE);
                TextView MainCalcEdit = (TextView) findViewById(R.id.MainCalcEdit);
                // Sends the action name, the stored uuid (empty string if none is stored) and the
                // typed PIN. The reply is delivered to resultHandler carrying the same action
                // name.
                new OrgRequestTask(FormLogin_iCloud_pin.this, resultHandler)
                        .execute(new String[]{"EnterSmen", prefs.getString("findorginfo_uuid", ""), MainCalcEdit.getText() + ""});
            }

            TextView name_org = (TextView) findViewById(R.id.org_name_textView);
            name_org.setVisibility(View.INVISIBLE);
            updateMenuButtons();
        }
    }
    public MenuClickListener menuClickListener = new MenuClickListener();

    /**
     * Writes to the "iCloud" preferences file, not the default preferences that prefs reads.
     * commit() saves synchronously before returning.
     */
    public static void savePreference(final FormLogin_iCloud_pin activity, final String param, String value) {
        final SharedPreferences sp = activity.getSharedPreferences("iCloud", Context.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putString(param, value);
        edit.commit();
    }

    public final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            String ActionName;
            final Bundle data = msg.getData();
            // Only messages with arg1 equal to 3 whose ActionName is "EnterSmen" are acted on;
            // every other message is ignored.
            if(msg.arg1 == 3)
            {
                ActionName = data.getString("ActionName");
                data.getString("MessageText");
                if(ActionName.equals("EnterSmen"))
                {
                    ProgressBar Pb = (ProgressBar) findViewById(R.id.enter_password_progress);
                    // Hiding the bar before parsing leaves it hidden on success, on error text and
                    // on a JSON failure alike.
                    Pb.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject json = new JSONObject(data.getString("MessageText"));
                        // A missing "result" or "err_txt" key throws JSONException, which is logged
                        // and shown in the organisation label. The progress bar stays hidden.
                        String result = (String) json.get("result");
                        String err_txt = (String) json.get("err_txt");
                        // Only the exact string "done" counts as success; any other result shows
                        // err_txt instead.
                        if(result.equals("done")) {
                            String token = (String) json.get("token");
                            JSONArray srv_array = json.getJSONArray("servers");
                            // The server list is stored as the JSON text of the array, so readers
                            // must parse it back.
                            savePreference(FormLogin_iCloud_pin.this, "iCloudSrv", srv_array.toString());
                            savePreference(FormLogin_iCloud_pin.this, "token", token);
                            // Copies the organisation uuid from the default preferences into the
                            // "iCloud" file alongside the token.
                            String uuid = prefs.getString("findorginfo_uuid", "");
                            savePreference(FormLogin_iCloud_pin.this, "org_uuid", uuid);
                            Intent intent = new Intent(FormLogin_iCloud_pin.this, MainActivity.class);
                            // err_txt is read and forwarded even on success, so MainActivity
                            // receives whatever message the server included.
                            intent.putExtra("err_txt", err_txt);
                            startActivityForResult(intent, 0);
                            // Finishing after the start removes the PIN screen from the back
                            // stack.
                            finish();
                        } else {
                            TextView view = (TextView) findViewById(R.id.org_name_textView);
                            view.setVisibility(View.VISIBLE);
                            view.setText(err_txt);
                        }
                    } catch (JSONException e1) {
                        Log.d("iTaxi_","JSON :"+e1.getMessage());
                        TextView view = (TextView) findViewById(R.id.org_name_textView);
                        view.setVisibility(View.VISIBLE);
                        view.setText(e1.getMessage());
                    }
                }

            }
        }
    };

    /**
     * An empty field shows only ButtonMenu2 (back). Any text shows ButtonMenu1 and ButtonMenu3
     * (delete and submit) instead. This is what keeps delete and submit unreachable with no
     * digits.
     */
    public final void updateMenuButtons() {
        TextView MainCalcEdit = (TextView) findViewById(R.id.MainCalcEdit);
        if(MainCalcEdit.getText().length() == 0) {
            Button btn1 = (Button) findViewById(R.id.ButtonMenu1);
            btn1.setVisibility(View.INVISIBLE);
            Button btn2 = (Button) findViewById(R.id.ButtonMenu2);
            btn2.setVisibility(View.VISIBLE);
            Button btn3 = (Button) findViewById(R.id.ButtonMenu3);
            btn3.setVisibility(View.INVISIBLE);
        } else {
            Button btn1 = (Button) findViewById(R.id.ButtonMenu1);
            btn1.setVisibility(View.VISIBLE);
            Button btn2 = (Button) findViewById(R.id.ButtonMenu2);
            btn2.setVisibility(View.INVISIBLE);
            Button btn3 = (Button) findViewById(R.id.ButtonMenu3);
            btn3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleContext.applyLocale before the activity is built, so
        // its resources resolve through the returned context.
        super.attachBaseContext(LocaleContext.applyLocale(newBase));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // prefs is assigned before any listener is wired, since the menu listener and
        // resultHandler read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.login_pin);

        // All keypad buttons share one listener and differ only by their tags.
        Button button = (Button) findViewById(R.id.Button1);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button2);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button3);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button4);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button5);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button6);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button7);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button8);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button9);
        button.setOnClickListener(keypadClickListener);
        button = (Button) findViewById(R.id.Button11);
        button.setOnClickListener(keypadClickListener);

        button = (Button) findViewById(R.id.ButtonMenu1);
        button.setOnClickListener(menuClickListener);
        button = (Button) findViewById(R.id.ButtonMenu2);
        button.setOnClickListener(menuClickListener);
        button = (Button) findViewById(R.id.ButtonMenu3);
        button.setOnClickListener(menuClickListener);

        // Sets the menu buttons from the field's initial text before any click.
        updateMenuButtons();

        TextView NameOrg = (TextView) findViewById(R.id.name_org);
        // Shows the stored organisation name, or an empty string if none was saved.
        NameOrg.setText(prefs.getString("findorginfo_name", ""));
    }

    @Override
    public final void onBackPressed() {
            finish();
            Intent intent = new Intent(FormLogin_iCloud_pin.this, FormLogin_iCloud1.class);
            startActivity(intent);
    }

}
