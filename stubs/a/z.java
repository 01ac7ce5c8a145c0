// Stand-in for the shortened name of OkHttp's Request and its builder; hands on to okhttp3.Request.
package a;

public final class z {
    final okhttp3.Request request;

    z(okhttp3.Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(q headers) {
            builder.headers(headers.headers);
            return this;
        }

        public z a() {
            return new z(builder.build());
        }
    }
}
