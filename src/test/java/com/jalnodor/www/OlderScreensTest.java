/*
 * Opens screens by explicit intent through Host and drives them by tapping views found by their
 * visible text, tapping list items through their adapters, turning picker wheels and pressing the
 * title bar's right button. It then checks screen text, toasts, the activity that follow returns
 * and records read back from the service through Host.api. Screens that need a signed-in user are
 * reached after a login through LoginAct. Several tests change shared records on the service, so
 * they read the old values first and write them back in a finally block. The search helpers skip
 * invisible views, so hidden text never matches.
 */
package com.jalnodor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalnodor.www.act.*;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.OrderInfoBean;
import com.jalnodor.www.frag.ContactFrag;
import com.jalnodor.www.frag.FindFrag;
import com.jalnodor.www.frag.HomeFrag;
import com.jalnodor.www.util.JsonUtils;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens that nothing in the running app starts, opened directly as `am start -n` would. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Host.start loads the class named by the intent's component, so the intent must be explicit,
     * as this one is.
     */
    static Intent to(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The old main screen asks for the phone permission first; a phone that has granted it. */
    static MainActivity openMain() {
        // The permission is granted before the screen starts, so the screen's check finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // open clears Host's activity list, so this main screen is the bottom one and back from
        // anything it starts returns to it.
        return Host.open(to(MainActivity.class));
    }

    /** Logs in through LoginAct (password 123456), which then closes. */
    static void login(String phone) {
        Host.open(to(LoginAct.class));
        Host.type(R.id.l_phone, phone);
        Host.type(R.id.l_pwd, "123456");
        // settle waits for the login reply; on success LoginAct finishes itself, which the
        // assertion below checks.
        Host.click(R.id.login_go);
        assertTrue(Host.current().isFinishing());
    }

    static void assertScreen(String... texts) {
        String s = Host.screen();
        // Each text is checked on its own against the joined screen text, so order on screen
        // doesn't matter; the message carries the whole screen.
        for (String t : texts) assertTrue(t + " not in: " + s, s.contains(t));
    }

    /**
     * Depth-first search for the first visible TextView whose text contains the part. An invisible
     * ViewGroup cuts off its whole subtree.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Like find, but it gathers every match in tree order instead of stopping at the first.
     */
    static void matches(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) matches(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    /** Taps the first view showing this text that reacts to a tap (itself or the row holding it). */
    static void tap(View root, String text) {
        List<View> found = new ArrayList<>();
        matches(root, text, found);
        for (View v : found) {
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                v.performClick();
                Host.settle();
                return;
            }
        }
        // Reached only when no match, nor any ancestor of one, has a click listener.
        throw new AssertionError(text + " not shown as tappable: " + Host.texts(root));
    }

    static void tap(String text) {
        tap(Host.current().getWindow().getDecorView(), text);
    }

    /** The window of the newest dialog still showing. */
    static View dialog() {
        // getShownDialogs also keeps dialogs that were later dismissed, so the list is walked from
        // the newest back to the first one still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("no dialog");
    }

    /** Taps the list or grid item showing this text. */
    static void item(String text) {
        assertTrue(text + " in no list", listed(text, true));
    }

    /** Whether a list or grid of the top screen has an item showing this text (on screen or not). */
    static boolean listed(String text, boolean tap) {
        List<AdapterView<?>> lists = new ArrayList<>();
        adapterViews(Host.current().getWindow().getDecorView(), lists);
        for (AdapterView<?> l : lists) {
            Adapter a = l.getAdapter();
            // Each item view is built fresh by the adapter rather than read from the list's
            // children, so items scrolled off screen are found too. A list with no adapter is
            // skipped.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, l);
                if (find(v, text) != null) {
                    if (tap) {
                        // The built view, its position and the adapter's id go to the list's item
                        // listener, as a real tap would pass them.
                        l.performItemClick(v, i, a.getItemId(i));
                        Host.settle();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    static void adapterViews(View v, List<AdapterView<?>> out) {
        // An AdapterView is also a ViewGroup, so the search goes on inside it and lists nested in
        // items are gathered too.
        if (v instanceof AdapterView) out.add((AdapterView<?>) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) adapterViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static List<NumberPicker> pickers(View v, List<NumberPicker> out) {
        // The search stops at a NumberPicker and doesn't look inside it, unlike adapterViews.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Turns the wheels of a picker window to these values and confirms. */
    static void pick(View root, int... values) {
        List<NumberPicker> p = pickers(root, new ArrayList<>());
        // Values go to wheels in tree order, the first value to the first picker. More values than
        // pickers throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) p.get(i).setValue(values[i]);
        // The confirm button is searched only in this window, so the app's own confirm handler
        // reads the new values.
        tap(root, "确定");
    }

    static View fragmentWindow(String tag) {
        // The picker windows are DialogFragments found by the tag they were shown with. A wrong
        // tag gives null, and getView then throws.
        DialogFragment f = (DialogFragment) ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentByTag(tag);
        return f.getView();
    }

    static String toast() {
        // Only the newest toast is returned, so a step that shows none leaves an earlier step's
        // text here.
        return ShadowToast.getTextOfLatestToast();
    }

    static void right() {
        ((BaseAct) Host.current()).getRightA().performClick();
        Host.settle();
    }

    static File file(String name, byte[] data) throws Exception {
        // The file goes in the app's cache directory, where the app can read it when a picker
        // result points at it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
        return f;
    }

    static File png() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        // A small bitmap of one colour is enough for a valid PNG, since nothing checks the
        // picture's content.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF66AA33);
        try (OutputStream os = new FileOutputStream(f)) {
            // Quality has no effect for PNG, which is lossless.
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    // ---------- MainActivity and its tabs, drawer, update check ----------

    @Test
    public void oldMainShowsTabsDrawerServiceFeedbackAndUpdate() throws Exception {
        // a tab opens before location is answered; refused for good, it is not asked again and home shows
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This activity is built outside Host, so no settle runs and the prompt stays unanswered
        // for deny.
        refused.findViewById(R.id.llmi).performClick();
        // false means the screen didn't ask again after the refusal, and the home fragment was
        // still set up.
        assertFalse(Host.deny(refused));
        assertTrue(refused.homeFrag != null);

        MainActivity main = openMain();
        assertScreen("合作村子", "岫云村", "首页", "我的");
        Host.click(R.id.llmi);
        Host.click(R.id.llfind);
        Host.click(R.id.llMine);
        assertScreen("我的");
        Host.click(R.id.head_view);
        // With no login, tapping the head leads to LoginAct. back destroys it and resumes the main
        // screen.
        assertEquals(LoginAct.class, Host.follow().getClass());
        Host.back();

        ListView menu = main.findViewById(R.id.menu_listView_l);
        // Drawer rows are built straight from the adapter and clicked, because the listener is on
        // the row view itself. Row 0 with no login also leads to LoginAct.
        menu.getAdapter().getView(0, null, menu).performClick();
        assertEquals(LoginAct.class, Host.follow().getClass());
        Host.back();
        menu.getAdapter().getView(3, null, menu).performClick();
        assertEquals(AboutUsAct.class, Host.follow().getClass());
        Host.back();
        menu.getAdapter().getView(4, null, menu).performClick();
        // Row 4 only opens a confirm dialog. It is confirmed so later dialog() calls don't find it
        // still showing.
        tap(dialog(), "确定");
        menu.getAdapter().getView(2, null, menu).performClick();
        assertEquals(ServiceAct.class, Host.follow().getClass());
        Host.type(R.id.et_content, "猪圈照片能再多一些吗");
        // A five-digit number is refused before anything is sent, and the full mobile number below
        // passes.
        Host.type(R.id.et_phone, "12345");
        Host.click(R.id.wx_go);
        assertEquals("请输入正确手机号或者座机号", toast());
        Host.type(R.id.et_phone, "13912345678");
        Host.click(R.id.wx_go);
        assertEquals("提交成功", toast());

        // The service is told of a newer version so that the next main screen shows the update
        // dialog. The finally block sets it back so other tests open main without that dialog.
        Host.api("POST", "/_stub/version", "{\"version\": \"9.9\", \"url\": \"http://cos.example/pigfiles/app/app-release.apk\"}");
        try {
            // A fresh openMain runs the version check again as the screen starts.
            openMain();
            assertTrue(Host.texts(dialog()).contains("版本更新"));
        } finally {
            Host.api("POST", "/_stub/version", "{\"version\": \"1.0\", \"url\": \"http://cos.example/pigfiles/app/app-release.apk\"}");
        }
    }

    /** HomeFrag and ContactFrag are started by no screen: they are put on the old main screen, over its home tab. */
    static View showOnMain(MainActivity main, Fragment f) {
        // commitNow adds the fragment at once, so its view exists and getView below isn't null.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, f).commitNow();
        Host.settle();
        return f.getView();
    }

    static void press(View root, int id) {
        // The id is looked up under the given root, so it is the fragment's own view that is
        // clicked.
        root.findViewById(id).performClick();
        Host.settle();
    }

    @Test
    public void oldMapHomeFindsARandomFarmer() {
        View home = showOnMain(openMain(), new HomeFrag());
        press(home, R.id.find_btn);
        String farmer = ((TextView) home.findViewById(R.id.f_name)).getText().toString();
        assertTrue(farmer, farmer.startsWith("村民："));
        press(home, R.id.f_info);
        assertEquals(NVillagerAct.class, Host.follow().getClass());
        // The farmer line starts with a three-character label, and substring(3) strips it to get
        // the name the villager screen must show.
        assertScreen(farmer.substring(3));
        Host.back();
        press(home, R.id.to_yangzhu);
        // With no login, the raise-a-pig button sends the user to LoginAct.
        assertEquals(LoginAct.class, Host.follow().getClass());
    }

    @Test
    public void contactTabAnswersQuestionsAndTakesFeedback() {
        View contact = showOnMain(openMain(), new ContactFrag());
        // tap matches the question row by its prefix and climbs to the view that holds the
        // listener.
        tap(contact, "问：你");
        assertEquals(QuestionAct.class, Host.follow().getClass());
        assertScreen("常见问题", "答：我们不进行规模化饲养");
        Host.back();
        ((TextView) contact.findViewById(R.id.feed1)).setText("想去村里看看自己的猪");
        ((TextView) contact.findViewById(R.id.feed_phone)).setText("13912345678");
        press(contact, R.id.feed_go);
        assertEquals("提交成功", toast());
    }

    // ---------- the old agent console and what it leads to ----------

    @Test
    public void agentConsoleShowsVillagesFarmersAndPigOrders() {
        // Logged in with this account, the main screen's head opens the village console instead of
        // LoginAct.
        login("13800000002");
        openMain();
        Host.click(R.id.head_view);
        assertEquals(VillageCooperateAct.class, Host.follow().getClass());
        assertScreen("村管理员", "李村长", "岫云村", "青山村", "孙大哥", "通知村民饲养", "地址：3组9号");
        tap("岫云村");
        assertEquals(VillageMyAct.class, Host.follow().getClass());
        assertScreen("岫云村", "赵大爷", "钱阿姨");
        // The farmer row is tapped through the adapter, so it is found even off screen.
        item("钱阿姨");
        assertEquals(MineInfoAct.class, Host.follow().getClass());
        assertEquals("钱阿姨", ((TextView) Host.current().findViewById(R.id.v_name)).getText().toString());
        Host.back();
        Host.click(R.id.adduser);
        assertEquals(MineInfoAct.class, Host.follow().getClass());
        // The add button opens the same info screen with an empty name, as a form for a new
        // farmer.
        assertEquals("", ((TextView) Host.current().findViewById(R.id.v_name)).getText().toString());
        // Two backs return to the console: one leaves the info screen, one leaves the village
        // screen.
        Host.back();
        Host.back();

        tap("钱阿姨");   // pig 2, ear-tagged and growing: the agent may no longer change it
        assertEquals(VillageOrderInfoAct.class, Host.follow().getClass());
        Host.click(R.id.birth);
        assertEquals("当前戴耳标已完成，只有管理员可以修改", toast());
        // All three actions stop at a toast and open nothing, so the order screen stays on top.
        Host.click(R.id.upout);
        assertEquals("只有管理员才能上传出栏记录", toast());
        Host.click(R.id.upvideo);
        assertEquals("只有管理员才能上传视频", toast());
    }

    @Test
    public void agentQueuesAFarmerOfflineAndFindsItInLocalData() {
        login("13800000002");
        Host.open(to(VillageCooperateAct.class));
        // With no active network the app sees no connection, so the save below keeps the farmer
        // locally.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // On the console the right button adds a farmer.
        right();
        assertEquals(MineInfoAct.class, Host.follow().getClass());
        Host.type(R.id.v_name, "冯大姐");
        Host.type(R.id.v_card, "11010519491231002X");
        Host.type(R.id.v_phone, "13911112222");
        right();
        assertEquals("已保存本地", toast());
        // The info screen is finished by hand. follow then returns to the console, which now
        // reports data not yet uploaded.
        Host.current().finish();
        Host.follow();
        assertScreen("有未上传的离线数据");
        // Choosing not to upload opens the local data list, where the queued farmer shows.
        Host.click(R.id.noupdate);
        assertEquals(DefultVillageMyAct.class, Host.follow().getClass());
        assertScreen("本地数据", "冯大姐");
        item("冯大姐");
        assertEquals(MineInfoAct.class, Host.follow().getClass());
        // The ID number reads back from the local record exactly as typed, final letter included.
        assertEquals("11010519491231002X", ((TextView) Host.current().findViewById(R.id.v_card)).getText().toString());
    }

    @Test
    public void orderInfoStepsSendTheChosenAgeAndPriceAndPickersKeepTheirLists() throws Exception {
        // The pig's record is read first so the finally block can restore its birthday.
        JSONObject before = Host.api("GET", "/api/pigs/8/", null);
        login("13800000003");
        try {
            Host.open(to(VillageCooperateAct.class));
            tap("孙大哥");   // the newest pig (8, still being arranged) comes first
            assertEquals(VillageOrderInfoAct.class, Host.follow().getClass());
            assertScreen("订单详情", "孙大哥家饲养", "100008");

            Host.click(R.id.pigtime);
            // The first wheel goes to 30, which the screen shows as a piglet of 30 days.
            pick(dialog(), 30);
            assertScreen("仔猪30天");
            Host.click(R.id.step1);
            // The two step buttons move the pig's status on the service, the first to 1 and the
            // second to 4.
            assertEquals(1, Host.api("GET", "/api/pigs/8/", null).getInt("status"));
            Host.click(R.id.step2);
            JSONObject pig = Host.api("GET", "/api/pigs/8/", null);
            assertEquals(4, pig.getInt("status"));
            // step2 sends a birthday of today minus the 30 chosen days. Only the date part of the
            // stored value is compared.
            assertEquals(new DateTime().minusDays(30).toString("yyyy-MM-dd"), pig.getString("birthday").substring(0, 10));

            Host.click(R.id.birth);
            // A wheel's labels line up with its values, so index 5 reads five days and picking 10
            // means ten days old.
            assertEquals("仔猪5天", pickers(dialog(), new ArrayList<>()).get(0).getDisplayedValues()[5]);
            pick(dialog(), 10);
            String birth = new DateTime().minusDays(10).toString("yyyy-MM-dd");
            assertScreen("出生：" + birth);
            Host.click(R.id.birth_update);
            // birth_update sends the same date the screen shows, today minus ten days.
            assertEquals(birth, Host.api("GET", "/api/pigs/8/", null).getString("birthday").substring(0, 10));

            Host.click(R.id.price_update);
            assertEquals(InPutAct.class, Host.follow().getClass());
            assertScreen("输入价格");
            right();
            // An empty input is refused without leaving the input screen.
            assertEquals("请输入内容", toast());
            // A value with a unit suffix isn't a number. The input screen closes, follow returns
            // to the order screen, and the save is reported as failed.
            Host.type(R.id.in_txt, "12元");
            right();
            Host.follow();
            assertEquals("保存失败", toast());
            Host.click(R.id.price_update);
            Host.follow();
            Host.type(R.id.in_txt, "12.5");
            right();
            Host.follow();
            assertEquals("保存成功！", toast());
            // The typed 12.5 is stored as 1250, the price times 100.
            assertEquals(1250, Host.api("GET", "/api/pigs/8/", null).getInt("piglet_price"));

            // Opened without order data, the order screen finishes at once and shows an error
            // toast.
            assertTrue(Host.open(to(VillageOrderInfoAct.class)).isFinishing());
            assertEquals("订单错误...", toast());
        } finally {
            // Resets status and price to 0 and restores the birthday, whatever the assertions did.
            Host.api("PUT", "/api/pigs/8/", "{\"status\": 0, \"piglet_price\": 0, \"birthday\": \"" + before.getString("birthday") + "\"}");
        }
    }

    @Test
    public void adminUploadsOutRecordAndVideoThroughStorage() throws Exception {
        login("13800000003");
        Host.open(to(VillageCooperateAct.class));
        tap("郑奶奶");
        assertEquals(VillageOrderInfoAct.class, Host.follow().getClass());
        // Both values are read before any change: the count to check that exactly one record is
        // added, the out time to restore.
        int procs = Host.api("GET", "/api/pigs/7/procedures/", null).getInt("count");
        String out = Host.api("GET", "/api/pigs/7/", null).getString("slaughtered");
        try {
            Host.click(R.id.out);
            // This window's three wheels are set in order to year, month and day.
            pick(fragmentWindow("选择出栏时间"), 2027, 2, 14);
            Host.click(R.id.out_update);
            String saved = Host.api("GET", "/api/pigs/7/", null).getString("slaughtered");
            // The service keeps the out time as an instant. Adding eight hours gives the day the
            // screen shows, which must be the picked day.
            assertEquals("2027-02-14", new DateTime(saved).plusHours(8).toString("yyyy-MM-dd"));   // as the screen shows it
            Host.click(R.id.upout);
            assertEquals(OutActivity.class, Host.follow().getClass());
            ViewGroup grid = Host.current().findViewById(R.id.gridview);
            // The last tile opens the choice of picture source. It is kept so it can be tapped
            // again after the grid changes.
            View tile = grid.getChildAt(grid.getChildCount() - 1);
            right();
            assertEquals("至少选择一张图片哦!", toast());
            clickable(tile).performClick();
            Host.settle();
            ((ListView) find(dialog(), "从本地选择").getParent()).performItemClick(null, 1, 1);
            // storage(null) puts in a client whose region can't be reached, so this upload fails.
            // The old client is put back for later uploads.
            Object cos = Host.storage(null);
            Host.answerPick(png());   // the storage is out of reach: its upload fails and the picture leaves the grid
            Host.storage(cos);
            // After the failed upload the picture is dropped, leaving one item in the adapter.
            assertEquals(1, ((AdapterView<?>) grid).getAdapter().getCount());
            clickable(tile).performClick();
            Host.settle();
            ((ListView) find(dialog(), "从本地选择").getParent()).performItemClick(null, 1, 1);
            Host.answerPick(png());
            Host.type(R.id.et_content, "出栏");
            right();
            // The two-character note is refused, while the longer one below is accepted.
            assertEquals("要填写出栏情况哦!", toast());
            Host.type(R.id.et_content, "今日出栏，体重二百斤");
            right();
            assertTrue(Host.texts(dialog()).contains("保存成功"));
            JSONObject pig = Host.api("GET", "/api/pigs/7/", null);
            // A saved out record moves the pig to status 5. The new procedure comes first in the
            // results and holds an image address under the storage prefix.
            assertEquals(5, pig.getInt("status"));
            JSONObject last = Host.api("GET", "/api/pigs/7/procedures/", null).getJSONArray("results").getJSONObject(0);
            assertEquals(procs + 1, Host.api("GET", "/api/pigs/7/procedures/", null).getInt("count"));
            assertTrue(last.getString("images").startsWith("http://cos.example/pigfiles/"));
            // The new procedure is deleted so that other tests see the old count.
            Host.api("DELETE", "/api/procedures/" + last.getInt("id") + "/", "{}");
        } finally {
            // Restores status 4 and the old out time even when an assertion failed.
            Host.api("PUT", "/api/pigs/7/", "{\"status\": 4, \"slaughtered\": \"" + out + "\"}");
        }
        Host.back();

        Host.click(R.id.upvideo);
        assertEquals(OutVideoActivity.class, Host.follow().getClass());
        Host.click(R.id.video_go);
        // Publishing with no video chosen is refused with a toast.
        assertEquals("请选择出栏视频", toast());
        Host.click(R.id.sel_video);
        Host.answerPick(file("first.mp4", new byte[2048]));
        Object cos = Host.storage(null);
        Host.click(R.id.sel_video);
        Host.answerPick(file("second.mp4", new byte[2048]));   // the storage is out of reach: its upload fails
        Host.storage(cos);
        Host.click(R.id.video_go);
        // After the failed second upload, the publish sends no reference to the first file either.
        assertFalse(Host.api("GET", "/api/pigs/7/", null).toString().contains("first.mp4"));
        Host.click(R.id.sel_video);
        Host.answerPick(file("out.mp4", new byte[2048]));
        Host.click(R.id.video_go);
        assertTrue(Host.texts(dialog()).contains("发布成功"));
        JSONObject pig = Host.api("GET", "/api/pigs/7/", null);
        // With the storage back, the third pick uploads, and the pig record then names that file.
        assertTrue(pig.toString().contains("out.mp4"));
    }

    /**
     * Depth-first search for the first view with a click listener, starting at the view itself.
     * Returns null when the subtree has none.
     */
    static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void oldSuppliesListOpensASupply() {
        login("13800000002");
        Host.open(to(MaterialsAddAct.class));
        assertScreen("农资", "育肥猪饲料", "￥85.00/袋");
        item("育肥猪饲料");
        assertEquals(MaterialsDetailsAct.class, Host.follow().getClass());
        assertScreen("育肥猪饲料");
    }

    // ---------- the customer's older order screens ----------

    @Test
    public void myOldPigListShowsCancelsAndOpensAnOrder() throws Exception {
        String phone = Host.phone();
        // Requests a sign-up code for a fresh number, reads it back through Host.code and
        // registers, so the test owns a user no other test touches.
        Host.api("GET", "/api/verification/?type=USER_REGISTER&cellphone_no=" + phone, null);
        JSONObject u = Host.api("POST", "/api/users/register/", "{\"cellphone_no\": \"" + phone + "\", \"username\": \"新用户\", "
                + "\"password\": \"740af908c540931f2883\", \"verification_code\": \"" + Host.code(phone) + "\"}");
        // Creates an unpaid order for one item priced 300000. The list below shows 3000, the price
        // divided by 100.
        JSONObject o = Host.api("POST", "/api/users/" + u.getInt("id") + "/orders/", "{\"otype\": 0, \"deliver\": false, \"deliver_fee\": 0, "
                + "\"items\": [{\"id\": 4, \"count\": 1, \"price\": 300000}], \"item_fee\": 300000, \"total\": 300000}");
        login(phone);
        MainActivity main = openMain();
        ListView menu = main.findViewById(R.id.menu_listView_l);
        menu.getAdapter().getView(0, null, menu).performClick();
        assertEquals(MyPigListAct.class, Host.follow().getClass());
        assertScreen("周婶", "未支付", "3000");
        tap("取消订单");
        tap(dialog(), "确定");
        assertEquals("取消成功！", toast());
        // Cancelling through the dialog sets the order's status to 1 on the service, and the row
        // then reads as cancelled.
        assertEquals(1, Host.api("GET", "/api/orders/" + o.getInt("id") + "/", null).getInt("status"));
        assertScreen("已取消");
        item("周婶");
        assertEquals(NOrderDetailActivity.class, Host.follow().getClass());
    }

    @Test
    public void oldOrderDetailPaysAndOpensThePigDiary() throws Exception {
        login("13800000001");
        // The order comes from the service and is parsed into the bean the screen expects as its
        // data extra.
        OrderInfoBean unpaid = JsonUtils.jsonToObject(Host.api("GET", "/api/orders/3/", null).toString(), OrderInfoBean.class);
        Host.open(to(OrderDetailActivity.class).putExtra("data", unpaid));
        assertScreen("周婶", "李村长", "3098");
        Host.click(R.id.to_reserve);
        // After the pay tap, the service reports the order's status as 0.
        assertEquals(0, Host.api("GET", "/api/orders/3/", null).getInt("status"));

        OrderInfoBean paid = JsonUtils.jsonToObject(Host.api("GET", "/api/orders/1/", null).toString(), OrderInfoBean.class);
        Host.open(to(OrderDetailActivity.class).putExtra("data", paid));
        assertScreen("赵大爷", "四川省广元市苍溪县岫云村");
        // A paid order's buy area is hidden.
        assertEquals(View.GONE, Host.current().findViewById(R.id.rl_buy).getVisibility());
        item("妞妞编号：100001");
        assertEquals(MyPigAct.class, Host.follow().getClass());
        assertScreen("我的猪", "生长中");
        // listed with tapping off only checks the adapters, so diary entries off screen still
        // count.
        assertTrue(listed("首次巡检：精神好，采食正常。", false) && listed("本月巡检：体重增长明显。", false));

        Host.open(to(OrderAct.class));
        assertScreen("测试1", "测试3");
    }

    // ---------- older farmer browsing ----------

    @Test
    public void oldFarmerGridLeadsToFarmerAgentAndReservation() {
        login("13800000002");
        Host.open(to(MoreVillageAct.class));
        assertScreen("合作农户", "赵大爷");
        item("郑奶奶");
        assertEquals(VillagerAct.class, Host.follow().getClass());
        assertScreen("郑奶奶", "特困户", "村管理员：王站长");
        Host.click(R.id.cooper);
        assertEquals(ShowVillageCooperAct.class, Host.follow().getClass());
        assertScreen("王站长", "石门村", "吴伯");
        item("吴伯");
        assertEquals(NVillagerAct.class, Host.follow().getClass());
        Host.back();
        // The two backs leave the villager and agent screens and return to the farmer page.
        Host.back();
        Host.click(R.id.yuding);
        assertEquals(NReservePigAct.class, Host.follow().getClass());
        Host.back();
        // These backs leave the reservation screen and the farmer page, so the add button below is
        // on the grid screen.
        Host.back();
        Host.click(R.id.adduser);
        assertEquals(MineInfoAct.class, Host.follow().getClass());
    }

    @Test
    public void tabbedFarmerListFiltersByHardship() {
        Host.open(to(NMoreVillageAct.class));
        assertScreen("全部", "特困户", "贫困户", "留守户", "赵大爷", "钱阿姨");
        ((android.support.v4.view.ViewPager) Host.current().findViewById(R.id.vp_content)).setCurrentItem(1);
        Host.settle();
        // get(1) assumes the fragments were added in tab order.
        Fragment f = ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments().get(1);
        List<String> shown = Host.texts(f.getView());
        assertTrue(shown.toString(), shown.contains("孙大哥") && shown.contains("郑奶奶") && !shown.contains("赵大爷"));
        item("孙大哥");
        assertEquals(NVillagerAct.class, Host.follow().getClass());
    }

    // ---------- older traceability and the static year-pig pages ----------

    @Test
    public void oldTraceabilityDetailShowsDiaryAndLeadsToRecords() {
        login("13800000003");
        // The id extra is passed as a string.
        Host.open(to(SourceDetailAct.class).putExtra("id", "1"));
        assertScreen("溯源:100001", "已巡检");
        // The three sy buttons change what this screen shows rather than opening an activity, so
        // nothing is followed.
        Host.click(R.id.sy_bt2);
        assertScreen("赵大爷", "岫云村", "张小宝");
        Host.click(R.id.sy_bt3);
        assertScreen("首次巡检：精神好，采食正常。");
        Host.click(R.id.sy_bt1);
        Host.click(R.id.birth_bt);
        pick(fragmentWindow("选择出生时间"), 2026, 3, 1);
        assertScreen("2026-03-01");
        Host.click(R.id.add_video);
        assertEquals(OutVideoActivity.class, Host.follow().getClass());
        Host.back();
        Host.click(R.id.add_xj);
        assertEquals(AddContentAct.class, Host.follow().getClass());
    }

    @Test
    public void yearPigPagesQuestionAndDatePick() {
        Host.open(to(TimePigAct.class));
        assertScreen("年华猪", "五花肉", "大排");
        item("大排");
        assertEquals(TimePigDetailAct.class, Host.follow().getClass());
        Host.click(R.id.t_buy);
        assertEquals(ToPayTimeAct.class, Host.follow().getClass());
        Host.click(R.id.order_add);
        // One tap on add raises the count from 1 to 2.
        assertEquals("2", ((TextView) Host.current().findViewById(R.id.order_num)).getText().toString());
        Host.click(R.id.sendtype2);
        Host.click(R.id.add_addr);
        assertEquals(NewAddrAct.class, Host.follow().getClass());

        Host.open(to(BuyTimeAct.class));
        Host.click(R.id.sel_time);
        pick(fragmentWindow("选择出栏时间"), 2027, 2, 14);
        assertScreen("2027-02-14");

        // The question goes in as the title extra, and the screen shows the matching answer.
        Host.open(to(QuestionAct.class).putExtra("title", "问：年华猪配送到哪些地方?"));
        assertScreen("答：目前我们的配送区域仅限成都市主城区");
    }
}
