/*
 * Robolectric tests that drive the app from its launcher through a customer's browsing flows: the
 * home sections, news, a shop, villages and farmers, agents, and pig tracing. They then check the
 * rules those flows depend on. The static helpers share Host's idea of the top activity. `tapIn`
 * or `Host.click` fires a view, `Host.settle` runs after it, and `Host.follow` then yields the
 * newly opened activity. `tap` and `open` fall back to `Host.current` when nothing new opened.
 * Checks read the joined screen text, adapter item counts, the latest dialog or toast, and intents
 * started outside the app.
 */
package com.jalnodor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.futils.config.GalleryConfig;
import com.futils.ui.activity.GalleryPreviewActivity;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.MapActivity;
import com.jalnodor.www.act.MoreNewsAct;
import com.jalnodor.www.act.MorePicListAct;
import com.jalnodor.www.act.MorePigAct;
import com.jalnodor.www.act.MoreVillageCooperAct;
import com.jalnodor.www.act.NNMoreVillageAct;
import com.jalnodor.www.act.NReservePigAct;
import com.jalnodor.www.act.NVillageAct;
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.act.NVillagerPage1Act;
import com.jalnodor.www.act.NVillagerPage2Act;
import com.jalnodor.www.act.NVillagerPage3Act;
import com.jalnodor.www.act.NewsDetailAct;
import com.jalnodor.www.act.PigDetailAct;
import com.jalnodor.www.act.ShopDetailAct;
import com.jalnodor.www.act.VillageListAct;
import com.jalnodor.www.act.WebAct;
import com.jalnodor.www.adapter.CommunityBannerAdapter;
import com.jalnodor.www.frag.FindFrag;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.view.videoview.JZVideoPlayerStandard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the browsing jobs of a customer, run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    static Activity home() {
        // Stores "init"="1" through PerfHelper before `Host.launch`, so the launch already sees
        // that preference set. The result is whatever `Host.follow` returns after launching.
        PerfHelper.setInfo("init", "1");
        Host.launch();
        return Host.follow();
    }

    /**
     * Depth-first, pre-order search that returns the first matching TextView. A view that is not
     * VISIBLE is skipped together with its whole subtree, so hidden rows never match.
     */
    static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is exact equality of the whole text, so a TextView holding extra characters
        // around the wanted text is not found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the row, cell or button under root that shows this text, as a finger would. */
    static void tapIn(View root, String text) {
        View v = byText(root, text);
        // On failure the message lists every text under root, joined with " | ", so the log shows
        // what was there instead.
        assertNotNull(text + " not on " + String.join(" | ", Host.texts(root)), v);
        // Climbs from the matched view toward the root. At the top, the parent is no longer a
        // View, so v becomes null and the loop ends.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A direct child of an AdapterView is delivered as an item click with its adapter
            // position and id. Lists that react through item listeners would ignore a plain
            // performClick.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> p = (AdapterView<?>) v.getParent();
                int pos = p.getPositionForView(v);
                p.performItemClick(v, pos, p.getItemIdAtPosition(pos));
                break;
            }
            // Otherwise the nearest ancestor with its own click listener is clicked. If none is
            // found, nothing fires and only later assertions fail.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        Host.settle();
    }

    /** Taps the text on the top screen and follows the screen it opens (or stays). */
    static Activity tap(String text) {
        // Only the top activity's decor view is searched. Dialogs live in their own windows, so
        // the tests pass a dialog's decor view to `tapIn` instead.
        tapIn(Host.current().getWindow().getDecorView(), text);
        Activity next = Host.follow();
        // A null from follow means the tap stayed on the same screen, so the current activity is
        // returned.
        return next == null ? Host.current() : next;
    }

    static Activity open(int id) {
        // Same flow as tap, but the view is found by id.
        Host.click(id);
        Activity next = Host.follow();
        return next == null ? Host.current() : next;
    }

    static void back() {
        // Finishes the top activity, then calls `Host.follow` just as tap and open do after a
        // screen change.
        Host.current().finish();
        Host.follow();
    }

    static void assertScreen(String... texts) {
        String s = Host.screen();
        // Each text only needs to be a substring of `Host.screen()`, so a string containing " | "
        // must appear verbatim, in that order, in the dump.
        for (String t : texts) assertTrue(t + " not on " + s, s.contains(t));
    }

    static int count(int id) {
        View v = Host.current().findViewById(id);
        // Pull-to-refresh containers wrap the real list. Any other id must name an AdapterView
        // directly, or the cast fails.
        if (v instanceof PullBase) v = ((PullBase<?>) v).getRefreshableView();
        // Counts adapter items, not visible children, so rows scrolled off-screen are included.
        return ((AdapterView<?>) v).getAdapter().getCount();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog created must still be showing. A dialog already dismissed fails here.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    // ---------- the seven jobs ----------

    @Test
    public void homeShowsEverySectionAndItsBannerPigAndShopLinks() {
        home();
        // One entry from each home section must be visible at once.
        assertScreen("孙大哥家喂养", "合作村子 | 更多 | 岫云村", "钱阿姨 | 贫困户", "李村长 | 村合伙人", "年华猪预售开始啦", "岫云村成都门店");

        // The banner's first child is taken to be its ViewPager. Page 0 is selected and its first
        // child clicked, then the test settles before following the opened web page.
        ViewPager pager = (ViewPager) ((ViewGroup) Host.current().findViewById(R.id.banner)).getChildAt(0);
        pager.setCurrentItem(0);
        pager.getChildAt(0).performClick();
        Host.settle();
        WebAct web = (WebAct) Host.follow();
        assertScreen("年华猪预售开始啦");
        assertEquals("http://cos.example/pigfiles/seed/news1.html",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        back();

        assertEquals(PigDetailAct.class, tap("孙大哥家喂养").getClass());
        assertScreen("孙大哥");
        back();

        // This button leaves the app. Its VIEW intent is read from the shadow's started
        // activities, and only the host name is checked.
        Host.click(R.id.ncp_btn);
        Intent out = shadowOf(Host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("h5.youzan.com", out.getData().getHost());
    }

    @Test
    public void newsListPullsAndOpensAnArticle() {
        home();
        MoreNewsAct news = (MoreNewsAct) open(R.id.more_news);
        assertScreen("新闻列表", "年华猪预售开始啦", "生态养殖的秘诀", "村合伙人培训会召开");
        PullBase<?> pull = (PullBase<?>) news.findViewById(R.id.adapterView);
        // Pulling in either direction leaves the three seeded articles in place, so neither
        // direction duplicates or drops rows.
        pull.pull(true);
        Host.settle();
        assertEquals(3, count(R.id.adapterView));
        pull.pull(false);
        Host.settle();
        assertEquals(3, count(R.id.adapterView));

        NewsDetailAct detail = (NewsDetailAct) tap("生态养殖的秘诀");
        // Only the prefix of the loaded article address is checked.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl().startsWith("http://cos.example/"));
    }

    /** Native graphics, as ./start draws: the video thumbnail is decoded from its downloaded file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopShowsPicturesVideoPhoneAndNavigation() {
        home();
        ShopDetailAct shop = (ShopDetailAct) tap("岫云村成都门店");
        assertScreen("岫云村成都门店", "09:00-21:00", "电话：028-00000000", "地址：四川省成都市锦江区示例街10号");
        // The detail grid holds 6 pictures and one video row. The full picture list opened later
        // holds 7.
        assertEquals(6, count(R.id.gridview));
        assertEquals(1, ((ViewGroup) shop.findViewById(R.id.v_list)).getChildCount());
        assertNotNull(((JZVideoPlayerStandard) shop.findViewById(R.id.videoplayer)).thumbImageView.getDrawable());

        Host.click(R.id.phone_v);
        // Confirming the phone dialog must start a tel: intent carrying the shown number.
        tapIn(dialog().getWindow().getDecorView(), "确定");
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals("tel:028-00000000", dial.getData().toString());

        Host.click(R.id.addr_bt);
        tapIn(dialog().getWindow().getDecorView(), "高德");
        // With the map app's package absent, the first attempt only shows a toast.
        assertEquals("尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo gd = new PackageInfo();
        gd.packageName = "com.autonavi.minimap";
        // Registering a bare PackageInfo with that package name is enough for the installed check.
        // The second attempt then starts an intent bound to that package, with the shop's
        // destination latitude in its data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gd);
        Host.click(R.id.addr_bt);
        tapIn(dialog().getWindow().getDecorView(), "高德");
        Intent nav = shadowOf(shop).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=30.657"));

        assertEquals(MorePicListAct.class, open(R.id.more_pic).getClass());
        assertEquals(7, count(R.id.gridview));
    }

    @Test
    public void villagesLeadToAVillageItsFarmerAndTheMap() {
        home();
        // Chain of village list, then village, then farmer, then map, each checked by its class
        // and by text carried over from the previous screen.
        assertEquals(VillageListAct.class, open(R.id.more_village).getClass());
        assertScreen("岫云村", "青山村", "石门村");
        assertEquals(NVillageAct.class, tap("青山村").getClass());
        assertScreen("青山村", "孙大哥", "周婶");
        assertEquals(NVillagerAct.class, tap("周婶").getClass());
        assertScreen("周婶", "留守户", "四川省广元市苍溪县青山村");
        assertEquals(MapActivity.class, open(R.id.rl_map).getClass());
        assertScreen("村民住址:", "四川省广元市苍溪县青山村");
    }

    @Test
    public void farmersFilterSearchAndOpenAFarmerWithPictures() {
        home();
        open(R.id.llfind);
        // The find tab lists farmers grouped by category, plus the village section.
        assertScreen("特困户", "孙大哥", "郑奶奶", "贫困户", "钱阿姨", "留守户", "赵大爷", "村子", "石门村");
        NNMoreVillageAct list = (NNMoreVillageAct) open(R.id.more_villager1);
        assertEquals(2, count(R.id.adapterView));
        assertScreen("孙大哥", "郑奶奶");

        // This button shows a village list in `v_list`. Tapping a village narrows the farmers to
        // that village, so the farmer who is not there disappears.
        Host.click(R.id.btn_a2);
        tapIn(list.findViewById(R.id.v_list), "岫云村");
        assertScreen("赵大爷", "钱阿姨");
        assertFalse(Host.screen().contains("孙大哥"));

        View sb = list.findViewById(R.id.search_btn);
        // The box gets focus both on the view and on the shadow activity before `Host.type` writes
        // into it.
        sb.requestFocus();
        shadowOf(list).setCurrentFocus(sb);
        Host.type(R.id.search_btn, "周婶");
        Host.click(R.id.spic);
        assertEquals(1, count(R.id.adapterView));
        assertScreen("周婶");
        // A phone number also works as a query and finds exactly one farmer.
        Host.type(R.id.search_btn, "13900000005");
        Host.click(R.id.spic);
        assertEquals(1, count(R.id.adapterView));
        assertScreen("吴伯");
        ((PullBase<?>) list.findViewById(R.id.adapterView)).pull(true);
        Host.settle();
        // After a pull, the single match remains, so the query survives reloading.
        assertEquals(1, count(R.id.adapterView));

        NVillagerAct farmer = (NVillagerAct) tap("吴伯");
        assertScreen("吴伯", "贫困户");
        // The picture in the first feed row opens the gallery.
        View feed = ((ViewGroup) farmer.findViewById(R.id.feedlist)).getChildAt(0).findViewById(R.id.img);
        feed.performClick();
        Host.settle();
        Activity gallery = Host.follow();
        assertEquals(GalleryPreviewActivity.class, gallery.getClass());
        GalleryConfig shown = (GalleryConfig) gallery.getIntent().getSerializableExtra("intent_data");
        // The gallery receives a GalleryConfig under "intent_data" whose data is the list of
        // picture addresses.
        assertEquals(Arrays.asList("http://cos.example/pigfiles/seed/fd5.png"), shown.getData());
        back();

        assertEquals(NVillagerPage3Act.class, open(R.id.page3).getClass());
        // Page 3's banner adapter holds this farmer's two pictures, in order.
        CommunityBannerAdapter home = (CommunityBannerAdapter) ((ViewPager) Host.current().findViewById(R.id.bannerPager)).getAdapter();
        assertEquals(Arrays.asList("http://cos.example/pigfiles/seed/e5.png", "http://cos.example/pigfiles/seed/e5b.png"), home.getList());
        back();
        assertEquals(NVillagerPage1Act.class, open(R.id.page1).getClass());
        assertScreen("合作协议");
        // Page 1 shows the agreement, and its picture is visible and opens the gallery with one
        // address.
        assertEquals(View.VISIBLE, Host.current().findViewById(R.id.pic).getVisibility());
        shown = (GalleryConfig) open(R.id.pic).getIntent().getSerializableExtra("intent_data");
        assertEquals(Arrays.asList("http://cos.example/pigfiles/seed/ct5.png"), shown.getData());
    }

    @Test
    public void agentsListLeadsToAnAgentAndTheirFarmers() {
        home();
        assertEquals(MoreVillageCooperAct.class, open(R.id.more_unit).getClass());
        assertScreen("李村长 | 村合伙人 | 岫云村", "王站长 | 养殖管理员");
        assertEquals(NVillagerPage2Act.class, tap("李村长").getClass());
        assertScreen("李村长", "岫云村,青山村", "赵大爷", "钱阿姨", "孙大哥", "周婶");
        // Asking for more farmers gets a "no more" toast, and the farmers already listed, at least
        // four, stay.
        Host.click(R.id.more_v);
        assertEquals("没有更多村民了", ShadowToast.getTextOfLatestToast());
        assertTrue(count(R.id.farmerlist) >= 4);
        assertEquals(NVillagerAct.class, tap("钱阿姨").getClass());
        assertScreen("钱阿姨", "贫困户");
    }

    @Test
    public void pigTraceLeadsToThePigAndItsReservation() {
        home();
        open(R.id.llmi);
        assertScreen("溯源:100007", "巡检：散养为主，毛色光亮。");
        PigDetailAct pig = (PigDetailAct) tap("溯源:100007");
        assertScreen("郑奶奶", "巡检：散养为主，毛色光亮。");
        AdapterView<?> pics = ((ViewGroup) pig.findViewById(R.id.produce_list)).getChildAt(0).findViewById(R.id.gv);
        // The first picture cell in the first produce row is clicked as an item, so the gallery
        // opens with that one picture.
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        Host.settle();
        Activity gallery = Host.follow();
        assertEquals(GalleryPreviewActivity.class, gallery.getClass());
        GalleryConfig shown = (GalleryConfig) gallery.getIntent().getSerializableExtra("intent_data");
        assertEquals(Arrays.asList("http://cos.example/pigfiles/seed/p8.png"), shown.getData());
        back();
        assertEquals(View.VISIBLE, pig.findViewById(R.id.b_view).getVisibility());
        // Reserving while logged out opens login first. After logging in, the same button opens
        // the reservation screen.
        assertEquals(LoginAct.class, open(R.id.togo).getClass());
        Host.type(R.id.l_phone, "13800000001");
        Host.type(R.id.l_pwd, "123456");
        Host.click(R.id.login_go);
        Host.follow();
        assertEquals(NReservePigAct.class, open(R.id.togo).getClass());
        back();
        // Two backs leave the reservation and the pig detail. The home tab then leads to the full
        // pig list.
        back();
        Host.click(R.id.llHome);
        assertEquals(MorePigAct.class, open(R.id.more_pig).getClass());
        assertEquals(PigDetailAct.class, tap("赵大爷家喂养").getClass());
        assertScreen("赵大爷");
    }

    // ---------- the rules the jobs rest on ----------

    @Test
    public void mapClosesItsLoadingDialogWhenTheVillageRequestFails() {
        // For a village whose request fails, the loading dialog must have been created and already
        // dismissed.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("vid", 99999));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse(loading.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopIgnoresTapsUntilTheStoreHasLoaded() {
        // Only `create()` runs, so the store is not loaded yet. The title is empty, and taps on
        // phone, address and pictures open no dialog and start nothing.
        ActivityController<ShopDetailAct> c = Robolectric.buildActivity(ShopDetailAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopDetailAct.class).putExtra("id", "1")).create();
        ShopDetailAct shop = c.get();
        TextView title = shop.findViewById(R.id.d_title);
        assertEquals("", title.getText().toString());
        for (int id : new int[]{R.id.phone_v, R.id.addr_bt, R.id.more_pic}) shop.findViewById(id).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(shop).getNextStartedActivity());
        // Finishing the lifecycle loads the store and fills the title.
        c.start().resume().visible();
        Host.settle();
        assertEquals("岫云村成都门店", title.getText().toString());
    }

    @Test
    public void farmerListPagesAppendAndSearchNarrowsIt() throws Exception {
        // A page size of 1 is enough to read the total count. Farmers are then added through agent
        // 3 until village 3 holds at least 25. For example, with a count of 6, entries 页6 to 页24
        // are added and total is 25. A larger existing count is kept as the total.
        int have = Host.api("GET", "/api/villages/3/farmers/?page=1&size=1", null).getInt("count");
        for (int i = have; i < 25; i++) {
            Host.api("POST", "/api/agents/3/farmers/", "{\"name\": \"页" + i + "\", \"village_id\": 3, \"ftype\": 0}");
        }
        int total = Math.max(have, 25);
        home();
        NNMoreVillageAct list = (NNMoreVillageAct) open(R.id.more_villager);
        Host.click(R.id.btn_a2);
        tapIn(list.findViewById(R.id.v_list), "石门村");
        // The first page shows 20 rows. Pulling one way appends the rest up to total, and pulling
        // the other way reloads back to 20.
        assertEquals(20, count(R.id.adapterView));
        assertScreen("吴伯", "郑奶奶");
        PullBase<?> pull = (PullBase<?>) list.findViewById(R.id.adapterView);
        pull.pull(false);
        Host.settle();
        assertEquals(total, count(R.id.adapterView));
        assertScreen("吴伯", "郑奶奶");
        pull.pull(true);
        Host.settle();
        assertEquals(20, count(R.id.adapterView));

        View box = list.findViewById(R.id.search_btn);
        box.requestFocus();
        shadowOf(list).setCurrentFocus(box);
        // The nanoTime suffix makes the query match no farmer. The app shows the empty toast and
        // keeps its 20 rows rather than clearing them.
        Host.type(R.id.search_btn, "无此人" + System.nanoTime());
        Host.click(R.id.spic);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(20, count(R.id.adapterView));
    }
}
