// Stand-in for RxHttp's GET request.
package rxhttp.wrapper.param;

public final class RxHttpNoBodyParam extends RxHttp {
    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }
}
