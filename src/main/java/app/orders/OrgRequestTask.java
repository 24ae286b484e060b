/*
 * Runs one of two form-encoded POST requests on a background thread and reports the server's reply
 * through a Handler. The constructor captures the Handler and the activity as context. It also
 * captures the device id, when the phone reports a network country. doInBackground picks the
 * request by its first argument and makes up to three attempts, sleeping one second after each
 * failure. The first attempt that gets a 200 status and reads the whole body passes that body to
 * postResult and returns "OK". Exhausted attempts return a fixed error string; an unknown command
 * returns an empty string without any request.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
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

public final class OrgRequestTask extends AsyncTask {

    /**
     * Receives one Message per successful request; when null, replies are dropped, but
     * doInBackground still returns "OK".
     */
    public android.os.Handler handler;
    /**
     * Source of the default SharedPreferences for the Lang value; it is set to the activity given
     * to the constructor.
     */
    public Context context;

    /**
     * Sent as IMEA in every request; the constructor fills it from TelephonyManager when it can.
     */
    public String DeviceID = ""; // идентификатор устройства
    /**
     * Sent as APPID; nothing in this class assigns it, so whatever value the caller sets before
     * execute is what goes out.
     */
    public String AppID = "";

    @Override
    public final void onPreExecute(){
    }

    @Override
    public final Object doInBackground(Object[] data) {
        Boolean result;
        // The runtime array must be a String[] with at least two entries for FindOrg and three for
        // EnterSmen; these reads sit outside the try, so a short array ends the task with an
        // exception rather than a retry.
        String[] params = (String[])data;
        if (params[0].equals("FindOrg")) {
            // Counts down three attempts; a success returns at once, while a run that keeps
            // failing makes 3 requests and spends about 3 s in the pauses before giving up.
            for (int i=3;i>0; i--) {
                String org_name = params[1];
                URL url = null;
                result = false;
                try {
                    url = new URL("https://api.service.example/api/GetOrg/");
                } catch (MalformedURLException e) {
                }
                // A fresh buffer for each attempt, so a partial body from a failed read never
                // carries into the next try.
                StringBuffer response = new StringBuffer();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    // Each attempt waits up to 7000 ms to connect and 7000 ms per read; a timeout
                    // throws into the outer catch and counts as a failed attempt.
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(7000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("http.protocol.content-charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Accept", "application/json");

                    SharedPreferences mCurrentDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    Log.d("iTaxi_Cloud", "Send findOrg=>" + org_name);

                    // Read from the lang_street preference on every attempt, with RU when unset.
                    String lang = mCurrentDefaultSharedPreferences.getString("lang_street", "RU");

                    // Every value goes through URLEncoder with UTF-8, so the body is pure ASCII;
                    // for example, the org name A B is sent as org_name=A+B.
                    String req = "IMEA=" + URLEncoder.encode(DeviceID, "UTF-8") +
                            "&APPID=" + URLEncoder.encode(AppID, "UTF-8") +
                            "&Lang=" + URLEncoder.encode(lang, "UTF-8") +
                            "&org_name=" + URLEncoder.encode(org_name, "UTF-8");

                    // Because the body is ASCII, this platform-charset byte count equals the
                    // number of UTF-8 bytes written below.
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(req.getBytes().length));
                    OutputStream ost = conn.getOutputStream();
                    BufferedWriter in = new BufferedWriter(new OutputStreamWriter(ost, "UTF-8"));
                    in.write(req);

                    in.flush();
                    in.close();
                    ost.close();

                    // Waits for the reply's status; a network error or timeout here throws, and
                    // the attempt fails.
                    int response_code=conn.getResponseCode();

                    // Only a 200 status can count as success; any other status retries.
                    boolean readOk = response_code == HttpURLConnection.HTTP_OK;
                    BufferedReader input;

                    // Проверяем статус ответ, может быть 404 если не верный url итп.
                    if (response_code == HttpURLConnection.HTTP_OK) {
                        input = null;
                        try {
                            // Ответ получен.
                            input = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));
                            String inputLine;
                            // readLine strips line terminators, so a multi-line body is joined
                            // into one string with no line breaks.
                            while ((inputLine = input.readLine()) != null) {
                                response.append(inputLine);
                            }
                        }
                        catch (IOException e) {
                            readOk = false;
                        }
                        finally {
                            // A failure while closing the reader also discards the attempt, even
                            // after the whole body was read.
                            try {
                                if(input!=null) input.close();
                            } catch (IOException e) {
                                readOk = false;
                            }
                        }
                        if (readOk) {
                            String resp = response.toString();
                            Log.d("iTaxi_Cloud", resp);
                        }
                    }
                    // Ошибка чтения ответа: попытка не засчитывается
                    if (readOk) {
                        conn.disconnect();

                        // The body goes to the Handler unparsed, tagged with the command name
                        // FindOrg.
                        postResult("FindOrg", response.toString());

                        result = true;
                    }
                } catch (Exception ex) {
                    // Any exception, including one while writing the body, makes the attempt fail
                    // and leads to a retry.
                    result = false;
                } finally {
                    // disconnect runs on every path, so the connection is released before the
                    // pause or the return.
                    if (conn != null) conn.disconnect();
                }
                if (result){
                    return "OK";
                }
                try {
                    // An interrupt during the pause is only printed; the remaining attempts still
                    // run.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Returned after the third failure; the Handler hears nothing in this case, only about
            // successes.
            return "Ошибка подключения";
        } else if (params[0].equals("EnterSmen")){
            // Same three-attempt scheme as FindOrg; params[1] is sent as org_uuid and params[2] as
            // pin.
            for (int i=3;i>0; i--) {
                String org_name = params[1];
                String pin = params[2];
                URL url = null;
                result = false;
                try {
                    url = new URL("https://api.service.example/api/EnterSmen/");
                } catch (MalformedURLException e) {
                }
                StringBuffer response = new StringBuffer();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(7000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("http.protocol.content-charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Accept", "application/json");

                    SharedPreferences mCurrentDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String lang = mCurrentDefaultSharedPreferences.getString("lang_street", "RU");

                    // The org identifier travels under org_uuid instead of org_name, and pin is
                    // added to the shared fields.
                    String req = "IMEA=" + URLEncoder.encode(DeviceID, "UTF-8") +
                            "&APPID=" + URLEncoder.encode(AppID, "UTF-8") +
                            "&Lang=" + URLEncoder.encode(lang, "UTF-8") +
                            "&org_uuid=" + URLEncoder.encode(org_name, "UTF-8") +
                            "&pin=" + URLEncoder.encode(pin, "UTF-8");

                    conn.setRequestProperty("Content-Length", "" + Integer.toString(req.getBytes().length));
                    OutputStream ost = conn.getOutputStream();
                    BufferedWriter in = new BufferedWriter(new OutputStreamWriter(ost, "UTF-8"));
                    in.write(req);

                    in.flush();
                    in.close();
                    ost.close();

                    int response_code=conn.getResponseCode();

                    boolean readOk = response_code == HttpURLConnection.HTTP_OK;
                    BufferedReader input;

                    // Проверяем статус ответ, может быть 404 если не верный url итп.
                    if (response_code == HttpURLConnection.HTTP_OK) {
                        input = null;
                        try {
                            // Ответ получен.
                            input = new BufferedReader(new InputStreamReader(
                                    conn.getInputStream()));
                            String inputLine;
                            while ((inputLine = input.readLine()) != null) {
                                response.append(inputLine);
                            }
                        }
                        catch (IOException e) {
                            readOk = false;
                        }
                        finally {
                            try {
                                if(input!=null) input.close();
                            } catch (IOException e) {
                                readOk = false;
                            }
                        }
                        if (readOk) {
                            String resp = response.toString();
                            Log.d("iTaxi_Cloud", resp);
                        }
                    }
                    // Ошибка чтения ответа: попытка не засчитывается
                    if (readOk) {
                        conn.disconnect();

                        // Tagged EnterSmen, so the Handler can tell this reply from a FindOrg
                        // reply that carries the same arg1 and arg2.
                        postResult("EnterSmen", response.toString());

                        result = true;
                    }
                } catch (Exception ex) {
                    result = false;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                if (result){
                    return "OK";
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "Ошибка подключения";

        }
        // Any other first argument makes no request and sends nothing to the Handler.
        return "";
    }

    /**
     * Wraps a reply in a new Message with fixed arg1 3 and arg2 10, plus a Bundle holding
     * MessageText (the body) and ActionName (the command). It is called on the background thread;
     * the Handler then delivers the message on its own Looper.
     */
    public final void postResult(String act, String resp) {
        if (handler == null) return;
        try {
            Message m = new Message();
            m.arg1 = 3;
            m.arg2 = 10;
            Bundle b = new Bundle();
            b.putString("MessageText", resp);
            b.putString("ActionName", act);
            m.setData(b);
            handler.sendMessage(m);
        } catch (Exception ex) {
            Log.e("iTaxi_Cloud", "JSON :" + ex.getMessage());
        }
    }

    /**
     * Device id lookup runs only when getNetworkCountryIso is non-empty. Any exception there, such
     * as a refused phone permission, leaves DeviceID at its initial value.
     */
    public OrgRequestTask(Activity parentActivity,  android.os.Handler h) {// конструктор класса

        handler = h;
        context = parentActivity;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPreferences.getString("UUID_Client", "");
        sharedPreferences.getString("UUID_Tmp", "");
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                if (!tm.getNetworkCountryIso().isEmpty()) {
                    String id = tm.getDeviceId();
                    if (id != null) DeviceID = id;
                    tm.getLine1Number();
                }
            } catch (Exception e) {

            }
        }
    };

}
