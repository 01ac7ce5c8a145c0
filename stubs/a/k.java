// Stand-in for the shortened name of OkHttp's ConnectionSpec and its builder; a_5 is the modern
// TLS spec. Hands on to okhttp3.ConnectionSpec.
package a;

public final class k {
    public static final k a_5 = new k(okhttp3.ConnectionSpec.MODERN_TLS);

    final okhttp3.ConnectionSpec spec;

    k(okhttp3.ConnectionSpec spec) {
        this.spec = spec;
    }

    public static final class a_2 {
        private final okhttp3.ConnectionSpec.Builder builder;

        public a_2(k base) {
            builder = new okhttp3.ConnectionSpec.Builder(base.spec);
        }

        public a_2 a(ae... versions) {
            okhttp3.TlsVersion[] tls = new okhttp3.TlsVersion[versions.length];
            for (int i = 0; i < versions.length; i++) {
                tls[i] = versions[i].version;
            }
            builder.tlsVersions(tls);
            return this;
        }

        public k a() {
            return new k(builder.build());
        }
    }
}
