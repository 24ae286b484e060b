/*
 * Runs a route request in the background and reports outcomes to a Handler as messages with arg1 =
 * 2. The first param picks the branch, and only the branch that reads eight params contacts a
 * server: it sends a GET with both points' coordinates to the configured route site. A "done"
 * reply posts distance and time with arg2 = 1, and failures post status 2 or 3. Results reach the
 * caller only through the Handler; onPostExecute is empty.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class RouteRequestTask extends AsyncTask<String, Void, String> 
{
   public Handler handler;
   public Context context;
   
   public RouteRequestTask(Context ctx,Handler handler2) 
   {
       this.handler = handler2;
       this.context = ctx;
   }
   
   /**
    * Posts arg2=status with the UUID under "UUID". Codes used here: 2 for a bad URL or a
    * connection or read failure, 3 for bad JSON or a "disable" reply.
    */
   public void sendStatus(int Status,String UUID_)
   {
   	Message msg = new Message();
   	msg.arg1 = 2;//Результаты расчета
   	msg.arg2 = Status;//Результаты расчета
   	Bundle b = new Bundle();
   	b.putString("UUID", UUID_);
   	msg.setData(b);
   	handler.sendMessage(msg);
   }
   
   /**
    * Posts arg2=1 with len under "Len" and JamsTime under "jamsTime"; "Time" is always 0. Its only
    * caller passes the order UID as UUID_.
    */
   public void sendRouteResult(String UUID_,double len,double JamsTime)
   {
   	Message msg = new Message();
   		msg.arg1 = 2;//Результаты расчета
   		msg.arg2 = 1;//Результаты расчета
   		Bundle b = new Bundle();
   		b.putString("UUID", UUID_);
   		b.putDouble("Len", len);
   		b.putDouble("Time", 0);
   		b.putDouble("jamsTime", JamsTime);
   		msg.setData(b);
   		handler.sendMessage(msg);
   }
   
    @Override
    public void onPreExecute()
    {
    }  
    @Override
    public void onCancelled() 
    {
    	
    }
    /**
     * Returns "OK отправлено" when a reply was read, "Ошибка регистрации" after a one-second pause
     * otherwise, and null for an unknown first param.
     */
    @Override
    public String doInBackground(String... params) 
    {
        // "Solrato" and "Mail" read their parameters but send no request. They wait one second and
        // return the failure text.
        if (params[0].equals("Solrato"))
        {
        	String UIDofORder=params[1];
        	String X1=params[2];
        	String Y1=params[3];
        	String X2=params[4];
        	String Y2=params[5];
        	String UUID=params[6];
        	
            try 
            {
                Thread.sleep(1000);
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
    	    return "Ошибка регистрации";
        }
        if (params[0].equals("SolratoN1"))
        {
        	String UIDofORder=params[1];
        	String X1=params[2];
        	String Y1=params[3];
        	String X2=params[4];
        	String Y2=params[5];
        	String UUID=params[6];
        	// SolratoN1 needs eight params: order UID, start X/Y, end X/Y, request UUID and GPS
        	// type. With fewer, the array index throws.
        	String typegps=params[7];
        	  
       	   boolean RequestStatus=false;
       	   //------HTTP-Request---------------------------------------------------------------------------------------------------------------------------------------------------------
       	   StringBuffer responseStr= new StringBuffer();
           //Составляем строку запроса
       	   SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);    	 
       	   // An empty or missing SITE_CALC_ROUTE setting falls back to a built-in default address.
       	   String SiteCalcRoute=SP.getString("SITE_CALC_ROUTE","").equals("")?"http://route.example:10173":SP.getString("SITE_CALC_ROUTE","");

       	   // Example: start 52.1,41.2 and end 52.3,41.5 give Coords=52.1;41.2~52.3;41.5; the
       	   // values are inserted without URL encoding.
       	   String strHttpRequest=SiteCalcRoute+"/api_m/calc_route/"+"?"+"Coords="+X1+";"+Y1+"~"+X2+";"+Y2+"&TypeDevice=mobile&UUID="+UUID+"&typegps="+typegps;
       	   // Ответ прочитан полностью и соединение закрыто
       	   boolean responseRead=false;
       	    URL url = null;
       		try {
       			// A malformed address reports status 2 and leaves url null, so no request is made
       			// and responseRead stays false.
       			url = new URL(strHttpRequest);
       		} catch (MalformedURLException eH) {
       			Log.e("iTaxi_CalcDist","GetSolratoRouteN1:"+eH.toString());
       			sendStatus(2,UUID);
       		}
       		if (url != null)
       		{
   			HttpURLConnection urlConnection = null;
   			try {
   				
   				urlConnection = (HttpURLConnection) url.openConnection();
   				urlConnection.setRequestMethod("GET");
   				urlConnection.setRequestProperty("Accept-Encoding", "identity");
   				// Connect and read timeouts of 3 seconds each bound how long the background thread
   				// waits.
   				urlConnection.setConnectTimeout(3000);
   				urlConnection.setReadTimeout(3000);
   				urlConnection.setDoOutput(false);
   				urlConnection.setDoInput(true);
   				urlConnection.setRequestProperty("http.protocol.content-charset", "UTF-8");
   				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
   				urlConnection.setRequestProperty("Accept", "application/json");
   				// The first getResponseCode() sends the request; the second returns the stored
   				// code.
   				urlConnection.getResponseCode();
   				boolean readOk=true;
   				// A non-200 code reads nothing but still leaves readOk true, so the empty body
   				// reaches the parser, which throws JSONException and reports status 3.
   				if (urlConnection.getResponseCode() == 200) {
   					BufferedReader in=null;
   					try {
   							in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
   			      	        String line = "";
   			                // Lines are appended without separators, so line breaks are dropped.
   			                while((line = in.readLine()) != null)
   			                      responseStr.append(line);
   			      	    } 
   			      	    catch (IOException e) {
   			      	    	Log.d("iTaxi_CalcDist","UnsupportedEncodingException:"+e.toString());
   			      	        e.toString();
   			      	        sendStatus(2,UUID);
   			      	        readOk = false;
   			      	    }
   			      		finally
   			      		{
   			      			try {
   								if (in != null)
   									in.close();
   							} catch (IOException e) {
   								Log.d("iTaxi_CalcDist","UnsupportedEncodingException:"+e.toString());
   								e.toString();
   								sendStatus(2,UUID);
   								readOk = false;
   							}
   			      		}
   				}
   				// The connection is always released in the finally block below. On a read failure
   				// responseRead stays false and parsing is skipped.
   				if (readOk)
   				{
   					urlConnection.disconnect();
   					responseRead = true;
   				}
			} catch (Exception e) {
				Log.d("iTaxi_CalcDist",e.toString());
				sendStatus(2, UUID);
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
       		}
			//---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
			//-------------------JSON-----
       		if (responseRead)
       		{
       		try {
		       		// Разбираем ответ
		       		String strResponse=responseStr.toString();
		       		// A reply such as {"result":"done","dist":12.5,"time":900} posts 12.5 and 900;
		       		// "disable" reports 3; any other result posts nothing.
		       		JSONObject jsonObjStart=new JSONObject(strResponse);
		       		String result=jsonObjStart.get("result").toString();
		       		if (result.equals("done"))
		       		{
		       			double dist=(new Double(jsonObjStart.get("dist").toString())).doubleValue();//Длина пути
		       			double time=(new Double(jsonObjStart.get("time").toString())).doubleValue();//Время пути
		           		sendRouteResult(UIDofORder, dist, time);
		       		}
		       		if (result.equals("disable"))
		       		{
		       			
		       			String text_error=jsonObjStart.get("text_error").toString();
		           		sendStatus(3, UUID);
		           		
		       		}
        		} catch(JSONException e){
					sendStatus(3, UUID);
		        	Log.d("iTaxi_CalcDist", "JSON :"  +e.getMessage());

        		}
        		// Set whenever a reply was read, whatever the parse produced, so the caller gets
        		// the OK text.
        		RequestStatus = true;
       		}
       		if (RequestStatus)
       			return "OK отправлено";
            // Reached only when no reply was read; pauses one second before returning the failure
            // text.
            try 
            {
                Thread.sleep(1000);
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
    	    return "Ошибка регистрации";
        }
        if (params[0].equals("Mail"))
        {
        	String UIDofORder=params[1];
        	String X1=params[2];
        	String Y1=params[3];
        	String X2=params[4];
        	String Y2=params[5];
        	
            try 
            {
                Thread.sleep(1000);
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
    	    return "Ошибка регистрации";        	
        }
		return null;
    }
            
    @Override
    public void onPostExecute(String result) 
    {
    }     
    
}
