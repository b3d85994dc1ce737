/*
 * Runs under BackendRunner against a BackendServer started by TestServer.startAtMain. The test
 * opens MainActivity, waits for the home list's adapter to fill, and compares its rows with the
 * JSON the server returns for the same endpoints. It then clicks the first carousel page and the
 * popup banner's first page and checks the web activity each one starts. banners and popup wrap
 * the server lookups and the dialog search, while page and layout force a measure pass so the
 * banner pagers have child pages to click.
 */
package com.pelnonor.pandateacher.home;

import static com.pelnonor.core.TestServer.logSince;
import com.pelnonor.core.TestServer;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandalibrary.banner.widget.BannerDialog;
import com.pelnonor.pandalibrary.webview.NormalWebViewActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.adapter.HomeSectionAdapter;
import com.pelnonor.pandateacher.home.model.BannerList;
import com.pelnonor.pandateacher.home.model.HomeItem;
import com.pelnonor.pandateacher.home.model.QuestionList;
import com.pelnonor.pandateacher.home.model.Sketch;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the home tab's banners, popup banner and sections from the stand-in, and where a banner tap leads. */
@RunWith(BackendRunner.class)
public class HomeFragmentTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = TestServer.startAtMain(app);
    }

    @Test
    public void homeShowsSectionsAndBanners_tapsRouteByJumpType() throws Exception {
        // Log entries from this index on belong to this test, so requests made during setUp are
        // not counted.
        int from = server.log.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rlv_section_list);
        HomeSectionAdapter adapter = (HomeSectionAdapter) list.getAdapter();
        // The rows arrive only after the replies, so the test waits until the adapter holds data.
        waitFor(() -> !adapter.getData().isEmpty());
        String log = logSince(server, from);
        assertTrue(log.contains("GET /teacher_app/config/app_banner position=1 -> ok"));
        assertTrue(log.contains("GET /teacher_app/config/app_banner position=3 -> ok"));
        assertTrue(log.contains("GET /teacher_app/config/tab_home -> ok"));

        // rows: one per sketch, then the carousel, then the questions
        List<Object> rows = new ArrayList<>();
        // Each adapter item is a HomeItem, and only its payload is kept for comparison.
        for (Object item : adapter.getData()) rows.add(((HomeItem<?>) item).getData());
        // The expected rows come from the same endpoint the fragment used, so the test follows
        // whatever data the server holds.
        JsonObject home = TestServer.json(app, "/teacher_app/config/tab_home").getAsJsonObject("data");
        List<String> sketches = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("sketches")) {
            sketches.add(e.getAsJsonObject().get("url").getAsString());
        }
        // For example, three sketches give five rows: indices 0 to 2 are sketches, 3 is the
        // carousel and 4 is the questions.
        assertEquals(sketches.size() + 2, rows.size());
        for (int i = 0; i < sketches.size(); i++) assertEquals(sketches.get(i), ((Sketch) rows.get(i)).getUrl());
        List<BannerItem> carousel = ((BannerList) rows.get(sketches.size())).getBanners();
        // The carousel holds the banners of position 1.
        assertEquals(banners(1).size(), carousel.size());
        assertEquals(home.getAsJsonArray("questions").size(), ((QuestionList) rows.get(sketches.size() + 1)).getQuestions().size());

        // a carousel tap: banner 0 is a web page (jump type 2), opened in the app
        int position = sketches.size() + adapter.getHeaderLayoutCount();
        list.scrollToPosition(position);
        // Scrolling only requests the position; the layout pass binds the view holder so that
        // findViewHolderForAdapterPosition can return it.
        layout(list);
        page(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.banner), 0).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The started intent carries the banner's jump URL as web_url.
        assertEquals(carousel.get(0).getJumpInfo().getUrl(), web.getStringExtra("web_url"));

        // the popup banner (position 3): its tap routes the same way, closing shows the next one or none
        BannerDialog popup = popup();
        // The popup shows the first banner of position 3.
        JsonObject popupBanner = banners(3).get(0).getAsJsonObject();
        page(popup.findViewById(R.id.mzBannerView), 0).performClick();
        web = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(popupBanner.getAsJsonObject("jump_info").get("url").getAsString(), web.getStringExtra("web_url"));
        popup.findViewById(R.id.iv_close).performClick();
        // Only this dialog's dismissal is checked: the wait ends once it is no longer showing.
        waitFor(() -> !popup.isShowing());
    }

    /**
     * Fetches the reply for that position and returns its data.banner array.
     */
    private JsonArray banners(int position) throws Exception {
        return TestServer.json(app, "/teacher_app/config/app_banner?position=" + position).getAsJsonObject("data").getAsJsonArray("banner");
    }

    /**
     * Polls the shown dialogs until one is a BannerDialog that is still showing. The one-element
     * array lets the lambda store the match, and the last match in the list wins.
     */
    private BannerDialog popup() {
        BannerDialog[] found = new BannerDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof BannerDialog && d.isShowing()) found[0] = (BannerDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A page of a banner view (on the screen), laid out as one frame would. */
    private static View page(View banner, int index) {
        // Each call lays the banner out, so pages exist even if it was never drawn.
        assertTrue(banner instanceof MZBannerView);
        layout(banner);
        // The first child of the MZBannerView is taken as its pager, and the pager's children are
        // the pages that layout created.
        ViewGroup pager = (ViewGroup) ((ViewGroup) banner).getChildAt(0);
        // Fails with an assertion, not a null page, when layout produced too few pages.
        assertFalse(pager.getChildCount() <= index);
        return pager.getChildAt(index);
    }

    /**
     * Every view is measured and laid out in the same exact 1080 by 1920 frame.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
