// Stand-in for the shortened name of OkHttp's OkHttpClient and its builder; hands on to
// okhttp3.OkHttpClient.
package a;

import java.util.ArrayList;
import java.util.List;

public final class w {
    private final okhttp3.OkHttpClient client;

    w(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public e a(z request) {
        return new e(client.newCall(request.request));
    }

    public static final class a_2 {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public a_2 a(List<k> specs) {
            List<okhttp3.ConnectionSpec> list = new ArrayList<>();
            for (k spec : specs) {
                list.add(spec.spec);
            }
            builder.connectionSpecs(list);
            return this;
        }

        public w a() {
            return new w(builder.build());
        }
    }
}
