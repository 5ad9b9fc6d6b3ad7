/*
 * Stand-in for the Google Drive server (it cannot be reached here): a small HTTP server, the JDK's
 * with Gson, that keeps the files it is sent in memory and answers the Drive v3 calls that the real
 * Drive client makes for DriveServiceHelper: list, multipart upload, download (alt=media) and delete.
 * Start it with: java -cp target/classes:$(cat target/cp.txt) drive.LocalDriveServer [port]
 * (mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt writes target/cp.txt), then run
 * the app with -Ddrive.root.url=http://127.0.0.1:PORT/
 */
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files/";

    private final HttpServer server;
    private final Map<String, JsonObject> metadata = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    private int nextId = 1;

    public LocalDriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to give the Drive client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getQuery();
        try {
            // Unlike Drive, the list ignores the query string (q, fields, pageSize, pageToken) and
            // returns every stored file in one page, in upload order.
            if (path.equals(FILES) && method.equals("GET")) {
                List<JsonObject> files = new ArrayList<>(metadata.values());
                JsonObject list = new JsonObject();
                list.add("files", new Gson().toJsonTree(files));
                send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(UPLOAD) && method.equals("POST")) {
                JsonObject file = upload(exchange);
                send(exchange, 200, "application/json", file.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(DOWNLOAD) && contents.containsKey(path.substring(DOWNLOAD.length()))
                    && method.equals("GET") && query != null && query.contains("alt=media")) {
                String id = path.substring(DOWNLOAD.length());
                send(exchange, 200, metadata.get(id).get("mimeType").getAsString(), contents.get(id));
            } else if (path.startsWith(FILES + "/") && metadata.containsKey(path.substring(FILES.length() + 1))) {
                String id = path.substring(FILES.length() + 1);
                if (method.equals("DELETE")) {
                    metadata.remove(id);
                    contents.remove(id);
                    send(exchange, 204, null, null);
                } else {
                    // This ignores the fields parameter and returns every stored property, whereas
                    // Drive returns only the requested or default fields.
                    send(exchange, 200, "application/json", metadata.get(id).toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Bad request\"}}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A multipart/related body: the file's metadata as JSON, then its content. */
    private JsonObject upload(HttpExchange exchange) throws IOException {
        // Only the multipart form is handled, whatever uploadType says, though Drive also takes
        // media and resumable uploads. Part 1 must be the metadata and part 2 the content.
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        InputStream input = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) input = new GZIPInputStream(input);
        String body = new String(input.readAllBytes(), StandardCharsets.ISO_8859_1);
        String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
        JsonObject file = new Gson().fromJson(partBody(parts[1]), JsonObject.class);
        // Ids are sequential numbers from 1 that restart with each server, unlike Drive's opaque
        // string ids.
        String id = Integer.toString(nextId++);
        file.addProperty("id", id);
        file.addProperty("kind", "drive#file");
        metadata.put(id, file);
        contents.put(id, partBody(parts[2]).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** The part without its headers and the line break before the next boundary. */
    private static String partBody(String part) {
        String body = part.substring(part.indexOf("\r\n\r\n") + 4);
        return body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        LocalDriveServer server = new LocalDriveServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Drive stand-in at " + server.rootUrl());
    }
}
