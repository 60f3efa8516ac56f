/*
 * Stand-in for the radio app's backend, for runs and tests on this machine (it is not the real
 * service). JDK alone: java stubs/ApiServer.java [PORT], from the project root.
 *   GET  radios/{id}       the stations of app {id}, from stubs/radios-{id}.json ([] for others)
 *   POST store-device-id   keeps and prints each DeviceRequest
 *   GET  ipAddress/        {"ip": the caller's address}
 *   GET  stream/{n}.wav    a 16-bit PCM WAV tone of station n, endless and paced; with
 *                          ?seconds=S it is S seconds long instead
 *   GET  image/{n}.png     a small PNG of one solid colour
 *   GET  ad/{kind}?...     an ad tag: prints the filled-in macros and answers a short WAV clip
 * "{BASE}" in the station file becomes this server's own address, as the caller reached it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    static final int RATE = 8000;
    /** Device requests and ad tag queries received, in order. */
    public static final List<String> devices = new CopyOnWriteArrayList<>();
    public static final List<String> ads = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ApiServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/radios/", ApiServer::radios);
        server.createContext("/store-device-id", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            devices.add(body);
            System.out.println("store-device-id " + body);
            send(ex, "application/json", new byte[0]);
        });
        server.createContext("/ipAddress/", ex -> send(ex, "application/json",
                ("{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/stream/", ApiServer::stream);
        server.createContext("/image/", ex -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor(number(ex) / 7f, 0.7f, 0.8f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, "image/png", png.toByteArray());
        });
        server.createContext("/ad/", ex -> {
            String tag = ex.getRequestURI().getPath().substring(4) + "?" + ex.getRequestURI().getQuery();
            ads.add(tag);
            System.out.println("ad " + tag);
            send(ex, "audio/wav", wav(1760, RATE / 2, RATE / 2));
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void radios(HttpExchange ex) throws IOException {
        Path file = Paths.get("stubs", "radios-" + ex.getRequestURI().getPath().substring(8) + ".json");
        String json = Files.exists(file) ? Files.readString(file) : "[]";
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        send(ex, "application/json", json.replace("{BASE}", base).getBytes(StandardCharsets.UTF_8));
    }

    /** Station n's tone: S seconds at once, or endless: 3 s at once, then twice as fast as it plays. */
    static void stream(HttpExchange ex) throws IOException {
        int hz = 220 + 110 * number(ex);
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.startsWith("seconds=")) {
            int frames = RATE * Integer.parseInt(query.substring(8));
            send(ex, "audio/wav", wav(hz, frames, frames));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(wav(hz, RATE * 3, -1));
            byte[] fifth = wav(hz, RATE / 5, 0);
            while (true) {
                out.write(fifth, 44, 2 * RATE / 5);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException closed) {
            ex.close();
        }
    }

    /**
     * A mono 16-bit WAV of frames samples of a tone; dataFrames is what the header declares
     * (-1: as much as the format allows).
     */
    static byte[] wav(int hz, int frames, int dataFrames) {
        long dataSize = dataFrames < 0 ? 0xFFFFFFF0L : 2L * dataFrames;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * frames).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataSize);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return b.array();
    }

    static int number(HttpExchange ex) {
        String name = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
        return Integer.parseInt(name.replaceAll("\\D", ""));
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
