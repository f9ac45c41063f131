/*
 * Runs a single tracker announce on a timer thread, then has the Tracker schedule the next one.
 * run resolves the host, takes the UDP or HTTP path, and passes the resulting dictionary to
 * Tracker.parseResponse. Both paths add peers to the tracker's peer set as they read them. The
 * shared AnnounceScheduler sets the delay. The timer identity check keeps a task whose timer was
 * replaced from touching the tracker.
 */
package com.torlatra.bitTorrent.MetaInfo;

import android.util.Log;

import com.torlatra.bitTorrent.TorrentDownload;
import com.torlatra.bitTorrent.bencode.BencodeException;
import com.torlatra.bitTorrent.bencode.BencodeValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import bt.bencoding.types.BEInteger;

/**
 * One announce of a tracker's owner to the tracker's URL: over UDP (BEP 15) for udp:// URLs, else
 * an HTTP GET with a bencoded answer. The event sent is the tracker's announceMode (2 started, 1
 * completed, 3 stopped, 0 none), and none after the first answer. An answer updates the tracker,
 * its peers join the tracker's peer set, the callback hears of it, and the next announce is
 * scheduled on the same timer, unless the tracker was stopped in the meantime.
 */
class AnnounceTask extends TimerTask {

    private static final int TIMEOUT = 15000;
    /**
     * Indexed by announceMode; the indices match BEP 15's event numbers, so UDP sends the mode
     * itself and HTTP sends the name.
     */
    private static final String[] EVENTS = {null, "completed", "started", "stopped"};
    private static final Random RANDOM = new Random();

    private final Tracker tracker;
    private final AnnounceScheduler scheduler;
    private final Timer timer;

    AnnounceTask(Tracker tracker, AnnounceScheduler scheduler, Timer timer) {
        this.tracker = tracker;
        this.scheduler = scheduler;
        this.timer = timer;
    }

    @Override
    public void run() {
        try {
            URI uri = new URI(tracker.url);
            InetAddress address = InetAddress.getByName(uri.getHost());
            // The resolved address is stored on the tracker as IPv6 or IPv4 text and, for UDP,
            // reused as the socket target.
            if (address instanceof Inet6Address) {
                tracker.setIpv6Address(address.getHostAddress());
            } else {
                tracker.setIpv4Address(address.getHostAddress());
            }
            Map<String, BencodeValue> response = "udp".equals(uri.getScheme())
                    ? announceUdp(new InetSocketAddress(address, uri.getPort()))
                    : announceHttp();
            // A stale task, whose timer was replaced while it waited on the network, returns here
            // without updating the tracker or scheduling again.
            if (timer != tracker.refreshTimer) {
                return;
            }
            tracker.parseResponse(response);
            tracker.setActive(true);
            // Later announces carry no event until something sets a new mode.
            tracker.announceMode = 0;
            scheduler.onAnswer(tracker.interval);
            tracker.notifyCallback(true);
        } catch (IOException | URISyntaxException | BencodeException e) {
            Log.w("tracker", tracker.url + " - announce failed: " + e);
            // The same check on the failure path, so a stale failure neither marks the tracker
            // inactive nor lengthens the backoff.
            if (timer != tracker.refreshTimer) {
                return;
            }
            tracker.setActive(false);
            scheduler.onFailure();
            tracker.notifyCallback(false);
        }
        // Reached only while this task's timer is still current, after either outcome.
        tracker.scheduleRefresh(timer, scheduler);
    }

    private Map<String, BencodeValue> announceHttp() throws IOException, BencodeException {
        TorrentDownload owner = tracker.owner;
        // Uses & when the tracker URL already has a query; compact=1 asks for peers as one byte
        // string of 6-byte entries.
        StringBuilder query = new StringBuilder(tracker.url).append(tracker.url.contains("?") ? '&' : '?')
                .append("info_hash=").append(escape(owner.getInfoHash()))
                .append("&peer_id=").append(escape(owner.getPeerId()))
                .append("&port=").append(owner.getPort())
                .append("&uploaded=").append(owner.getUploaded())
                .append("&downloaded=").append(owner.getDownloaded())
                .append("&left=").append(owner.getLeft())
                .append("&compact=1");
        if (EVENTS[tracker.announceMode] != null) {
            query.append("&event=").append(EVENTS[tracker.announceMode]);
        }
        if (tracker.getTrackerId() != null) {
            query.append("&trackerid=").append(URLEncoder.encode(tracker.getTrackerId(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
        Map<String, BencodeValue> response = BencodeValue.decodeDictionary(body.toByteArray());
        // A failure reason becomes an IOException, so run treats it like a network failure and
        // backs off.
        if (response.containsKey("failure reason")) {
            throw new IOException(response.get("failure reason").getString());
        }
        if (response.containsKey("peers")) {
            byte[] peers = response.get("peers").getBytes();
            addPeers(ByteBuffer.wrap(peers), 0, peers.length);
        }
        return response;
    }

    private Map<String, BencodeValue> announceUdp(InetSocketAddress address) throws IOException {
        TorrentDownload owner = tracker.owner;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT);
            int transaction = RANDOM.nextInt();
            // Connect request of 16 bytes: the BEP 15 protocol constant, action 0 and the
            // transaction id. The connection id comes back in reply bytes 8 to 15.
            ByteBuffer connect = ByteBuffer.allocate(16).putLong(0x41727101980L).putInt(0).putInt(transaction);
            long connectionId = exchange(socket, address, connect, 0, transaction).getLong(8);

            // 98 bytes in all: connection id 8; action and transaction 4 each; info hash and peer
            // id 20 each; downloaded, left and uploaded 8 each; event, IP 0 (sender's), key and
            // num_want -1 (default) 4 each; port 2.
            ByteBuffer announce = ByteBuffer.allocate(98).putLong(connectionId).putInt(1).putInt(transaction)
                    .put(owner.getInfoHash()).put(owner.getPeerId())
                    .putLong(owner.getDownloaded()).putLong(owner.getLeft()).putLong(owner.getUploaded())
                    .putInt(tracker.announceMode).putInt(0).putInt(RANDOM.nextInt()).putInt(-1)
                    .putShort((short) owner.getPort());
            ByteBuffer reply = exchange(socket, address, announce, 1, transaction);
            // The announce reply has a 20-byte header (action, transaction, interval, leechers,
            // seeders), and the peers follow it.
            addPeers(reply, 20, reply.limit());

            // Rebuilt with the HTTP answer's keys, so parseResponse handles both transports alike.
            Map<String, BencodeValue> response = new HashMap<>();
            response.put("interval", new BencodeValue(new BEInteger(reply.getInt(8))));
            response.put("incomplete", new BencodeValue(new BEInteger(reply.getInt(12))));
            response.put("complete", new BencodeValue(new BEInteger(reply.getInt(16))));
            return response;
        }
    }

    /**
     * Sends a request and returns the reply to it, which must carry the expected action and the
     * request's transaction id; an error reply (action 3) throws its message.
     */
    private ByteBuffer exchange(DatagramSocket socket, InetSocketAddress address, ByteBuffer request,
                                int action, int transaction) throws IOException {
        DatagramPacket packet = new DatagramPacket(request.array(), request.capacity(), address);
        // The packet last sent is kept on the tracker.
        tracker.packet = packet;
        socket.send(packet);
        byte[] buffer = new byte[2048];
        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
        socket.receive(answer);
        ByteBuffer reply = ByteBuffer.wrap(buffer, 0, answer.getLength());
        // The length is checked first so that reading the transaction id at offset 4 stays inside
        // the datagram. A reply to another transaction is rejected.
        if (answer.getLength() < 8 || reply.getInt(4) != transaction) {
            throw new IOException("no answer to this request");
        }
        if (reply.getInt(0) == 3) {
            throw new IOException(new String(buffer, 8, answer.getLength() - 8, StandardCharsets.UTF_8));
        }
        // A connect reply needs at least 16 bytes and an announce reply 20 before their fields are
        // read.
        if (reply.getInt(0) != action || answer.getLength() < (action == 0 ? 16 : 20)) {
            throw new IOException("unexpected answer, action " + reply.getInt(0));
        }
        return reply;
    }

    /**
     * Reads compact peers (4-byte IPv4 address, 2-byte port) from start to end.
     */
    @SuppressWarnings("unchecked")
    private void addPeers(ByteBuffer peers, int start, int end) throws IOException {
        if (tracker.peerSet == null) {
            tracker.peerSet = new HashSet();
        }
        // The i + 6 <= end test drops a trailing partial entry: 13 bytes of peers give two peers
        // and leave one byte unread.
        for (int i = start; i + 6 <= end; i += 6) {
            byte[] ip = new byte[4];
            for (int j = 0; j < 4; j++) {
                ip[j] = peers.get(i + j);
            }
            // The big-endian short is masked to unsigned, so bytes C8 D5 give port 51413 rather
            // than a negative number.
            int port = peers.getShort(i + 4) & 0xFFFF;
            tracker.peerSet.add(new InetSocketAddress(InetAddress.getByAddress(ip), port));
        }
    }

    private static String escape(byte[] bytes) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : bytes) {
            // Every byte is percent-encoded, masked first so a byte of -1 gives %FF rather than a
            // sign-extended value.
            escaped.append('%').append(String.format("%02X", b & 0xFF));
        }
        return escaped.toString();
    }
}
