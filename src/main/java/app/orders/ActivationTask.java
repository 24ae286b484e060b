/*
 * Runs driver activation, phone recovery, PIN confirmation and questionnaire requests over HTTP on
 * a background thread, choosing the operation by the first string passed to the task.
 * doInBackground first reads the push token from preferences. It then either handles
 * ActivateApplication itself with a GET, or hands off to one of seven POST helpers. Each helper
 * builds a form or multipart body, reads the whole reply into one string and reports to the
 * Handler given at construction. Replies that confirm activation are parsed as JSON: the returned
 * key is saved, the shared servers list is refilled and an organization record is stored through
 * the application's uploader.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.TMainClassApp;

import org.json.JSONObject;

/**
 * Parameters are strings, with the operation name at index 0 and that operation's arguments after
 * it; the result is whatever doInBackground returns.
 */
public final class ActivationTask extends AsyncTask< String, Integer, Object>
{
    /**
     * Sent as token_fb in every request; it stays empty until doInBackground copies the stored
     * value from preferences, so a helper called directly before that sends an empty token.
     */
    public String pushToken = "";
    /**
     * Default shared preferences of the activity, set once in the constructor; source of both the
     * language code and the push token.
     */
    public SharedPreferences                preferences  = null;
    /**
     * Always the Activity passed to the constructor, which is why the activation branches can cast
     * it back to Activity to reach the application object.
     */
    public Context context;
    /**
     * Receives every status message; sendStatus skips sending when it is null.
     */
    public Handler handler;
    /**
     * Endpoints from the last confirmed activation; each confirmation clears it, adds one entry
     * for IP1/Port1, and adds a second for IP2/Port2 when IP2 is non-empty.
     */
    public ArrayList<IpEndpoint> servers = new ArrayList<IpEndpoint>();

    /**
     * Stored language code, or ru when the lang key was never written; every request appends it as
     * the lang field as it stands.
     */
    public final String getLanguage() {
        return preferences.getString("lang", "ru");
    }

    /**
     * Looks up this app's own package in the package manager and returns its version name; the
     * fixed fallback text is returned if the package cannot be found.
     */
    public final String getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return "ErrorPackage";
        }
    }

    /**
     * Posts a message with arg1 set to 24, the caller's code in arg2 and the text under
     * MessageText; only the ActivateApplication branch of doInBackground calls it, with codes 1, 2
     * or 3.
     */
    public final void showMessage(String MessageText, int errorcode)
    {
        Message mess = new Message();
        mess.arg1 = 24;
        mess.arg2 = errorcode;
        Bundle dt = new Bundle();
        dt.putString("MessageText", MessageText);
        mess.setData(dt);
        // Отправка
        handler.sendMessage(mess);
    }

    /***
     * Контрcтруктор задачи
     *
     * @param activity      Родительская активность, из которой происходил запуск задачи
     * @param hand          Обработчик сообщений активности, если null, то статусы запросов
     *                      не передаются
     */
    public ActivationTask(Activity activity, Handler hand) {
        // The activity is kept as context; the later casts of context to Activity depend on this
        // assignment.
        handler = hand;
        context = activity;

        // Preferences are fetched once here, while the push token is read from them later, at the
        // start of each doInBackground run.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Posts the user id with device, version, platform, token, language and model fields to the
     * questionnaire load endpoint, then passes the raw reply text to the Handler as status 10. It
     * does not parse the reply. A bad URL, any exception, a read or close failure, or a non-200
     * code reports status 2 and returns false.
     */
    public final Boolean loadQuestionnaire(String idusr) {
        // Device identifier read from AppUtils at call time and sent as KEY2.
        String KEY2 = AppUtils.deviceId;
        String urlParameters;
        String verappName = getAppVersion();

        String verModel = Build.VERSION.RELEASE;
        // Gives text such as Android 13 for release 13; URL encoding later turns the space into a
        // plus sign.
        String platform = "Android " + verModel;

        String verDevice = Build.MODEL;

        // Collects the reply lines; readLine strips line breaks and append adds none, so a
        // multi-line body becomes one line.
        StringBuffer sb = new StringBuffer();
        urlParameters = "";
        String url_api = "/api/LoadQuestionnaire/";
        java.net.URL tmp_url;
        String url = "http://crm.driver-service.example:20514" + url_api;
        try {
            // The URL is built from a fixed string; if that fails, status 2 names the action and
            // the method stops before any connection is opened.
            tmp_url = new java.net.URL(url);
        } catch (java.net.MalformedURLException ex) {
            sendStatus(2, "LoadQuestionnaire", "MalformedURLException:" + ex.toString());
            return false;
        }
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            // POST with 25-second connect and read timeouts; setDoOutput must be true before
            // getOutputStream is called below.
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");

            // Every value except lang is URL-encoded as UTF-8, so a uuid of a b is sent as
            // uuid=a+b.
            urlParameters = "uuid="+URLEncoder.encode(idusr, "UTF-8")+"&KEY2=" + URLEncoder.encode(KEY2, "UTF-8") + "&Ver=" + URLEncoder.encode(verappName, "UTF-8") + "&PlatformName=" + URLEncoder.encode(platform, "UTF-8")+"&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+"&lang=" +getLanguage()+"&OemInfo="+URLEncoder.encode(verDevice, "UTF-8");

            // The length is the byte count from getBytes in the platform default charset, which is
            // UTF-8 on Android and matches the UTF-8 writer below; a body of just uuid=ab would
            // give 7.
            con.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            // Send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            // Closing the writer and then the stream ends the body; getResponseCode then completes
            // the exchange and waits for the reply status.
            writer.close();
            wr.close();
            int responseCode = con.getResponseCode();
            // Only 200 leads to reading the body; any other code disconnects and reports HTTP
            // followed by the code as status 2.
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                String inputLine;
                BufferedReader in = null;

                try {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }

                } catch (IOException ex) {
                    sendStatus(2, "LoadQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                    return false;
                } finally {
                    // The finally block disconnects before the reader is closed; a failure in
                    // either the read or the close reports status 2 and returns false.
                    con.disconnect();
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException ex) {
                        sendStatus(2, "LoadQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ", sb.toString());

            } else {
                con.disconnect();
                sendStatus(2, "LoadQuestionnaire", "HTTP " + responseCode);
                return false;
            }
            con.disconnect();

        } catch (java.lang.Exception ex) {
            sendStatus(2, "LoadQuestionnaire", ex.toString());
            return false;
        }
        // On success the whole reply text goes to the Handler as status 10 under the
        // LoadQuestionnaire action.
        sendStatus(10, "LoadQuestionnaire", sb.toString());
        return true;
    }

    /**
     * Posts a user's questionnaire data. If the JSON reply has result activate_app, it does the
     * same activation bookkeeping as the PIN handlers: it saves KEY3, rebuilds servers and stores
     * the organization. Network failures return false with status 2, and a failure during that
     * bookkeeping returns false with status 3. A reply that is not valid JSON sends status 3 but
     * still returns true.
     */
    public final Boolean saveQuestionnaire(String idusr, String data) {
        String KEY2 = AppUtils.deviceId;
        String urlParameters;
        String verappName = getAppVersion();

        String verModel = Build.VERSION.RELEASE;

        String verDevice = Build.MODEL;

        StringBuffer sb = new StringBuffer();
        urlParameters = "";
        String url_api = "/api/SaveQuestionnaire/";
        java.net.URL tmp_url;
        String url = "http://crm.driver-service.example:20514" + url_api;
        try {
            tmp_url = new java.net.URL(url);
        } catch (java.net.MalformedURLException ex) {
            sendStatus(2, "SaveQuestionnaire", "MalformedURLException:" + ex.toString());
            return false;
        }
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");

            // This body carries only uuid, KEY2, token_fb, lang and the whole questionnaire text
            // encoded into a single field.
            urlParameters = "uuid="+URLEncoder.encode(idusr, "UTF-8")+
                            "&KEY2=" + URLEncoder.encode(KEY2, "UTF-8") +
                            "&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+
                            "&lang=" + getLanguage()+
                            "&questionnaire="+URLEncoder.encode(data, "UTF-8");


            con.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            // send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            wr.close();
            // A non-200 code skips reading and leaves sb empty; parsing the empty text below then
            // throws JSONException, so the caller gets status 3 and a true return.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                String inputLine;
                BufferedReader in = null;

                try {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }

                } catch (IOException ex) {
                    sendStatus(2, "SaveQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                    return false;
                } finally {
                    con.disconnect();
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException ex) {
                        sendStatus(2, "SaveQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ", sb.toString());

            }
            con.disconnect();

        } catch (java.lang.Exception ex) {
            sendStatus(2, "SaveQuestionnaire", ex.toString());
            return false;
        }
        {
            try {
                // The body must be a single JSON object; any other text goes to the JSONException
                // branch.
                JSONObject mess_obj = new JSONObject(sb.toString());
                Log.e("iTaxi_Activ", "=>"+sb.toString());
                // If result is absent, get throws JSONException, which the outer catch turns into
                // status 3.
                if (mess_obj.get("result").toString().equals("activate_app")) {
                    try {
                        //Если активация завершена, заносим данные для дальнейшей работы в базу
                        String dls_key = mess_obj.get("KEY3").toString();
                        // The key is saved before the other fields are read, so if a later field
                        // is missing or malformed the key stays saved while the method returns
                        // false.
                        AppUtils.saveKey(context, dls_key);
                        //Объект организации
                        RouteData activOrg = new RouteData();
                        // The record reuses RouteData fields: to holds the UUID later passed to
                        // activateOrganization, from the name and comment the Logo value, and
                        // count is fixed at 1.
                        activOrg.to = mess_obj.get("UUID").toString();

                        activOrg.from = mess_obj.get("name").toString();
                        activOrg.comment = mess_obj.get("Logo").toString();
                        activOrg.count = 1;

                        // Clearing first means that after a confirmation servers holds only this
                        // reply's endpoints.
                        servers.clear();
                        IpEndpoint t = null;
                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        // The port text is parsed as an int, so a Port1 of 8080 gives priority
                        // 8080, while missing or non-numeric text throws and is caught below.
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        servers.add(t);

                        // A second IpEndpoint with the same values goes into activOrg.points, so
                        // the stored record and servers never share an instance.
                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        activOrg.points.add(t);

                        // The second endpoint is added only for a non-empty IP2, but IP2 must
                        // still be present, or get throws and the catch below reports status 3.
                        if (!mess_obj.get("IP2").toString().equals("")) {
                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            servers.add(t);

                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            activOrg.points.add(t);
                        }
                        // Reaches the uploader through the application object; this needs context
                        // to be an Activity whose application is TMainClassApp, and any
                        // ClassCastException goes to the catch below.
                        BsoDao uploder = ((TMainClassApp) ((Activity) context).getApplication()).uploader;
                        // The uploader is called in this order: delete the record, add it, then
                        // activate by the UUID held in to.
                        uploder.deleteOrganization(activOrg);
                        uploder.addOrganization(activOrg);
                        uploder.activateOrganization(activOrg.to);
                        Log.e("iTaxi_Activ", "Next1Activate");
                    }
                    catch (Exception ex) {
                        // Any failure in this block, such as a missing field or a bad port, sends
                        // status 3 with the raw reply and returns false.
                        Log.e("iTaxi_Activ", "Ошибка " + ex.getMessage());
                        sendStatus(3, "SaveQuestionnaire", sb.toString());
                        return false;
                    }
                }
                // Reached for any valid JSON reply, whether or not result was activate_app, so the
                // Handler gets the raw body as status 10 in both cases.
                sendStatus(10, "SaveQuestionnaire", sb.toString());

            } catch (org.json.JSONException ex) {
                // A body that cannot be parsed, or one without result, reports status 3 with the
                // raw text; the method still returns true.
                sendStatus(3, "SaveQuestionnaire", sb.toString());

            }
        }
        return true;
    }

    /**
     * Sends one file as multipart/form-data to the image endpoint, with the user id and field id
     * in the query string, and reports the reply as status 10. A failure to open the URL, the
     * connection or the file reports status 2 and returns false. A non-200 code skips reading and
     * still reports status 10, with empty text.
     */
    public final Boolean uploadImage(String idusr, String fileid, String filename) {
        String verappName = getAppVersion();

        String verModel = Build.VERSION.RELEASE;

        String verDevice = Build.MODEL;

        StringBuffer sb = new StringBuffer();
        // uuid and FieldID go into the query string exactly as passed in, so the multipart body
        // holds only the file part.
        String url_api = "/api/ApplyImageQuestionnaire/?uuid="+idusr+"&FieldID="+fileid;
        java.net.URL tmp_url;
        String url = "http://crm.driver-service.example:20514" + url_api;
        try {
            tmp_url = new java.net.URL(url);
        } catch (java.net.MalformedURLException ex) {
            sendStatus(2, "ApplyImageQuestionnaire", "MalformedURLException:" + ex.toString());
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) tmp_url.openConnection();

            connection.setRequestMethod("POST");
            // A random UUID string serves as the multipart boundary, which makes a clash with the
            // file's bytes very unlikely.
            String boundary = UUID.randomUUID().toString();

            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
        /*HTTP POST*/
            connection.setDoOutput(true);
            connection.setDoInput(true);
        /*HTTP HEADERS*/
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            // writeBytes keeps only the low byte of each char, so the header strings below are
            // written as single-byte text.
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // Part layout: the opening boundary line, then Content-Disposition with field name
            // NAME and the file's base name, then the content type, a blank line and the raw file
            // bytes.
            request.writeBytes("--" + boundary + "\r\n");
            // getName drops the directory part, so /sdcard/a/p.jpg is sent as p.jpg.
            request.writeBytes("Content-Disposition: form-data; name=\"NAME\"; filename=\"" + new File(filename).getName() + "\"\r\n");
            request.writeBytes("Content-Type: image/*\r\n\r\n");
        /*Content*/


            FileInputStream input = new FileInputStream(filename);
            try {
                int len;
                byte[] buffer2 = new byte[1024];
                // Copies in 1 KB chunks until read returns -1; the finally block closes the file
                // even if writing to the connection fails.
                while ((len = input.read(buffer2)) != -1) {
                    request.write(buffer2, 0, len);
                }
            } finally {
                input.close();
            }

            // The CRLF ends the file part, and the boundary followed by two dashes ends the whole
            // body.
            request.writeBytes("\r\n");
            request.writeBytes("--" + boundary + "--\r\n");
            request.flush();
            // Closing the request stream finishes the upload before the response code is read.
            request.close();

            int responseCode = connection.getResponseCode();
            // Only 200 leads to reading the reply; read or close failures report status 2 and
            // return false.
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                String inputLine;
                BufferedReader in = null;

                try {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        sb.append(inputLine);
                    }

                } catch (IOException ex) {
                    sendStatus(2, "ApplyImageQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                    return false;
                } finally {
                    connection.disconnect();
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException ex) {
                        sendStatus(2, "ApplyImageQuestionnaire", "UnsupportedEncodingException:" + ex.toString());
                        return false;
                    }
                }
                Log.d("iTaxi_Activ", sb.toString());
            }
            connection.disconnect();

        } catch (java.lang.Exception ex) {
            sendStatus(2, "ApplyImageQuestionnaire", ex.toString());
            return false;
        }
        // Success, or a non-200 code, ends here with the collected text as status 10 under
        // ApplyImageQuestionnaire.
        sendStatus(10, "ApplyImageQuestionnaire", sb.toString());
        return true;
    }

    /**
     * Posts a Handler message with arg1 fixed at 3 and the caller's type in arg2; the helpers use
     * 2 for connection failures, 3 for replies they cannot process and 10 for completed requests.
     * The action name is stored next to the text, so the receiver can tell which request a message
     * belongs to. Nothing is sent when there is no Handler, and an exception while sending is only
     * logged.
     */
    public final void sendStatus(int type_message,String action_name, String messageText) {
        //Вот тут отсылаем обратно на активность принятые данные  создаем сообщение
        if (handler == null)
            return;

        try {
            Message msg = new Message();
            //Установка кода запроса
            msg.arg1 = 3;
            msg.arg2 = type_message;
            Bundle dt = new Bundle();
            dt.putString("MessageText", messageText);
            dt.putString("ActionName", action_name);
            msg.setData(dt);
            handler.sendMessage(msg); //Отправляем ответ
        } catch (Exception ex) {
            Log.e("iTaxi_Activ", "JSON :" + ex.getMessage());
        }
    }

    /**
     * Posts a phone number to the phone recovery endpoint along with device and app details, and
     * passes the reply on as status 10 without parsing it. A bad URL, any exception, or a read or
     * close failure returns false with status 2. A non-200 code sends status 10 with empty text
     * and returns true.
     */
    private Boolean sendRestorePhone(String servicestring)
    {
        String KEY2= AppUtils.deviceId;

        String verappName= getAppVersion();

        String verModel=Build.VERSION.RELEASE;
        String platform="Android "+verModel;

        String verDevice= Build.MODEL;

        StringBuffer sb=new StringBuffer();
        final String urlParameters;
        String url_api="/api/RestoreDriverPhone/";
        java.net.URL tmp_url;
        String url="http://crm.driver-service.example:20514"+url_api;
        try {
            tmp_url=new java.net.URL(url);
        }
        catch (java.net.MalformedURLException ex) {
            sendStatus(2,"RestoreDriverPhone","MalformedURLException:"+ex.toString());
            return false;
        }
        try
        {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");
            // The number goes in the phone field; the remaining fields are the same set
            // loadQuestionnaire sends, in a different order.
            urlParameters = "phone="+URLEncoder.encode(servicestring, "UTF-8")+"&KEY2="+URLEncoder.encode(KEY2, "UTF-8")+"&Ver=" +URLEncoder.encode(verappName, "UTF-8")+"&PlatformName="+URLEncoder.encode(platform, "UTF-8")+"&lang="+getLanguage()+"&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+"&OemInfo="+URLEncoder.encode(verDevice, "UTF-8");

            con.setRequestProperty("Content-Length",""+Integer.toString(urlParameters.getBytes().length));
            // Send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            wr.close();
            int responseCode = con.getResponseCode();
            // Only 200 leads to reading the body; other codes fall through with sb still empty.
            if(responseCode == HttpURLConnection.HTTP_OK)
            { //success
                String inputLine;
                BufferedReader in=null;

                try
                {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }

                }
                catch (IOException ex)
                {
                    sendStatus(2,"RestoreDriverPhone","UnsupportedEncodingException:"+ex.toString());
                    return false;
                } finally
                {
                    // Disconnects before closing the reader; a close failure reports status 2 and
                    // returns false.
                    con.disconnect();
                    try
                    {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ex)
                    {
                        sendStatus(2,"RestoreDriverPhone","UnsupportedEncodingException:"+ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ",sb.toString());

            }

            con.disconnect();
        }
        catch (java.lang.Exception ex)
        {
            sendStatus(2,"RestoreDriverPhone",ex.toString());
            return false;
        }
        // Reports the reply text, possibly empty, under the RestoreDriverPhone action.
        sendStatus(10,"RestoreDriverPhone",sb.toString());
        return true;
    }

    /**
     * Posts the PIN that confirms phone recovery. When the JSON reply has result done, it saves
     * KEY3 and stores the organization and endpoints the same way ActivateApplication does. Unlike
     * saveQuestionnaire, a failure while storing is only logged and status 10 still follows. A
     * reply that cannot be parsed sends status 3 with a fixed message instead of the body. After
     * the request succeeds, the method returns true.
     */
    public final Boolean submitRestorePin(String servicestring)
    {
        String KEY2= AppUtils.deviceId;

        String verappName= getAppVersion();

        String verModel=Build.VERSION.RELEASE;
        String platform="Android "+verModel;

        String verDevice= Build.MODEL;


        StringBuffer sb=new StringBuffer();
        final String urlParameters;
        String url_api="/api/EnterPINRestoreDriverPhone/";
        java.net.URL tmp_url;
        String url="http://crm.driver-service.example:20514"+url_api;
        try {
            tmp_url=new java.net.URL(url);
        }
        catch (java.net.MalformedURLException ex) {
            sendStatus(2,"RestoreDriverPhoneEnterPIN","MalformedURLException:"+ex.toString());
            return false;
        }
        try
        {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");

            // The code the user entered goes in the pin field; the other fields match the phone
            // request.
            urlParameters = "pin="+URLEncoder.encode(servicestring, "UTF-8")+"&KEY2="+URLEncoder.encode(KEY2, "UTF-8")+"&Ver=" +URLEncoder.encode(verappName, "UTF-8")+"&PlatformName="+URLEncoder.encode(platform, "UTF-8")+"&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+"&lang="+getLanguage()+"&OemInfo="+URLEncoder.encode(verDevice, "UTF-8");

            con.setRequestProperty("Content-Length",""+Integer.toString(urlParameters.getBytes().length));
            // Send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            wr.close();
            int responseCode = con.getResponseCode();
            // A non-200 code skips reading, so the empty body fails JSON parsing below and status
            // 3 is sent.
            if(responseCode == HttpURLConnection.HTTP_OK)
            { //success
                String inputLine;
                BufferedReader in=null;

                try
                {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }

                }
                catch (IOException ex)
                {
                    sendStatus(2,"RestoreDriverPhoneEnterPIN","UnsupportedEncodingException:"+ex.toString());
                    return false;
                } finally
                {
                    con.disconnect();
                    try
                    {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ex)
                    {
                        sendStatus(2,"RestoreDriverPhoneEnterPIN","UnsupportedEncodingException:"+ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ",sb.toString());

            }

            con.disconnect();
        }
        catch (java.lang.Exception ex)
        {
            sendStatus(2,"RestoreDriverPhoneEnterPIN",ex.toString());
            return false;
        }
        {

            try {
                JSONObject mess_obj = new JSONObject(sb.toString());
                Log.e("iTaxi_Activ", "=>"+sb.toString());
                // Here the success value is done, as in ActivateApplication, while
                // saveQuestionnaire and submitNewDriverPin expect activate_app.
                if (mess_obj.get("result").toString().equals("done")) {
                    try {
                        //Если активация завершена, заносим данные для дальнейшей работы в базу
                        String dls_key = mess_obj.get("KEY3").toString();
                        // Saved before the other fields are read, so a later failure still leaves
                        // this key stored.
                        AppUtils.saveKey(context, dls_key);
                        //Объект организации
                        RouteData activOrg = new RouteData();
                        activOrg.to = mess_obj.get("UUID").toString();

                        activOrg.from = mess_obj.get("name").toString();
                        activOrg.comment = mess_obj.get("Logo").toString();
                        activOrg.count = 1;


                        // Same refill as in saveQuestionnaire: servers gets IP1 and, when IP2 is
                        // non-empty, IP2, with separate copies in activOrg.points.
                        servers.clear();
                        IpEndpoint t = null;
                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        servers.add(t);

                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        activOrg.points.add(t);

                        if (!mess_obj.get("IP2").toString().equals("")) {
                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            servers.add(t);

                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            activOrg.points.add(t);
                        }
                        // Needs context to be an Activity whose application is TMainClassApp;
                        // delete, add and activate run in that order.
                        BsoDao uploder = ((TMainClassApp) ((Activity) context).getApplication()).uploader;
                        uploder.deleteOrganization(activOrg);
                        uploder.addOrganization(activOrg);
                        uploder.activateOrganization(activOrg.to);
                        Log.e("iTaxi_Activ", "Next1Activate");

                    }
                    catch (Exception ex) {
                        // The failure is only logged; execution falls through to status 10 and the
                        // method returns true.
                        Log.e("iTaxi_Activ", "Ошибка " + ex.getMessage());
                    }
                }
                // Sent for every parsable reply, whatever its result value.
                sendStatus(10,"RestoreDriverPhoneEnterPIN",sb.toString());

            }
            catch (org.json.JSONException ex) {
                // Sends a fixed text rather than the raw body, unlike saveQuestionnaire.
                sendStatus(3,"RestoreDriverPhoneEnterPIN","Ошибка ответа.");
            }
        }
        return true;
    }

    /**
     * Registers a new driver's phone number; the request shape and reporting match
     * sendRestorePhone, under the action name PhoneNewDriver.
     */
    public final Boolean sendNewDriverPhone(String servicestring)
    {
        String KEY2= AppUtils.deviceId;

        String verappName= getAppVersion();


        String verModel=Build.VERSION.RELEASE;
        String platform="Android "+verModel;

        String verDevice= Build.MODEL;

        StringBuffer sb=new StringBuffer();
        final String urlParameters;
        String url_api="/api/PhoneNewDriver/";
        java.net.URL tmp_url;
        String url="http://crm.driver-service.example:20514"+url_api;
        try {
            tmp_url=new java.net.URL(url);
        }
        catch (java.net.MalformedURLException ex) {
            sendStatus(2,"PhoneNewDriver","MalformedURLException:"+ex.toString());
            return false;
        }
        try
        {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");
            // The phone field leads, followed by the shared device and app fields.
            urlParameters = "phone="+URLEncoder.encode(servicestring, "UTF-8")+"&KEY2="+URLEncoder.encode(KEY2, "UTF-8")+"&Ver=" +URLEncoder.encode(verappName, "UTF-8")+"&PlatformName="+URLEncoder.encode(platform, "UTF-8")+"&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+"&lang="+getLanguage()+"&OemInfo="+URLEncoder.encode(verDevice, "UTF-8");

            con.setRequestProperty("Content-Length",""+Integer.toString(urlParameters.getBytes().length));
            // Send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            wr.close();
            int responseCode = con.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
            { //success
                String inputLine;
                BufferedReader in=null;

                try
                {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }

                }
                catch (IOException ex)
                {
                    sendStatus(2,"PhoneNewDriver","UnsupportedEncodingException:"+ex.toString());
                    return false;
                } finally
                {
                    con.disconnect();
                    try
                    {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ex)
                    {
                        sendStatus(2,"PhoneNewDriver","UnsupportedEncodingException:"+ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ",sb.toString());

            }

            con.disconnect();
        }
        catch (java.lang.Exception ex)
        {
            sendStatus(2,"PhoneNewDriver",ex.toString());
            return false;
        }
        // Reports the reply text, possibly empty after a non-200 code, and returns true.
        sendStatus(10,"PhoneNewDriver",sb.toString());
        return true;
    }

    /**
     * Confirms the new-driver PIN; reply handling follows submitRestorePin, except that the
     * success value is activate_app and the action name is NewDriverEnterPIN.
     */
    public final Boolean submitNewDriverPin(String servicestring)
    {

        String KEY2= AppUtils.deviceId;
        final String urlParameters;

        String verappName= getAppVersion();

        String verModel=Build.VERSION.RELEASE;
        String platform="Android "+verModel;
        String verDevice= Build.MODEL;

        StringBuffer sb=new StringBuffer();

        String url_api="/api/NewDriverEnterPIN/";
        java.net.URL tmp_url;
        String url="http://crm.driver-service.example:20514"+url_api;
        try {
            tmp_url=new java.net.URL(url);
        }
        catch (java.net.MalformedURLException ex)
        {
            sendStatus(2,"NewDriverEnterPIN","MalformedURLException:"+ex.toString());
            return false;
        }
        try
        {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) tmp_url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("http.protocol.content-charset", "UTF-8");
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Accept", "application/json");

            // Same field set as the recovery PIN request, sent to a different endpoint.
            urlParameters = "pin="+URLEncoder.encode(servicestring, "UTF-8")+"&KEY2="+URLEncoder.encode(KEY2, "UTF-8")+"&Ver=" +URLEncoder.encode(verappName, "UTF-8")+"&PlatformName="+URLEncoder.encode(platform, "UTF-8")+"&token_fb="+URLEncoder.encode(pushToken, "UTF-8")+"&lang="+getLanguage()+"&OemInfo="+URLEncoder.encode(verDevice, "UTF-8");

            con.setRequestProperty("Content-Length",""+Integer.toString(urlParameters.getBytes().length));
            // Send request
            OutputStream wr = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(wr, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            wr.close();
            int responseCode = con.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
            { //success
                String inputLine;
                BufferedReader in=null;

                try
                {
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null)
                    {
                        sb.append(inputLine);
                    }

                }
                catch (IOException ex)
                {
                    sendStatus(2,"NewDriverEnterPIN","UnsupportedEncodingException:"+ex.toString());
                    return false;
                } finally
                {
                    con.disconnect();
                    try
                    {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ex)
                    {
                        sendStatus(2,"NewDriverEnterPIN","UnsupportedEncodingException:"+ex.toString());
                        return false;
                    }
                }

                Log.d("iTaxi_Activ",sb.toString());

            }

            con.disconnect();
        }
        catch (java.lang.Exception ex)
        {
            sendStatus(2, "NewDriverEnterPIN", ex.toString());
            return false;
        }

        {
            try {
                JSONObject mess_obj = new JSONObject(sb.toString());
                Log.e("iTaxi_Activ", "=>"+sb.toString());
                // Only activate_app triggers saving the key, the endpoints and the organization
                // record.
                if (mess_obj.get("result").toString().equals("activate_app")) {
                    try {
                        //Если активация завершена, заносим данные для дальнейшей работы в базу
                        String dls_key = mess_obj.get("KEY3").toString();
                        AppUtils.saveKey(context, dls_key);
                        //Объект организации
                        RouteData activOrg = new RouteData();
                        activOrg.to = mess_obj.get("UUID").toString();

                        activOrg.from = mess_obj.get("name").toString();
                        activOrg.comment = mess_obj.get("Logo").toString();
                        activOrg.count = 1;


                        servers.clear();
                        IpEndpoint t = null;
                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        servers.add(t);

                        t = new IpEndpoint();
                        t.name = mess_obj.get("IP1").toString();
                        t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                        activOrg.points.add(t);

                        if (!mess_obj.get("IP2").toString().equals("")) {
                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            servers.add(t);

                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP2").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                            activOrg.points.add(t);
                        }
                        BsoDao uploder = ((TMainClassApp) ((Activity) context).getApplication()).uploader;
                        uploder.deleteOrganization(activOrg);
                        uploder.addOrganization(activOrg);
                        uploder.activateOrganization(activOrg.to);
                        Log.e("iTaxi_Activ", "Next1Activate");

                    }
                    catch (Exception ex) {
                        // The failure is only logged, so status 10 still follows and true is
                        // returned.
                        Log.e("iTaxi_Activ", "Ошибка " + ex.getMessage());
                    }
                }
                sendStatus(10,"NewDriverEnterPIN",sb.toString());

            }
            catch (org.json.JSONException ex) {
                // An empty body from a non-200 code also ends here, since it is not valid JSON.
                sendStatus(3,"NewDriverEnterPIN","Ошибка ответа.");
            }
        }

        return true;
    }

    /**
     * Runs off the main thread; param[0] chooses the operation and the entries after it are its
     * arguments. SaveQuestionnaire needs two arguments, ApplyImageQuestionnaire needs three, and
     * every other operation needs one. An unknown name returns null at once. Otherwise a failed
     * operation waits one second and returns the error text, and a successful one returns the OK
     * text.
     */
    @Override
    public final Object doInBackground(String... param) {
        boolean result = false;

        Log.d("iTaxi_Activ","Task Activate "+param[0]);
        // Refreshes pushToken before any branch, so every request carries the current stored
        // token, or an empty string if none is saved.
        pushToken = preferences.getString("token_fb", "");

        if (param[0].equals("ActivateApplication"))
        {
            BufferedReader in = null;
            String inputLine;
            StringBuffer sb = new StringBuffer();
            String KEY2= AppUtils.deviceId;

            String verappName= getAppVersion();

            // ActivateApplication puts every value in a GET query string, concatenated as they
            // stand, with ChkSumm always empty.
            String currentURL="http://activation.driver-service.example/ActivateMobile/?KEY2="+KEY2+"&PIN="+param[1]+"&PlatformName=Android "+Build.VERSION.RELEASE+"&Ver=" + verappName + "&ChkSumm=&OemInfo="+Build.MODEL+"&token_fb="+pushToken+"&lang="+getLanguage();

            // Only spaces are escaped here, so PlatformName=Android 13 becomes Android%2013, and
            // spaces in the model name are handled the same way.
            currentURL = currentURL.replace(" ", "%20");

            // Сбрасывается при любой ошибке соединения или чтения ответа
            result = true;
            // result was set to true just above, and only the connection or read errors below
            // clear it.
            try
            {
                java.net.URL url = new java.net.URL(currentURL);
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(25000); //таймаут соединения
                connection.setReadTimeout(25000); //таймаут чтения
                // A GET carries no body, so output is off; the form Content-Type header is still
                // sent.
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestProperty("http.protocol.content-charset", "UTF-8");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "application/json");

                int responseCode = connection.getResponseCode();


                // A non-200 code leaves result true and sb empty; the JSON step below then fails
                // on the empty text and shows the reply error with code 3, while the task still
                // returns the OK text.
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    try {
                        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while ((inputLine = in.readLine()) != null) {
                            sb.append(inputLine);
                        }
                    } catch (IOException ex) {
                        // Read failures show the connection message with code 3 and mark the run
                        // as failed.
                        showMessage("Ошибка подключения, проверте подсоединение к интернет.", 3);
                        result = false;
                    }
                    finally {
                        try {
                            if (in != null)
                                in.close();
                        }
                        catch (IOException ex) {
                            showMessage("Ошибка подключения, проверте подсоединение к интернет.", 3);
                            result = false;
                        }
                    }
                    if (result)
                        Log.d("iTaxi_Activ", sb.toString());
                }
                connection.disconnect();
            }
            catch (java.net.MalformedURLException ex) {
                showMessage("Ошибка подключения, проверте подсоединение к интернет.", 3);
                result = false;
            }
            catch (java.lang.Exception ex) {
                showMessage("Ошибка подключения, проверте подсоединение к интернет.", 3);
                result = false;
            }

            // Parsing runs only when the reply was read without error.
            if (result) {
                try {
                    JSONObject mess_obj = new JSONObject(sb.toString());
                    Log.e("iTaxi_Activ", "=>"+sb.toString());
                    // done is the confirmation value; any other result shows the server's err_txt
                    // with code 2.
                    if (mess_obj.get("result").toString().equals("done"))
                    {
                        try
                        {
                            //Если активация завершена, заносим данные для дальнейшей работы в базу
                            String dls_key = mess_obj.get("KEY3").toString();
                            // The key is saved first, so it stays stored even if a later field
                            // below is missing.
                            AppUtils.saveKey(context, dls_key);
                            //Объект организации
                            RouteData activOrg = new RouteData();
                            activOrg.to = mess_obj.get("UUID").toString();

                            activOrg.from = mess_obj.get("name").toString();
                            activOrg.comment = mess_obj.get("Logo").toString();
                            activOrg.count = 1;


                            // servers is rebuilt from IP1/Port1 and, when IP2 is non-empty,
                            // IP2/Port2, and separate copies are kept in activOrg.points.
                            servers.clear();
                            IpEndpoint t = null;
                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP1").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                            servers.add(t);

                            t = new IpEndpoint();
                            t.name = mess_obj.get("IP1").toString();
                            t.priority = Integer.parseInt(mess_obj.get("Port1").toString());
                            activOrg.points.add(t);

                            if (!mess_obj.get("IP2").toString().equals("")) {
                                t = new IpEndpoint();
                                t.name = mess_obj.get("IP2").toString();
                                t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                                servers.add(t);

                                t = new IpEndpoint();
                                t.name = mess_obj.get("IP2").toString();
                                t.priority = Integer.parseInt(mess_obj.get("Port2").toString());
                                activOrg.points.add(t);
                            }
                            // Needs context to be an Activity whose application is TMainClassApp;
                            // delete, add and activate run in that order.
                            BsoDao uploder = ((TMainClassApp) ((Activity) context).getApplication()).uploader;
                            uploder.deleteOrganization(activOrg);
                            uploder.addOrganization(activOrg);
                            uploder.activateOrganization(activOrg.to);
                            Log.e("iTaxi_Activ", "Next1Activate");
                        }
                        catch (Exception ex) {
                            Log.e("iTaxi_Activ", "Ошибка " + ex.getMessage());
                            // A storage failure clears result, so the user sees the reply error
                            // instead of err_txt and the task returns the error text after the
                            // one-second pause.
                            result = false;
                        }
                        // On success err_txt is shown with code 1; if err_txt is missing, get
                        // throws and the outer catch shows the reply error, while result stays
                        // true.
                        if (result)
                            showMessage(mess_obj.get("err_txt").toString(), 1);
                        else
                            showMessage("Ошибка ответа.", 3);
                    } else {
                        // A reply without err_txt throws here and ends in the JSONException
                        // branch.
                        showMessage(mess_obj.get("err_txt").toString(), 2);
                    }

                }
                catch (org.json.JSONException ex) {
                    // Unparsable text, including an empty body, shows the reply error with code 3
                    // but leaves result unchanged.
                    showMessage("Ошибка ответа.", 3);
                }
            }
        }
        else if (param[0].equals("RestoreDriverPhone"))
            result = sendRestorePhone(param[1]);
        else if (param[0].equals("RestoreDriverPhoneEnterPIN"))
            result = submitRestorePin(param[1]);
        else if (param[0].equals("PhoneNewDriver"))
            result = sendNewDriverPhone(param[1]);
        else if (param[0].equals("NewDriverEnterPIN"))
            result = submitNewDriverPin(param[1]);
        else if (param[0].equals("LoadQuestionnaire"))
            result = loadQuestionnaire(param[1]);
        else if (param[0].equals("SaveQuestionnaire"))
            result = saveQuestionnaire(param[1], param[2]);
        else if (param[0].equals("ApplyImageQuestionnaire"))
            result = uploadImage(param[1], param[2], param[3]);
        else
            return null;

        // On failure the background thread sleeps for one second before returning, which delays
        // when the task finishes.
        if (!result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Ошибка регистрации";
        }
        // Success, or any path that left result true, returns this fixed text.
        return "OK отправлено";
    }
}
