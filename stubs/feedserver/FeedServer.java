// Stand-in for the status feed server that ApiUrls names (not available): an HTTP server that
// serves the video files of one folder as the feed of the slot the app asks for, a page at a time
// for each client (clientid), serves the files themselves (the play URLs, with byte ranges), and
// takes the show, play, play-complete, share and like reports, counting views, shares and likes
// into the feed. Requests are the app's signed form posts; the sign is checked with the secret
// given (the app's placeholder by default). Start: FeedServer <folder> [port] [page size], then
// point the setting status_api_url (swof_setting) at http://127.0.0.1:<port>.
package feedserver;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import fi.iki.elonen.NanoHTTPD;

public class FeedServer extends NanoHTTPD {
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "webm", "mkv", "mov");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "webp");

    private final File folder;
    private final int pageSize;
    private final String secret;
    /** Next index into the folder's list, per client. */
    private final Map<String, Integer> cursors = new HashMap<>();
    /** Video id: views, shares, likes, impressions. */
    private final Map<String, int[]> counts = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private int requests;

    public FeedServer(File folder, int port, int pageSize, String secret) {
        super("127.0.0.1", port);
        this.folder = folder;
        this.pageSize = pageSize;
        this.secret = secret;
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090,
                args.length > 2 ? Integer.parseInt(args[2]) : 10, "YOUR_SIGN_SECRET");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("feed server on http://127.0.0.1:" + server.getListeningPort() + " for " + args[0]);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (Method.GET == session.getMethod() && uri.startsWith("/files/")) {
            return file(uri.substring(7), session.getHeaders().get("range"));
        }
        if (Method.POST != session.getMethod()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
        }
        Map<String, String> params = new HashMap<>();
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            params.put(e.getKey(), e.getValue().get(0));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (this) {
            if (!signed(params)) {
                answer.put("status", "0");
                answer.put("message", "bad sign");
            } else if ("/v1/ugc/litestatus".equals(uri)) {
                feed(params, "http://" + session.getHeaders().get("host"), answer);
            } else if ("/v1/ugc/show".equals(uri)) {
                int shown = 0;
                String recoIdVids = params.get("reco_id_vids");
                for (String recoIdVid : recoIdVids == null ? new String[0] : recoIdVids.split("-")) {
                    shown += count(recoIdVid.substring(recoIdVid.indexOf('_') + 1), 3);
                }
                answer.put("status", shown > 0 ? "1" : "0");
            } else if ("/v1/ugc_play_video".equals(uri)) {
                answer.put("status", count(params.get("id"), 0) > 0 ? "1" : "0");
            } else if ("/v1/ugc/playcomplete".equals(uri)) {
                answer.put("status", counts.containsKey(params.get("id")) ? "1" : "0");
            } else if ("/v1/ugc/share".equals(uri)) {
                answer.put("status", count(params.get("id"), 1) > 0 ? "1" : "0");
            } else if ("/v1/ugc_like_video".equals(uri)) {
                // One like per client and video.
                boolean known = counts.containsKey(params.get("id"));
                if (known && likes.add(params.get("clientid") + " " + params.get("id"))) {
                    count(params.get("id"), 2);
                }
                answer.put("status", known ? "1" : "0");
            } else {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", JSON.toJSONString(answer));
    }

    /** The sign the app sends: MD5 of the sorted "k=v&..." of the other params, "&", the secret. */
    private boolean signed(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(text.append(secret).toString()).equals(params.get("sign"));
    }

    /** The next page of the folder for this client; past the end an empty page, then the top again. */
    private void feed(Map<String, String> params, String base, Map<String, Object> answer) {
        List<File> files = videos();
        for (File f : files) {
            if (!counts.containsKey(id(f))) {
                counts.put(id(f), new int[4]);
            }
        }
        String client = String.valueOf(params.get("clientid"));
        Integer from = cursors.get(client);
        int start = from == null ? 0 : from;
        int end = Math.min(files.size(), start + pageSize);
        if (start >= files.size()) {
            cursors.remove(client);
        } else {
            cursors.put(client, end);
        }
        String requestId = "r" + (++requests);
        List<Object> videos = new ArrayList<>();
        for (int i = start; i < end; i++) {
            File f = files.get(i);
            String id = id(f);
            int[] n = counts.get(id);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", id);
            v.put("title", name(f));
            v.put("url", base + "/files/" + encode(f.getName()));
            File poster = poster(f);
            if (poster != null) {
                v.put("poster", base + "/files/" + encode(poster.getName()));
            }
            v.put("viewNum", String.valueOf(n[0]));
            v.put("shareNum", String.valueOf(n[1]));
            v.put("channel", String.valueOf(n[2]));
            v.put("uploadTime", String.valueOf(f.lastModified()));
            v.put("source", requestId + "_" + id);
            videos.add(v);
        }
        int page = parseInt(params.get("page"), 1);
        Map<String, Object> slot = new LinkedHashMap<>();
        slot.put("cursor", String.valueOf(end));
        slot.put("page", page);
        slot.put("total", files.size());
        slot.put("requestId", requestId);
        slot.put("videos", videos);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(String.valueOf(params.get("slot")), slot);
        answer.put("status", "1");
        answer.put("page", page);
        answer.put("pageSize", pageSize);
        answer.put("data", data);
    }

    /** Adds one to a counter of a served video; 0 for an unknown id. */
    private int count(String id, int which) {
        int[] n = counts.get(id);
        if (n == null) {
            return 0;
        }
        return ++n[which];
    }

    /** A file of the folder (name as nanohttpd decoded it), whole or the one byte range asked for. */
    private Response file(String name, String range) {
        File f = new File(folder, name);
        if (name.contains("/") || !f.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, name);
        }
        long length = f.length();
        long start = 0;
        long end = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            if (ends[0].trim().isEmpty()) {
                // The last n bytes.
                start = Math.max(0, length - parseLong(ends.length > 1 ? ends[1] : "", 0));
            } else {
                start = parseLong(ends[0], 0);
                end = Math.min(end, parseLong(ends.length > 1 ? ends[1] : "", end));
            }
            if (start > end) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
        }
        try {
            InputStream in = new FileInputStream(f);
            in.skip(start);
            Response r = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                    getMimeTypeForFile(f.getName()), in, end - start + 1);
            r.addHeader("Accept-Ranges", "bytes");
            if (range != null) {
                r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return r;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    /** The folder's videos, newest first. */
    private List<File> videos() {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.isFile() && VIDEOS.contains(extension(f))) {
                files.add(f);
            }
        }
        files.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return files;
    }

    /** An image beside the video under the same name, if there is one. */
    private File poster(File video) {
        for (String ext : IMAGES) {
            File f = new File(folder, name(video) + "." + ext);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static String id(File f) {
        return md5(f.getName()).substring(0, 16);
    }

    private static String name(File f) {
        int dot = f.getName().lastIndexOf('.');
        return dot < 0 ? f.getName() : f.getName().substring(0, dot);
    }

    private static String extension(File f) {
        int dot = f.getName().lastIndexOf('.');
        return dot < 0 ? "" : f.getName().substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return name;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
