// Stand-in for RxHttp's request factory, under the names the app calls.
package m.f.i;

public final class r {
    private static volatile String domain;

    private r() {
    }

    /** Base address that relative URLs are resolved against. */
    public static void setDomain(String baseUrl) {
        domain = baseUrl;
    }

    /** Form POST. */
    public static t p(String url) {
        return new t("POST", url);
    }

    /** GET. */
    public static t k(String url) {
        return new t("GET", url);
    }

    static String resolve(String url) {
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
