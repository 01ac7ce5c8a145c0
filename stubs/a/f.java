// Stand-in for the shortened name of OkHttp's Callback; mirrors okhttp3.Callback.
package a;

import java.io.IOException;

public interface f {
    void a(e call, ab response);

    void a(e call, IOException failure);
}
