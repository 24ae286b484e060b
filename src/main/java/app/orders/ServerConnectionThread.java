/*
 * Runs a background thread that keeps a TCP link to one server from a rotating list, authorizes on
 * it and exchanges framed binary packets, reporting status and incoming data to a Messenger. Every
 * frame starts with a 16-byte header of four ints: total length, command, a key field and a
 * sequence number. Outgoing packets are queued in outcomePackets and mirrored in the OutCome
 * database table, so unsent ones survive a restart and are reloaded at the start of run(). The
 * server list comes from a directory web request, stored preferences or organization records, and
 * each connect() takes the next entry. After connecting, run() sends an authorization packet and
 * derives key1 from the reply; only then does it drain the queue, one packet per loop pass, while
 * acknowledgements, timeouts and retry counts prune the queue.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import api.internal.SettingsStore;
import solrato.iTaxi.driver.OrderManager;
import protocol.CommandCodes;

/**
 * Once started, run() loops until running is false; the fields below hold the link, the queue and
 * the keys that its loop and helpers share.
 */
public final class ServerConnectionThread extends Thread {

    /**
     * Checked at the top of the outer loop and before each connect; when false, run() closes its
     * database helper and returns.
     */
    public boolean running;

    public CommandCodes p = new CommandCodes();

    /**
     * Round-robin list of endpoints; name is the host and priority holds the port, as
     * switchToNextServer reads them.
     */
    public ArrayList<app.orders.IpEndpoint> serverList = new ArrayList<>();
    /**
     * Index of the entry the next switch will take; it wraps to 0 once it passes the end of the
     * list.
     */
    public int serverIndex = 0;
    /**
     * Outgoing packets as SessionState objects, in send order: retryCount 0 means waiting to be
     * sent, 1 means written and waiting for an acknowledgement; lastUpdate holds the id of the
     * packet's OutCome row.
     */
    public ArrayList<Object> outcomePackets = new ArrayList<>();
    /**
     * 0 until the server accepts authorization, then 1; the queue is only drained while it is 1,
     * and run() resets it to 0 for each new connection.
     */
    public int connectionState = 0;
    /**
     * Sequence number for the next queued packet, written at header offset 12 and matched against
     * the fourth header field of acknowledgements; run() raises it past the reloaded packets.
     */
    public int packetCounter = 10;
    /**
     * Static, so the 20-second throttle in fetchServerIp is shared by every instance of the thread
     * in the process.
     */
    public static long nextIpFetchTime;
    private static final int INTERVAL_BETWEEN_IP_FETCHES_MS = 20000;
    /**
     * Passed to TimeUtil.deadlineAfter when a non-ping packet is sent; switchToNextServer sets it
     * to 10 for a listed server and 1000 for the loopback fallback.
     */
    public int waitTime = 10;
    public String serverHost;
    public int serverPort;
    /**
     * Milliseconds without any incoming packet after which a ping is queued (150 s).
     */
    public int maxWaitDataCheck = 150000;
    /**
     * Milliseconds without any incoming packet after which the link is dropped (200 s).
     */
    public int maxWaitSecondData = 200000;
    public LockHolder lock = new LockHolder();
    public BsoDao outcomeStore = null;
    /**
     * Session key from the authorization reply, XORed over packet bodies in both directions; the i
     * % 29 loops use only indexes 0 to 28.
     */
    public byte[] key1 = new byte[30];
    /**
     * Filled in run() from the decoded signature text and XORed into the 30 bytes taken from the
     * authorization reply to form key1.
     */
    public byte[] key2 = new byte[30];
    /**
     * Writes and reads the 4-byte header ints and encodes buffers for the database.
     */
    public SettingsStore codec = null;
    /**
     * Receives every status and data message; a RemoteException on send is only printed.
     */
    public Messenger messenger = null;
    public Context context = null;
    public String versionName = "";
    /**
     * Text after the '@' of the signatures array's toString; it is sent in authorization and
     * decoded in run() to fill key2.
     */
    public String signature = "";
    public String language = "";
    public OrderManager driverSettings = null;
    /**
     * Set by requestReconnect and cleared by the messages loop, which then drops the link.
     */
    public boolean reconnectRequested = false;
    /**
     * Fields of the last header read: firstValue is the total length including the 16 header
     * bytes, secondValue the command, thirdValue the key field, fourthValue the sequence number.
     */
    public IntFieldsHolder header = new IntFieldsHolder();
    /**
     * Body of the last packet, or null when the header length is 16 or less; it is decoded in
     * place before it is passed on.
     */
    public byte[] body = null;
    // Сокет клиента - устройство, которое устанавливает соединение
    public Socket socket = null;
    // Потоки на вход и выход для сокета
    public DataOutputStream socketOut = null;
    public InputStream socketIn = null;
    /**
     * Matches any tag from '<' to the nearest '>', across lines and in any case; used by
     * stripHtml.
     */
    public Pattern htmlTagPattern = Pattern.compile("<[^>]*?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Starts one minute in the past, so the first sendStatus call always sends, whatever the
     * state.
     */
    public long lastSendStatusTime = sendLastPingTime(-1);
    /**
     * -1 matches no state, so the first status is always seen as a change.
     */
    public long lastSendStatus = -1;

    /**
     * Reads the version, language and signature text and opens the queue store; it does not start
     * the thread. If the package lookup throws, versionName is reset to empty and any fields
     * already set keep their values.
     */
    public ServerConnectionThread(Messenger messenger, Context context, OrderManager driverSettings) {
        super();
        this.context = context;
        this.driverSettings = driverSettings;
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            language = this.context.getResources().getConfiguration().locale.getLanguage();
            // signatures is an array, so toString gives the array type name, '@' and the identity
            // hash in hex; the next line keeps only the part after '@'.
            signature = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures.toString();
            signature = signature.substring(signature.indexOf("@") + 1);
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        this.messenger = messenger;
        running = true;
        outcomeStore = new BsoDao(context);
        codec = new SettingsStore(context, 9);
    }

    /**
     * Moves to the next endpoint round-robin. With entries A and B: index 0 picks A, 1 picks B,
     * then 2 wraps to 0 and A is picked again. The index is advanced after the pick, so it always
     * names the next entry to use.
     */
    public final void switchToNextServer() {
        // With no endpoints, it falls back to the loopback address with waitTime 1000, so
        // connect() still has a target.
        if (serverList.size() == 0) {
            serverHost = "127.0.0.1";
            serverPort = 20403;
            waitTime = 1000;
            Log.d("iTaxi_Async", "ChangeNextIPServer - Null assignment");
            return;
        }
        if (serverIndex >= serverList.size())
            serverIndex = 0;
        app.orders.IpEndpoint nextItem = serverList.get(serverIndex);
        serverHost = nextItem.name;
        serverPort = nextItem.priority;
        waitTime = 0;
        waitTime = 10;
        Log.d("iTaxi_Async", "Load ip :" + serverHost + " port:" + serverPort + " Wait: " + waitTime);
        serverIndex++;
    }

    /**
     * Opens a fresh socket to the next endpoint and returns true once it is connected, false when
     * connecting fails. The status is reset to 0 first, and the old socket is closed before the
     * new one replaces it.
     */
    public final Boolean connect() {
        sendStatus(0);
        Boolean isOnline = true;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Состояние сети запрашивается, но на попытку соединения не влияет
        if ((mobileNetwork == null || mobileNetwork.getState() != NetworkInfo.State.CONNECTED) && wifiNetwork != null) {
            wifiNetwork.getState();
        }
        if (isOnline) {
            switchToNextServer();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
            try {
                socket = new Socket();
                // Reads block for at most 7 seconds and then throw, which readHeader and readBody
                // turn into false; the connect call itself waits at most 4 seconds.
                socket.setSoTimeout(7000);
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                Log.d("iTaxi_Async", "Connect:" + serverHost + " port:" + serverPort);
                socket.connect(new InetSocketAddress(serverHost, serverPort), 4000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.e("iTaxi_Async", "ошибка 1  :" + e.getMessage());
                return false;
            } catch (IOException e) {
                Log.e("iTaxi_Async", "ошибка 2  :" + e.getMessage());
                e.printStackTrace();
                return false;
            }
            // A failure getting either stream is only logged and true is still returned, leaving
            // the previous stream field in place.
            try {
                socketOut = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("iTaxi_Async", "ошибка 4  :" + e.getMessage());
            }
            try {
                socketIn = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("iTaxi_Async", "ошибка 5  :" + e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Prunes the queue and its OutCome rows by three rules in turn. A packet with enabledB set is
     * dropped once its deadline has passed, or at once when isZombie is false. A sent ping
     * (command 23) is dropped when its startTime has passed. A sent packet whose startTime is
     * older than three hours is dropped after more than 10 resends; otherwise it is marked unsent
     * again.
     */
    public final void deleteOverduePackets(Boolean isZombie, BsoDao outcomeDB) {
        for (int i = 0; i < outcomePackets.size(); i++) {
            SessionState eachPacket = (SessionState) outcomePackets.get(i);
            if ((eachPacket.enabledB && (eachPacket.deadline < System.currentTimeMillis())) || (!isZombie && eachPacket.enabledB)) {
                Log.d("iTaxi_Async", "OK DeleteOverduePackets NUM:" + eachPacket.limit + " DB_id" + eachPacket.lastUpdate + " ControlTimeSend:" + eachPacket.enabledB);
                outcomeDB.deleteOutCome(eachPacket.lastUpdate);
                // After a removal, i is stepped back so the element that moved into this slot is
                // not skipped.
                outcomePackets.remove(i);
                i--;
                continue;
            }
            if ((eachPacket.retryCount != 0) && (eachPacket.attempts == 23)) {
                if (eachPacket.startTime < System.currentTimeMillis()) {
                    outcomeDB.deleteOutCome(eachPacket.lastUpdate);
                    outcomePackets.remove(i);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    Log.d("iTaxi_Async", "OK DeleteOverduePackets PING NUM:" + eachPacket.limit + " TimeSendPackets:" + dateFormat.format(eachPacket.startTime));
                    i--;
                    continue;
                }
            }
            // sendLastPingTime(-180) is now minus 180 minutes, that is 10,800,000 ms earlier.
            if ((eachPacket.retryCount != 0) && (eachPacket.startTime < sendLastPingTime(-180))) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Log.d("iTaxi_Async", "OverdueSendedPackets NUM:" + eachPacket.limit + " RetryCount: " + eachPacket.stateCode + " DB_id" + eachPacket.lastUpdate + " TimeSendPackets:" + dateFormat.format(eachPacket.startTime) + " Command " + eachPacket.attempts);
                // stateCode counts resends: at 10 the packet is reset and raised to 11, and the
                // next time it goes stale it is deleted instead.
                if (eachPacket.stateCode > 10) {
                    outcomeDB.deleteOutCome(eachPacket.lastUpdate);
                    outcomePackets.remove(i);
                    i--;
                    continue;
                } else {
                    if (eachPacket.retryCount != 0) {
                        eachPacket.retryCount = 0;
                        eachPacket.startTime = 0;
                        eachPacket.stateCode++;
                        outcomePackets.set(i, eachPacket);
                    }
                }
            }
        }
    }

    /**
     * Posts connectState to the messenger only when it differs from the last one posted or the
     * last post was over a minute ago, so the many calls per loop pass send few messages. The code
     * posts 0 while disconnected or connecting, 1 when the socket is up or packets are queued, and
     * 2 after authorization or when the queue is empty.
     */
    public final void sendStatus(int connectState) {
        if ((lastSendStatus != connectState) || (lastSendStatusTime <= System.currentTimeMillis())) {
            Message msg = new Message();
            msg.what = TCE_THREAD_MSG;
            msg.arg1 = TCE_MSG_SYS_MESSAGE;
            msg.arg2 = connectState;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            lastSendStatusTime = sendLastPingTime(1);
            lastSendStatus = connectState;
        }
    }

    /**
     * Reads header.firstValue - 16 body bytes into a new body array, retrying partial reads with a
     * 200 ms pause. Example: a header length of 116 needs 100 bytes; if the first read returns 60,
     * then 40 remain and the next read fills from offset 60. Returns false on a read error or
     * timeout, or when the socket reports not connected.
     */
    public final boolean readBody() {
        int size = header.firstValue - HEAD_SIZE;
        // For a header-only packet, body stays null, which the callers check before decoding.
        if (size <= 0) {
            return true;
        }
        body = new byte[size];
        int count;
        int pos;
        try {
            count = socketIn.read(body, 0, size);
            pos = 0;
        } catch (IOException e) {
            Log.e("iTaxi_Async", "GetBody1:" + e.getMessage());
            return false;
        }
        while (true) {
            size -= count;
            if (size <= 0)
                return true;
            sleep(200);
            pos += count;
            try {
                count = socketIn.read(body, pos, size);
            } catch (IOException e) {
                Log.e("iTaxi_Async", "GetBody2:" + e.getMessage() + " RecivePacketData:" + count);
                return false;
            }
            if (!socket.isConnected()) {
                Log.e("iTaxi_Async", "GetBody3: ClientSocket1.isConnected");
                return false;
            }
            // Keeps the queue status messages flowing while a large body arrives slowly.
            checkLongWaitPackets();
        }
    }

    /**
     * Rebuilds serverList from the first non-empty source: the directory response stored as
     * Server_IP, then the stored cloud server list, then organization records. Only the JSON
     * sources call switchToNextServer at the end; the organization path just fills the list.
     */
    public final void loadServerList() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("solrato.iTaxi.taxi068", Context.MODE_MULTI_PROCESS);
        String servers = sharedPreferences.getString("Server_IP", "");
        // Without the directory's list: the servers of the cloud login, else those of the active
        // organization, stored at activation.
        if (servers.equals(""))
            servers = context.getSharedPreferences("iCloud", Context.MODE_MULTI_PROCESS).getString("iCloudSrv", "");
        Log.d("iTaxi_Async", "ReloadServerList:" + servers);
        if (servers.equals("")) {
            ArrayList<RouteData> organizations = new ArrayList<>();
            outcomeStore.loadOrganizations(organizations);
            serverList.clear();
            for (RouteData organization : organizations)
                if (organization.count == 1) serverList.addAll(organization.points);
            return;
        }
        // The expected form is an array of objects with string fields IP and Port. If the text is
        // not a JSON array, the old list is kept; an error inside the loop leaves the list as far
        // as it was filled and skips the switch.
        JSONArray serverJSON;
        try {
            serverJSON = new JSONArray(servers);
        } catch (JSONException e) {
            Log.e("iTaxi_Async", "JSON :" + e.getMessage());
            return;
        }
        try {
            serverList.clear();
            for (int i = 0; i < serverJSON.length(); i++) {
                app.orders.IpEndpoint item = new app.orders.IpEndpoint();
                item.name = serverJSON.getJSONObject(i).getString("IP");
                // Port is parsed from its string; a non-numeric value throws and lands in the
                // catch below.
                item.priority = new Integer(serverJSON.getJSONObject(i).getString("Port"));
                // Entries with any of these three addresses are not used as servers and are logged
                // instead.
                if (!"8.8.8.8".equals(item.name) && !"4.4.4.4".equals(item.name) && !"1.1.1.1".equals(item.name)) {
                    serverList.add(item);
                } else {
                    Log.e("iTaxi_Async", "ErrorServerIP: " + serverJSON.getJSONObject(i).getString("IP") + ":" + serverJSON.getJSONObject(i).getString("Port"));
                }
            }
            switchToNextServer();
        } catch (Exception e1) {
            Log.e("iTaxi_Async", "JSON :" + e1.getMessage());
        }
    }

    /**
     * Builds the authorization packet and writes it straight to the socket, bypassing the queue,
     * so it is neither stored in OutCome nor encrypted with key1. The text is XML or JSON
     * according to AppUtils.format; any other value sends an empty text. Returns false only when
     * the write fails.
     */
    public final boolean sendAuthorization() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String packnam = context.getPackageName();
        SharedPreferences sharedPreferences_iCloud = context.getSharedPreferences("iCloud", Context.MODE_MULTI_PROCESS);
        String token = sharedPreferences_iCloud.getString("token", "");
        String token_fb = sharedPreferences.getString("token_fb", "");
        String UseInthernalTheme = sharedPreferences.getString("UseInthernalTheme", "0");
        int uit = Integer.parseInt(UseInthernalTheme);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        System.currentTimeMillis();
        String datetimetxt = dateFormat.format(now);
        String mpatmp = "";
        PackageManager pm = context.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            try {
                PackageInfo inf = pm.getPackageInfo(packageInfo.packageName,
                        PackageManager.GET_PERMISSIONS);
                // Get permissions info
                String[] permissions = inf.requestedPermissions;
                if (permissions != null) {
                    for (int i1 = 0; i1 < permissions.length; i1++) {
                        if (permissions[i1].equals("android.permission.ACCESS_MOCK_LOCATION") && !packageInfo.packageName.equals(context.getPackageName())) {
                            mpatmp += packageInfo.packageName + ",";
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("iTaxi_Async", "Got exception " + e.getMessage());
            }
        }
        String mpa = mpatmp;
        mpa += "";
        datetimetxt = datetimetxt.replace(" ", "T");
        String sendtxt = "";
        if (AppUtils.format.equals("xml")) {
            sendtxt += "<mdv ver=\"1\" command=\"authorization\" >";
            sendtxt += "<KEY3>" + AppUtils.sessionKey + "</KEY3>";

            sendtxt += "<pn>" + packnam + "</pn>";
            sendtxt += "<token>" + token + "</token>";
            sendtxt += "<token_fb>" + token_fb + "</token_fb>";
        }
        // Placeholder reported when the device id cannot be read.
        String IMEI = "000000000000";
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        } catch (Exception e) {

        }
        if (AppUtils.format.equals("xml")) {
            if (telephonyManager != null) {
                try {
                    // A read the platform refuses throws, and the catch writes unknown for that
                    // field instead.
                    androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                    IMEI = telephonyManager.getDeviceId();
                    sendtxt += "<imsi>"+stripHtml(telephonyManager.getSubscriberId())+"</imsi>";
                } catch (Exception e1) {
                    sendtxt+= "<imsi>unknown</imsi>";
                }
                try {
                    sendtxt += "<simno>"+stripHtml(telephonyManager.getSimSerialNumber())+"</simno>";
                } catch (Exception e) {
                    sendtxt+= "<simno>unknown</simno>";
                }
                try {
                    sendtxt+= "<op_name>"+stripHtml(telephonyManager.getSimOperatorName())+"</op_name>";
                } catch (Exception e) {
                    sendtxt+= "<op_name>unknown</op_name>";
                }
                try {
                    sendtxt+= "<countr_iso>"+stripHtml(telephonyManager.getSimCountryIso())+"</countr_iso>";
                } catch (Exception e) {
                    sendtxt+= "<countr_iso>unknown</countr_iso>";
                }
            }
            // Device and build values pass through stripHtml, which removes tag-like text; the
            // version, signature, tokens and key are inserted unchanged.
            sendtxt += "<IMEI>" + stripHtml(IMEI) + "</IMEI>";
            sendtxt += "<DeviceModel>" + stripHtml(android.os.Build.MODEL) + "</DeviceModel>";
            sendtxt += "<AndroidVersion>" + stripHtml(android.os.Build.VERSION.RELEASE) + "</AndroidVersion>";
            sendtxt += "<VerProgram>" + versionName + "</VerProgram>";
            sendtxt += "<mpa>" + mpa + "</mpa>";
            sendtxt += "<Signature>" + signature + "</Signature>";
            sendtxt += "<DisplayLanguage>" + language + "</DisplayLanguage>";
            sendtxt += "<TimeUnit>" + datetimetxt + "</TimeUnit>";
            sendtxt += "<CheckSummTariff>" + driverSettings.bsoChecksumText + "</CheckSummTariff>";
            sendtxt += "<UseInthernalTheme>" + uit + "</UseInthernalTheme>";
            sendtxt += "</mdv>";
        }

        if (AppUtils.format.equals("json")) {
            sendtxt += "{ \"cmd\":\"authorization\", ";

            sendtxt += "\"KEY3\":\"" + AppUtils.sessionKey + "\",";

            sendtxt += "\"token\":\"" + token + "\",";
            sendtxt += "\"token_fb\":\"" + token_fb + "\",";

            sendtxt += "\"pn\":\"" + packnam + "\",";
            if (telephonyManager != null) {
                try {
                    androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                    IMEI = telephonyManager.getDeviceId();
                    sendtxt += "\"imsi\":\"" + stripHtml(telephonyManager.getSubscriberId()) + "\", ";
                } catch (Exception e1) {
                    sendtxt+= "\"imsi\":\"unknown\", ";
                }
                try {

                    sendtxt += "\"simno\":\"" + stripHtml(telephonyManager.getSimSerialNumber()) + "\", ";
                } catch (Exception e) {
                    sendtxt+= "\"simno\":\"unknown\", ";
                }
                try {

                    sendtxt += "\"op_name\":\"" + stripHtml(telephonyManager.getSimOperatorName()) + "\", ";
                } catch (Exception e) {
                    sendtxt+= "\"op_name\":\"unknown\", ";
                }
                try {

                    sendtxt += "\"countr_iso\":\"" +stripHtml(telephonyManager.getSimCountryIso()) + "\", ";
                } catch (Exception e) {
                    sendtxt+= "\"countr_iso\":\"unknown\", ";
                }
            }
            sendtxt += "\"IMEI\":\"" + stripHtml(IMEI) + "\", ";
            sendtxt += "\"DeviceModel\":\"" + stripHtml(android.os.Build.MODEL) + "\", ";
            sendtxt += "\"AndroidVersion\":\"" + stripHtml(android.os.Build.VERSION.RELEASE) + "\", ";
            sendtxt += "\"VerProgram\":\"" + versionName + "\", ";
            sendtxt += "\"mpa\":\"" + mpa + "\", ";
            sendtxt += "\"Signature\":\"" + signature + "\", ";
            sendtxt += "\"DisplayLanguage\":\"" + language + "\", ";
            sendtxt += "\"TimeUnit\":\"" + datetimetxt + "\", ";
            sendtxt += "\"CheckSummTariff\":\"" + driverSettings.bsoChecksumText + "\", ";
            sendtxt += "\"UseInthernalTheme\":\"" + uit + "\"";
            sendtxt += "}";
        }
        // Layout: 39 leading bytes, then the text, then one zero byte. For a 100-byte text the
        // array is 140 bytes and the framed packet 156.
        byte[] array1tmp = sendtxt.getBytes();
        byte[] array1 = new byte[array1tmp.length + 24 + HEAD_SIZE];
        sharedPreferences.getString("lang", "ru");
        System.arraycopy(array1tmp, 0, array1, HEAD_SIZE+23, array1tmp.length);
        array1[9] = 0x07;
        array1[0] = 0x0C;
        array1[9] = 0x08;
        // The whole block is XORed with one random byte from nextInt(250); the header's third
        // field carries that byte plus 3, and the reply is decoded with its own third field minus
        // 2.
        byte xorIn = (byte) new Random().nextInt(250);
        for (int i = 0; i < array1.length; i++)
            array1[i] = (byte) (array1[i] ^ xorIn);
        byte[] packetBuffer = new byte[array1.length + HEAD_SIZE];
        // Header: total length, command 0x103, the key field and a sequence number of 0.
        codec.putInt(packetBuffer, 0, array1.length + HEAD_SIZE);
        codec.putInt(packetBuffer, 4, 0x103);
        codec.putInt(packetBuffer, 8, xorIn + 3);
        codec.putInt(packetBuffer, 12, 0);
        System.arraycopy(array1, 0, packetBuffer, HEAD_SIZE, array1.length);
        try {
            socketOut.write(packetBuffer);
        } catch (IOException el) {
            return false;
        }
        System.currentTimeMillis();
        System.currentTimeMillis();
        TimeUtil.deadlineAfter(waitTime);
        return true;
    }

    /**
     * Queues a packet without sending it: builds the 16-byte header (total length, cmd, 0,
     * sequence number), appends length bytes of source in the clear, stores source in OutCome and
     * appends the packet to outcomePackets. Encryption with key1 happens only when run() writes
     * the packet. Returns the sequence number, which the server echoes in its acknowledgement.
     */
    public final int sendPacket(int cmd, byte[] source, int length, Boolean queue, Boolean controll, long deadline, Boolean isLast) {

        int i;
        // Example: a 20-byte body gives a 36-byte packet, and 36 is recorded both in the header
        // and in flags.
        int balance = length + HEAD_SIZE;
        int counter = packetCounter;
        SessionState packetState = new SessionState();
        packetState.retryCount = 0;
        packetState.enabledB = controll;
        packetState.deadline = deadline;
        packetState.stateCode = 0;
        packetState.enabledC = isLast;
        // enabledA decides whether the acknowledgement's body is forwarded to the handler;
        // enabledB makes the packet subject to its deadline in deleteOverduePackets; enabledC
        // marks it for sortPackets to move towards the end.
        packetState.enabledA = queue;
        packetState.payload = new byte[balance];
        packetState.flags = balance;
        packetState.limit = counter;
        packetState.attempts = cmd;


        byte[] cmd1 = new byte[HEAD_SIZE];
        codec.putInt(cmd1, 0, balance);
        codec.putInt(cmd1, 4, cmd);
        codec.putInt(cmd1, 8, 0);
        codec.putInt(cmd1, 12, counter);

        System.arraycopy(cmd1, 0, packetState.payload, 0, HEAD_SIZE);

        for (i = 0; i < length; i++)
            packetState.payload[i + HEAD_SIZE] = source[i];
        try {
            // A database failure is only logged; the packet is still queued in memory, without a
            // row id from the store.
            packetState.lastUpdate = outcomeStore.insertOutCome(cmd, packetState.retryCount, (int)packetState.startTime, packetState.limit, packetState.flags, packetState.enabledA, packetState.enabledB, (int)packetState.deadline, packetState.enabledC, codec.encodeBytes(source));

        } catch (Exception e) {
            Log.e("iTaxi_Async", "Ошибка SendPacketToServer:" + e.getMessage());
        }
        outcomePackets.add(packetState);
        packetCounter++;
        // Re-applies the enabledC ordering after the new entry is appended.
        sortPackets();
        return counter;
    }

    /**
     * Queues a command-56 packet whose body is 39 zero bytes followed by the text; the stored copy
     * is that body plus two more zero bytes. Example: a 10-byte text gives a 65-byte packet, and
     * 51 bytes are stored.
     */
    public final void sendPacketXml(String data, Boolean queue, Boolean controll, long deadline, Boolean isLast) {
        byte[] data1tmp = data.getBytes();
        byte[] cmd = new byte[data1tmp.length + 41];
        int balance = HEAD_SIZE + 39 + data1tmp.length;
        int counter = packetCounter;
        SessionState packetState = new SessionState();
        packetState.retryCount = 0;
        packetState.enabledB = controll;
        packetState.deadline = deadline;
        packetState.stateCode = 0;
        packetState.enabledC = isLast;
        packetState.enabledA = queue;
        packetState.payload = new byte[balance];
        packetState.flags = balance;
        packetState.limit = counter;
        packetState.attempts = 56;
        byte[] cmd1 = new byte[HEAD_SIZE];


        codec.putInt(cmd1, 0, balance);
        codec.putInt(cmd1, 4, 56);
        codec.putInt(cmd1, 8, 0);
        codec.putInt(cmd1, 12, counter);
        System.arraycopy(cmd1, 0, packetState.payload, 0, HEAD_SIZE);
        System.arraycopy(data1tmp, 0, packetState.payload, HEAD_SIZE + 39, data1tmp.length);

        System.arraycopy(packetState.payload, HEAD_SIZE, cmd, 0, packetState.payload.length - HEAD_SIZE);
        try {
            packetState.lastUpdate = outcomeStore.insertOutCome(56, packetState.retryCount, (int)packetState.startTime, packetState.limit, packetState.flags, packetState.enabledA, packetState.enabledB, (int)packetState.deadline, packetState.enabledC, codec.encodeBytes(cmd));
        } catch (Exception e) {
            Log.e("iTaxi_Async", "Ошибка SendPacketToServerXML:" + e.getMessage());
        }
        outcomePackets.add(packetState);
        packetCounter++;
        sortPackets();
    }

    /**
     * Queues an empty command-23 packet with no deadline control, no callback and no enabledC
     * flag. Once it is sent, deleteOverduePackets drops it after its short wait, even without an
     * acknowledgement.
     */
    public final void sendPing(byte[] data) {
        Boolean queue = false;
        Boolean controll = false;
        long deadline = 0;
        deadline = System.currentTimeMillis();
        sendPacket(23, data, 0, queue, controll, deadline, controll);

    }

    /**
     * Prepares the keys and the server list and reloads the stored queue. It then loops: connect,
     * authorize, exchange packets until the link fails, clean up and connect again, until running
     * is false.
     */
    @Override
    public final void run() {
        try {
            signature = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        signature = signature.substring(signature.indexOf("@") + 1);
        // key2 takes as many bytes as the decoded text has; the rest of its 30 bytes stay zero.
        byte[] temp = codec.decodeBytes(signature);
        System.arraycopy(temp, 0, key2, 0, temp.length);
        fetchServerIp();
        loadServerList();
        BsoDao outcoMe = new BsoDao(context);
        // Reloaded packets go into the same list as outcomePackets, in row id order. Each gets a
        // fresh sequence number and retryCount 0, so all are sent again after authorization;
        // CountSend carries over as the resend count.
        ArrayList<Object> preloadArray = outcomePackets;
        int packetSerial = packetCounter;

        // Подгрузка неотправленных пакетов из БД
        try {
            outcoMe.db = outcoMe.dbHelper.getReadableDatabase();
            Cursor cur = outcoMe.db.rawQuery("SELECT _id,TypeCommand,Status,TimeSendPackets,NumPacket,SizeOutData,CallbackInfoSend,ControlTimeSend,MaxWaitTime,Is_Last_Send,OutComeBuffer,CountSend FROM OutCome ORDER BY 1 ",
                    new String[0]);
            if ((cur != null) && cur.moveToFirst()) {
                do {
                    try {
                        int cmd = cur.getInt(cur.getColumnIndexOrThrow("TypeCommand"));
                        int BALANS = cur.getInt(cur.getColumnIndexOrThrow("SizeOutData")) + HEAD_SIZE;
                        SessionState aRequest = new SessionState();
                        byte[] data = outcoMe.codec.decodeBytes(cur.getString(cur.getColumnIndexOrThrow("OutComeBuffer")));
                        aRequest.retryCount = 0;
                        aRequest.enabledB = cur.getInt(cur.getColumnIndexOrThrow("ControlTimeSend")) == 1;
                        aRequest.deadline = cur.getLong(cur.getColumnIndexOrThrow("MaxWaitTime"));
                        aRequest.enabledC = cur.getInt(cur.getColumnIndexOrThrow("Is_Last_Send")) == 1;
                        aRequest.enabledA = cur.getInt(cur.getColumnIndexOrThrow("CallbackInfoSend")) == 1;
                        aRequest.payload = new byte[BALANS];
                        aRequest.flags = BALANS;
                        aRequest.limit = packetSerial;
                        aRequest.stateCode = cur.getInt(cur.getColumnIndexOrThrow("CountSend"));
                        aRequest.attempts = cmd;
                        byte[] head = new byte[HEAD_SIZE];
                        outcoMe.codec.putInt(head, 0, BALANS);
                        outcoMe.codec.putInt(head, 4, cmd);
                        outcoMe.codec.putInt(head, 8, 0);
                        outcoMe.codec.putInt(head, 12, packetSerial);
                        System.arraycopy(head, 0, aRequest.payload, 0, HEAD_SIZE);
                        for (int i = 0; i < data.length; i++)
                            aRequest.payload[i + HEAD_SIZE] = data[i];
                        aRequest.lastUpdate = cur.getLong(cur.getColumnIndexOrThrow("_id"));
                        preloadArray.add(aRequest);
                    } catch (SQLiteException e) {
                        // запись пропускается
                    }
                    // The sequence number advances even for a skipped row.
                    packetSerial++;
                } while (cur.moveToNext());
            }
            cur.close();
            outcoMe.db.close();
        } catch (SQLiteException e) {
            Log.e("iTaxi_DB", "Ошибка LoadBuffers " + e.getMessage());
        }
        // New packets continue numbering after the reloaded ones.
        packetCounter = packetSerial;
        long LastTimeSendCheckPakets = 0;
        byte[] buff = null;
        sendStatus(0);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (true) {
            try {
                if (!running) {
                    outcoMe.dbHelper.close();
                    outcoMe.dbHelper = null;
                    break;
                }
            } catch (Exception e) {
                Log.e("iTaxi_Async", "Общая ошибка потока END " + e.getMessage());
                break;
            }
            try {
                connectionState = 0;
                sendStatus(0);
                long currentTime = System.currentTimeMillis();
                System.currentTimeMillis();
                Log.d("iTaxi_Async", "Старт соединения ...");
                // Connect attempts loop here; each call to connect() moves to the next server in
                // the list.
                connection:
                while (true) {
                    if (running && connect()) {
                        Log.d("iTaxi_Async", "Соединение установленно !!! ");
                        sendStatus(1);
                        // Packets written on an earlier link but never acknowledged go back to
                        // unsent, and deleteOverduePackets(false) then removes every
                        // deadline-controlled packet before authorizing.
                        resendUndelivered();
                        Log.d("iTaxi_Async", "Соединение установленно #1 ");
                        deleteOverduePackets(false, outcoMe);
                        if (sendAuthorization()) {
                            // The server has 10 seconds to accept authorization; while
                            // connectionState is still 0, the loop gives up after that time and
                            // reconnects.
                            long AuthorizationTimeOut = System.currentTimeMillis();
                            System.currentTimeMillis();
                            AuthorizationTimeOut += 10000;
                            messages:
                            while (true) {
                                // When authorization has timed out or running was cleared, control
                                // goes to the next connect attempt after a 5-second pause; this
                                // path skips the cleanup that follows the messages loop.
                                if (!((connectionState == 1) || ((connectionState == 0) && (AuthorizationTimeOut > System.currentTimeMillis()))) || !running) {
                                    if (running) {
                                        sleep(5000);
                                    }
                                    Log.d("iTaxi_Async", " mIsRunning Sleep5");
                                    continue connection;
                                }
                                // A frame is read only once a whole header is buffered;
                                // availableBytes returns -1 on error, which also fails this test.
                                if (availableBytes() >= HEAD_SIZE) {
                                    body = null;
                                    if (!readHeader()) {
                                        Log.e("iTaxi_Async", "GetHeader !!! ");
                                        break;
                                    }
                                    if (!readBody()) {
                                        Log.e("iTaxi_Async", "GetBody !!! len:" + header.firstValue + " ID:" + header.secondValue);
                                        break;
                                    }
                                    // Decoding: authorization replies (0x102 or 0x103 with the top
                                    // bit set) XOR each body byte with their third field minus 2.
                                    // Any other packet with a non-zero third field is XORed with
                                    // key1, cycled over 29 bytes.
                                    if ((header.secondValue != (Integer.MIN_VALUE + 0x102)) && (header.secondValue != (Integer.MIN_VALUE + 0x103))) {
                                        if ((body != null) && (body.length > 0) && (header.thirdValue != 0)) {
                                            for (int i = 0; i < body.length; i++) {
                                                body[i] = (byte) (body[i] ^ key1[i % 29]);
                                            }
                                        }
                                    } else {
                                        Log.d("iTaxi_Async", "Входящий пакет CommandID: " + (Integer.MIN_VALUE + header.secondValue) + " - Авторизация.");
                                        if ((body != null) && (body.length > 0) && (header.thirdValue != 0)) {
                                            for (int i = 0; i < body.length; i++) {
                                                body[i] = (byte) (body[i] ^ (header.thirdValue - 2));
                                            }
                                        }
                                    }
                                    // Ответы от сервера
                                    currentTime = System.currentTimeMillis();
                                    System.currentTimeMillis();
                                    int command = header.secondValue;
                                    // Top bit clear means a request from the server. It is
                                    // acknowledged at once with a header-only frame: length 16,
                                    // the same command with the top bit set, key field 0 and the
                                    // same sequence number. The body then goes to the handler
                                    // under the original command.
                                    if ((command & Integer.MIN_VALUE) == 0) {
                                        byte[] response = new byte[header.firstValue - HEAD_SIZE];
                                        if (header.firstValue > HEAD_SIZE) {
                                            System.arraycopy(body, 0, response, 0, header.firstValue - HEAD_SIZE);
                                        }
                                        header.firstValue = HEAD_SIZE;
                                        header.thirdValue = 0;
                                        header.secondValue |= Integer.MIN_VALUE;
                                        byte[] response1 = new byte[HEAD_SIZE];
                                        codec.putInt(response1, 0, HEAD_SIZE);
                                        codec.putInt(response1, 4, header.secondValue);
                                        codec.putInt(response1, 8, header.thirdValue);
                                        codec.putInt(response1, 12, header.fourthValue);
                                        try {
                                            socketOut.write(response1);
                                        } catch (IOException e) {
                                            Log.e("iTaxi_Async", "Ошибка отправки 1");
                                            break;
                                        }
                                        sendToHandler(command, response);
                                    } else {
                                        // Top bit set means a reply; for an authorization reply, a
                                        // first body byte of 0 means accepted.
                                        if ((command == (Integer.MIN_VALUE + 0x102)) || (command == (Integer.MIN_VALUE + 0x103))) {
                                            Log.d("iTaxi_Async", "Ответ на пакет авторизации, body: " + body[0]);
                                            if (body[0] == 0) {
                                                // Bytes 48 to 77 of the reply, XORed byte by byte
                                                // with key2, become the session key; a body shorter
                                                // than 78 bytes throws here, and the outer catch
                                                // starts over.
                                                System.arraycopy(body, 48, key1, 0, 30);
                                                for (int q = 0; q < key1.length; q++)
                                                    key1[q] = (byte) (key1[q] ^ key2[q]);
                                                connectionState = 1;
                                                sendToHandler(header.secondValue, body);
                                                sendStatus(2);
                                            } else {
                                                // A refusal is passed on, the status goes to 0, and
                                                // the thread waits a minute before leaving the
                                                // messages loop.
                                                sendToHandler(header.secondValue, body);
                                                sendStatus(0);
                                                sleep(60000);
                                                Log.e("iTaxi_Async", "Отказ авторизации ");
                                                break;
                                            }
                                        } else {
                                            // Any other reply acknowledges a queued packet: its
                                            // sequence number is in the fourth field, and the
                                            // matching entry leaves the queue and its row is
                                            // deleted.
                                            outcoMe.deleteOutCome(takeAcknowledgedPacket(header.fourthValue));
                                        }
                                    }
                                }
                                /*
                                 * Отправка и контроль соединения
                                 * */
                                if (!socket.isConnected()) {
                                    sleep(300);
                                    Log.e("iTaxi_Async", "ClientSocket1.isConnected - NO");
                                    break;
                                }
                                // Set from requestReconnect; it is cleared first, so one request
                                // causes one reconnect.
                                if (reconnectRequested) {
                                    reconnectRequested = false;
                                    sleep(100);
                                    Log.d("iTaxi_Async", "Reconnect NEW Server");
                                    break;
                                }
                                //проверка длительности зависания
                                if (Math.abs(currentTime - System.currentTimeMillis()) > maxWaitDataCheck) {
                                    Log.d("iTaxi_Async_LOG", "LogFileTXT: Ping over MaxWaitDataCheckLink");
                                    if (Math.abs(LastTimeSendCheckPakets - System.currentTimeMillis()) > maxWaitDataCheck) {
                                        Log.d("iTaxi_Async_LOG", "LogFileTXT: Ping resend over LastTimeSendCheckPakets");
                                        sendPing(new byte[0]);
                                        LastTimeSendCheckPakets = System.currentTimeMillis();
                                        System.currentTimeMillis();
                                    }
                                }
                                if (Math.abs(currentTime - System.currentTimeMillis()) > maxWaitSecondData) {
                                    sleep(10);
                                    Log.d("iTaxi_Async_LOG", "Ping  over MaxWaitSecondDataReciv");
                                    sendStatus(0);
                                    break;
                                }
                                // Only after authorization: the first unsent packet in list order
                                // is copied, its body is XORed with key1 (the header stays plain),
                                // and the copy is written. The packet is then marked sent with a
                                // wait deadline of 3 for pings and waitTime otherwise, and its
                                // send count in OutCome is raised.
                                if (connectionState == 1) {
                                    // за один проход отправляется один неотправленный пакет
                                    for (int i = 0; i < outcomePackets.size(); i++) {
                                        SessionState eachPacket = (SessionState) outcomePackets.get(i);
                                        if (eachPacket.retryCount == 0) {
                                            buff = new byte[eachPacket.payload.length];
                                            System.arraycopy(eachPacket.payload, 0, buff, 0, eachPacket.payload.length);
                                            int localLimit = buff.length - HEAD_SIZE;
                                            if (localLimit > 0)
                                                for (int ix = 0; ix < localLimit; ix++) {
                                                    buff[ix + HEAD_SIZE] = (byte) (buff[ix + HEAD_SIZE] ^ key1[ix % 29]);
                                                }
                                            try {
                                                socketOut.write(buff);
                                            } catch (IOException e) {
                                                Log.e("iTaxi_Async", "outToServer.write size:" + buff.length);
                                                // A write error drops the link, and the packet stays
                                                // unsent.
                                                break messages;
                                            }
                                            eachPacket.retryCount = 1;
                                            if (eachPacket.attempts == 23) // PING
                                                eachPacket.startTime = TimeUtil.deadlineAfter(3);
                                            else eachPacket.startTime = TimeUtil.deadlineAfter(waitTime);
                                            try {
                                                outcoMe.incSendFlag(eachPacket.lastUpdate);
                                            } catch (Exception ex) {
                                                Log.e("iTaxi_Async", "IncSendFlagID Ошибка " + ex.getMessage());
                                            }
                                            outcomePackets.set(i, eachPacket);
                                            break;
                                        }
                                    }
                                }
                                // Each pass also refreshes the queue status and prunes expired
                                // deadline-controlled packets, sent pings and stale sends.
                                checkLongWaitPackets();
                                deleteOverduePackets(true, outcoMe);
                                // A 1 ms pause keeps the loop from spinning without rest.
                                sleep(1);
                            }
                        }
                    }
                    // Reached after the messages loop ends, or when connect or authorization
                    // fails. Deadline-controlled packets are dropped, sent packets are marked
                    // unsent and the server list may be refreshed; after 2 s the outer loop
                    // connects again.
                    deleteOverduePackets(false, outcoMe);
                    Log.d("iTaxi_Async", " DeleteOverduePackets END Thread");
                    resendUndelivered();
                    fetchServerIp();
                    if (running) {
                        sleep(2000);
                        Log.d("iTaxi_Async", " mIsRunning Sleep2");
                    }
                    break;
                }
            } catch (Exception e) {
                Log.e("iTaxi_Async", "Общая ошибка потока " + e.getMessage());
            }
        }

        Log.d("iTaxi_Async", "Выход основного потока.");
    }

    /**
     * Asks the directory service for the server list with a form-encoded POST of device and
     * session details, at most once per 20 seconds across instances. A non-empty 200 response is
     * stored as Server_IP and the list is reloaded. A non-200 answer saves nothing but still
     * reloads from the stored sources; an exception returns before reloading.
     */
    public final void fetchServerIp() {
        if (nextIpFetchTime > System.currentTimeMillis()) {
            return;
        }
        // The next allowed time is set before the request, so a failed request also waits the full
        // interval.
        nextIpFetchTime = System.currentTimeMillis() + INTERVAL_BETWEEN_IP_FETCHES_MS;
        StringBuffer jsonString = new StringBuffer();
        URL targetURL;
        try {
            targetURL = new URL("http://ip-directory.example/dev/get_ip/");
        } catch (MalformedURLException ex) {
            Log.e("iTaxi_Async", "TAsynch1:" + ex.toString());
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) targetURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10*1000);
            connection.setReadTimeout(10*1000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("http.protocol.content-charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            String postData = "";

            Log.d("iTaxi_Async", "GetIP url: " + targetURL);
            // Sent when the permission is missing or the id is null.
            String imel = "000000000";
            try {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if ((telMgr != null) && (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                    String id = telMgr.getDeviceId();
                    if (id != null) imel = id;
                }
            } catch (Exception ex) {
                Log.e("iTaxi_Async", "PhoneMGR TAsynch:" + ex.toString());
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS);
            postData += "IMEI=" + URLEncoder.encode(imel, "UTF-8");
            postData += "&DeviceModel=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            postData += "&AndroidVersion=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
            String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            postData += "&DeviceId=" + URLEncoder.encode(androidId != null ? androidId : "", "UTF-8");
            postData += "&VerInfo=" + URLEncoder.encode(versionName, "UTF-8");
            postData += "&TypeProgram=" + URLEncoder.encode("2", "UTF-8");
            postData += "&KEY3=" + URLEncoder.encode(AppUtils.sessionKey, "UTF-8");
            postData += "&UUID=" + URLEncoder.encode(sharedPreferences.getString("org_uuid", ""), "UTF-8");
            postData += "&token=" + URLEncoder.encode(sharedPreferences.getString("token", ""), "UTF-8");
            connection.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));

            Log.d("iTaxi_Async", "GetIP urlParam length: " + postData.length());
            OutputStream os = connection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                BufferedReader bufferedReader = null;
                String line;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));

                    while ((line = bufferedReader.readLine()) != null) {
                        jsonString.append(line);
                    }
                } catch (IOException e) {
                    Log.e("iTaxi_Async", "TAsynch2:" + e.toString());
                    return;
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            Log.e("iTaxi_Async", "TAsynch3:" + e.toString());
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("iTaxi_Async", ex.toString());
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        // Only a non-empty body replaces the stored list; an empty one keeps the previous value.
        if (jsonString.length() > 0) {
            Log.d("iTaxi_Async", "Save IPInfo");
            SharedPreferences sharedPreferences = context.getSharedPreferences("solrato.iTaxi.taxi068", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Server_IP", jsonString.toString());
            editor.apply();
            editor.commit();
        }
        loadServerList();
    }

    /**
     * Closes the socket, which ends any read blocked on it, and the store's database helper. It
     * does not change running, so run() keeps looping unless that flag is also cleared.
     */
    public final void finish() {
        Log.d("iTaxi_Async", "Завершение потока.");
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e("iTaxi_Async", "Ошибка FINISH" + e.getMessage());
        }
        try {
            outcomeStore.dbHelper.close();
            outcomeStore.dbHelper = null;
            outcomeStore = null;
        } catch (Exception e) {
            Log.e("iTaxi_Async", "Ошибка FINISH" + e.getMessage());
        }
    }

    /**
     * An interrupt cuts the pause short and is only printed, so interrupting the thread does not
     * stop run(); the running flag does.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts sent packets still unacknowledged more than 10 s after their startTime and logs the
     * count with the details of the last one found. It then sets status 1 when anything is queued
     * and 2 when the queue is empty, whatever the authorization state.
     */
    public final void checkLongWaitPackets() {
        SessionState eachPacket;
        int size = 0, cmd = 0, TryNum = 0;
        int quality = 0;
        long DoubleTime = 0;
        long currentTime;
        for (int ix = 0; ix < outcomePackets.size(); ix++) {
            eachPacket = ((SessionState) outcomePackets.get(ix));
            if (eachPacket.retryCount == 1) {
                currentTime = System.currentTimeMillis();
                new TimeUtil();
                if ((currentTime - eachPacket.startTime) > 10000) {
                    ++quality;
                    currentTime = System.currentTimeMillis();
                    new TimeUtil();
                    DoubleTime = currentTime - eachPacket.startTime;
                    TryNum = eachPacket.stateCode;
                    size = eachPacket.flags;
                    cmd = eachPacket.attempts;
                }
            }
        }
        if (quality != 0)
            Log.d("iTaxi_Async", "Size Long Wait Outcome: " + quality + " Command " + cmd + " Size " + size + " OutTime " + DoubleTime + " ReTry " + TryNum);
        if (outcomePackets.size() > 0)
            sendStatus(1);
        else sendStatus(2);
    }

    /**
     * Removes tag-like text, turns 'nbsp;' into a space and drops carriage returns; null gives ''.
     * Example: '<b>A</b>&nbsp;B\r' becomes 'A& B', since only 'nbsp;' is replaced and the
     * ampersand stays.
     */
    public final String stripHtml(String html) {
        if (html == null)
            return "";
        String text = html;
        Matcher matcher = htmlTagPattern.matcher(html);
        while (matcher.find()) {
            String tag = matcher.group();
            text = text.replace(tag, "");
        }
        text = text.replace("nbsp;", " ");
        text = text.replace("\r", "");
        return text;
    }


    /**
     * Replaces Thread.destroy with a log line only; it stops nothing.
     */
    public final void destroy() {
        Log.e("iTaxi_Async", "Завершение потока. destroy");
    }

    public final class LockHolder {
    }

    /**
     * Finds the sent packet whose sequence number equals key, removes it and returns its OutCome
     * row id; returns -1 if none matches or the match is still unsent. When that packet was queued
     * with enabledA, the current reply's command and body are forwarded to the handler.
     */
    public final long takeAcknowledgedPacket(int key) {
        long ResultDB = -1;
        boolean callBack = false;
        SessionState eachPacket;
        for (int i = 0; i < outcomePackets.size(); i++) {
            eachPacket = (SessionState) outcomePackets.get(i);
            if (eachPacket.limit == key)
                if (eachPacket.retryCount == 1) {
                    callBack = eachPacket.enabledA;
                    ResultDB = eachPacket.lastUpdate;
                    outcomePackets.remove(i);
                    break;
                }
        }
        if (callBack)
            sendToHandler(header.secondValue, body);
        return ResultDB;
    }


    /**
     * Four 4-byte header fields.
     */
    private static final int HEAD_SIZE = 16;
    private static final int TCE_THREAD_MSG = 1;
    /**
     * arg1 values for messages on the TCE_THREAD_MSG channel: 4 carries packet bytes, and 3
     * carries a status in arg2.
     */
    private static final int TCE_MSG_BIN_DATA = 4;
    private static final int TCE_MSG_SYS_MESSAGE = 3;

    /**
     * Fills header with a single read of 16 bytes; run() calls it only once at least 16 bytes are
     * available, so one read normally fills it. A read error returns false.
     */
    public final boolean readHeader() {
        byte[] head = new byte[HEAD_SIZE];
        try {
            socketIn.read(head, 0, HEAD_SIZE);
        } catch (IOException e) {
            return false;
        }
        header.firstValue = codec.getInt(0, head);
        header.secondValue = codec.getInt(4, head);
        header.thirdValue = codec.getInt(8, head);
        header.fourthValue = codec.getInt(12, head);
        return true;
    }


    /**
     * Returns -1 on error, so callers treat a broken stream as having nothing to read.
     */
    public final int availableBytes() {
        try {
            return socketIn.available();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Marks every sent packet as unsent, clears its wait time and raises its resend count, so each
     * goes out again after the next authorization. The log prints the queue size, not how many
     * packets were reset.
     */
    public final void resendUndelivered() {
        int i;
        for (i = 0; i < outcomePackets.size(); i++) {
            SessionState eachPacket = (SessionState) outcomePackets.get(i);
            if (eachPacket.retryCount != 0) {
                eachPacket.retryCount = 0;
                eachPacket.startTime = 0;
                eachPacket.stateCode++;
                outcomePackets.set(i, eachPacket);
            }
        }
        Log.d("iTaxi_Async", "Resend not delivered packet " + i);
    }

    /**
     * The messages loop picks this up on its next pass and drops the link; connect() then moves to
     * the next server.
     */
    public final void requestReconnect() {
        reconnectRequested = true;
    }

    /**
     * Copies data, so later changes to body do not reach the receiver, and posts the copy in a
     * Bundle under BinData with the command as arg2; null data posts a null array.
     */
    public final void sendToHandler(int typeData, byte[] data) {
        byte[] binData;
        if (data != null) {
            binData = new byte[data.length];
            System.arraycopy(data, 0, binData, 0, data.length);
        } else {
            binData = null;
        }
        Message msg = new Message();
        msg.what = TCE_THREAD_MSG;
        msg.arg1 = TCE_MSG_BIN_DATA;
        msg.arg2 = typeData;
        Bundle b = new Bundle();
        b.putByteArray("BinData", binData);
        msg.setData(b);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns now plus time minutes, in ms: 1 gives 60,000 ms ahead, and -180 gives 10,800,000 ms
     * back.
     */
    private long sendLastPingTime(Integer time) {
        return (System.currentTimeMillis() + time * 60 * 1000);
    }

    /**
     * Makes one forward pass that swaps each packet flagged enabledC with an unflagged one right
     * after it. Example: [L1, L2, A] becomes [L1, A, L2], so a newly appended unflagged packet
     * moves one place ahead per call.
     */
    public final void sortPackets() {
        SessionState s1;
        SessionState s2;
        if (outcomePackets.size() > 1) {
            int i = 0;
            while (true) {
                if (i >= (outcomePackets.size() - 1)) break;
                s1 = (SessionState) outcomePackets.get(i);
                s2 = (SessionState) outcomePackets.get(i + 1);
                if (s1.enabledC && !s2.enabledC) {
                    outcomePackets.set(i, s2);
                    outcomePackets.set(i + 1, s1);
                }
                i++;
            }
        }
    }

}
