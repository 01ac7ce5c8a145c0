// Stand-in for the shortened name of OkHttp's TlsVersion; hands on to okhttp3.TlsVersion.
package a;

public enum ae {
    TLS_1_2(okhttp3.TlsVersion.TLS_1_2),
    TLS_1_1(okhttp3.TlsVersion.TLS_1_1),
    TLS_1_0(okhttp3.TlsVersion.TLS_1_0);

    final okhttp3.TlsVersion version;

    ae(okhttp3.TlsVersion version) {
        this.version = version;
    }
}
