/*
 * Background service that fetches the Firebase instance token and registers it with the dispatch
 * server. onHandleIntent initializes Firebase, reads the token, stores it under token_fb, calls
 * sendTokenToServer and then sets sentTokenToServer to true. Any exception in these steps is
 * logged and skips the steps that remain. sendTokenToServer posts the session key and token as a
 * form to a fixed URL, and it logs the response body only when the server answers 200.
 */
package solrato.iTaxi.driver;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import app.orders.AppUtils;

import com.google.firebase.FirebaseApp;

/**
 * Fetches the Firebase token and sends it to the dispatch server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "iTaxi_RegService";


    /**
     * IntentService runs onHandleIntent on a worker thread that carries this name.
     */
    public RegistrationIntentService() {
        super("iTaxi");
    }


    public final void sendTokenToServer(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Nothing is sent while AppUtils.sessionKey is empty, and the log records only whether the
        // key is set, never its value.
        String KEY2 = AppUtils.sessionKey;
        String urlStringConnection = "https://api.dispatch.example/dev/update_token/";
        Log.d(TAG, "Start3_token KEY3:" + ("".equals(KEY2) ? "empty" : "set"));
        if (!KEY2.equals("")) {
            StringBuffer response = new StringBuffer();
            URL url = null;
            try {
                url = new URL(urlStringConnection);
            } catch (MalformedURLException e) {
                return;
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Connecting and reading each time out after 3000 ms, and a timeout lands in the
                // outer catch.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("http.protocol.content-charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "application/json");


                String p;
                // Both values are form-encoded as UTF-8 and sent under the names KEY3 and Token.
                p = "KEY3=" + URLEncoder.encode(KEY2, "UTF-8") + "&Token=" + URLEncoder.encode(token, "UTF-8");
                // This uses the default charset, but URL-encoded text is plain ASCII, so the count
                // matches the UTF-8 bytes the writer sends.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(p.getBytes().length));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(p);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // Only a 200 response is read and logged; any other code goes straight on to
                // disconnect without logging.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                    } catch (IOException e) {
                        // a failed read ends the request without logging the response
                        return;
                    } finally {
                        if (br != null) {
                            br.close();
                        }
                    }
                    Log.d(TAG, response.toString());
                }
                conn.disconnect();
            } catch (Exception e) {
                // connection errors are ignored
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    @Override
    public final void onHandleIntent(Intent intent) {


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d(TAG, "GetToken1_1");
        String token = null;
        try {
            FirebaseApp.initializeApp(this);

            Log.d(TAG, "GetToken2");
            com.google.firebase.iid.FirebaseInstanceId instanceId = com.google.firebase.iid.FirebaseInstanceId.getInstance();
            token = instanceId.getToken();

            Log.d(TAG, "Token:" + (token == null ? "null" : "received"));

            // The token is saved before the upload, so token_fb holds it even when the upload
            // never happens.
            sharedPreferences.edit().putString("token_fb", token).apply();

            sendTokenToServer(token);

            // This step is reached whenever sendTokenToServer returns, which it also does after a
            // failed upload because it catches its own exceptions.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh" + e);
        }
    }
}
