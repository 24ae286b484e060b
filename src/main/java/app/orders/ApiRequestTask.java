/*
 * Sends one POST request to the server's API in the background and reports the outcome to a UI
 * handler rather than through the task's return value. The constructor picks the token, from
 * AppUtils in "xml" mode or from the "iCloud" preferences otherwise. doInBackground builds the URL
 * from baseUrl, the action name and that token, writes the form body, and reads the reply. Every
 * outcome goes through notifyHandler: code 10 carries the response body and code 2 carries an
 * error text. Connection and URL failures also call switchToNextServer, which advances the shared
 * serverIndex field.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import solrato.iTaxi.driver.MainActivity.ApiResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;

public final class ApiRequestTask extends AsyncTask
{
    public Handler handler;
    public Context context;
    public String baseUrl = AppUtils.serverUrl;
    public String token = "";
    public int serverIndex = 0;

    /**
     * With a null context the token stays empty and baseUrl keeps AppUtils.serverUrl.
     */
    public ApiRequestTask(Context paramContext, ApiResponseHandler paramApiResponseHandler)
    {
        this.handler = paramApiResponseHandler;
        this.context = paramContext;
        if (this.context == null) return;
        if (AppUtils.format.equals("xml"))
        {
            this.baseUrl = AppUtils.serverUrl;
            this.token = AppUtils.sessionKey;
            return;
        }
        // MODE_MULTI_PROCESS makes the lookup re-read preferences that another process may have
        // written.
        SharedPreferences prefs = this.context.getSharedPreferences("iCloud", Context.MODE_MULTI_PROCESS);
        token = prefs.getString("token", "");
        prefs.getString("org_uuid", "");
        return;
    }

    /**
     * Does nothing when the "Server_IP" preference is empty or is not a JSON array. When
     * serverIndex points inside the array, it moves forward by one, wrapping to 0 at the end of
     * the array.
     */
    public final void switchToNextServer()
    {
        Log.d("iTaxi_Api", "ChangeNextIPServer");

        if (context == null) return;

        String serverList = context.getSharedPreferences("solrato.iTaxi.taxi068", Context.MODE_MULTI_PROCESS).getString("Server_IP", "");

        if (serverList.equals("")) return;

        JSONArray jsonarray;

        try
        {
            jsonarray = new JSONArray(serverList);
        }
        catch (JSONException e)
        {
            Log.e("iTaxi_Api", "JSON :" + e.getMessage());
            return;
        }
        try
        {
            // Example with three entries: index 2 becomes 3 on this call; on the next call 3 is
            // reset to 0 and then becomes 1.
            if (this.serverIndex >= jsonarray.length()) this.serverIndex = 0;
            for (int i = 0; i < jsonarray.length(); i++)
            {
                if (i == this.serverIndex)
                {
                    this.serverIndex++;
                    // The increment happens before this read, so an entry that is not an object or
                    // has no "IP" key still advances the index; the exception is then caught and
                    // logged.
                    jsonarray.getJSONObject(i).getString("IP");
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("iTaxi_Api", "JSON :" + e.getMessage());
            return;
        }
    }

    /**
     * Receivers distinguish these messages by arg1, which is always 3, and by the result code in
     * arg2, which is 2 for errors and 10 for success in this class. The action name and text
     * travel in the Bundle under "ActionName" and "MessageText".
     */
    public final void notifyHandler(int result, String actionName, String messageText)
    {
        if (this.handler == null) return;

        try
        {
            Message message = new Message();
            message.arg1 = 3;
            message.arg2 = result;
            Bundle data = new Bundle();
            data.putString("MessageText", messageText);
            data.putString("ActionName", actionName);
            message.setData(data);
            this.handler.sendMessage(message);
        }catch (Exception e2)
        {
            Log.e("iTaxi_Api", "JSON :" + e2.getMessage());
        }

    }

    @Override
    public final void onPreExecute()
    {
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        // The task must be started with String arguments, the action name first and the form
        // parameters second; other types fail this cast.
        String arrayOfString[] = (String[]) params;
        String actionName = arrayOfString[0];
        String parameters = arrayOfString[1];
        StringBuffer responseBuffer = new StringBuffer();
        URL url;

        try
        {
            // The token is appended as is, so an empty token still yields a "?TOKEN=" query with
            // no value.
            url = new URL(this.baseUrl + "/api/" + actionName + "/?TOKEN=" + this.token);
        } catch (MalformedURLException e2)
        {
            Log.e("iTaxi_Api", "Except URL :" + e2.getMessage());
            switchToNextServer();

            notifyHandler(2, actionName, "MalformedURLException:" + e2.toString());

            return "Ошибка подключения";
        }
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");
            // Both connecting and reading are limited to 7 seconds; a timeout is an IOException
            // handled by the outer catch.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("http.protocol.content-charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");

            String parametersURLEncoded = URLEncoder.encode(parameters, "UTF-8");

            // URLEncoder output is plain ASCII, so the byte count from the default charset equals
            // the character count sent as UTF-8.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(parametersURLEncoded.getBytes().length));

            OutputStream o = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(o, "UTF-8"));

            writer.write(parametersURLEncoded);
            writer.flush();
            writer.close();
            o.close();

            // Any status other than 200 is reported to the handler with code 2.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // Unlike thrown exceptions, an HTTP error status does not rotate to the next
                // server.
                notifyHandler(2, actionName, "HTTP " + connection.getResponseCode());
                return "Ошибка подключения";
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                 BufferedReader reader = null;
                try
                {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    for (String line; (line = reader.readLine()) != null ; )
                    {
                        // Lines are joined without separators, so a multi-line reply reaches the
                        // handler as one line.
                        responseBuffer.append(line);
                    }
                } catch (java.io.IOException e)
                {
                    // A read failure notifies the handler with code 2.
                    notifyHandler(2, actionName, e.toString());
                    return "Ошибка подключения";
                } finally
                {
                    try
                    {
                        if (reader != null)
                        {
                            reader.close();
                        }
                    } catch (java.io.IOException err)
                    {
                        // A failure while closing the reader returns without any message to the
                        // handler.
                        return "Ошибка подключения";
                    }
                }
            }
        }catch (Exception e2)
        {
            // This catches failures from opening the connection, writing the body and reading the
            // status, and each of them rotates the server before reporting code 2.
            Log.e("iTaxi_Api", "Except2 :" + e2.getMessage());

            switchToNextServer();
            notifyHandler(2, actionName, e2.toString());

            return "Ошибка подключения";
        } finally
        {
            // Every path out of the request releases the connection.
            if (connection != null) connection.disconnect();
        }

        // Only a completed 200 response gets here, and the whole body goes to the handler with
        // code 10.
        notifyHandler(10, actionName, responseBuffer.toString());
        return "Ошибка подключения";
    }
}
