package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the school's server that the app talks to: one port on the
 * loopback interface that answers both http:// and https://, telling TLS from plain HTTP by the
 * first byte of each connection (0x16 opens a TLS handshake). The certificate is made with
 * keytool for CN=localhost (SAN dns:localhost, ip:127.0.0.1) in target/stub-server/.
 *
 * In a test: {@code StubServer s = new StubServer(dataCopy, 0).start();} then point the app at
 * {@code s.getHostname()} and trust {@link #trustStore()}; {@code s.stop()} at the end.
 * From a shell: {@code stubs/server/run <port> [dataDir]}.
 */
public final class StubServer {

    public static final String STORE_PASSWORD = "changeit";
    private static final int TLS_HANDSHAKE = 0x16;

    private final File dataDir;
    private final int requestedPort;
    private boolean verbose;
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private SSLContext sslContext;
    private Api api;

    /** port 0 takes a free port; see {@link #getPort()}. */
    public StubServer(File dataDir, int port) {
        this.dataDir = dataDir.getAbsoluteFile();
        this.requestedPort = port;
    }

    /** Prints one line per request to standard error. */
    public StubServer setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public synchronized StubServer start() throws IOException {
        if (serverSocket != null) {
            return this;
        }
        if (!new File(dataDir, "settings.json").isFile()) {
            throw new IOException("not a data folder (no settings.json): " + dataDir);
        }
        sslContext = createSslContext();
        // A start after stop() comes back on the same port with the same sessions, as the server
        // does after an outage.
        serverSocket = new ServerSocket(api == null ? requestedPort : api.port, 50, InetAddress.getLoopbackAddress());
        if (api == null) {
            api = new Api(dataDir, serverSocket.getLocalPort());
        }
        workers = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        final ServerSocket listening = serverSocket;
        final ExecutorService pool = workers;
        Thread acceptor = new Thread(() -> acceptLoop(listening, pool), "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
        try {
            workers.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        serverSocket = null;
        workers = null;
    }

    public synchronized int getPort() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    /** "localhost:<port>", the value for the efekta.hostname property. */
    public String getHostname() {
        return "localhost:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    private void acceptLoop(ServerSocket listening, ExecutorService pool) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                try {
                    pool.execute(() -> serve(socket));
                } catch (RejectedExecutionException e) {
                    // Stopped meanwhile: the connection is closed unanswered, as a server that is
                    // down does, rather than left open until the client times out.
                    socket.close();
                }
            } catch (SocketException e) {
                return;
            } catch (IOException | RuntimeException e) {
                if (!listening.isClosed()) {
                    System.err.println("stub server: accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        Socket connection = socket;
        try {
            socket.setSoTimeout(30000);
            InputStream raw = socket.getInputStream();
            int first = raw.read();
            if (first < 0) {
                return;
            }
            boolean secure = first == TLS_HANDSHAKE;
            InputStream consumed = new ByteArrayInputStream(new byte[] {(byte) first});
            InputStream in;
            OutputStream out;
            if (secure) {
                SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, consumed, true);
                ssl.setUseClientMode(false);
                connection = ssl;
                in = new BufferedInputStream(ssl.getInputStream());
                out = new BufferedOutputStream(ssl.getOutputStream());
            } else {
                in = new SequenceInputStream(consumed, new BufferedInputStream(raw));
                out = new BufferedOutputStream(socket.getOutputStream());
            }
            Http.Request request = Http.read(in, out);
            if (request == null) {
                return;
            }
            Http.Response response;
            try {
                response = api.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = Http.Response.text(HttpURLConnection.HTTP_INTERNAL_ERROR, "stub server error: " + e);
            }
            Http.write(out, response, "HEAD".equals(request.method));
            if (verbose) {
                System.err.println((secure ? "https " : "http  ") + request.method + " " + request.path
                        + (request.rawQuery.isEmpty() ? "" : "?" + request.rawQuery) + " -> " + response.status);
            }
        } catch (IOException | RuntimeException e) {
            if (verbose) {
                System.err.println("stub server: connection failed: " + e);
            }
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static SSLContext createSslContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS", e);
        }
    }

    // -- the certificate, made with keytool on first use

    /** The folder of the key and trust stores: property stubserver.dir, else target/stub-server. */
    public static File storeDir() {
        return new File(System.getProperty("stubserver.dir", "target/stub-server")).getAbsoluteFile();
    }

    /** PKCS12 key store with the server's key and certificate (password {@link #STORE_PASSWORD}). */
    public static synchronized File keyStore() throws IOException {
        File store = new File(storeDir(), "localhost.p12");
        if (!store.isFile()) {
            File temp = new File(storeDir(), "localhost.p12." + ProcessHandle.current().pid());
            keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", temp.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            moveIfAbsent(temp, store);
        }
        return store;
    }

    /** The server's certificate in PEM, e.g. for curl --cacert. */
    public static synchronized File certificate() throws IOException {
        File pem = new File(storeDir(), "localhost.pem");
        if (!pem.isFile() || pem.lastModified() < keyStore().lastModified()) {
            File temp = new File(storeDir(), "localhost.pem." + ProcessHandle.current().pid());
            keytool("-exportcert", "-rfc", "-alias", "localhost", "-storetype", "PKCS12",
                    "-keystore", keyStore().getPath(), "-storepass", STORE_PASSWORD, "-file", temp.getPath());
            Files.move(temp.toPath(), pem.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return pem;
    }

    /** PKCS12 trust store holding only the certificate: the value for javax.net.ssl.trustStore. */
    public static synchronized File trustStore() throws IOException {
        File store = new File(storeDir(), "truststore.p12");
        if (!store.isFile() || store.lastModified() < keyStore().lastModified()) {
            File temp = new File(storeDir(), "truststore.p12." + ProcessHandle.current().pid());
            keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", certificate().getPath(),
                    "-storetype", "PKCS12", "-keystore", temp.getPath(), "-storepass", STORE_PASSWORD);
            Files.move(temp.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return store;
    }

    /**
     * Sets javax.net.ssl.trustStore (and its password and type) to {@link #trustStore()}. It only
     * takes effect if called before this JVM's default SSL context is first made.
     */
    public static void trustInThisJvm() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void moveIfAbsent(File temp, File target) throws IOException {
        if (target.isFile()) {
            Files.deleteIfExists(temp.toPath());
        } else {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private static void keytool(String... args) throws IOException {
        if (!storeDir().isDirectory() && !storeDir().mkdirs()) {
            throw new IOException("cannot create " + storeDir());
        }
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output) + " (" + command + ")");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }

    /** {@code StubServer <port> <dataDir>}: serves until the process ends. */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: StubServer <port> [dataDir]");
            System.exit(2);
        }
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = new StubServer(data, Integer.parseInt(args[0])).setVerbose(true).start();
        Data loaded = Data.load(server.getDataDir());
        System.err.println("stub server on http://" + server.getHostname() + " and https://" + server.getHostname()
                + " from " + server.getDataDir());
        System.err.println("certificate " + certificate() + ", trust store " + trustStore());
        System.err.println("dictionary /Juno/MobileOffline/asr/" + Packages.dictionaryZipName(loaded));
        System.err.println("run with -Defekta.hostname=" + server.getHostname()
                + " -Defekta.forgotPasswordUrl=https://" + server.getHostname() + "/handlers/forgotpassword.ashx");
        Thread.currentThread().join();
    }
}
