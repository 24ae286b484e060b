package solrato.iTaxi.driver;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import app.orders.BluetoothLinkThread;
import app.orders.FileUploadThread;
import app.orders.GpsTracker;
import app.orders.ServerConnectionThread;

// Фоновая служба: соединение с сервером, GPS, фонарь и отправка файлов. Экраны связываются с ней
// через Messenger: what=65530 с replyTo регистрирует экран, what=1 arg1=21 (XML), 22 (двоичный
// пакет), 23 (переподключение) идут к серверу; всё, что присылают потоки, рассылается экранам.
public class SolratoService extends Service {
    public static final int MSG_REGISTER_CLIENT = 65530;
    public static final int MSG_SEND_XML = 21;
    public static final int MSG_SEND_PACKET = 22;
    public static final int MSG_RECONNECT = 23;
    public static final int MSG_SCREEN_STATE = 2002;

    public final ArrayList<Messenger> clients = new ArrayList<>();
    public ServerConnectionThread serverThread = null;
    public GpsTracker gpsTracker = null;
    public BluetoothLinkThread lanternThread = null;
    public FileUploadThread uploadThread = null;
    // Куда пишут потоки; всё полученное уходит зарегистрированным экранам
    public final Messenger threadMessenger = new Messenger(new ThreadHandler(Looper.getMainLooper()));
    // Что экраны получают при bindService
    public final Messenger clientMessenger = new Messenger(new ClientHandler(Looper.getMainLooper()));

    @Override
    public void onCreate() {
        super.onCreate();
        startServerThread();
        gpsTracker = new GpsTracker(this);
        gpsTracker.initGps(threadMessenger, 0);
        uploadThread = new FileUploadThread(threadMessenger, this);
        uploadThread.start();
        if ("1".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("UseLanterForTaxi", "0"))) {
            lanternThread = new BluetoothLinkThread(threadMessenger, this);
            lanternThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServerThread();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return clientMessenger.getBinder();
    }

    // Поток соединения создаётся, как только у приложения есть OrderManager (его создаёт MainActivity)
    public final void startServerThread() {
        OrderManager orderManager = ((TMainClassApp) getApplication()).dataStore;
        if (serverThread != null || orderManager == null)
            return;
        serverThread = new ServerConnectionThread(threadMessenger, this, orderManager);
        serverThread.start();
    }

    @Override
    public void onDestroy() {
        if (serverThread != null) {
            serverThread.running = false;
            serverThread.finish();
        }
        if (gpsTracker != null) {
            if (gpsTracker.timer != null)
                gpsTracker.timer.cancel();
            if (gpsTracker.locationManager != null)
                gpsTracker.locationManager.removeUpdates(gpsTracker);
        }
        if (uploadThread != null)
            uploadThread.zIsRun = false;
        if (lanternThread != null)
            lanternThread.running = false;
        super.onDestroy();
    }

    // Копия сообщения каждому экрану; экран, которому отправить не удалось, удаляется из списка
    public final void sendToClients(Message msg) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                clients.get(i).send(Message.obtain(msg));
            } catch (RemoteException e) {
                clients.remove(i);
            }
        }
    }

    public final class ThreadHandler extends Handler {
        public ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            sendToClients(msg);
        }
    }

    public final class ClientHandler extends Handler {
        public ClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER_CLIENT) {
                if (msg.replyTo != null && !clients.contains(msg.replyTo))
                    clients.add(msg.replyTo);
                startServerThread();
                return;
            }
            if (msg.what != 1)
                return;
            // 2002: экран показан (arg2=0) или свёрнут (arg2=1); службе это ничего не меняет
            if (msg.arg1 != MSG_SEND_XML && msg.arg1 != MSG_SEND_PACKET && msg.arg1 != MSG_RECONNECT)
                return;
            startServerThread();
            if (serverThread == null) {
                Log.e("iTaxi_Service", "Нет соединения с сервером: пакет не отправлен");
                return;
            }
            Bundle b = msg.getData();
            if (msg.arg1 == MSG_SEND_XML) {
                serverThread.sendPacketXml(b.getString("XML"), b.getBoolean("CallBackInfo"), b.getBoolean("ControlTimeSend"),
                        b.getLong("MaxWaitTime"), b.getBoolean("IS_Last_Send_Packets"));
            } else if (msg.arg1 == MSG_SEND_PACKET) {
                byte[] data = b.getByteArray("BinData");
                serverThread.sendPacket(b.getInt("Cmd"), data, data.length, b.getBoolean("CallBackInfo"), b.getBoolean("ControlTimeSend"),
                        b.getLong("MaxWaitTime"), b.getBoolean("IS_Last_Send_Packets"));
            } else {
                serverThread.requestReconnect();
            }
        }
    }
}
