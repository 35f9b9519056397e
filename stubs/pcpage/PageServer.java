// Stand-in for the download server of the PC share's web page (the zip that HttpShareActivity names,
// http://download.example/pc_1.2.0.zip, not available): an HTTP server on 127.0.0.1 that zips the
// page shipped with the app (src/main/resources/pc/index.html, on the class path as pc/index.html)
// as index.html and <version>/index.html (the path the phone hands to a PC that scanned its QR code),
// and serves the zip at /pc_<version>.zip with the page's Last-Modified time. Start:
// PageServer [port] [version], then point the setting pc_page_url (swof_setting) at
// http://127.0.0.1:<port>/pc_<version>.zip.
package pcpage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class PageServer extends NanoHTTPD {
    private final String version;

    public PageServer(int port, String version) {
        super("127.0.0.1", port);
        this.version = version;
    }

    public static void main(String[] args) throws IOException {
        PageServer server = new PageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091,
                args.length > 1 ? args[1] : "1.2.0");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("PC page on http://127.0.0.1:" + server.getListeningPort() + "/pc_" + server.version + ".zip");
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (Method.GET != session.getMethod() || !session.getUri().equals("/pc_" + version + ".zip")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            URLConnection page = PageServer.class.getResource("/pc/index.html").openConnection();
            byte[] html = read(page.getInputStream());
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String name : new String[]{"index.html", version + "/index.html"}) {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(html);
                    out.closeEntry();
                }
            }
            Response response = newFixedLengthResponse(Response.Status.OK, "application/zip",
                    new ByteArrayInputStream(zip.toByteArray()), zip.size());
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            response.addHeader("Last-Modified", http.format(new Date(page.getLastModified())));
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
