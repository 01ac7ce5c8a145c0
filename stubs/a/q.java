// Stand-in for the shortened name of OkHttp's Headers and its builder; hands on to okhttp3.Headers.
package a;

public final class q {
    final okhttp3.Headers headers;

    q(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public static final class a_2 {
        private final okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public q a() {
            return new q(builder.build());
        }
    }
}
