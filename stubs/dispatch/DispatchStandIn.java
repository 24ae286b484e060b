// Stand-in for the dispatch server (the server that sends drivers' devices their orders and
// commands), which is not rebuilt. It listens on 127.0.0.1 (the app's own fallback, when no server
// list is stored, is 127.0.0.1:20403) and speaks the framing app.orders.ServerConnectionThread reads
// and writes: a 16-byte header of four little-endian ints (length with header, command, key,
// serial), the authorization packet 0x103 and its reply carrying the session key (refused when the
// device sends neither KEY3 nor a cloud token), acks, pings (23)
// and text packets (56: 39 bytes, then the XML or JSON). It logs every packet it gets and answers a
// text command with the file <command>.xml (XML attribute command) or <cmd>.json (JSON "cmd") from
// the folder a run hands it (a request with a type, such as update_request, with <type>.xml when
// there is one; @request@ in that file stands for the request, so a setting is confirmed as it was
// asked); without such a file there is no answer. No answers are held in code.
//
// Keys, as the client computes them: the authorization body is XOR'ed with the byte (key - 3) of its
// header; the reply body with (key - 2). The client makes its key2 from the Base64 decoding of its
// signature string, which it sends in the authorization text (<Signature>, "Signature"), and takes
// key1 = (30 bytes at reply body offset 48) XOR key2. Every later body, both ways, is XOR'ed with
// key1[i % 29]. So this server picks key1, and sends key1 XOR key2.
//
// Run alone: java -cp target/classes dispatch.DispatchStandIn <folder> [port]
package dispatch;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DispatchStandIn {
    private static final int HEAD_SIZE = 16;
    private static final int AUTHORIZATION = 0x103;
    private static final int TEXT = 56;
    private static final int PING = 23;
    private static final int TEXT_OFFSET = 39;
    private static final Pattern XML_COMMAND = Pattern.compile("<\\w+[^>]*?\\bcommand\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern JSON_COMMAND = Pattern.compile("\"cmd\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern XML_TYPE = Pattern.compile("<\\w+[^>]*?\\btype\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern JSON_TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern XML_SIGNATURE = Pattern.compile("<Signature>([^<]*)</Signature>");
    private static final Pattern JSON_SIGNATURE = Pattern.compile("\"Signature\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern XML_KEY3 = Pattern.compile("<KEY3>([^<]*)</KEY3>");
    private static final Pattern JSON_KEY3 = Pattern.compile("\"KEY3\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern XML_TOKEN = Pattern.compile("<token>([^<]*)</token>");
    private static final Pattern JSON_TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    public final File folder;
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    // First byte of the authorization reply: 0 accepts, anything else refuses
    public volatile int authStatus = 0;

    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] key1 = new byte[30];
    private volatile boolean running = true;
    private Socket client;
    private OutputStream out;
    private int serial = 1;

    private DispatchStandIn(File folder, ServerSocket server) {
        this.folder = folder;
        this.server = server;
    }

    public static DispatchStandIn start(File folder, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        DispatchStandIn standIn = new DispatchStandIn(folder, server);
        Thread accept = new Thread(standIn::acceptLoop, "dispatch-stand-in");
        accept.setDaemon(true);
        accept.start();
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 20403);
        Thread.currentThread().join();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            closeClient();
        }
    }

    // An unsolicited text packet 56 to the connected device
    public synchronized void send(String text) throws IOException {
        if (out == null)
            throw new IOException("no device connected");
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[TEXT_OFFSET + utf8.length];
        System.arraycopy(utf8, 0, body, TEXT_OFFSET, utf8.length);
        for (int i = 0; i < body.length; i++)
            body[i] ^= key1[i % 29];
        write(TEXT, 1, serial++, body);
    }

    private void acceptLoop() {
        while (running) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                closeClient();
                client = socket;
                try {
                    out = socket.getOutputStream();
                } catch (IOException e) {
                    continue;
                }
            }
            record("connected " + socket.getRemoteSocketAddress());
            // Each connection is read on its own thread: a link left open does not hold up the next.
            Thread reader = new Thread(() -> serve(socket), "dispatch-stand-in-connection");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[HEAD_SIZE];
            while (running) {
                in.readFully(head);
                int length = getInt(head, 0);
                byte[] body = new byte[Math.max(0, length - HEAD_SIZE)];
                in.readFully(body);
                received(getInt(head, 4), getInt(head, 8), getInt(head, 12), body);
            }
        } catch (IOException e) {
            record("disconnected: " + e.getMessage());
        }
    }

    private void received(int command, int key, int packetSerial, byte[] body) throws IOException {
        String name = "0x" + Integer.toHexString(command) + " serial=" + packetSerial;
        if (command == AUTHORIZATION) {
            byte xor = (byte) (key - 3);
            for (int i = 0; i < body.length; i++)
                body[i] ^= xor;
            // 23 bytes, the text, one closing byte
            String text = new String(body, TEXT_OFFSET, Math.max(0, body.length - TEXT_OFFSET - 1), StandardCharsets.UTF_8);
            record(name + " " + text);
            if (authorize(text) == 0)
                answer(text);
            return;
        }
        if ((command & Integer.MIN_VALUE) != 0) {
            record(name + " ack");
            return;
        }
        for (int i = 0; i < body.length; i++)
            body[i] ^= key1[i % 29];
        String text = command == TEXT && body.length >= TEXT_OFFSET
                ? new String(body, TEXT_OFFSET, body.length - TEXT_OFFSET, StandardCharsets.UTF_8)
                : body.length + " bytes";
        record(name + " " + (command == PING ? "ping" : text));
        // The device hands an ack's body to its screens, which read text at 39 in the ack of a
        // text packet: so that ack carries 39 empty bytes.
        synchronized (this) {
            write(command | Integer.MIN_VALUE, 0, packetSerial, new byte[command == TEXT ? TEXT_OFFSET : 0]);
        }
        if (command == TEXT)
            answer(text);
    }

    // Answers the authorization; returns its status. A device with neither a session key (KEY3)
    // nor a cloud token is refused, as a real server refuses it.
    private int authorize(String text) throws IOException {
        byte[] key2 = new byte[30];
        boolean json = text.trim().startsWith("{");
        String key3 = find(json ? JSON_KEY3 : XML_KEY3, text);
        String token = find(json ? JSON_TOKEN : XML_TOKEN, text);
        int status = (key3 == null || key3.isEmpty()) && (token == null || token.isEmpty()) ? 1 : authStatus;
        String signature = find(json ? JSON_SIGNATURE : XML_SIGNATURE, text);
        if (signature == null) {
            record("no signature in the authorization: key2 taken as zeros");
        } else {
            byte[] decoded = base64(signature);
            System.arraycopy(decoded, 0, key2, 0, Math.min(decoded.length, key2.length));
        }
        random.nextBytes(key1);
        byte[] body = new byte[48 + 30];
        body[0] = (byte) status;
        for (int i = 0; i < 30; i++)
            body[48 + i] = (byte) (key1[i] ^ key2[i]);
        int key = 3 + random.nextInt(250);
        for (int i = 0; i < body.length; i++)
            body[i] ^= (byte) (key - 2);
        synchronized (this) {
            write(Integer.MIN_VALUE + AUTHORIZATION, key, 0, body);
        }
        return status;
    }

    // The file named for the command, sent back as a text packet
    private void answer(String text) throws IOException {
        boolean json = text.trim().startsWith("{");
        String command = find(json ? JSON_COMMAND : XML_COMMAND, text);
        if (command == null)
            return;
        String type = find(json ? JSON_TYPE : XML_TYPE, text);
        File file = new File(folder, type + (json ? ".json" : ".xml"));
        if (type == null || !file.isFile())
            file = new File(folder, command + (json ? ".json" : ".xml"));
        // @request@ in a reply stands for the request itself: a setting confirmed as it was asked.
        if (file.isFile())
            send(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("@request@", text.trim()));
    }

    private void write(int command, int key, int packetSerial, byte[] body) throws IOException {
        byte[] packet = new byte[HEAD_SIZE + body.length];
        putInt(packet, 0, packet.length);
        putInt(packet, 4, command);
        putInt(packet, 8, key);
        putInt(packet, 12, packetSerial);
        System.arraycopy(body, 0, packet, HEAD_SIZE, body.length);
        out.write(packet);
        out.flush();
    }

    // Base64 as the device's decoder reads it: other characters skipped, padding optional
    private static byte[] base64(String text) {
        String clean = text.replaceAll("[^A-Za-z0-9+/]", "");
        if (clean.length() % 4 == 1)
            return new byte[0];
        while (clean.length() % 4 != 0)
            clean += "=";
        return Base64.getDecoder().decode(clean);
    }

    private static String find(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private void record(String line) {
        log.add(line);
        System.out.println("[dispatch] " + line);
    }

    private void closeClient() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        client = null;
        out = null;
    }

    private static int getInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++)
            b[offset + i] = (byte) (value >> (8 * i));
    }
}
