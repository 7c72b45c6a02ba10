package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the web front of the school's server: reads one HTTP/1.1 request from a
 * connection (plain or TLS, see StubServer) and writes one response, then the connection closes.
 */
public final class Http {

    private static final int MAX_BODY = 8 * 1024 * 1024;

    private Http() {
    }

    /** One request as the handlers see it. Header names are lower case. */
    public static final class Request {
        public String method;
        /** The path, percent-decoded, always starting with "/". */
        public String path;
        /** The query string as sent, without the "?". */
        public String rawQuery = "";
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The form fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<String, String>();
            parseParams(bodyText(), form, true);
            return form;
        }

        /** "host[:port]" as the client named it, so answers can point back at this server. */
        public String host(int port) {
            String host = header("host");
            return host == null || host.isEmpty() ? "localhost:" + port : host;
        }
    }

    /** One response; extra headers may repeat (Set-Cookie). */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final List<String[]> headers = new ArrayList<String[]>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(Object value) {
            return new Response(HttpURLConnection.HTTP_OK, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }
    }

    /** Reads a request; null when the client closed the connection before sending one. */
    public static Request read(InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + requestLine);
        }
        Request request = new Request();
        request.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int question = target.indexOf('?');
        String rawPath = question < 0 ? target : target.substring(0, question);
        request.path = decode(rawPath, false);
        if (!request.path.startsWith("/")) {
            request.path = "/" + request.path;
        }
        if (question >= 0) {
            request.rawQuery = target.substring(question + 1);
            parseParams(request.rawQuery, request.query, true);
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                String old = request.headers.get(name);
                request.headers.put(name, old == null ? value : old + ("cookie".equals(name) ? "; " : ", ") + value);
            }
        }
        String cookieHeader = request.header("cookie");
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
        }
        if ("100-continue".equalsIgnoreCase(request.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String encoding = request.header("transfer-encoding");
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("chunked")) {
            request.body = readChunked(in);
        } else if (request.header("content-length") != null) {
            int length = Integer.parseInt(request.header("content-length").trim());
            if (length < 0 || length > MAX_BODY) {
                throw new IOException("body too large: " + length);
            }
            request.body = in.readNBytes(length);
        }
        return request;
    }

    public static void write(OutputStream out, Response response, boolean headOnly) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Cache-Control: no-cache\r\n");
        head.append("Connection: close\r\n");
        for (String[] header : response.headers) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!headOnly) {
            out.write(response.body);
        }
        out.flush();
    }

    /** Splits "a=1&b=2" into the map; values are URL-decoded ('+' is a space if plusIsSpace). */
    public static void parseParams(String text, Map<String, String> into, boolean plusIsSpace) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key, plusIsSpace), decode(value, plusIsSpace));
        }
    }

    /**
     * Splits a context string such as "culturecode=en|partnercode=None" into a map whose keys are
     * lower case, since the app spells them in mixed case.
     */
    public static Map<String, String> context(String c) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (c != null) {
            for (String pair : c.split("\\|")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    private static String decode(String text, boolean plusIsSpace) {
        String escaped = plusIsSpace ? text : text.replace("+", "%2B");
        try {
            return URLDecoder.decode(escaped, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
            if (line.size() > 65536) {
                throw new IOException("line too long");
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new IOException("chunked body ended early");
            }
            int semicolon = sizeLine.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    // trailers are ignored
                }
                return body.toByteArray();
            }
            if (body.size() + size > MAX_BODY) {
                throw new IOException("body too large");
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case HttpURLConnection.HTTP_OK:
                return "OK";
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return "Bad Request";
            case HttpURLConnection.HTTP_FORBIDDEN:
                return "Forbidden";
            case HttpURLConnection.HTTP_NOT_FOUND:
                return "Not Found";
            default:
                return status >= 500 ? "Server Error" : "Status";
        }
    }
}
