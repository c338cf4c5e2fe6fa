// Stand-in for RxHttp: the request factory and the request itself (form POST or GET).
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static volatile String domain;

    private final String method;
    private final String url;
    private final List<String[]> params = new ArrayList<>();

    RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Base address that relative URLs are resolved against. */
    public static void setDomain(String baseUrl) {
        domain = baseUrl;
    }

    /** Form POST. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    /** GET. */
    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    /** Adds a form field (POST) or query parameter (GET). */
    public RxHttp add(String key, Object value) {
        params.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    /** Runs the request on the io scheduler and parses the JSON body into cls. */
    public <T> Observable<T> asClass(Class<T> cls) {
        return Observable.fromCallable(() -> execute(cls)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> cls) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(resolve(url)).newBuilder();
        Request.Builder request = new Request.Builder();
        if ("GET".equals(method)) {
            for (String[] param : params) {
                urlBuilder.addQueryParameter(param[0], param[1]);
            }
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            request.post(form.build());
        }
        request.url(urlBuilder.build());
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            ResponseBody body = response.body();
            T result = GSON.fromJson(body == null ? "" : body.string(), cls);
            if (result == null) {
                throw new IOException("Empty response from " + url);
            }
            return result;
        }
    }

    private static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (domain == null) {
            throw new IllegalStateException("No base address set for " + url);
        }
        String base = domain.endsWith("/") ? domain : domain + "/";
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }
}
