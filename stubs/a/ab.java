// Stand-in for the shortened name of OkHttp's Response; wraps okhttp3.Response.
package a;

public final class ab {
    final okhttp3.Response response;

    ab(okhttp3.Response response) {
        this.response = response;
    }

    /** Whether the status is 2xx. */
    public boolean c() {
        return response.isSuccessful();
    }

    public void close() {
        response.close();
    }
}
