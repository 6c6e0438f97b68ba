/*
 * Stand-in for the central server that FileDownloadClient, FileServiceClient and RestClient talk to:
 * an HTTP server on loopback that serves a folder.
 *   GET /update/<file>    the file's hash as text (Base64 URL-safe SHA-512, as RcExecutorUtils.hashFile)
 *   GET /download/<file>  the file's bytes
 *   GET /<file>           the file as text
 *   POST (a form)         its fields as a JSON object (decoded in the Content-Type's charset, else ISO-8859-1)
 * A file that is not there gives 404.
 *
 * Usage: CentralServer <port> <folder>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import net.taldatec.rc.executor.RcExecutorLocal;
import net.taldatec.rc.executor.RcExecutorUtils;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CentralServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private static void handle(HttpExchange exchange, File folder) throws Exception {
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject fields = new JsonObject();
            InputStream body = exchange.getRequestBody();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int at = type.toLowerCase().indexOf("charset=");
            String charset = at < 0 ? "ISO-8859-1" : type.substring(at + 8).split(";")[0].replace("\"", "").trim();
            Scanner scanner = new Scanner(body, charset).useDelimiter("\\A");
            for (String field : (scanner.hasNext() ? scanner.next() : "").split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    fields.addProperty(URLDecoder.decode(pair[0], charset), URLDecoder.decode(pair[1], charset));
                }
            }
            reply(exchange, 200, "application/json", fields.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        String kind = parts.length == 2 ? parts[0] : "";
        File file = new File(folder, kind.equals("update") || kind.equals("download") ? parts[1] : path.substring(1));
        if (!file.isFile()) {
            reply(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("update")) {
            String hash = RcExecutorUtils.hashFile(new RcExecutorLocal(), file.getPath());
            reply(exchange, 200, "text/plain", hash.getBytes(StandardCharsets.UTF_8));
        } else if (kind.equals("download")) {
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 200, "text/plain; charset=UTF-8", Files.readAllBytes(file.toPath()));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
