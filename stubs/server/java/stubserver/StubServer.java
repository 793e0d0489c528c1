/*
 * Stand-in for the app's servers, which can't be had here (tests and local runs only).
 * One HTTP server on 127.0.0.1, reached as the JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
 * so it dispatches on the requested host (request URI or Host header) and path. Every reply is built from the
 * request and the files in the data folder (system property stubserver.data, default stubs/server/data):
 *   mobileapps.newsapp.example  /Tallent.MFlow.WS/REST/Item.aspx   M3 publishing containers (M3.java, data/m3/<id>.xml)
 *   weatherapi.example          /rest/weather/getWeatherXML         current weather / 7-day forecast (data/weather.txt)
 *   feeds.newsapp.example       /feeds/movil/push-notifications     breaking-news RSS 2.0 (data/breaking-news.txt)
 *   images.newsapp.example      /img/<name>.png                     one-colour placeholder PNGs, colour from the name
 *   api.twitter.com, search.twitter.com                             Twitter v1 as twitter4j 2.2.6 calls it (TwitterStub.java)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private final HttpServer m_server;
    private final ExecutorService m_executor;
    private final File m_dataDir;
    private final TwitterStub m_twitter;

    private StubServer(int port) throws IOException {
        m_dataDir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        m_twitter = new TwitterStub(readLines("twitter.txt"));
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_executor = Executors.newCachedThreadPool();
        m_server.setExecutor(m_executor);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
        m_executor.shutdownNow();
    }

    /** Starts on the port given (default 8080) and prints the port; the server's threads keep the JVM running. */
    public static void main(String[] a) {
        StubServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(server.getPort());
    }

    /** One reply: status, content type, body. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
            Map<String, String> params = parseParams(uri.getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            reply = dispatch(host, uri.getPath(), params, ex);
            if (reply == null) {
                reply = new Reply(404, "text/plain", "Not found: " + host + uri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply dispatch(String host, String path, Map<String, String> params, HttpExchange ex) throws Exception {
        if (host.equals("mobileapps.newsapp.example") && path.equals("/Tallent.MFlow.WS/REST/Item.aspx")
                && "GetPublishingContainersItems".equals(params.get("function"))) {
            String xml = M3.reply(new File(m_dataDir, "m3"), params.get("ContainerIDList"), params.get("ContainerVersion"));
            return xml == null ? null : new Reply(200, "text/xml; charset=utf-8", xml);
        }
        if (host.equals("weatherapi.example") && path.equals("/rest/weather/getWeatherXML")) {
            return new Reply(200, "text/xml; charset=utf-8", weather(params.get("id"), params.get("weatherType")));
        }
        if (host.equals("feeds.newsapp.example") && path.equals("/feeds/movil/push-notifications")) {
            return new Reply(200, "application/rss+xml; charset=utf-8", breakingNews());
        }
        if (host.equals("images.newsapp.example") && path.startsWith("/img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", placeholderPng(path.substring(5, path.length() - 4)));
        }
        if (host.equals("api.twitter.com") || host.equals("search.twitter.com")) {
            return m_twitter.reply(host, path, params, ex.getRequestHeaders().getFirst("Authorization"));
        }
        return null;
    }

    // Weather: one line per zip in data/weather.txt
    // ---------------------------------------------

    private String weather(String zip, String type) throws IOException {
        String[] f = null;
        for (String line : readLines("weather.txt")) {
            String[] parts = line.split("\\|");
            if (parts[0].equals(zip)) {
                f = parts;
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><weather>");
        if (f == null) {
            return sb.append("<status><code>1</code><message>Unknown location ").append(esc(zip))
                    .append("</message></status></weather>").toString();
        }
        Calendar now = Calendar.getInstance();
        // The reply has no whitespace between its elements.
        String location = "<location key=\"" + esc(zip) + "\" name=\"" + esc(f[1]) + "\" state=\"" + esc(f[2])
                + "\" country=\"US\" mon=\"" + (now.get(Calendar.MONTH) + 1) + "\" day=\"" + now.get(Calendar.DAY_OF_MONTH)
                + "\" hr=\"" + now.get(Calendar.HOUR_OF_DAY) + "\" min=\"" + now.get(Calendar.MINUTE) + "\">";
        sb.append("<status><code>0</code><message>OK</message></status>");
        if ("f".equals(type)) {
            sb.append(location).append("<days>");
            // The app dates day index k as the location's date plus k-1 days: index 1 is the location's date.
            now.add(Calendar.DAY_OF_MONTH, -1);
            String[] days = f[12].split(",");
            for (int i = 0; i < days.length; i++) {
                String[] d = days[i].split("/");
                String name = new SimpleDateFormat("EEEE", new Locale("es")).format(now.getTime());
                name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                sb.append("<day index=\"").append(i).append("\" name=\"").append(esc(name)).append("\"><forecast icon=\"/www/fsync/clima/")
                        .append(d[0]).append(".png\" low=\"").append(d[1]).append("\" high=\"").append(d[2]).append("\"/></day>");
                now.add(Calendar.DAY_OF_MONTH, 1);
            }
            sb.append("</days></location>");
        } else {
            sb.append("<currents>").append(location)
                    .append("<temp>").append(f[3]).append("</temp><feelslike>").append(f[4]).append("</feelslike><rh>").append(f[5])
                    .append("</rh><wspd>").append(f[6]).append("</wspd><wdir>").append(f[7]).append("</wdir><bar>").append(f[8])
                    .append("</bar><visibility>").append(f[9]).append("</visibility><icon>/www/fsync/clima/").append(f[10])
                    .append(".png</icon><sky>").append(esc(f[11])).append("</sky></location></currents>");
        }
        return sb.append("</weather>").toString();
    }

    // Breaking news: one "guid|title" line per item in data/breaking-news.txt
    // ------------------------------------------------------------------------

    private String breakingNews() throws IOException {
        // The app shows the first headline only if its pubDate (read as day, hour, minute of the device's clock)
        // is earlier today and less than an hour old: the first item is "now minus 3 minutes", kept within today.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long first = Math.max(System.currentTimeMillis() - 3 * 60000L, midnight.getTimeInMillis());
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Noticias de ultima hora</title><link>http://www.news-portal.example/</link>"
                + "<description>Alertas de noticias</description>\n");
        int i = 0;
        for (String line : readLines("breaking-news.txt")) {
            String[] f = line.split("\\|", 2);
            sb.append("<item><title>").append(esc(f[1])).append("</title><link>http://www.news-portal.example/alerta/")
                    .append(esc(f[0])).append("</link><guid isPermaLink=\"false\">").append(esc(f[0])).append("</guid><pubDate>")
                    .append(rfc822.format(new Date(first - i * 2 * 3600000L))).append("</pubDate></item>\n");
            i++;
        }
        return sb.append("</channel></rss>\n").toString();
    }

    // Images: a solid PNG, colour from the name
    // -----------------------------------------

    static byte[] placeholderPng(String name) throws IOException {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // Helpers
    // -------

    /** The non-blank lines of a data file that are not "#" comments. */
    List<String> readLines(String name) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(m_dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Query or form parameters; a token without "=" (the weather URL's bare timestamp) maps to "". */
    static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
