/*
 * Posts a JSON body with a fixed UTF-8 Content-Type plus every entry of the headers map, and
 * returns the response body decoded as UTF-8.
 */
package webapp.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts JSON bodies over HTTP, in UTF-8, with the headers that subclasses put in headers.
 */
public class WebClient {
    protected Map<String, String> headers = new HashMap<>();

    public String sendPostRequest(String url, String body) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        headers.forEach(request::header);
        // A new HttpClient is made for each call, and the body is returned whatever the status
        // code, so HTTP errors come back as ordinary text.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }
}
