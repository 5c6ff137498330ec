/*
 * Assembles a component container from three sources, in order: an a_2 built around its own n
 * instance and listed under n and the two com.google.firebase.a interfaces, every a_2 from each
 * registrar's getComponents, and any passed in directly. The combined list goes through m.a and is
 * kept unmodifiable. Each component gets one p object, stored under every class its a() yields.
 * Only then are required dependencies checked against that map. a(boolean) visits qualifying
 * components through a(Class), then calls n.a() to release events queued since construction.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class l implements b_2 {
    /**
     * Keyed by class; when two components list the same class, the one registered later replaces
     * the earlier entry.
     */
    private final Map<Class<?>, p<?>> b;
    private final n c_3;
    private final List<a_2<?>> a;

    public l(Executor executor, Iterable<e> iterable, a_2<?>... componentArr) {
        this.b = new HashMap();
        this.c_3 = new n(executor);
        List arrayList = new ArrayList();
        arrayList.add(a_2.a(this.c_3, n.class, com.google.firebase.a.d.class, com.google.firebase.a.c.class));
        for (e registrar : iterable) {
            arrayList.addAll(registrar.getComponents());
        }
        Collections.addAll(arrayList, componentArr);
        this.a = Collections.unmodifiableList(m.a(arrayList));
        for (a_2<?> component : this.a) {
            a(component);
        }
        // Runs after the registration loop because the check reads the map that loop fills.
        a();
    }

    @Override
    public final <T> com.google.firebase.b.a_2<T> b(Class<T> anInterface) {
        ad.a(anInterface, "Null interface requested.");
        return (com.google.firebase.b.a_2<T>) this.b.get(anInterface);
    }

    public final void a(boolean allowAnalytics) {
        for (a_2<?> component : this.a) {
            if (component.e() || (component.f() && allowAnalytics)) {
                a((Class) component.a().iterator().next());
            }
        }
        this.c_3.a();
    }

    private <T> void a(a_2<T> component) {
        p provider = new p<>(component.c(), new r(component, this));
        for (Class anInterface : component.a()) {
            this.b.put(anInterface, provider);
        }
    }

    // Every required dependency must be provided by a registered component.
    private void a() {
        for (a_2<?> component : this.a) {
            for (f dependency : component.b()) {
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new i(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.a()}));
                }
            }
        }
    }

    @Override
    public final Object a(Class cls) {
        return c.a(this, cls);
    }
}
