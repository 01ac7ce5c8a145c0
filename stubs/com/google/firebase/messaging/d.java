// Stand-in for the shortened name of Firebase's RemoteMessage: a() the sender, b() the data map,
// c() the notification part (a_2, whose a() is the body) or null.
package com.google.firebase.messaging;

import java.util.Map;

public final class d {
    private final String from;
    private final Map<String, String> data;
    private final a_2 notification;

    d(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data;
        this.notification = body == null ? null : new a_2(body);
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }

    public a_2 c() {
        return notification;
    }

    public static final class a_2 {
        private final String body;

        a_2(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
