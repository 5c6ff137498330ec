package com.hm.features.inspiration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.MainActivity;
import com.hm.features.store.bag.BagTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScratchInspirationTest {
    private BagTestApp mApp;

    @Before
    public void setUp() {
        mApp = new BagTestApp("en_gb", "gb", "en");
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (v.getId() > 0x7f000000 ? " " + v.getResources().getResourceEntryName(v.getId()) : "") + t + (v.getVisibility() != View.VISIBLE ? " [hidden]" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    void run(int link) {
        String name = System.getProperty("link");
        ActivityController<MainActivity> c = mApp.open(link);
        for (int i = 0; i < 60; i++) { BagTestApp.idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("FRAGMENT " + BagTestApp.current(c.get()));
        dump(c.get().getWindow().getDecorView(), "");
    }

    void deep(String link) {
        android.app.Application app = (android.app.Application) mApp.context;
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        com.hm.navigation.Router.gotoLink(link, mApp.context);
        final android.content.Intent[] next = new android.content.Intent[1];
        BagTestApp.waitFor("activity", () -> (next[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        for (int i = 0; i < 200; i++) { BagTestApp.idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("FRAGMENT " + BagTestApp.current(c.get()) + " " + next[0].getExtras());
        dump(c.get().getWindow().getDecorView(), "");
    }

    @Test public void i_picasso() {
        android.widget.ImageView iv = new android.widget.ImageView(mApp.context);
        final String[] res = new String[1];
        com.hm.images.ImageLoader.getInstance(mApp.context).load("http://localhost:" + mApp.server.port() + "/img/campaign/x?w=720&h=960")
            .tag(String.class).into(iv, ok -> res[0] = "done " + ok);
        for (int i = 0; i < 100 && res[0] == null; i++) { BagTestApp.idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("PICASSO " + res[0]);
        final String[] res2 = new String[1];
        com.hm.images.ImageLoader.getInstance(mApp.context).load("http://localhost:" + mApp.server.port() + "/img/campaign/y?w=720&h=960")
            .useLegacyTarget().into(iv, ok -> res2[0] = "done " + ok);
        for (int i = 0; i < 100 && res2[0] == null; i++) { BagTestApp.idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } }
        System.out.println("PICASSO2 " + res2[0]);
    }

    @Test public void h_parse() throws Exception {
        String url = "http://localhost:" + mApp.server.port() + "/campaigns/en_gb/summer-linen";
        String json = new String(new java.net.URL(url).openStream().readAllBytes());
        try {
            com.hm.features.inspiration.campaigns.viewer.parsers.CampaignViewerParser p = new com.hm.features.inspiration.campaigns.viewer.parsers.CampaignViewerParser(true, mApp.context);
            p.handleJsonData(json);
            System.out.println("PAGES " + p.getSlide().getCampaignPages().size());
        } catch (Throwable t) {
            StackTraceElement[] st = t.getStackTrace();
            System.out.println("THROW " + t);
            for (int i = 0; i < Math.min(30, st.length); i++) System.out.println("  at " + st[i]);
        }
    }

    @Test public void e_slideshow() {
        Thread.setDefaultUncaughtExceptionHandler((th, t) -> {
            System.out.println("THROW " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int i = 0; i < Math.min(40, st.length); i++) System.out.println("  at " + st[i]);
            Throwable c = t.getCause();
            if (c != null) { System.out.println("CAUSE " + c); st = c.getStackTrace(); for (int i = 0; i < Math.min(40, st.length); i++) System.out.println("  at " + st[i]); }
        });
        deep("hmbridge://inspiration/fashion/details/summer-linen"); }
    @Test public void f_scroll() { deep("hmbridge://inspiration/fashion/details/denim"); }
    @Test public void g_newscroll() { deep("hmbridge://inspiration/fashion/details/weekend-edit"); }
    @Test public void a_inspiration_start() { run(R.string.router_link_inspiration_start); }
    @Test public void b_inspiration() { run(R.string.router_link_inspiration); }
    @Test public void c_life() { run(R.string.router_link_life); }
    @Test public void d_videos() throws Exception {
        java.lang.reflect.Field f = com.hm.scom.OkHttpClientFactory.class.getDeclaredField("sOkHttpClient");
        f.setAccessible(true);
        okhttp3.OkHttpClient base = com.hm.scom.OkHttpClientFactory.getOkHttpClient(mApp.context);
        int port = mApp.server.port();
        f.set(null, base.newBuilder().addInterceptor(chain -> {
            okhttp3.Request r = chain.request();
            if (r.url().port() == 18080) {
                r = r.newBuilder().url(r.url().newBuilder().port(port).build()).build();
            }
            return chain.proceed(r);
        }).build());
        try {
            run(R.string.router_link_videos);
        } finally {
            f.set(null, base);
        }
    }
}
