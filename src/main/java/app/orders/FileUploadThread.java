package app.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.internal.SettingsStore;

// Polls the SendFile table and uploads each queued image file to the server.
public final class FileUploadThread extends Thread {
	public Messenger mReplyTo;
	public Boolean zIsRun;
	public Context context;

	public FileUploadThread(Messenger mReplyTo, Context context) {
		this.mReplyTo = mReplyTo;
		this.context = context;
		this.zIsRun = true;
	}

	@Override
	@SuppressLint("NewApi")
	public void run() {
		SettingsStore codec = new SettingsStore(this.context, 9);
		OrderDraft Job = null;
		BsoDao db = null;
		try {
			db = new BsoDao(this.context);
		} catch (Exception e) {
			Log.e("iTaxi_SendHttp:", e.toString());
		}

		while (zIsRun) {
			// Read the oldest queued file record, if any.
			Job = null;
			try {
				Cursor cursor = (db.db = db.dbHelper.getReadableDatabase())
						.rawQuery("SELECT * FROM SendFile ORDER BY 1 ", new String[0]);
				if (cursor != null && cursor.moveToFirst()) {
					try {
						Job = new OrderDraft();
						Job.paymentType = (int) cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						Job.comment = cursor.getString(cursor.getColumnIndexOrThrow("IDDevice"));
						Job.from = cursor.getString(cursor.getColumnIndexOrThrow("NameDoc"));
						Job.price = cursor.getString(cursor.getColumnIndexOrThrow("OrderID"));
						Job.to = cursor.getString(cursor.getColumnIndexOrThrow("PathFile"));
						Job.status = cursor.getString(cursor.getColumnIndexOrThrow("Command"));
						Job.note = cursor.getString(cursor.getColumnIndexOrThrow("UUID"));
					} catch (SQLiteException e) {
						Log.e("iTaxi_DB",
								"\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u0430 "
								+ e.getMessage());
					}
				}
				cursor.close();
				db.db.close();
			} catch (SQLiteException e) {
				Log.e("iTaxi_DB", "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0444\u0430\u0439\u043b\u04302 " + e.getMessage());
			}

			if (Job != null) {
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 2000;
					msg.arg2 = 1;
					try {
						mReplyTo.send(msg);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					Uri path = Uri.parse(Job.to);
					File GrFile = new File(path.getPath());
					if (!GrFile.exists()) {

						Log.d("iTaxi_SendHttp", "\u0424\u0430\u0439\u043b \u043d\u0435 \u043e\u0431\u043d\u0430\u0440\u0443\u0436\u0435\u043d \u0443\u0434\u0430\u043b\u044f\u0435\u043c \u0437\u0430\u043f\u0438\u0441\u044c:"
								+ Job.paymentType + " =>" + Job.to + " =>"
								+ path.getPath());
						db.deleteSendFile(Job.paymentType);
						continue;
					}

					Log.d("iTaxi_SendHttp", "\u0413\u043e\u0442\u043e\u0432\u0438\u043c \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0443 1 :" + Job.paymentType
							+ " File:" + Job.to);

					final StringBuffer sb = new StringBuffer();
					URL url;
					String vHost = getServerAddress();
					try {
						SharedPreferences prefs = this.context
								.getSharedPreferences("iTaxi",
										Context.MODE_MULTI_PROCESS);
						String iPort = prefs.getString("PortSendFile",
								"6532");
						url = new URL("http://" + vHost + ":" + iPort);
					} catch (MalformedURLException e) {
						Log.e("iTaxi_http", "ErrSSend " + e.getMessage());
						continue;
					}

					try {

						HttpURLConnection httpConn = (HttpURLConnection) url
								.openConnection();
						httpConn.setRequestMethod("POST");
						httpConn.setConnectTimeout(30000); /* milliseconds */
						httpConn.setReadTimeout(30000); /* milliseconds */
						httpConn.setDoOutput(true);
						httpConn.setDoInput(true);
						httpConn.setRequestProperty(
								"http.protocol.content-charset", "UTF-8");

						httpConn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						httpConn.setRequestProperty("Accept",
								"application/json");

						Bitmap bitmapOrg = BitmapFactory.decodeFile(path
								.getPath());

						if (bitmapOrg == null) {
							Log.d("iTaxi_http", "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0444\u0430\u0439\u043b\u0430:"
									+ Job.paymentType);
							db.deleteSendFile(Job.paymentType);
							continue;
						}

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						FileInputStream fis = new FileInputStream(path.getPath());
						byte[] buf = new byte[1024];
						int n;
						while (-1 != (n = fis.read(buf)))
							baos.write(buf, 0, n);
						fis.close();
						byte[] imageBytes = baos.toByteArray();
						Log.d("iTaxi_SendHttp", "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0444\u0430\u0439\u043b\u0430 size:"+ imageBytes.length);
						bitmapOrg.recycle();
						baos.reset();

						String encodedImage = null;
						try {
							encodedImage = codec.encodeBytes(
									imageBytes);
						} catch (RuntimeException e) {
						}
						String data = null;
						data = "Command="
								+ URLEncoder.encode(Job.status,"UTF-8")
								+ "&Order_ID=" + URLEncoder.encode(Job.price, "UTF-8")
								+ "&IDDevice="
								+ URLEncoder.encode(Job.comment, "UTF-8")
								+ "&FileName="
								+ URLEncoder.encode(path.getPath(),"UTF-8")
								+ "&BinData_JPGFile_ToSave="
								+ URLEncoder.encode(encodedImage, "UTF-8")
								+ "&UUID="
								+ URLEncoder.encode(Job.note,"UTF-8");

						httpConn.setRequestProperty("Content-Length", ""
								+ Integer.toString(data.getBytes().length));

						OutputStream outputStream = httpConn.getOutputStream();
						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(outputStream, "UTF-8"));
						writer.write(data);
						writer.flush();
						writer.close();
						outputStream.close();

						if (httpConn.getResponseCode() == 200) {
							String line;

							BufferedReader reader = null;
							try {
								reader = new BufferedReader(
										new InputStreamReader(
												httpConn.getInputStream()));
								while ((line = reader.readLine()) != null) {
									sb.append(line);
								}
							} catch (IOException e) {
								continue;
							} finally {
								if (reader != null)
									reader.close();
							}

							String Resp = sb.toString();
							Message msg1 = new Message();
							msg1.what = 1;
							msg1.arg1 = 2001;
							Bundle data1 = new Bundle();
							data1.putString("Message", Resp);
							msg1.setData(data1);

							try {
								mReplyTo.send(msg1);
							} catch (RemoteException e1) {
								e1.printStackTrace();
							}
							Log.e("iTaxi_SendHttp", "Responce Out:" + sb.toString());
							File file = new File(path.getPath());
							file.delete();
							db.deleteSendFile(Job.paymentType);
						}
						httpConn.disconnect();

					} catch (Exception e) {
						// the record stays queued and is tried again at once
						continue;
					}

				} catch (Exception e) {
					Log.e("iTaxi:", "\u041e\u0448\u0438\u0431\u043a\u0430ErrSend:" + e.toString());
					e.getMessage();
				}

			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = 2000;
				msg.arg2 = 0;

				try {
					mReplyTo.send(msg);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}

			pause();
		}
	}

	// Waits five seconds between polling passes.
	public static void pause() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getServerAddress() {
		SharedPreferences pref = this.context.getSharedPreferences(
				"solrato.iTaxi.taxi068", Context.MODE_MULTI_PROCESS);
		String vlist = pref.getString("Server_IP", "");
		JSONArray jsonArray = null;

		if (vlist.equals("")) {
			return "127.0.0.1";
		} else {

			try {
				jsonArray = new JSONArray(vlist);
			} catch (JSONException e) {
				Log.d("iTaxi_http",
						new StringBuilder("JSON :").append(
								e.getMessage()).toString());
				return "127.0.0.1";
			}

			JSONObject jsonObj;
			try {
				if (jsonArray.length() > 0) {
					jsonObj = jsonArray.getJSONObject(0);
					return jsonObj.getString("IP");
				} else
					return "127.0.0.1";
			} catch (Exception e) {
				Log.e("iTaxi_http", "JSON :" + e.getMessage());
				return "127.0.0.1";
			}
		}

	}
}
