// Stand-in for RxHttp's form POST request.
package rxhttp.wrapper.param;

public final class RxHttpFormParam extends RxHttp {
    RxHttpFormParam(String url) {
        super("POST", url);
    }
}
