/*
 * Robolectric tests of the agent and admin work screens: dashboard filters, pig edits, inspections
 * made online and as offline drafts, adding and editing farmers, supply orders and out-of-bar
 * lists. Each test starts with login(), which launches, turns the network on, logs in from the
 * Mine tab and opens a tab. The helpers tap rows, turn dialog wheels, answer picture picks and
 * switch the network. get() and procedure() then read server records with the current screen's
 * auth header to confirm what the app sent.
 */
package com.jalnodor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.pull.base.PullBase;
import com.jalnodor.www.act.AddContentAct;
import com.jalnodor.www.act.AddContentOffLineAct;
import com.jalnodor.www.act.DefultVillageMyAct;
import com.jalnodor.www.act.FeedEvaluateAct;
import com.jalnodor.www.act.FirstAct;
import com.jalnodor.www.act.MangeVillageAct;
import com.jalnodor.www.act.MaterialsDetailsAct;
import com.jalnodor.www.act.MaterialsOrderAct;
import com.jalnodor.www.act.MaterialsOrderDetailAct;
import com.jalnodor.www.act.MineInfoAct;
import com.jalnodor.www.act.MyInfoNextAct;
import com.jalnodor.www.act.NNMoreVillageAct;
import com.jalnodor.www.act.NVillagerAct;
import com.jalnodor.www.act.OffLineListAct;
import com.jalnodor.www.act.OutMangeAct;
import com.jalnodor.www.act.OutMangeListAct;
import com.jalnodor.www.act.PigMangeAct;
import com.jalnodor.www.act.PigMangeSearchAct;
import com.jalnodor.www.act.SourceDetailNewAct;
import com.jalnodor.www.base.BaseAct;
import com.jalnodor.www.bean.AddContentBean;
import com.jalnodor.www.bean.HomeListBean;
import com.jalnodor.www.util.JsonUtils;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest {
    /**
     * Both phones log in with password 123456 in login().
     */
    static final String AGENT = "13800000002", ADMIN = "13800000003";

    /** Logs in from the Mine tab, then opens the tab tabId. */
    static Activity login(String phone, int tabId) {
        Host.launch();
        // The network is set on before the first screen is followed, so every run starts online.
        network(true);
        // A first-run screen may appear, and tapping through it reaches the main screen.
        if (Host.follow() instanceof FirstAct) {
            Host.click(R.id.first_go);
            Host.follow();
        }
        Host.click(R.id.llMine);
        Host.click(R.id.head_view);
        Host.follow();
        Host.type(R.id.l_phone, phone);
        Host.type(R.id.l_pwd, "123456");
        Host.click(R.id.login_go);
        Host.follow();
        return Host.click(tabId);
    }

    /** Taps row i of a list (the pull view's list when id is 0) and follows what it opens. */
    static Activity row(int id, int i) {
        View v = Host.current().findViewById(id);
        // With id 0, the last shown PullBase found in a depth-first walk of the window replaces
        // whatever findViewById returned.
        if (id == 0) {
            List<View> all = new ArrayList<>();
            views(Host.current().getWindow().getDecorView(), all);
            for (View p : all) {
                if (p instanceof PullBase && p.isShown()) v = p;
            }
        }
        // A PullBase wraps the real list, and its refreshable view gets the click.
        AdapterView<?> list = v instanceof PullBase ? (AdapterView<?>) ((PullBase<?>) v).getRefreshableView() : (AdapterView<?>) v;
        // The row view is made fresh by the adapter rather than taken from the laid-out children,
        // so row i need not be on screen.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Host.settle();
        return Host.follow();
    }

    /** Taps a view and follows the screen it opens. */
    static Activity open(int id) {
        Host.click(id);
        return Host.follow();
    }

    /** Types into a field and presses the keyboard's action key. */
    static void enter(int id, String text, int action) {
        TextView t = Host.current().findViewById(id);
        t.requestFocus();
        // The shadow's focus is set too, so the activity reports this field as focused while the
        // action runs.
        shadowOf(Host.current()).setCurrentFocus(t);
        t.setText(text);
        // The action, such as IME_ACTION_SEND or IME_ACTION_SEARCH, reaches the field's listener
        // as if the keyboard key were pressed.
        t.onEditorAction(action);
        Host.settle();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** In the newest dialog: turns its wheels to values (in order), then taps the view showing text. */
    static void pick(String text, int... values) {
        List<View> all = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are scanned newest first, and the walk stops at the first still-showing
        // one that has a view whose text equals text.
        for (int i = shown.size() - 1; i >= 0 && all.isEmpty(); i--) {
            if (shown.get(i).isShowing() && Host.texts(shown.get(i).getWindow().getDecorView()).contains(text)) views(shown.get(i).getWindow().getDecorView(), all);
        }
        int w = 0;
        for (View v : all) {
            // Wheels are set in tree order, one value each: three values on a dialog with five
            // wheels set the first three, and extra values are ignored.
            if (v instanceof NumberPicker && w < values.length) ((NumberPicker) v).setValue(values[w++]);
        }
        for (View v : all) {
            // Only the first exact match is clicked; with no match nothing is clicked, but the
            // settle still runs.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                break;
            }
        }
        Host.settle();
    }

    /** In the newest dialog, taps item i of its list. */
    static void menu(int i) {
        List<View> all = new ArrayList<>();
        views(dialog(), all);
        for (View v : all) {
            // Every AdapterView in the newest dialog gets the click at position i, not only the
            // first.
            if (v instanceof AdapterView) {
                AdapterView<?> l = (AdapterView<?>) v;
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
            }
        }
        Host.settle();
    }

    static void views(View v, List<View> out) {
        // Pre-order walk, the root included.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A small picture (or any file) made in the app's cache dir. */
    static File file(String name) throws Exception {
        File f = new File(Host.current().getCacheDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            // The content is a 40 by 30 PNG whatever the name, so the .mp4 files handed over as
            // videos are PNG data too.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    /** Taps the add tile (the last cell) of a picture grid and picks a new picture from the gallery. */
    static void addPicture(int gridId, String name) throws Exception {
        AdapterView<?> grid = Host.current().findViewById(gridId);
        // The add tile is taken to be the last adapter position; with two pictures plus the tile,
        // last is 2.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, (ViewGroup) grid).findViewById(R.id.sel_img).performClick();
        // The menu opened by the tile is answered with its item at index 1, and the gallery
        // request that follows gets the new file.
        menu(1);
        Host.answerPick(file(name));
    }

    /** Long-presses the picture in cell i of a picture grid, then confirms its deletion. */
    static void deletePicture(int gridId, int i) {
        // Unlike addPicture, this uses the laid-out child at i, so that cell must be on screen;
        // the long press opens a dialog that pick confirms.
        Host.longPress(((ViewGroup) Host.current().findViewById(gridId)).getChildAt(i).findViewById(R.id.sel_img));
        pick("确定");
    }

    /** Turns the device's network off or back on (Wi-Fi). */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi info makes the device online; a null active network info means no
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** GET from the stand-in with the app's header, as the app would. */
    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://farm-service.example" + path).openConnection();
        // The current screen must be a BaseAct for its auth value. No status is checked, and an
        // empty body makes next() throw NoSuchElementException.
        c.setRequestProperty("authentication", ((BaseAct<?, ?, ?>) Host.current()).getAuth());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Gives every feed index of FeedEvaluateAct five stars and a note, and sends it back. */
    static void evaluate() {
        assertEquals(FeedEvaluateAct.class, open(R.id.feed_evaluate).getClass());
        ViewGroup rows = Host.current().findViewById(R.id.f_list);
        // Each row gets a note, and its star view gets one ACTION_UP at x 1000, y 5. The
        // inspection test later expects a feed_review_score of 100 from these marks.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.feed_bt)).setText("好");
            long t = SystemClock.uptimeMillis();
            rows.getChildAt(i).findViewById(R.id.star_bt).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1000, 5, 0));
        }
        Host.click(R.id.send_go);
        Host.follow();
    }

    /** A valid mainland ID number, fresh each time. */
    static String idCard() {
        // The prefix, three random digits from 700 to 998, a four-digit block and three random
        // digits from 100 to 998 make 18 characters; the cut keeps the first 17.
        String s = "51072219" + (700 + new Random().nextInt(299)) + "0101" + (100 + new Random().nextInt(899));
        s = s.substring(0, 17);
        // These weights and the lookup string give the ID check character: the weighted sum mod 11
        // indexes 10X98765432, so remainder 0 gives 1, 2 gives X and 10 gives 2.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        return s + "10X98765432".charAt(sum % 11);
    }

    static void save() {
        ((BaseAct<?, ?, ?>) Host.current()).getRightA().performClick();
        Host.settle();
    }

    /** On SourceDetailNewAct, taps the procedure row that shows text. */
    static void openProcedure(String text) {
        ViewGroup procs = Host.current().findViewById(R.id.produce_list);
        for (int i = 0; i < procs.getChildCount(); i++) {
            // Matching is by substring, and every matching row is clicked, so openProcedure(note)
            // still finds a row renamed to note plus a suffix.
            if (String.join("|", Host.texts(procs.getChildAt(i))).contains(text)) procs.getChildAt(i).performClick();
        }
        Host.settle();
        Host.follow();
    }

    static String fresh() {
        // Always eight digits, from 10000000 to 99999998.
        return String.valueOf(10000000 + new Random().nextInt(89999999));
    }

    @Test
    public void dashboardFiltersItsVillagesAndOpensOne() {
        login(AGENT, R.id.llHome);
        String s = Host.screen();
        // The agent sees only his own villages; the name checked as absent is one listed for the
        // other manager account.
        assertTrue(s, s.contains("近7天出栏") && s.contains("岫云村") && s.contains("青山村") && !s.contains("石门村"));
        Host.click(R.id.home_sel1);
        // The first filter is opened, and its seventh option, index 6, is chosen; the screen then
        // shows the filter summary and only the matching village.
        row(R.id.z_list, 6);
        s = Host.screen();
        assertTrue(s, s.contains("已出栏 | 排序 | 巡检") && s.contains("岫云村") && !s.contains("青山村"));
        ViewGroup rows = Host.current().findViewById(R.id.data_list);
        // data_list rows are plain children, clicked directly rather than through an adapter.
        rows.getChildAt(0).performClick();
        Host.settle();
        assertEquals(MangeVillageAct.class, Host.follow().getClass());
        s = Host.screen();
        assertTrue(s, s.contains("岫云村溯源") && s.contains("喂养中") && s.contains("本月未巡检"));
    }

    @Test
    public void pigManagementEditsAPigAndTheListsFollow() {
        login(AGENT, R.id.llHome);
        assertEquals(PigMangeAct.class, open(R.id.p_search).getClass());
        assertEquals(SourceDetailNewAct.class, row(0, 0).getClass());
        String tag = fresh();
        // A fresh tag is typed and sent with the send action, so each run sets a value no earlier
        // run used.
        enter(R.id.erbiao, tag, EditorInfo.IME_ACTION_SEND);
        Host.click(R.id.pinz_bt);
        pick("确定", 2);
        // Forty days back; the month gets +1 because the month wheel counts from 1, and the list
        // is then expected to show 40 days of feeding.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -40);
        Host.click(R.id.birth_bt);
        pick("确定", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // A price of a lone dot is refused with the failure toast, while the earlier tag, breed
        // and birth edits are still expected to stick.
        enter(R.id.danjia, ".", EditorInfo.IME_ACTION_SEND);
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        Host.back();
        assertTrue(Host.screen(), Host.screen().contains("喂养：40天"));
        assertEquals(PigMangeSearchAct.class, open(R.id.to_sear).getClass());
        // Searching by the new tag reopens the same pig, showing that tag and the breed picked by
        // wheel value 2.
        enter(R.id.search_btn, tag, EditorInfo.IME_ACTION_SEARCH);
        row(0, 0);
        assertEquals(tag, ((TextView) Host.current().findViewById(R.id.erbiao)).getText().toString());
        assertTrue(Host.screen(), Host.screen().contains("花猪"));
    }

    @Test
    public void inspectionIsRecordedEditedAndDeleted() throws Exception {
        // Opened with no extras, AddContentAct finishes at once.
        assertTrue(Host.open(new Intent(RuntimeEnvironment.getApplication(), AddContentAct.class)).isFinishing());
        login(ADMIN, R.id.llHome);
        open(R.id.p_search);
        row(0, 0);
        assertEquals(AddContentAct.class, open(R.id.add_xj).getClass());
        addPicture(R.id.gridview, "p1.png");
        addPicture(R.id.gridview, "p2.png");
        Host.click(R.id.add_video);
        Host.answerPick(file("v1.mp4"));
        String note = "巡检" + fresh();
        Host.type(R.id.et_content, note);
        Host.type(R.id.weight_et, "85");
        Host.click(R.id.zhangshi);
        pick("确定", 6);
        // The switch is toggled, and is_out_of_bars is later expected to be true.
        Host.click(R.id.switch_bt);
        Host.click(R.id.a_time);
        pick("确定", 2025, 3, 4, 5, 6);
        evaluate();
        Host.click(R.id.keep_go);
        pick("确定");
        Host.follow();
        assertTrue(Host.screen(), Host.screen().contains(note));
        JSONObject p = procedure("100008", note);
        // Two pictures were added, so images holds two parts split by semicolons.
        assertEquals(2, p.getString("images").split(";").length);
        assertTrue(p.toString(), p.getString("videos").startsWith("http://cos.example/pigfiles/") && p.getBoolean("is_out_of_bars")
                && p.getInt("weight") == 85 && p.getInt("uptrend_score") == 7 && p.getInt("feed_review_score") == 100);
        // The wheels set 2025-03-04 05:06 local time; the stored UTC value is 21:06 the day
        // before, eight hours earlier, so this check assumes a UTC+8 default time zone.
        assertEquals("2025-03-03T21:06:00Z", p.getString("procedure_time"));
        openProcedure(note);
        deletePicture(R.id.gridview, 0);
        // Deleting a picture starts AddContentAct again, which the shadow records as the next
        // started activity.
        assertEquals(AddContentAct.class.getName(), shadowOf(Host.current()).getNextStartedActivity().getComponent().getClassName());
        Host.type(R.id.et_content, note + "改");
        Host.click(R.id.a_time);
        // With no values, the time wheels keep what they show.
        pick("确定");
        Host.click(R.id.keep_go);
        pick("确定");
        Host.follow();
        assertTrue(Host.screen(), Host.screen().contains(note + "改"));
        // One of the two pictures was deleted, so one part remains.
        assertEquals(1, procedure("100008", note + "改").getString("images").split(";").length);
        // The substring match finds the row renamed to note plus the suffix, and it is then
        // deleted.
        openProcedure(note);
        Host.click(R.id.del_go);
        pick("确定");
        Host.follow();
        assertFalse(Host.screen(), Host.screen().contains(note));
    }

    /**
     * On AddContentOffLineAct: fills a draft for pig uuid with a picture and a video, then with the
     * network on a second picture, and keeps it.
     */
    static String draft(String uuid) throws Exception {
        assertEquals(AddContentOffLineAct.class, open(R.id.offline_bt).getClass());
        // The pig is named by typing its uuid, with no pig screen opened first.
        Host.type(R.id.suyuan_et, uuid);
        addPicture(R.id.gridview, "d1.png");
        Host.click(R.id.add_video);
        Host.answerPick(file("d1.mp4"));
        String note = "离线" + fresh();
        Host.type(R.id.et_content, note);
        Host.type(R.id.weight_et, "90");
        Host.click(R.id.a_time);
        pick("确定");
        // The network comes on before the second picture, so that picture is uploaded, while the
        // first stays local when the caller turned the network off.
        network(true);
        addPicture(R.id.gridview, "d2.png");
        // Keeping a draft needs no confirmation dialog, unlike submitting.
        Host.click(R.id.keep_go);
        Host.follow();
        return note;
    }

    /** The stand-in's procedure of pig uuid whose content is note. */
    static JSONObject procedure(String uuid, String note) throws Exception {
        // A page size of 1000 returns all procedures in one page; the first whose content equals
        // note is returned.
        JSONArray all = new JSONObject(get("/api/pigs/" + uuid + "/procedures/?page=1&size=1000")).getJSONArray("results");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("content").equals(note)) return all.getJSONObject(i);
        }
        throw new AssertionError("no procedure " + note);
    }

    @Test
    public void offlineDraftIsKeptThenSubmittedFromTheMineTab() throws Exception {
        login(AGENT, R.id.llHome);
        // Offline from here, so the draft's first picture and video are not uploaded.
        network(false);
        String note = draft("100001");
        // The second stored image is the one added after the network came back, so it should
        // already be a storage URL.
        String kept = SQLStored.get(new SQLConfig("addcontent")).query(AddContentBean.class).get(0).getImages().split(";")[1];
        Host.click(R.id.llMine);
        assertEquals(OffLineListAct.class, open(R.id.offline_rl).getClass());
        assertTrue(Host.screen(), Host.screen().contains(note));
        assertEquals(AddContentAct.class, row(0, 0).getClass());
        // The picture added offline is deleted, which should leave only the uploaded one.
        deletePicture(R.id.gridview, 0);
        evaluate();
        Host.click(R.id.keep_go);
        pick("确定");
        Host.follow();
        assertFalse(Host.screen(), Host.screen().contains(note));
        JSONObject p = procedure("100001", note);
        // images equals kept, so the URL uploaded while drafting is sent as it is; the video is
        // uploaded at submission.
        assertTrue(p.toString(), kept.startsWith("http://cos.example/pigfiles/") && p.getString("images").equals(kept) && p.getString("videos").startsWith("http://cos.example/pigfiles/"));
    }

    @Test
    public void draftKeptOnlineIsSentOnceWithItsUploadedVideo() throws Exception {
        login(AGENT, R.id.llHome);
        String note = draft("100002");
        Host.click(R.id.llMine);
        open(R.id.offline_rl);
        row(0, 0);
        evaluate();
        Host.click(R.id.keep_go);
        pick("确定");
        Host.follow();
        assertFalse(Host.screen(), Host.screen().contains(note));
        // The draft was kept online, yet its video still reaches the server as a storage URL.
        assertTrue(procedure("100002", note).getString("videos").startsWith("http://cos.example/pigfiles/"));
        String procs = get("/api/pigs/100002/procedures/?page=1&size=1000");
        // If the note had been posted twice, lastIndexOf would be larger than indexOf.
        assertEquals(procs, procs.indexOf(note), procs.lastIndexOf(note));
    }

    @Test
    public void draftVideoGoneFromThePhoneIsReported() throws Exception {
        login(AGENT, R.id.llHome);
        network(false);
        draft("100003");
        // Deleting the draft's video file leaves nothing to upload when the draft is opened.
        new File(Host.current().getCacheDir(), "d1.mp4").delete();
        Host.click(R.id.llMine);
        open(R.id.offline_rl);
        row(0, 0);
        assertEquals("上传失败，请重新选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentAddsAFarmerInTwoStepsThenEditsHim() throws Exception {
        login(AGENT, R.id.llmi);
        assertEquals(MineInfoAct.class, open(R.id.add_new).getClass());
        // A fresh name and ID number make the search below find only this farmer.
        String name = "农户" + fresh(), card = idCard();
        Host.type(R.id.v_name, name);
        Host.type(R.id.v_card, card);
        Host.type(R.id.v_phone, "139" + fresh());
        addPicture(R.id.gridview, "a1.png");
        ShadowActivity s = shadowOf(Host.current());
        // The picture goes through a crop screen, and its request is answered with UCrop's output
        // extra pointing at a new file.
        ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
        File cropped = file("crop.png");
        s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        Host.settle();
        assertEquals(MyInfoNextAct.class, open(R.id.next_go).getClass());
        Host.click(R.id.order_add);
        Host.click(R.id.order_add2);
        addPicture(R.id.gridview1, "c1.png");
        // Six pictures e1 to e6 go into the second grid.
        for (int i = 1; i < 7; i++) addPicture(R.id.gridview2, "e" + i + ".png");
        // The value returned by storage(null) is kept in cos and put back after the failing pick.
        Object cos = Host.storage(null);
        addPicture(R.id.gridview2, "e7.png");   // the storage is out of reach: its upload fails and the add tile stays
        Host.storage(cos);
        addPicture(R.id.gridview2, "e7.png");
        save();
        String farmers = get("/api/farmers/search/?name=" + java.net.URLEncoder.encode(name, "UTF-8"));
        assertTrue(farmers, farmers.contains(card) && farmers.contains("\"cap\": 1") && farmers.contains("http://cos.example/pigfiles/"));
        JSONObject farmer = new JSONObject(farmers).getJSONArray("results").getJSONObject(0);
        String env = farmer.getString("environment");
        // Seven pictures: the six plus the e7 retry, since the failed pick added none.
        assertEquals(env, 7, env.split(";").length);
        String eight = "http://cos.example/pigfiles/f1.png";
        // The loop adds f2 to f8 after f1, giving eight URLs joined by semicolons.
        for (int i = 2; i <= 8; i++) eight += ";http://cos.example/pigfiles/f" + i + ".png";
        // Written straight to the server, so the edits below must keep avatar and contract values
        // the screens did not change.
        Host.api("PUT", "/api/farmers/" + farmer.getInt("id") + "/", "{\"avatar\": \"" + eight + "\", \"contract\": \"" + eight + "\"}");
        Host.back();
        Host.back();
        assertEquals(NNMoreVillageAct.class, open(R.id.v_search).getClass());
        enter(R.id.search_btn, name, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(NVillagerAct.class, row(0, 0).getClass());
        assertEquals(MineInfoAct.class, open(R.id.edit_go).getClass());
        Host.type(R.id.v_tel, "0839-7654321");
        save();
        farmers = get("/api/farmers/search/?name=" + java.net.URLEncoder.encode(name, "UTF-8"));
        assertTrue(farmers, farmers.contains("0839-7654321") && farmers.contains("\"cap\": 1") && farmers.contains("\"avatar\": \"" + eight + "\""));
        assertEquals(MyInfoNextAct.class, open(R.id.next_go).getClass());
        // Saving the second step again without changes must neither add a farmer nor alter
        // contract or environment.
        save();
        JSONArray found = new JSONObject(get("/api/farmers/search/?name=" + java.net.URLEncoder.encode(name, "UTF-8"))).getJSONArray("results");
        assertEquals(found.toString(), 1, found.length());
        assertTrue(found.toString(), found.getJSONObject(0).getString("contract").equals(eight) && found.getJSONObject(0).getString("environment").equals(env));
    }

    @Test
    public void farmerQueuedOfflineIsListedThenPostedAndAQueuedEditGoesToHisRecord() throws Exception {
        login(AGENT, R.id.llmi);
        // Offline from here, so the new farmer is queued instead of posted.
        network(false);
        open(R.id.add_new);
        String name = "离线户" + fresh(), card = idCard();
        Host.type(R.id.v_name, name);
        Host.type(R.id.v_card, card);
        Host.type(R.id.v_tel, "0839-1234567");
        open(R.id.next_go);
        Host.click(R.id.order_add3);
        save();
        network(true);
        // The queue screen is opened with the agent's village list, fetched from the server, as
        // its extra.
        Intent queue = new Intent(RuntimeEnvironment.getApplication(), DefultVillageMyAct.class)
                .putExtra("villagelistbean", JsonUtils.jsonToObject(get("/api/agents/2/villages/?page=1&size=1000"), HomeListBean.class));
        Host.open(queue);
        assertTrue(Host.screen(), Host.screen().contains(name));
        assertEquals(MineInfoAct.class, row(0, 0).getClass());
        // Saving the queued farmer online posts him.
        save();
        String farmers = get("/api/farmers/search/?name=" + java.net.URLEncoder.encode(name, "UTF-8"));
        assertTrue(farmers, farmers.contains(card) && farmers.contains("\"pop\": 1"));
        // This edit is made offline, so it is queued.
        network(false);
        Host.type(R.id.v_tel, "0839-7777777");
        Thread.sleep(1000);
        save();
        network(true);
        Host.back();
        assertEquals(MineInfoAct.class, row(0, 0).getClass());
        // Saving the queued edit online must update his record.
        save();
        farmers = get("/api/farmers/search/?name=" + java.net.URLEncoder.encode(name, "UTF-8"));
        // A count of 1 shows the edit went to the existing farmer rather than creating a second
        // one.
        assertTrue(farmers, farmers.contains("0839-7777777") && farmers.contains("\"count\": 1"));
        Host.back();
        // Once posted, he is no longer listed in the queue.
        assertFalse(Host.screen(), Host.screen().contains(name));
    }

    @Test
    public void farmSupplyIsOrderedForAFarmerThenShipped() {
        login(AGENT, R.id.llfind);
        assertEquals(MaterialsDetailsAct.class, row(0, 0).getClass());
        assertEquals(NNMoreVillageAct.class, open(R.id.village_name).getClass());
        // The first row chosen sets the farmer whose name cnName then shows.
        row(0, 0);
        String farmer = ((TextView) Host.current().findViewById(R.id.cnName)).getText().toString();
        Host.click(R.id.order_add);
        Host.click(R.id.order_add);
        Host.click(R.id.to_send);
        pick("确定");
        Host.follow();
        Host.click(R.id.llMine);
        assertEquals(MaterialsOrderAct.class, open(R.id.materials_order).getClass());
        assertTrue(Host.screen(), Host.screen().contains(farmer) && Host.screen().contains("待发货"));
        assertEquals(MaterialsOrderDetailAct.class, row(0, 0).getClass());
        // The detail intent is kept so the same order can be opened again below.
        Intent detail = Host.current().getIntent();
        Host.click(R.id.mo_txt8);
        // The menu item at index 1 changes the order's status.
        menu(1);
        Host.follow();
        assertTrue(Host.screen(), Host.screen().contains("已发货"));
        // the status tapped before the order has loaded: no menu is offered yet
        Robolectric.buildActivity(MaterialsOrderDetailAct.class, detail).create().get().findViewById(R.id.mo_txt8).performClick();
        // The latest dialog is still the earlier status menu, already closed, so no new one
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void outOfBarManagementListsDuePigsAndClosesItsSpinnerOnAFailure() {
        login(AGENT, R.id.llHome);
        assertEquals(OutMangeAct.class, open(R.id.c_view2).getClass());
        assertTrue(Host.screen(), Host.screen().contains("岫云村"));
        assertEquals(OutMangeListAct.class, row(0, 0).getClass());
        assertTrue(Host.screen(), Host.screen().contains("溯源:100001"));
        BaseAct<?, ?, ?> list = (BaseAct<?, ?, ?>) Host.current();
        int n = list.getAdapter().getCount();
        list.getPullView().pull(false);
        Host.settle();
        // A pull on the list must leave the row count as it was.
        assertEquals(n, list.getAdapter().getCount());
        assertEquals(SourceDetailNewAct.class, row(0, 0).getClass());
        Host.back();
        Host.back();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -10);
        Host.click(R.id.endTime);
        // An end date ten days back, then a search.
        pick("确定", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        Host.click(R.id.s_go);
        // After the search, the loading layout must be hidden and the empty-data text shown.
        assertFalse(Host.current().findViewById(R.id.load_layout).isShown());
        assertTrue(Host.screen(), Host.screen().contains("暂无数据"));
    }
}
