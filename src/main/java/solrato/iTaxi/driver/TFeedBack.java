/*
 * Collects a feedback email and message from the user and hands them back to the calling activity
 * as an XML string in the result intent, or closes with result code 7 when the user goes back.
 * While open, it binds to SolratoService through Messengers: once connected it registers
 * replyMessenger with the service and then sends a second message via notifyServer. Every button
 * click goes through MenuAllClick, which picks the action from the button's tag. Dialog 0 and
 * dialog 1 are built in onCreateDialog, and the alert's text is refreshed in onPrepareDialog.
 */
package solrato.iTaxi.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.orders.AppUtils;
import app.orders.LocaleContext;
import app.orders.SettingsManager;

import solrato.iTaxi.taxi068.R;

public class TFeedBack extends AppCompatActivity 
{
    /**
     * Receives the service's replies; it is handed to the service as replyTo in the first message
     * sent after connecting.
     */
    public final Messenger replyMessenger = new Messenger(new ReplyHandler());
    /**
     * Stays null until onServiceConnected runs, and notifyServer sends nothing while it is null.
     */
    public Messenger serverMessenger = null;
    public ServiceConnection connection = null;
    public ProgressDialog progressDialog = null;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContext.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme choice is stored as a string, so it is parsed here and a non-numeric value
        // throws. The default 0 keeps the manifest theme, 1 selects BlackTheme and 2 selects
        // WhiteTheme.
        int AutoTheme = Integer.parseInt(settings.getString("UseInthernalTheme","0"));
        if (AutoTheme==1) this.setTheme(R.style.BlackTheme);
        if (AutoTheme==2) this.setTheme(R.style.WhiteTheme);
        this.setContentView(R.layout.feed_back_form);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        final SettingsManager session = ((TMainClassApp)this.getApplication()).session;

        iButtonN1 Btn1 = findViewById(R.id.iButton1);
        Btn1.setTextAndIcon(this.getString(R.string.SendFeedBack),R.drawable.a8bm);
        // Tags tell MenuAllClick which action a button runs: 1 sends, 2 goes back and -1 does
        // nothing.
        Btn1.tag = 1;

        // кнопка2
        iButtonN1 Btn2 = findViewById(R.id.iButton2);
        Btn2.setTextAndIcon(this.getString(R.string.ButtonBack),R.drawable.a1bm);
        Btn2.tag = 2;

        iButtonN1 Btn3 = findViewById(R.id.iButton3);
        // The third button is shown blank and is given no click listener.
        Btn3.setTextAndIcon("",0);
        Btn3.tag = -1;

        //setup onclick listeners
        final iButtonN1 button1 = findViewById(R.id.iButton1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuAllClick(v);
            }
        });
        //setup onclick listeners
        final iButtonN1 button2 = findViewById(R.id.iButton2);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuAllClick(v);
            }
        });

        try {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    serverMessenger = new Messenger(binder);
                    try {
                        Message msg = new Message();
                        // This first message carries replyTo so the service can answer through
                        // ReplyHandler. notifyServer only runs after it, once serverMessenger is
                        // set.
                        msg.what = 65530;
                        msg.replyTo = replyMessenger;
                        serverMessenger.send(msg);
                        notifyServer(TFeedBack.this);
                    } catch (RemoteException e) {
                        Log.e("iTaxi_FeedBack",e.getMessage());
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent service = new Intent(this, SolratoService.class).setPackage(this.getPackageName());
            // With flags 0 the bind does not create the service itself. startService, called only
            // when the bind is accepted, launches it so that onServiceConnected can then deliver
            // the binder.
            if (bindService(service, connection, 0))
                startService(new Intent(this, SolratoService.class).setPackage(this.getPackageName()));
        } catch (Exception ex)
        {
          Log.e("iTaxi_FeedBack",ex.getMessage());
        }

    }

    @Override
    public final void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public final void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        // The alert is created once and then reused, so its message is reset from args on every
        // showDialog call. A null args leaves the previous message in place.
        if (id==1)
        {
            if (args==null)
                return;
            AlertDialog alertDialog;
            alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(args.getString("Label"));
        }
    }
    @Override
    public final Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        // Id 0 gives a progress dialog that is kept in progressDialog. Id 1 needs non-null args
        // holding Label and Title, because both are read directly. Any other id returns null.
        if (id==0)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.TitleSendMessage));
            dialog = progressDialog;
        }
        if (id==1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(args.getString("Label"))
                    .setTitle(args.getString("Title"))
                    .setNegativeButton(R.string.ButtonBack, new CancelClickListener());

            final AlertDialog alert = builder.create();
            dialog = alert;
        }

        return dialog;
    }


    public static void notifyServer(TFeedBack activity)
    {
        // Does nothing until the service is connected.
        if (activity.serverMessenger == null)
            return;
        Message msg = new Message();
        // Sent without replyTo, so any answer relies on the messenger registered in
        // onServiceConnected.
        msg.what = 1;
        msg.arg1 = 2002;
        msg.arg2 = 0;
        try {
            try {
                activity.serverMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }catch(Exception e)
        {
            Log.e("iTaxi1","Ошибка:"+e.getMessage());
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated. This only shows the action bar with its up button and title,
        // and returning true keeps the options menu enabled.
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the activity without setting a result, so the caller receives RESULT_CANCELED.
        if ( id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    public final class ReplyHandler extends Handler {

        public ReplyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies from the service are dispatched on arg1.
            switch (msg.arg1) {
                case 4:
                    final Bundle data = msg.getData();
                    break;
            }
        }
    }

    public void MenuAllClick(View v) {
        Intent data;
        iButtonN1 cb = (iButtonN1) v;
        Bundle bnd;
        Log.d("iTaxi_FeedBack","Нажата кнопка=>"+cb.tag);
        switch (cb.tag) {
            case 1: //Send
                EditText tEmail = (EditText) findViewById(R.id.email_feedback);
                EditText tText = (EditText) findViewById(R.id.message_feedback);
                // Only an empty message blocks sending, and the email may be left empty. The
                // Snackbar explains the problem and the form stays open.
                if (tText.getText().toString().equals(""))
                {
                    Snackbar.make(v,v.getResources().getText(R.string.Err2SendFeedBack),Snackbar.LENGTH_LONG).show();
                    return;
                }

                data = new Intent();
                bnd = new Bundle();
                String xml = "<mdv ver=\"1\" command=\"feedback\" >";
                xml = xml + "<email>";
                xml = xml + AppUtils.escapeForFormat(tEmail.getText().toString());
                xml = xml + "</email>";
                xml = xml + "<msg>";
                xml = xml + AppUtils.escapeForFormat(tText.getText().toString());
                xml = xml + "</msg>";
                xml = xml + "</mdv>";

                // The caller reads the XML from the SetXML extra, returned with RESULT_OK.
                bnd.putString("SetXML",xml);
                data.putExtras(bnd);
                setResult(RESULT_OK, data);
                finish();

                break;

            case 2: //CanExit
                Log.d("iTaxi_FeedBack","Закрыть окно");
                data = new Intent();
                bnd = new Bundle();
                data.putExtras(bnd);
                // Going back returns the custom result code 7 with an empty bundle, which keeps it
                // apart from RESULT_OK and from the RESULT_CANCELED of the up button.
                setResult(7, data);
                finish();
                break;
            case -1:
                break;
        }
    }

}
