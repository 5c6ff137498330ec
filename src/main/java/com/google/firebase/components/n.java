/*
 * Routes events to handlers by event class: map a pairs each handler with the Executor it runs on,
 * and each handler's a(event) is submitted to its own executor. Until a() is called, published
 * events are held in queue b instead. a() detaches the queue under the lock and republishes its
 * events in insertion order, and since b is then null they go straight to dispatch.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.ad;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements com.google.firebase.a.c, com.google.firebase.a.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b_2<Object>, Executor>> a;
    private final Executor c;
    private Queue<com.google.firebase.a.a_2<?>> b;

    n(Executor executor) {
        this.a = new HashMap();
        this.b = new ArrayDeque();
        this.c = executor;
    }

    public void a(com.google.firebase.a.a_2<?> event) {
        ad.a(event);
        // Events are queued until the pending queue has been flushed.
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Dispatch runs after the lock is released, so handler code never runs while this object's
        // monitor is held.
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(() -> ((com.google.firebase.a.b_2) entry.getKey()).a(event));
        }
    }

    private synchronized Set<Map.Entry<com.google.firebase.a.b_2<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map map;
        map = (Map) this.a.get(event.a());
        // An event class with no entry yields an empty set, so nothing is dispatched.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    final void a() {
        Queue queue;
        Queue eventsToPublish = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
                eventsToPublish = queue;
            }
        }
        if (eventsToPublish != null) {
            Iterator it = eventsToPublish.iterator();
            while (it.hasNext()) {
                a((com.google.firebase.a.a_2) it.next());
            }
        }
    }
}
