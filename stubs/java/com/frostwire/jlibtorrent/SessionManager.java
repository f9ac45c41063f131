// Stands in for jlibtorrent's SessionManager (com.frostwire.jlibtorrent.SessionManager).
package com.frostwire.jlibtorrent;

import bt.Bt;
import bt.BtClientBuilder;
import bt.data.Storage;
import bt.data.StorageUnit;
import bt.data.file.FileSystemStorage;
import bt.dht.DHTConfig;
import bt.dht.DHTModule;
import bt.dht.DHTService;
import bt.event.EventSink;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.metainfo.IMetadataService;
import bt.metainfo.TorrentFile;
import bt.metainfo.TorrentId;
import bt.module.ProtocolModule;
import bt.module.ServiceModule;
import bt.net.ConnectionKey;
import bt.net.HandshakeHandler;
import bt.net.InetPeer;
import bt.net.IPeerConnectionPool;
import bt.net.InetPeerAddress;
import bt.net.Peer;
import bt.net.PeerConnection;
import bt.net.PeerId;
import bt.net.buffer.ByteBufferView;
import bt.peer.PeerSource;
import bt.peer.PeerSourceFactory;
import bt.protocol.Handshake;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.BtRuntimeBuilder;
import bt.runtime.Config;
import bt.torrent.TorrentDescriptor;
import bt.torrent.TorrentRegistry;
import bt.torrent.TorrentSessionState;
import bt.torrent.fileselector.FilePriority;
import bt.torrent.messaging.ConnectionState;
import bt.torrent.messaging.TorrentWorker;
import bt.tracker.ITrackerService;
import bt.tracker.Tracker;
import bt.tracker.TrackerResponse;
import bt.service.IdentityService;
import bt.tracker.TrackerRequestBuilder;
import com.frostwire.jlibtorrent.alerts.Alert;
import com.frostwire.jlibtorrent.alerts.AlertType;
import com.frostwire.jlibtorrent.alerts.SaveResumeDataAlert;
import com.frostwire.jlibtorrent.alerts.TorrentAlert;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.alert;
import com.frostwire.jlibtorrent.swig.save_resume_data_alert;
import com.frostwire.jlibtorrent.swig.session;
import com.frostwire.jlibtorrent.swig.torrent_alert;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A BitTorrent session: torrents added to it are downloaded and seeded over the BitTorrent
 * protocol by the bt library (one bt runtime per session, listening where the settings say),
 * and what happens is told to AlertListeners on one alert thread.
 *
 * Peers come from the torrent's trackers, trackers added later, magnet links (tr= and x.pe=),
 * the DHT (only the nodes named in dht_bootstrap_nodes are contacted) and, when enable_lsd is
 * on, local service discovery. Download and upload rate limits are applied to the bytes written
 * and read for peers; active_downloads caps how many unfinished torrents run at once.
 */
public class SessionManager {
    private static final Logger LOG = Logger.getLogger("jlibtorrent");
    /** Reads up to this size are blocks asked for by peers; longer ones are piece checks. */
    private static final int MAX_PEER_BLOCK = 128 * 1024;

    private final boolean logging;
    private final List<AlertListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Sha1Hash, Torrent> torrents = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<TorrentId, Collection<String>> fetchTrackers = new ConcurrentHashMap<>();
    private final SessionStats stats = new SessionStats();
    private final session swig = new session(this);
    private final Throttle downloadThrottle = new Throttle();
    private final Throttle uploadThrottle = new Throttle();
    private volatile SettingsPack settings = new SettingsPack();
    private volatile BtRuntime runtime;
    private volatile boolean dhtInRuntime;
    private volatile boolean running;
    private ExecutorService alertThread;
    private ScheduledExecutorService ticker;
    private ExecutorService announcer;
    private final Map<String, TrackerSource> seedAnnounces = new ConcurrentHashMap<>();
    /** The peer id each connection's handshake gave (bt's peers carry none). */
    private final Map<ConnectionKey, PeerId> peerIds = new ConcurrentHashMap<>();

    public SessionManager(boolean logging) {
        this.logging = logging;
    }

    public SessionManager() {
        this(false);
    }

    public session swig() {
        return swig;
    }

    public void addListener(AlertListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AlertListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start(SessionParams params) {
        if (running) return;
        settings = new SettingsPack(params.settings());
        applyLimits();
        runtime = buildRuntime();
        alertThread = Executors.newSingleThreadExecutor(r -> daemon(r, "jlibtorrent-alerts"));
        ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "jlibtorrent-ticks"));
        announcer = Executors.newSingleThreadExecutor(r -> daemon(r, "jlibtorrent-announces"));
        running = true;
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        for (Torrent t : snapshot()) t.stopClient();
        torrents.clear();
        ticker.shutdownNow();
        announcer.shutdownNow();
        alertThread.shutdown();
        try {
            alertThread.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runtime.shutdown();
        runtime = null;
    }

    public boolean isRunning() {
        return running;
    }

    /** The stand-in has no session-wide pause, so the session itself is never paused. */
    public boolean isPaused() {
        return false;
    }

    public SettingsPack settings() {
        return new SettingsPack(settings);
    }

    /**
     * Rate limits and active_downloads apply at once; a change of the listen interface, connection
     * limit, encryption policy or LSD restarts bt's runtime and the torrents on it; DHT settings
     * apply on the next start.
     */
    public synchronized void applySettings(SettingsPack pack) {
        SettingsPack next = new SettingsPack(settings);
        next.merge(pack);
        boolean rebuild = running && !next.runtimeSettings().equals(settings.runtimeSettings());
        settings = next;
        applyLimits();
        if (rebuild) {
            for (Torrent t : snapshot()) t.stopClient();
            runtime.shutdown();
            runtime = buildRuntime();
        }
        schedule();
    }

    /** Turns the DHT on; if the session runs without it and holds no torrent yet, it restarts with it. */
    public synchronized void startDht() {
        settings.setBoolean(SettingsPack.ENABLE_DHT, true);
        if (running && !dhtInRuntime && torrents.isEmpty()) {
            runtime.shutdown();
            runtime = buildRuntime();
        }
    }

    public void postDhtStats() {
        stats.update(dhtNodes());
        post(new SessionAlert(AlertType.DHT_STATS));
    }

    public SessionStats stats() {
        return stats;
    }

    public TorrentHandle find(Sha1Hash hash) {
        Torrent t = hash == null ? null : torrents.get(hash);
        return t == null ? null : t.handle;
    }

    public void download(TorrentInfo ti, File saveDir) {
        download(ti, saveDir, null, null, null);
    }

    /**
     * Adds a torrent. A resume file written from a SaveResumeDataAlert brings back its file
     * priorities, pieces, trackers, sequential mode and paused state; priorities given here win over it.
     */
    public void download(TorrentInfo ti, File saveDir, File resumeFile, Priority[] priorities, List<TcpEndpoint> peers) {
        requireRunning();
        Torrent existing = torrents.get(ti.infoHash());
        if (existing != null) {
            if (priorities != null) for (int i = 0; i < priorities.length; i++) existing.filePriority(i, priorities[i]);
            return;
        }
        Torrent t = new Torrent(ti.infoHash(), saveDir);
        t.setInfo(ti);
        if (resumeFile != null && resumeFile.isFile()) t.readResume(resumeFile);
        if (priorities != null) System.arraycopy(priorities, 0, t.priorities, 0, Math.min(priorities.length, t.priorities.length));
        if (peers != null) for (TcpEndpoint p : peers) t.peers.add(new InetPeerAddress(p.address(), p.port()));
        add(t);
    }

    /** Adds a torrent from its magnet link; its files are known once METADATA_RECEIVED is posted. */
    public void download(String magnetUri, File saveDir) {
        requireRunning();
        MagnetUri magnet = MagnetUriParser.lenientParser().parse(magnetUri);
        Sha1Hash hash = new Sha1Hash(magnet.getTorrentId().getBytes());
        if (torrents.containsKey(hash)) return;
        Torrent t = new Torrent(hash, saveDir);
        t.magnet = magnet;
        t.displayName = magnet.getDisplayName().orElse(null);
        t.trackers.addAll(trackerUrls(magnetUri));
        t.peers.addAll(magnet.getPeerAddresses());
        add(t);
    }

    /**
     * Gets a torrent's metadata from peers found through the magnet link's trackers and peers
     * and the DHT, without downloading any file. Returns the .torrent bytes, or null when
     * nothing came within timeout seconds.
     */
    public byte[] fetchMagnet(String magnetUri, int timeout) {
        if (!running) return null;
        MagnetUri magnet = MagnetUriParser.lenientParser().parse(magnetUri);
        TorrentId id = magnet.getTorrentId();
        Torrent known = torrents.get(new Sha1Hash(id.getBytes()));
        if (known != null && known.info != null) return known.info.bencode();
        List<String> trackers = trackerUrls(magnetUri);
        List<String> sources = new ArrayList<>(trackers);
        for (InetPeerAddress p : magnet.getPeerAddresses()) sources.add("peer:" + p.getHostname() + ":" + p.getPort());
        fetchTrackers.put(id, sources);
        CompletableFuture<byte[]> metadata = new CompletableFuture<>();
        File scratch = null;
        BtClient client = null;
        try {
            scratch = Files.createTempDirectory("fetch-magnet").toFile();
            client = Bt.client(runtime)
                    .storage(new FileSystemStorage(scratch.toPath()))
                    .magnet(magnet)
                    .afterTorrentFetched(t -> metadata.complete(t.getSource().getExchangedMetadata()))
                    .fileSelector(f -> FilePriority.SKIP)
                    .build();
            client.startAsync();
            byte[] info = metadata.get(timeout, TimeUnit.SECONDS);
            return TorrentInfo.fromInfo(info, trackers).bencode();
        } catch (Exception e) {
            if (logging) LOG.log(Level.INFO, "no metadata for " + magnetUri, e);
            return null;
        } finally {
            fetchTrackers.remove(id);
            if (client != null) client.stop();
            if (scratch != null) deleteTree(scratch);
        }
    }

    /** The magnet link's tr= trackers in their order (bt's parser keeps them in a HashSet). */
    private static List<String> trackerUrls(String magnetUri) {
        Set<String> urls = new LinkedHashSet<>();
        for (String param : java.net.URI.create(magnetUri).getSchemeSpecificPart().substring(1).split("&")) {
            if (param.startsWith("tr=")) urls.add(param.substring(3));
        }
        return new ArrayList<>(urls);
    }

    // ---- inside the session ----

    void remove(TorrentHandle handle) {
        for (Torrent t : snapshot()) {
            if (t.handle.equals(handle)) {
                t.removed = true;
                t.stopClient();
                // Removal happens at once here and posts no alert. libtorrent removes a torrent
                // asynchronously and then posts a torrent_removed_alert.
                torrents.remove(t.hash);
                schedule();
            }
        }
    }

    private void add(Torrent t) {
        torrents.put(t.hash, t);
        post(new TorrentAlert<>(new torrent_alert(), AlertType.ADD_TORRENT, t.handle));
        // Like libtorrent's asynchronous add, the transfer starts on the next tick, so file
        // priorities set right after adding are in place when it starts.
    }

    private void requireRunning() {
        if (!running) throw new IllegalStateException("the session is not started");
    }

    private List<Torrent> snapshot() {
        synchronized (torrents) {
            return new ArrayList<>(torrents.values());
        }
    }

    private void post(Alert<?> a) {
        ExecutorService thread = alertThread;
        if (thread == null || thread.isShutdown()) return;
        thread.execute(() -> {
            for (AlertListener l : listeners) {
                int[] types = l.types();
                boolean wanted = types == null;
                if (!wanted) for (int type : types) wanted |= type == a.type().swig();
                if (!wanted) continue;
                try {
                    l.alert(a);
                } catch (Throwable e) {
                    LOG.log(Level.WARNING, "alert listener failed", e);
                }
            }
        });
    }

    /** Once a second: rates, queue, a STATS alert per torrent (paused ones too) and the session stats. */
    private void tick() {
        try {
            for (Torrent t : snapshot()) t.tick();
            schedule();
            // bt looks for peers only while a torrent is incomplete; a seed is announced here so
            // that its trackers hand it out to the peers that download it.
            for (Torrent t : snapshot()) {
                if (t.client == null || !t.isFinished()) continue;
                for (String url : t.trackerUrls()) {
                    TrackerSource source = seedAnnounces.computeIfAbsent(t.hash + " " + url, k -> new TrackerSource(t.id, url));
                    announcer.execute(source::update);
                }
            }
            for (Torrent t : snapshot()) post(new TorrentAlert<>(new torrent_alert(), AlertType.STATS, t.handle));
            stats.update(dhtNodes());
            post(new SessionAlert(AlertType.SESSION_STATS));
        } catch (Throwable e) {
            LOG.log(Level.WARNING, "session tick failed", e);
        }
    }

    /**
     * Starts torrents that may run and stops unfinished ones beyond active_downloads; 0 or less
     * caps nothing (the app stores "Unlimited" as 0). A torrent that has not been checked runs for
     * its check whatever the cap; only a checked, unfinished one takes a download slot.
     */
    private synchronized void schedule() {
        if (!running) return;
        int limit = settings.activeDownloads();
        int downloading = 0;
        for (Torrent t : snapshot()) {
            if (t.paused || t.removed) continue;
            boolean finished = t.isFinished();
            boolean checking = t.info != null && !t.checked;
            boolean mayRun = finished || checking || limit <= 0 || downloading < limit;
            if (!finished && !checking && mayRun) downloading++;
            if (mayRun && t.client == null) t.startClient();
            else if (!mayRun && t.client != null) t.stopClient();
            else if (t.client != null) t.applyPending();
        }
    }

    private void applyLimits() {
        downloadThrottle.rate = Math.max(0, settings.downloadRateLimit());
        uploadThrottle.rate = Math.max(0, settings.uploadRateLimit());
    }

    private BtRuntime buildRuntime() {
        Config config = new Config();
        String first = settings.listenInterfaces().split(",")[0].trim();
        int colon = first.lastIndexOf(':');
        String host = colon > 0 ? first.substring(0, colon) : "0.0.0.0";
        if (host.startsWith("[")) host = host.substring(1, host.length() - 1);
        int port = colon > 0 ? Integer.parseInt(first.substring(colon + 1)) : 6881;
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad listen interface " + first, e);
        }
        port = freePort(address, port, settings.maxRetryPortBind());
        config.setAcceptorAddress(address);
        config.setAcceptorPort(port);
        config.setMaxPeerConnections(Math.max(1, settings.connectionsLimit()));
        config.setMaxPeerConnectionsPerTorrent(Math.max(1, settings.connectionsLimit()));
        config.setEncryptionPolicy(settings.encryptionPolicy());
        config.setPeerDiscoveryInterval(java.time.Duration.ofSeconds(2));
        config.setTrackerQueryInterval(java.time.Duration.ofSeconds(30));
        config.setTrackerTimeout(java.time.Duration.ofSeconds(15));
        config.setNumOfHashingThreads(Math.max(1, Runtime.getRuntime().availableProcessors() / 2));

        BtRuntimeBuilder builder = BtRuntime.builder(config)
                .module(binder -> ServiceModule.extend(binder)
                        .addPeerSourceFactory(new AddedPeers())
                        .addTrackerFactory(HttpTracker::new, "http", "https"))
                .module(binder -> ProtocolModule.extend(binder).addHandshakeHandler(new HandshakeHandler() {
                    @Override
                    public void processIncomingHandshake(PeerConnection c, Handshake handshake) {
                        peerIds.put(new ConnectionKey(c.getRemotePeer(), c.getRemotePort(), handshake.getTorrentId()), handshake.getPeerId());
                    }

                    @Override
                    public void processOutgoingHandshake(Handshake handshake) {
                    }
                }))
                .disableAutomaticShutdown();
        if (!settings.enableLsd()) builder.disableLocalServiceDiscovery();
        dhtInRuntime = settings.enableDht();
        if (dhtInRuntime) {
            DHTConfig dht = new DHTConfig();
            dht.setListeningPort(port);
            // Only the nodes the settings name are contacted, never bt's built-in routers.
            dht.setShouldUseRouterBootstrap(false);
            List<InetPeerAddress> nodes = new ArrayList<>();
            for (String node : settings.dhtBootstrapNodes().split(",")) {
                int c = node.lastIndexOf(':');
                if (c > 0) nodes.add(new InetPeerAddress(host(node.substring(0, c).trim()), Integer.parseInt(node.substring(c + 1).trim())));
            }
            dht.setBootstrapNodes(nodes);
            builder.module(new DHTModule(dht));
        }
        BtRuntime built = builder.build();
        built.startup();
        return built;
    }

    /**
     * The host to contact for a tracker or DHT node that the app names: the address the system
     * property jlibtorrent.hosts gives, where set (tests and the start command point it at this
     * machine), else the named host.
     */
    private static String host(String named) {
        return System.getProperty("jlibtorrent.hosts", named);
    }

    private static int freePort(InetAddress address, int port, int retries) {
        if (port == 0) return 0;
        for (int i = 0; i <= Math.max(0, retries); i++) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.bind(new InetSocketAddress(address, port + i));
                return port + i;
            } catch (IOException busy) {
                // try the next port
            }
        }
        return port;
    }

    private long dhtNodes() {
        BtRuntime r = runtime;
        if (r == null || !dhtInRuntime) return 0;
        try {
            Object service = r.service(DHTService.class);
            java.lang.reflect.Field field = service.getClass().getDeclaredField("dht");
            field.setAccessible(true);
            Object dht = field.get(service);
            Object node = dht.getClass().getMethod("getNode").invoke(dht);
            return ((Number) node.getClass().getMethod("getNumEntriesInRoutingTable").invoke(node)).longValue();
        } catch (Exception | LinkageError e) {
            return 0;
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** An alert about the session itself. */
    private static final class SessionAlert implements Alert<alert> {
        private final AlertType type;
        private final alert swig = new alert();

        SessionAlert(AlertType type) {
            this.type = type;
        }

        @Override
        public alert swig() {
            return swig;
        }

        @Override
        public AlertType type() {
            return type;
        }
    }

    /** Peers from trackers added to torrents, magnet links' tr= and x.pe=, and given endpoints. */
    private final class AddedPeers implements PeerSourceFactory {
        private final Map<String, TrackerSource> sources = new ConcurrentHashMap<>();

        @Override
        public PeerSource getPeerSource(TorrentId id) {
            Sha1Hash hash = new Sha1Hash(id.getBytes());
            List<PeerSource> parts = new ArrayList<>();
            Torrent t = torrents.get(hash);
            Collection<String> urls = new ArrayList<>();
            if (t != null) {
                urls.addAll(t.addedTrackers());
                List<Peer> direct = new ArrayList<>();
                for (InetPeerAddress a : t.peers) direct.add(InetPeer.build(a));
                parts.add(fixed(direct));
            }
            Collection<String> fetching = fetchTrackers.get(id);
            if (fetching != null) {
                List<Peer> direct = new ArrayList<>();
                for (String s : fetching) {
                    if (s.startsWith("peer:")) {
                        int c = s.lastIndexOf(':');
                        direct.add(InetPeer.build(new InetPeerAddress(s.substring(5, c), Integer.parseInt(s.substring(c + 1)))));
                    } else {
                        urls.add(s);
                    }
                }
                parts.add(fixed(direct));
            }
            for (String url : urls) parts.add(sources.computeIfAbsent(id + " " + url, k -> new TrackerSource(id, url)));
            return new PeerSource() {
                @Override
                public boolean update() {
                    boolean any = false;
                    for (PeerSource p : parts) any |= p.update();
                    return any;
                }

                @Override
                public Collection<Peer> getPeers() {
                    List<Peer> all = new ArrayList<>();
                    for (PeerSource p : parts) all.addAll(p.getPeers());
                    return all;
                }
            };
        }

        private PeerSource fixed(List<Peer> peers) {
            return new PeerSource() {
                @Override
                public boolean update() {
                    return !peers.isEmpty();
                }

                @Override
                public Collection<Peer> getPeers() {
                    return peers;
                }
            };
        }
    }

    /** Announces to one tracker for one torrent: "started" first, then every interval. */
    private final class TrackerSource implements PeerSource {
        private final TorrentId id;
        private final String url;
        private volatile List<Peer> peers = Collections.emptyList();
        private long nextAnnounce;
        private boolean started;

        TrackerSource(TorrentId id, String url) {
            this.id = id;
            this.url = url;
        }

        @Override
        public synchronized boolean update() {
            long now = System.currentTimeMillis();
            if (now < nextAnnounce) return false;
            nextAnnounce = now + 30_000;
            try {
                ITrackerService service = runtime.service(ITrackerService.class);
                if (!service.isSupportedProtocol(url)) return false;
                Tracker tracker = service.getTracker(url);
                TrackerResponse response = started ? tracker.request(id).query() : tracker.request(id).start();
                if (!response.isSuccess()) return false;
                started = true;
                if (response.getInterval() > 0) nextAnnounce = now + 1000L * response.getInterval();
                List<Peer> found = new ArrayList<>();
                response.getPeers().forEach(found::add);
                peers = found;
                return true;
            } catch (Exception e) {
                if (logging) LOG.log(Level.INFO, "tracker " + url + " failed", e);
                return false;
            }
        }

        @Override
        public Collection<Peer> getPeers() {
            return peers;
        }
    }

    /**
     * Announces to an HTTP(S) tracker (BEP 3, compact or dictionary peer lists) over
     * HttpURLConnection, so no HTTP client library has to be loaded.
     */
    private final class HttpTracker implements Tracker {
        private final String url;

        HttpTracker(String url) {
            this.url = url;
        }

        @Override
        public TrackerRequestBuilder request(TorrentId torrentId) {
            return new TrackerRequestBuilder(torrentId) {
                @Override
                public TrackerResponse start() {
                    return announce(torrentId, "started", getNumWant());
                }

                @Override
                public TrackerResponse stop() {
                    return announce(torrentId, "stopped", getNumWant());
                }

                @Override
                public TrackerResponse complete() {
                    return announce(torrentId, "completed", getNumWant());
                }

                @Override
                public TrackerResponse query() {
                    return announce(torrentId, null, getNumWant());
                }
            };
        }

        @Override
        public void close() {
        }

        @SuppressWarnings("unchecked")
        private TrackerResponse announce(TorrentId torrentId, String event, Integer numWant) {
            try {
                BtRuntime r = runtime;
                if (r == null) return TrackerResponse.failure("session stopped");
                Torrent t = torrents.get(new Sha1Hash(torrentId.getBytes()));
                long left = t == null || t.info == null ? 1 : Math.max(0, t.info.totalSize() - t.status().totalDone());
                TorrentSessionState state = t == null ? null : t.state;
                StringBuilder q = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
                q.append("info_hash=").append(escape(torrentId.getBytes()));
                q.append("&peer_id=").append(escape(r.service(IdentityService.class).getLocalPeerId().getBytes()));
                q.append("&port=").append(r.getConfig().getAcceptorPort());
                q.append("&uploaded=").append(state == null ? 0 : state.getUploaded());
                q.append("&downloaded=").append(state == null ? 0 : state.getDownloaded());
                q.append("&left=").append(left).append("&compact=1");
                if (numWant != null) q.append("&numwant=").append(numWant);
                if (event != null) q.append("&event=").append(event);
                java.net.URL named = new java.net.URL(q.toString());
                java.net.URL target = new java.net.URL(named.getProtocol(), host(named.getHost()), named.getPort(), named.getFile());
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) target.openConnection();
                c.setConnectTimeout(15_000);
                c.setReadTimeout(15_000);
                c.setRequestProperty("User-Agent", settings.string(com.frostwire.jlibtorrent.swig.settings_pack.string_types.user_agent.swigValue(), "libtorrent"));
                byte[] body;
                try (java.io.InputStream in = c.getInputStream()) {
                    body = in.readAllBytes();
                }
                Map<String, Object> dict = (Map<String, Object>) Entry.decode(body, null);
                if (dict.get("failure reason") instanceof byte[]) {
                    return TrackerResponse.failure(new String((byte[]) dict.get("failure reason"), StandardCharsets.UTF_8));
                }
                TrackerResponse response = TrackerResponse.ok();
                if (dict.get("interval") instanceof Long) response.setInterval(((Long) dict.get("interval")).intValue());
                List<Peer> found = new ArrayList<>();
                Object peers = dict.get("peers");
                if (peers instanceof byte[]) {
                    byte[] b = (byte[]) peers;
                    for (int i = 0; i + 6 <= b.length; i += 6) {
                        InetAddress ip = InetAddress.getByAddress(java.util.Arrays.copyOfRange(b, i, i + 4));
                        found.add(InetPeer.build(ip, ((b[i + 4] & 255) << 8) | (b[i + 5] & 255)));
                    }
                } else if (peers instanceof List) {
                    for (Object o : (List<Object>) peers) {
                        Map<String, Object> p = (Map<String, Object>) o;
                        found.add(InetPeer.build(InetAddress.getByName(new String((byte[]) p.get("ip"), StandardCharsets.UTF_8)), ((Long) p.get("port")).intValue()));
                    }
                }
                response.setPeers(found);
                return response;
            } catch (Exception e) {
                return TrackerResponse.exceptional(e);
            }
        }

        private String escape(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                char ch = (char) (b & 255);
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '~') sb.append(ch);
                else sb.append('%').append(Character.forDigit(ch >> 4, 16)).append(Character.forDigit(ch & 15, 16));
            }
            return sb.toString();
        }
    }

    /** Bytes per second allowed through; 0 lets everything through. */
    private static final class Throttle {
        volatile int rate;
        private double allowance;
        private long last = System.nanoTime();

        void take(int bytes) {
            if (bytes <= 0) return;
            long waitNanos;
            synchronized (this) {
                int r = rate;
                long now = System.nanoTime();
                if (r <= 0) {
                    allowance = 0;
                    last = now;
                    return;
                }
                allowance = Math.min(r, allowance + (now - last) * r / 1e9);
                last = now;
                allowance -= bytes;
                waitNanos = allowance >= 0 ? 0 : (long) (-allowance * 1e9 / r);
            }
            if (waitNanos > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(waitNanos);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Files on disk, with the session's rate limits on what is written and read for peers. */
    private final class LimitedStorage implements Storage {
        private final FileSystemStorage files;

        LimitedStorage(File root) {
            files = new FileSystemStorage(root.toPath());
        }

        @Override
        public StorageUnit getUnit(bt.metainfo.Torrent torrent, TorrentFile file) {
            StorageUnit unit = files.getUnit(torrent, file);
            return new StorageUnit() {
                @Override
                public int readBlock(ByteBuffer buffer, long offset) {
                    if (buffer.remaining() <= MAX_PEER_BLOCK) uploadThrottle.take(buffer.remaining());
                    return unit.readBlock(buffer, offset);
                }

                @Override
                public int writeBlock(ByteBuffer buffer, long offset) {
                    downloadThrottle.take(buffer.remaining());
                    return unit.writeBlock(buffer, offset);
                }

                @Override
                public int writeBlock(ByteBufferView buffer, long offset) {
                    downloadThrottle.take(buffer.remaining());
                    return unit.writeBlock(buffer, offset);
                }

                @Override
                public boolean createEmpty() {
                    return unit.createEmpty();
                }

                @Override
                public long capacity() {
                    return unit.capacity();
                }

                @Override
                public long size() {
                    return unit.size();
                }

                @Override
                public void close() throws IOException {
                    unit.close();
                }
            };
        }

        @Override
        public void flush() {
            files.flush();
        }
    }

    /** One torrent of the session and the bt client that transfers it while it runs. */
    final class Torrent {
        final Sha1Hash hash;
        final TorrentId id;
        final TorrentHandle handle = new TorrentHandle(this);
        final Set<String> trackers = Collections.synchronizedSet(new LinkedHashSet<>());
        final Set<String> added = Collections.synchronizedSet(new LinkedHashSet<>());
        final Set<InetPeerAddress> peers = Collections.synchronizedSet(new LinkedHashSet<>());
        volatile TorrentInfo info;
        volatile MagnetUri magnet;
        volatile String displayName;
        volatile Priority[] priorities = new Priority[0];
        volatile boolean paused;
        volatile boolean sequential;
        volatile boolean removed;
        volatile BtClient client;
        private volatile File saveDir;
        private volatile LimitedStorage storage;
        private volatile TorrentSessionState state;
        private volatile boolean checked;
        private volatile BitSet verified = new BitSet();
        private final Map<ConnectionKey, Boolean> seeds = new ConcurrentHashMap<>();
        /** Per connection: bytes down and up so far, and down and up in the last second. */
        private final Map<ConnectionKey, long[]> peerBytes = new ConcurrentHashMap<>();
        /** Each connected peer's pieces, as its last bitfield or have message told. */
        private final Map<ConnectionKey, BitSet> peerPieces = new ConcurrentHashMap<>();
        private boolean eventsHooked;
        private String runningWith = "";
        private long lastDown;
        private long lastUp;
        private volatile int downRate;
        private volatile int upRate;

        Torrent(Sha1Hash hash, File saveDir) {
            this.hash = hash;
            this.id = TorrentId.fromBytes(hash.bytes());
            this.saveDir = saveDir;
        }

        void setInfo(TorrentInfo ti) {
            info = ti;
            Priority[] p = new Priority[ti.files().numFiles()];
            java.util.Arrays.fill(p, Priority.NORMAL);
            priorities = p;
            trackers.addAll(ti.trackerUrls());
        }

        File saveDir() {
            return saveDir;
        }

        boolean isValid() {
            return running && !removed && torrents.get(hash) == this;
        }

        String name() {
            if (info != null) return info.name();
            return displayName != null ? displayName : hash.toHex();
        }

        Collection<String> addedTrackers() {
            List<String> urls = new ArrayList<>(added);
            if (magnet != null) urls.addAll(magnet.getTrackerUrls());
            return urls;
        }

        /** Every wanted piece is checked. */
        boolean isFinished() {
            if (info == null || !checked) return false;
            BitSet wanted = wantedPieces();
            wanted.andNot(verified);
            return wanted.isEmpty();
        }

        private BitSet wantedPieces() {
            BitSet wanted = new BitSet();
            if (info == null) return wanted;
            FileStorage fs = info.files();
            int pieceLength = info.pieceLength();
            for (int i = 0; i < fs.numFiles(); i++) {
                if (priorities[i] == Priority.IGNORE || fs.fileSize(i) == 0) continue;
                long start = fs.fileOffset(i);
                long end = start + fs.fileSize(i) - 1;
                wanted.set((int) (start / pieceLength), (int) (end / pieceLength) + 1);
            }
            return wanted;
        }

        private String config() {
            StringBuilder sb = new StringBuilder(sequential ? "s" : "r");
            for (Priority p : priorities) sb.append(p == Priority.IGNORE ? '0' : '1');
            return sb.toString();
        }

        synchronized void startClient() {
            if (client != null || removed || paused) return;
            // A connection that landed after the last client's stop would be handed to this one
            // without its peer's bitfield, so the download would wait on it for good.
            disconnect();
            forget(2000);
            BtRuntime r = runtime;
            hookEvents(r);
            // bt puts the only file of a one-file list straight into the save folder; libtorrent
            // keeps it in the torrent's folder, so the storage starts there for such torrents.
            boolean ownFolder = info != null && info.files().numFiles() == 1 && info.files().filePath(0).contains("/");
            storage = new LimitedStorage(ownFolder ? new File(saveDir, info.name()) : saveDir);
            BtClientBuilder builder = Bt.client(r).storage(storage);
            if (info != null) {
                bt.metainfo.Torrent metainfo = r.service(IMetadataService.class).fromByteArray(info.bencode());
                builder.torrent(() -> metainfo);
            } else {
                builder.magnet(magnet).afterTorrentFetched(this::onMetadata);
            }
            Priority[] chosen = priorities.clone();
            TorrentInfo known = info;
            builder.fileSelector(file -> {
                int index = known == null ? -1 : indexOf(file);
                Priority p = index < 0 || index >= chosen.length ? Priority.NORMAL : chosen[index];
                return p == Priority.IGNORE ? FilePriority.SKIP : p == Priority.SEVEN ? FilePriority.HIGH_PRIORITY : FilePriority.NORMAL_PRIORITY;
            });
            if (sequential) builder.sequentialSelector();
            else builder.rarestSelector();
            runningWith = config();
            lastDown = 0;
            lastUp = 0;
            client = builder.build();
            client.startAsync(s -> {
                state = s;
                if (refreshPieces()) checked = true;
            }, 1000);
        }

        synchronized void stopClient() {
            BtClient c = client;
            client = null;
            if (c != null) {
                disconnect();
                try {
                    c.stop();
                } catch (Exception e) {
                    if (logging) LOG.log(Level.INFO, "stopping " + name(), e);
                }
            }
            downRate = 0;
            upRate = 0;
            state = null;
            seeds.clear();
            peerPieces.clear();
            if (c != null) {
                // bt ends a seed's processing, and sends its stop, within a second (the next start waits
                // for it); a download stopped midway waits for its last piece for good.
                if (info == null || verified.cardinality() < info.numPieces()) forget(0);
                // A connection that the stopped client began can land in the pool during its stop.
                disconnect();
            }
        }

        /**
         * Closes the torrent's connections and waits until bt's pool has dropped them, while the
         * running client still hears of it: bt keeps them pooled after a stop, hands them to the
         * next client on this runtime (which then never connects to those peers) and leaves the
         * old client's workers answering on a new connection to the same peer.
         */
        private void disconnect() {
            BtRuntime r = runtime;
            if (r == null || !running) return;
            IPeerConnectionPool pool = r.service(IPeerConnectionPool.class);
            long end = System.currentTimeMillis() + 3000;
            while (pooled(pool) && System.currentTimeMillis() < end) {
                pool.visitConnections(id, PeerConnection::closeQuietly);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        private boolean pooled(IPeerConnectionPool pool) {
            boolean[] any = {false};
            pool.visitConnections(id, c -> any[0] = true);
            return any[0];
        }

        /**
         * bt drops a stopped torrent from its registry when the stop event arrives; this waits up
         * to wait ms for that (then sends it) so the torrent can be started again on the same runtime.
         */
        private void forget(long wait) {
            BtRuntime r = runtime;
            if (r == null) return;
            TorrentRegistry registry = r.service(TorrentRegistry.class);
            long end = System.currentTimeMillis() + wait;
            while (registry.getDescriptor(id).isPresent() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // bt sends it only when the torrent's processing ends, which a download stopped midway
            // never reaches; its registry, tracker peer sources and listeners then drop the torrent.
            if (registry.getDescriptor(id).isPresent()) r.service(EventSink.class).fireTorrentStopped(id);
            eventsHooked = false;
        }

        /** Restarts the client when the skipped files or the piece order changed since it started. */
        synchronized void applyPending() {
            if (client != null && !runningWith.equals(config())) {
                stopClient();
                startClient();
            }
        }

        private int indexOf(TorrentFile file) {
            StringBuilder path = new StringBuilder(info.name());
            for (String part : file.getPathElements()) path.append('/').append(part);
            FileStorage fs = info.files();
            String wanted = fs.numFiles() == 1 ? info.name() : path.toString();
            for (int i = 0; i < fs.numFiles(); i++) if (fs.filePath(i).equals(wanted)) return i;
            return -1;
        }

        private void hookEvents(BtRuntime r) {
            if (eventsHooked) return;
            eventsHooked = true;
            r.getEventSource()
                    .onPieceVerified(id, e -> {
                        verified.set(e.getPieceIndex());
                        post(new TorrentAlert<>(new torrent_alert(), AlertType.PIECE_FINISHED, handle));
                    })
                    .onPeerBitfieldUpdated(id, e -> {
                        seeds.put(e.getConnectionKey(), e.getBitfield().getPiecesComplete() == e.getBitfield().getPiecesTotal());
                        peerPieces.put(e.getConnectionKey(), e.getBitfield().getBitmask());
                    })
                    .onPeerDisconnected(id, e -> {
                        seeds.remove(e.getConnectionKey());
                        peerIds.remove(e.getConnectionKey());
                        peerPieces.remove(e.getConnectionKey());
                    });
        }

        private void onMetadata(bt.metainfo.Torrent fetched) {
            TorrentInfo ti = TorrentInfo.fromInfo(fetched.getSource().getExchangedMetadata(), new ArrayList<>(trackers));
            setInfo(ti);
            post(new TorrentAlert<>(new torrent_alert(), AlertType.METADATA_RECEIVED, handle));
        }

        /** Reads bt's checked pieces; false while bt has not checked the files yet. */
        private boolean refreshPieces() {
            BtRuntime r = runtime;
            if (r == null) return false;
            try {
                TorrentDescriptor d = r.service(TorrentRegistry.class).getDescriptor(id).orElse(null);
                if (d == null || d.getDataDescriptor() == null) return false;
                verified = d.getDataDescriptor().getBitfield().getBitmask();
                return true;
            } catch (RuntimeException e) {
                // the descriptor is being set up or torn down; keep the last bitfield
                return false;
            }
        }

        void tick() {
            TorrentSessionState s = state;
            if (s == null) return;
            long down = s.getDownloaded();
            long up = s.getUploaded();
            downRate = (int) Math.max(0, down - lastDown);
            upRate = (int) Math.max(0, up - lastUp);
            lastDown = down;
            lastUp = up;
            // Each connection's rate is what its bt connection state counted since the last tick.
            Set<ConnectionKey> connected = s.getConnectedPeers();
            peerBytes.keySet().retainAll(connected);
            for (ConnectionKey k : connected) {
                ConnectionState c = connectionState(s, k);
                if (c == null) continue;
                long[] b = peerBytes.computeIfAbsent(k, x -> new long[4]);
                b[2] = c.getDownloaded() - b[0];
                b[3] = c.getUploaded() - b[1];
                b[0] += b[2];
                b[1] += b[3];
            }
        }

        /** bt's worker keeps each connection's state; its session state hands the worker to no one. */
        private ConnectionState connectionState(TorrentSessionState s, ConnectionKey k) {
            try {
                java.lang.reflect.Field worker = s.getClass().getDeclaredField("worker");
                worker.setAccessible(true);
                return ((TorrentWorker) worker.get(s)).getConnectionState(k);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }

        TorrentStatus status() {
            TorrentSessionState s = state;
            BitSet have = (BitSet) verified.clone();
            long total = info == null ? 0 : info.totalSize();
            long wanted = 0;
            long done = 0;
            TorrentStatus.State st;
            if (info == null) {
                st = TorrentStatus.State.DOWNLOADING_METADATA;
            } else {
                FileStorage fs = info.files();
                for (int i = 0; i < fs.numFiles(); i++) if (priorities[i] != Priority.IGNORE) wanted += fs.fileSize(i);
                for (int p = have.nextSetBit(0); p >= 0; p = have.nextSetBit(p + 1)) {
                    done += Math.min(info.pieceLength(), total - (long) p * info.pieceLength());
                }
                if (!checked) st = TorrentStatus.State.CHECKING_FILES;
                else if (have.cardinality() == info.numPieces()) st = TorrentStatus.State.SEEDING;
                else if (isFinished()) st = TorrentStatus.State.FINISHED;
                else st = TorrentStatus.State.DOWNLOADING;
            }
            // Only the paused bit (1 << 4) and the sequential_download bit (1 << 9) are ever
            // reported. libtorrent's status also carries its other torrent flags when they are
            // set.
            long flags = (paused ? 1L << 4 : 0) | (sequential ? 1L << 9 : 0);
            int connected = s == null ? 0 : s.getConnectedPeers().size();
            int seeding = 0;
            if (s != null) for (ConnectionKey k : s.getConnectedPeers()) if (Boolean.TRUE.equals(seeds.get(k))) seeding++;
            return new TorrentStatus(st, total, wanted, done, downRate, upRate, seeding, connected,
                    torrent_flags_t.of(flags), have, distributedCopies(have, s));
        }

        /**
         * Copies of the torrent among the connected peers and this client: the whole part is how
         * many hold the rarest piece, the fraction the share of pieces held more often; -1
         * without metadata.
         */
        private float distributedCopies(BitSet have, TorrentSessionState s) {
            // Copies are counted here for seeds too. libtorrent reports -1 for a seed, because it
            // stops tracking piece availability once it has every piece.
            if (info == null || info.numPieces() == 0) return -1;
            int[] counts = new int[info.numPieces()];
            for (int p = have.nextSetBit(0); p >= 0 && p < counts.length; p = have.nextSetBit(p + 1)) counts[p]++;
            if (s != null) for (ConnectionKey k : s.getConnectedPeers()) {
                BitSet held = peerPieces.get(k);
                if (held == null) continue;
                for (int p = held.nextSetBit(0); p >= 0 && p < counts.length; p = held.nextSetBit(p + 1)) counts[p]++;
            }
            int rarest = Integer.MAX_VALUE;
            for (int c : counts) rarest = Math.min(rarest, c);
            int above = 0;
            for (int c : counts) if (c > rarest) above++;
            return rarest + above / (float) counts.length;
        }

        List<PeerInfo> peerInfo() {
            TorrentSessionState s = state;
            List<PeerInfo> out = new ArrayList<>();
            if (s == null) return out;
            for (ConnectionKey k : s.getConnectedPeers()) {
                Peer p = k.getPeer();
                PeerId pid = peerIds.get(k);
                String client = pid == null ? "" : clientName(pid.getBytes());
                // The seed flag is the only one set. Every other libtorrent peer_info flag, such
                // as interested or choked, always reads as clear here.
                int flags = Boolean.TRUE.equals(seeds.get(k)) ? PeerInfo.SEED : 0;
                long[] b = peerBytes.getOrDefault(k, new long[4]);
                // The source is always 0 here. libtorrent sets bits for where the peer came from,
                // such as a tracker, the DHT, peer exchange, local discovery or an incoming
                // connection.
                out.add(new PeerInfo(p.getInetAddress().getHostAddress() + ":" + k.getRemotePort(), client, flags, (byte) 0, (int) b[2], (int) b[3]));
            }
            return out;
        }

        Set<String> trackerUrls() {
            Set<String> all = new LinkedHashSet<>(trackers);
            all.addAll(added);
            return all;
        }

        List<AnnounceEntry> trackers() {
            Set<String> all = trackerUrls();
            List<AnnounceEntry> out = new ArrayList<>();
            for (String url : all) out.add(new AnnounceEntry(url));
            return out;
        }

        void addTracker(String url) {
            if (!trackers.contains(url)) added.add(url);
        }

        void pause() {
            if (paused) return;
            paused = true;
            stopClient();
            post(new TorrentAlert<>(new torrent_alert(), AlertType.TORRENT_PAUSED, handle));
            schedule();
        }

        void resume() {
            if (!paused) return;
            paused = false;
            schedule();
            post(new TorrentAlert<>(new torrent_alert(), AlertType.TORRENT_RESUMED, handle));
        }

        void setFlags(torrent_flags_t flags, boolean on) {
            if (flags.and_(TorrentFlags.SEQUENTIAL_DOWNLOAD).nonZero()) sequential = on;
            if (flags.and_(TorrentFlags.PAUSED).nonZero()) {
                if (on) pause();
                else resume();
            }
        }

        Priority filePriority(int index) {
            return priorities[index];
        }

        void filePriority(int index, Priority priority) {
            Priority[] p = priorities.clone();
            p[index] = priority;
            priorities = p;
        }

        long[] fileProgress() {
            if (info == null) return new long[0];
            FileStorage fs = info.files();
            long[] out = new long[fs.numFiles()];
            BitSet have = (BitSet) verified.clone();
            long pieceLength = info.pieceLength();
            for (int i = 0; i < out.length; i++) {
                long start = fs.fileOffset(i);
                long end = start + fs.fileSize(i);
                // Only checked pieces count, so a partly downloaded piece adds nothing to its
                // file. By default, libtorrent's file_progress also counts the downloaded blocks
                // of unfinished pieces.
                for (long piece = start / pieceLength; piece * pieceLength < end; piece++) {
                    if (!have.get((int) piece)) continue;
                    long from = Math.max(start, piece * pieceLength);
                    long to = Math.min(end, (piece + 1) * pieceLength);
                    out[i] += Math.max(0, to - from);
                }
            }
            return out;
        }

        void flush() {
            LimitedStorage s = storage;
            if (s != null) s.flush();
        }

        /** Forgets the checked pieces; a running client is started again, which checks the files. */
        synchronized void forceRecheck() {
            boolean wasRunning = client != null;
            stopClient();
            verified = new BitSet();
            checked = false;
            if (wasRunning) startClient();
        }

        synchronized void moveStorage(String path) {
            // The torrent's top folder or single file is moved with one rename, and no alert
            // follows. libtorrent moves the storage asynchronously and then posts
            // storage_moved_alert or storage_moved_failed_alert.
            File target = new File(path);
            boolean wasRunning = client != null;
            stopClient();
            target.mkdirs();
            if (info != null) {
                String top = info.name();
                File from = new File(saveDir, top);
                if (from.exists() && !from.renameTo(new File(target, top))) {
                    LOG.warning("could not move " + from + " to " + target);
                    if (wasRunning) startClient();
                    return;
                }
            }
            saveDir = target;
            if (wasRunning) startClient();
        }

        void saveResumeData() {
            // Only these fields are written. libtorrent's resume data also carries others, such as
            // transfer totals and timestamps.
            Map<String, Object> fields = new TreeMap<>();
            fields.put("info-hash", hash.bytes());
            fields.put("name", name());
            fields.put("save_path", saveDir.getAbsolutePath());
            fields.put("paused", paused ? 1L : 0L);
            fields.put("sequential_download", sequential ? 1L : 0L);
            List<Object> prio = new ArrayList<>();
            for (Priority p : priorities) prio.add((long) p.swig());
            fields.put("file_priority", prio);
            if (info != null) {
                byte[] pieces = new byte[info.numPieces()];
                for (int i = 0; i < pieces.length; i++) pieces[i] = (byte) (verified.get(i) ? 1 : 0);
                fields.put("pieces", pieces);
            }
            List<Object> tiers = new ArrayList<>();
            for (AnnounceEntry e : trackers()) tiers.add(Collections.singletonList(e.url()));
            fields.put("trackers", tiers);
            if (magnet != null && info == null) fields.put("url", magnetUri());
            post(new SaveResumeDataAlert(new save_resume_data_alert(new add_torrent_params(fields)), handle));
        }

        @SuppressWarnings("unchecked")
        void readResume(File file) {
            try {
                Object decoded = Entry.decode(Files.readAllBytes(file.toPath()), null);
                if (!(decoded instanceof Map)) return;
                Map<String, Object> r = (Map<String, Object>) decoded;
                Object h = r.get("info-hash");
                if (h instanceof byte[] && !hash.equals(new Sha1Hash((byte[]) h))) return;
                if (r.get("file_priority") instanceof List) {
                    List<Object> list = (List<Object>) r.get("file_priority");
                    Priority[] p = priorities.clone();
                    for (int i = 0; i < Math.min(list.size(), p.length); i++) p[i] = Priority.fromSwig(((Long) list.get(i)).intValue());
                    priorities = p;
                }
                if (info != null && r.get("pieces") instanceof byte[]) {
                    // The pieces it had count as checked, as libtorrent trusts resume data.
                    byte[] pieces = (byte[]) r.get("pieces");
                    BitSet have = new BitSet();
                    for (int i = 0; i < Math.min(pieces.length, info.numPieces()); i++) if (pieces[i] != 0) have.set(i);
                    verified = have;
                    checked = true;
                }
                paused = Long.valueOf(1).equals(r.get("paused"));
                sequential = Long.valueOf(1).equals(r.get("sequential_download"));
                if (r.get("trackers") instanceof List) {
                    for (Object tier : (List<Object>) r.get("trackers")) {
                        if (!(tier instanceof List)) continue;
                        for (Object url : (List<Object>) tier) addTracker(new String((byte[]) url, StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOG.log(Level.WARNING, "unreadable resume file " + file, e);
            }
        }

        String magnetUri() {
            StringBuilder sb = new StringBuilder("magnet:?xt=urn:btih:").append(hash.toHex());
            sb.append("&dn=").append(URLEncoder.encode(name(), StandardCharsets.UTF_8));
            for (AnnounceEntry e : trackers()) sb.append("&tr=").append(URLEncoder.encode(e.url(), StandardCharsets.UTF_8));
            return sb.toString();
        }
    }

    /** Reads the client out of an Azureus-style peer id ("-qB4250-...", bt's "-Bt" major minor 0 snapshot "-"). */
    private static String clientName(byte[] id) {
        if (id.length >= 8 && id[0] == '-' && id[7] == '-') {
            String code = new String(id, 1, 2, StandardCharsets.US_ASCII);
            if (code.equals("Bt")) return "Bt " + id[3] + "." + id[4];
            String v = new String(id, 3, 4, StandardCharsets.US_ASCII);
            return code + " " + String.join(".", v.split(""));
        }
        return "";
    }
}
