// Stand-in for the shortened name of OkHttp's Call; hands on to okhttp3.Call.
package a;

import java.io.IOException;

public final class e {
    private final okhttp3.Call call;

    e(okhttp3.Call call) {
        this.call = call;
    }

    /** Enqueues the call; the callback gets the response or the failure. */
    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                callback.a(e.this, new ab(response));
            }

            @Override
            public void onFailure(okhttp3.Call c, IOException ex) {
                callback.a(e.this, ex);
            }
        });
    }
}
