// Replacement for the two servers the app calls, which can't be reached here: the Dailymotion API
// (api.dailymotion.com) and the download-link service (www.saveitoffline.com). A MockWebServer
// dispatcher that routes by the Host header and computes every answer from the request and the
// catalogue file (one video a line: id, tab, title). ReplacementRoute points the JVM at it.
package replacement;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class DailymotionServers extends Dispatcher {

    public static final String API = "api.dailymotion.com";
    public static final String LINKS = "www.saveitoffline.com";
    private static final String VIDEO_PAGE = "http://www.dailymotion.com/video/";

    private final Map<String, String> titles = new LinkedHashMap<>();
    private final Map<String, MockResponse> failures = new HashMap<>();

    public DailymotionServers() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/test/catalogue.tsv"), StandardCharsets.UTF_8)) {
            String[] video = line.split("\t", 2);
            titles.put(video[0], video[1]);
        }
    }

    /** From now on the host answers every request with this, as a server that is down. */
    public void failWith(String host, MockResponse answer) {
        failures.put(host, answer);
    }

    /** Each CONNECT of the proxy's tunnel is followed by TLS. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        String host = request.getHeader("Host");
        if (failures.containsKey(host)) {
            return failures.get(host);
        }
        HttpUrl url = HttpUrl.get("https://" + host + request.getPath());
        List<String> path = url.pathSegments();
        if (API.equals(host) && path.equals(Collections.singletonList("videos"))) {
            List<String> found = new ArrayList<>();
            for (String id : titles.keySet()) {
                if (url.queryParameter("search") == null || words(titles.get(id)).containsAll(words(url.queryParameter("search")))) {
                    found.add(id);
                }
            }
            return videos(found, url);
        }
        if (API.equals(host) && path.size() == 3 && path.get(0).equals("video") && path.get(2).equals("related")
                && titles.containsKey(path.get(1))) {
            List<String> related = new ArrayList<>();
            for (String id : titles.keySet()) {
                if (!id.equals(path.get(1)) && !Collections.disjoint(words(titles.get(id)), words(titles.get(path.get(1))))) {
                    related.add(id);
                }
            }
            return videos(related, url);
        }
        String page = url.queryParameter("url");
        if (LINKS.equals(host) && url.encodedPath().equals("/process/") && page != null && page.startsWith(VIDEO_PAGE)
                && titles.containsKey(page.substring(VIDEO_PAGE.length()))) {
            String id = page.substring(VIDEO_PAGE.length());
            List<Map<String, String>> urls = new ArrayList<>();
            for (String quality : new String[]{"240", "380", "720"}) {
                Map<String, String> link = new LinkedHashMap<>();
                link.put("id", "https://" + LINKS + "/get/" + id + "-" + quality + ".mp4");
                link.put("label", quality + "p - mp4");
                urls.add(link);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("title", titles.get(id));
            answer.put("urls", urls);
            return json(answer);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A page of the API's list: at most limit videos, each with only the fields asked. */
    private MockResponse videos(List<String> ids, HttpUrl url) {
        String limit = url.queryParameter("limit");
        // A page query parameter is ignored, and the answer always starts at the first match and
        // reports page 1. The Dailymotion API returns later pages for page=2 and up.
        int max = limit == null ? 10 : Integer.parseInt(limit);
        String fields = url.queryParameter("fields");
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : ids.subList(0, Math.min(max, ids.size()))) {
            Map<String, String> video = new LinkedHashMap<>();
            for (String field : (fields == null ? "id,title" : fields).split(",")) {
                if (field.equals("id")) {
                    video.put(field, id);
                } else if (field.equals("title")) {
                    video.put(field, titles.get(id));
                } else if (field.equals("thumbnail_360_url")) {
                    video.put(field, "https://www.dailymotion.com/thumbnail/video/" + id);
                } else {
                    return new MockResponse().setResponseCode(400);
                }
            }
            list.add(video);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page", 1);
        page.put("limit", max);
        page.put("has_more", ids.size() > max);
        page.put("list", list);
        return json(page);
    }

    private static List<String> words(String text) {
        return Arrays.asList(text.toLowerCase(Locale.ROOT).split("\\W+"));
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }
}
