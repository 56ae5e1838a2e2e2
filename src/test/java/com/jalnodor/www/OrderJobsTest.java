/*
 * Drives the app's order flows end to end under Robolectric: reserving and paying, the order list
 * and detail, delivery addresses, coupons and the Mine tab. Each test sets up its data with HTTP
 * calls to the shop server, as another device or the back office would, then taps through screens
 * via Host and checks both the screen texts and the server's stored order. The static uid set by
 * newCustomer must exist before order, lastOrder or any per-user path is called. Billing.hook
 * decides whether a payment counts as paid and is reset after every test.
 */
package com.jalnodor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.futils.ui.view.pull.PullListView;
import com.jalnodor.www.act.AboutUsAct;
import com.jalnodor.www.act.BindPhoneAct;
import com.jalnodor.www.act.CouponAct;
import com.jalnodor.www.act.CustomUserInfoAct;
import com.jalnodor.www.act.FeedPigProtocolAct;
import com.jalnodor.www.act.FirstAct;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.MyAddrAct;
import com.jalnodor.www.act.NMyPigListAct;
import com.jalnodor.www.act.NMyPigListSearchAct;
import com.jalnodor.www.act.NOrderDetailActivity;
import com.jalnodor.www.act.NReservePigAct;
import com.jalnodor.www.act.NewAddrAct;
import com.jalnodor.www.act.OffLineListAct;
import com.jalnodor.www.act.PayOkActivity;
import com.jalnodor.www.act.PigDetailAct;
import com.jalnodor.www.act.ToPayAct;
import com.jalnodor.www.bean.OrderInfoBean;
import com.jalnodor.www.bean.PigOtherPriceBean;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.util.JsonUtils;
import com.standin.billing.Billing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reserving and paying, orders, delivery addresses, coupons and the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * The hook in force when the class loads, kept so that restoreBilling can put it back.
     */
    static final Billing.Hook UNPAID = Billing.hook;
    /**
     * Id of the customer made last, by newCustomer or the WeChat login; order, lastOrder and the
     * per-user paths all read it, so it must be set first.
     */
    static int uid;

    /**
     * Runs after every test, so a hook a test assigned, such as one that always pays, does not
     * carry into the next test.
     */
    @After
    public void restoreBilling() {
        Billing.hook = UNPAID;
    }

    // ---------- the server side, as a person's other device or the back office would see it ----------

    static String call(String method, String path, String json) throws Exception {
        // Every request goes to the same host, so path must begin with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authentication", "test");
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and up are read from the error stream, so a refused request still returns
        // its body rather than throwing here.
        try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty body has no token and
            // gives "".
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /**
     * Throws if the body is not a JSON object, for example an empty body.
     */
    static JSONObject get(String path) throws Exception {
        return new JSONObject(call("GET", path, null));
    }

    /** Registers a fresh customer with the code the stand-in issued; returns the phone. */
    static String newCustomer() throws Exception {
        // Asks the server for a registration code first, because the code that Host.code returns
        // for this phone is sent in the body below.
        String phone = Host.phone();
        call("GET", "/api/verification/?type=USER_REGISTER&cellphone_no=" + phone, null);
        // SHA-1 of "123456", the password later typed into LoginAct, written as 40 lowercase hex
        // characters.
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest("123456".getBytes(StandardCharsets.UTF_8))) {
            sha.append(String.format("%02x", b));
        }
        // phone.substring(7) keeps the characters from index 7 on, the last four of an 11-digit
        // number.
        JSONObject body = new JSONObject().put("cellphone_no", phone).put("username", "客" + phone.substring(7))
                .put("password", sha.toString().replaceAll("(.).", "$1")).put("verification_code", Host.code(phone));
        // The id in the reply becomes uid, so orders and address calls made after this belong to
        // the new customer.
        uid = new JSONObject(call("POST", "/api/users/register/", body.toString())).getInt("id");
        return phone;
    }

    /** An unpaid self-pickup order of the customer for one pig, as ToPayAct makes it. */
    static int order() throws Exception {
        // Amounts are in cents: 300000 for the pig plus 9800 delivery gives a total of 309800,
        // which the order detail shows as 总价：¥3098.00.
        return new JSONObject(call("POST", "/api/users/" + uid + "/orders/", "{\"otype\":0,\"deliver\":false,"
                + "\"deliver_fee\":9800,\"package\":false,\"package_fee\":0,\"items\":[{\"id\":0,\"count\":1,"
                + "\"price\":300000}],\"item_fee\":300000,\"total\":309800}")).getInt("id");
    }

    // ---------- the person's side ----------

    /** From the launcher to the Mine tab; logged in there through LoginAct as phone, or a guest for null. */
    static Activity mineTab(String phone) {
        // On a first run a FirstAct screen may come first; its first_go button is tapped to get
        // past it.
        Host.launch();
        if (Host.follow() instanceof FirstAct) {
            Host.click(R.id.first_go);
            Host.follow();
        }
        Host.click(R.id.llMine);
        if (phone != null) {
            // Tapping the head while logged out must open LoginAct, which the assertion checks
            // before the phone and password are typed.
            Host.click(R.id.head_view);
            assertEquals(LoginAct.class, Host.follow().getClass());
            Host.type(R.id.l_phone, phone);
            Host.type(R.id.l_pwd, "123456");
            Host.click(R.id.login_go);
            Host.follow();
        }
        return Host.current();
    }

    /**
     * Takes what Host.follow returns and fails unless it is exactly the expected class; subclasses
     * do not match.
     */
    static Activity follow(Class<? extends Activity> expected) {
        Activity a = Host.follow();
        assertEquals(expected, a.getClass());
        return a;
    }

    static String text(int id) {
        return ((TextView) Host.current().findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Index 0 is used as the "all" list and index 1 as the "unpaid" list in the order tests, so
     * the tests depend on the order the fragments were added in.
     */
    static List<Fragment> tabs() {
        return ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments();
    }

    static View root(Object screen) {
        // A null or non-Fragment screen means the current activity's whole window.
        return screen instanceof Fragment ? ((Fragment) screen).getView() : Host.current().getWindow().getDecorView();
    }

    static PullListView pull(Object screen) {
        return (PullListView) root(screen).findViewById(R.id.adapterView);
    }

    /** The rows of the pull list, each as the texts a person sees on it, one a line. */
    static String rows(Object screen) {
        // Goes through the adapter rather than the children on screen, so rows scrolled out of
        // view are listed too.
        ListView lv = pull(screen).getRefreshableView();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            b.append(Host.texts(lv.getAdapter().getView(i, null, lv))).append('\n');
        }
        return b.toString();
    }

    static int count(Object screen) {
        return pull(screen).getRefreshableView().getAdapter().getCount();
    }

    static View row(Object screen, int i) {
        ListView lv = pull(screen).getRefreshableView();
        // Converts the row index to a child index: with one header and the first visible position
        // at 0, row 0 is child 1. It returns null if the row is not laid out.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Taps row i of the pull list as a finger would. */
    static Activity tap(Object screen, int i) {
        View v = row(screen, i);
        ListView lv = pull(screen).getRefreshableView();
        // getPositionForView gives the adapter position, headers included, which is the position
        // performItemClick needs so listeners get the same position as from a real tap.
        int p = lv.getPositionForView(v);
        lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
        return Host.settle();
    }

    /** Answers the open dialog with the button labelled so. */
    static void answer(String label) {
        // Button is a subclass of TextView, so dialog buttons match here. Every touchable with the
        // label is clicked, not only the first one.
        Dialog d = ShadowDialog.getLatestDialog();
        for (View v : d.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) v.performClick();
        }
        Host.settle();
    }

    /** Mine tab -> NReservePigAct -> ToPayAct. */
    static void toPay() {
        // The reserve entry must be visible on the Mine tab before it is clicked, so a hidden
        // button fails here and not in a later step.
        assertTrue(Host.current().findViewById(R.id.to_feed).isShown());
        Host.click(R.id.to_feed);
        follow(NReservePigAct.class);
        // One pig at ¥3000.00 is the price the reserve screen starts from; the totals in the pay
        // tests build on it.
        assertEquals("金额：¥3000.00", text(R.id.reserve_txt3));
        Host.click(R.id.to_reserve);
        follow(ToPayAct.class);
    }

    /** The top screen finished with nobody below waiting for its result: back to the one below. */
    static void close() {
        // The top activity goes through pause, stop and destroy before the one below is restarted,
        // started and resumed, the same order Android uses when a screen is closed.
        Host.stack.remove(Host.stack.size() - 1).pause().stop().destroy();
        Host.top().restart().start().resume();
        Host.settle();
    }

    static JSONObject lastOrder() throws Exception {
        // Takes entry 0 of results as the order just placed.
        return get("/api/users/" + uid + "/orders/").getJSONArray("results").getJSONObject(0);
    }

    // ---------- 1. reserve and pay ----------

    @Test
    public void reserveWithANewAddressAndPayByAlipayShowsTheUnpaidAnswer() throws Exception {
        mineTab(newCustomer());
        toPay();
        // Reserving before any address is chosen must only show a toast and stay on ToPayAct.
        Host.click(R.id.to_reserve);
        assertEquals("请添加收货地址！", toast());

        Host.click(R.id.sel_addr);
        follow(MyAddrAct.class);
        Host.click(R.id.editaddr);
        follow(NewAddrAct.class);
        Host.type(R.id.e_txt1, "李四");
        Host.type(R.id.e_txt2, "13912345678");
        Host.type(R.id.e_txt3, "四川省苍溪县测试路2号");
        Host.click(R.id.addr_go);
        follow(MyAddrAct.class);
        // a finger held on the row opens the delete dialog; lifting it picks nothing
        Host.longPress(row(null, 0).findViewById(R.id.all_item));
        assertFalse(Host.current().isFinishing());
        answer("取消");
        // A plain click on the row picks the address and returns to ToPayAct, which then shows the
        // name and phone.
        row(null, 0).findViewById(R.id.all_item).performClick();
        Host.settle();
        follow(ToPayAct.class);
        assertEquals("李四  13912345678", text(R.id.addr_name));

        Host.click(R.id.xieyi_txt);
        WebView agreement = (WebView) follow(FeedPigProtocolAct.class).findViewById(R.id.pdfview);
        assertEquals("https://service.example/agreement/", shadowOf(agreement).getLastLoadedUrl());
        // The agreement screen is finished by hand and Host.follow brings ToPayAct back before the
        // next taps.
        Host.current().finish();
        Host.follow();

        // With the default hook the payment is not completed, so PayOkActivity shows 支付失败 and the
        // order stays unpaid on the server.
        Host.click(R.id.tp_sel3);
        Host.click(R.id.to_reserve);
        follow(PayOkActivity.class);
        assertEquals("支付失败", text(R.id.textView));
        // 500.00 is the deposit: pay fee 50000 cents, while the order total 320000 is the pig's
        // 300000 plus 20000 delivery.
        assertEquals("未支付：¥500.00", text(R.id.o_price));
        JSONObject o = lastOrder();
        assertEquals(0, o.getInt("status"));
        assertEquals(0, o.getInt("paid"));
        assertEquals(320000, o.getInt("total"));
        assertEquals("李四", o.getJSONObject("delivery").getString("name"));
        JSONObject pay = o.getJSONArray("payments").getJSONObject(0);
        assertEquals(1, pay.getInt("pay_method"));
        assertEquals(50000, pay.getInt("fee"));
    }

    @Test
    public void aPaidAnswerShowsPayOkAndItsDoneClosesTheReservation() throws Exception {
        // Counts a payment as paid only when the channel is "wechat"; iv_get1 is the option tapped
        // below.
        Billing.hook = (channel, params) -> "wechat".equals(channel);
        mineTab(newCustomer());
        toPay();
        Host.click(R.id.iv_get1);
        Host.click(R.id.to_reserve);
        follow(PayOkActivity.class);
        assertEquals("支付成功", text(R.id.textView));
        assertEquals("实付：¥500.00", text(R.id.o_price));
        assertEquals("数量：1头", text(R.id.o_num));
        // After the done button, three Host.follow calls must end on NMainActivity, so the reserve
        // screens between must have closed.
        Host.click(R.id.to_finish);
        Host.follow();
        Host.follow();
        assertEquals(NMainActivity.class, Host.follow().getClass());
    }

    @Test
    public void theTotalShownIsTheTotalOrderedAndPaid() throws Exception {
        mineTab(newCustomer());
        // Adds an address over the API so it is already in the list when MyAddrAct opens.
        call("POST", "/api/users/" + uid + "/deliveries/", "{\"name\":\"王五\",\"cellphone_no\":\"13911110000\",\"address\":\"成都\"}");
        toPay();
        Host.click(R.id.sel_addr);
        follow(MyAddrAct.class);
        row(null, 0).findViewById(R.id.all_item).performClick();
        Host.settle();
        follow(ToPayAct.class);
        // iv_all_price chooses full payment, so the payment fee below equals the order total and
        // not a deposit.
        Host.click(R.id.iv_all_price);
        Host.click(R.id.order_add);
        Host.click(R.id.iv_clean);
        // two pigs of 3000, delivery 200 and cleaning 50 a head
        assertEquals("全款 ¥6500.00元", text(R.id.tttx));
        Host.click(R.id.to_reserve);
        follow(PayOkActivity.class);
        JSONObject o = lastOrder();
        assertEquals(650000, o.getInt("total"));
        assertEquals(650000, o.getJSONArray("payments").getJSONObject(0).getInt("fee"));
        assertEquals(0, o.getInt("status"));
    }

    @Test
    public void withoutABoundPhoneToPayBindsOneFirst() throws Exception {
        Host.launch();
        if (Host.follow() instanceof FirstAct) {
            Host.click(R.id.first_go);
            Host.follow();
        }
        // a WeChat sign-in: the stand-in makes the account, LoginAct stores it
        JSONObject u = new JSONObject(call("POST", "/api/users/login/0/",
                "{\"open_id\":\"wx-" + Host.phone() + "\",\"username\":\"微信客\",\"gender\":1}"));
        uid = u.getInt("id");
        Host.click(R.id.llMine);
        // The user row is inserted into the "userinfo" store before the "loginsuc" broadcast is
        // sent, then Host.settle runs the work it starts.
        SQLStored.get(new SQLConfig("userinfo")).insert(JsonUtils.jsonToObject(u.toString(), UserInfoBean.class));
        ((com.futils.app.FActivity) Host.current()).sendBroadcastMessage("loginsuc");
        Host.settle();
        toPay();
        Host.click(R.id.iv_get1);
        Host.click(R.id.to_reserve);
        // Reserving with no bound phone shows this toast and opens BindPhoneAct instead of paying.
        assertEquals("检查到您未绑定手机号，请先绑定", toast());
        follow(BindPhoneAct.class);
        String phone = Host.phone();
        Host.type(R.id.b_phone, phone);
        Host.click(R.id.r_txt3);
        assertEquals("获取验证码成功", toast());
        // The code Host.code issued for the new phone is typed in after the request button r_txt3
        // has been tapped.
        Host.type(R.id.editText, Host.code(phone));
        Host.click(R.id.b_go);
        assertEquals("保存成功！", toast());
        follow(ToPayAct.class);
        Host.click(R.id.to_reserve);
        follow(PayOkActivity.class);
        // After binding, the server has the phone on the same uid and the retried order exists,
        // still unpaid.
        assertEquals(phone, get("/api/users/" + uid + "/").getString("cellphone_no"));
        assertEquals(0, lastOrder().getInt("status"));
    }

    @Test
    public void aGuestOnTheOrderScreenIsAskedToLogIn() throws Exception {
        // Opens ToPayAct with no one logged in, passing the price data from the getprice endpoint
        // as the pricebean extra it reads.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), ToPayAct.class)
                .putExtra("pricebean", JsonUtils.jsonToObject(get("/api/pigs/getprice/").toString(), PigOtherPriceBean.class)));
        Host.click(R.id.to_reserve);
        assertEquals("您还没有登录哦", toast());
        follow(LoginAct.class);
    }

    // ---------- 2. my orders ----------

    @Test
    public void myOrdersListRefreshCancelAndPayAgainUnpaid() throws Exception {
        mineTab(newCustomer());
        // Two unpaid orders made over the API; the list shows the newer one, second, as row 0.
        int first = order(), second = order();
        Host.click(R.id.order_rl);
        follow(NMyPigListAct.class);
        Fragment all = tabs().get(0), unpaid = tabs().get(1);
        assertEquals(2, count(all));
        // Pull down to refresh, then pull up to load more; the count staying at 2 shows that
        // neither step added rows twice.
        pull(all).pull(true);
        Host.settle();
        pull(all).pull(false);
        Host.settle();
        assertEquals(2, count(all));

        // Cancelling row 0 sets status 1 on the server for the newer order, and the row stays in
        // the all tab marked cancelled.
        row(all, 0).findViewById(R.id.cancel_order).performClick();
        answer("确定");
        assertEquals("取消成功！", toast());
        assertEquals(1, get("/api/orders/" + second + "/").getInt("status"));
        assertEquals(2, count(all));
        assertTrue(rows(all), rows(all).contains("已取消"));
        // The unpaid tab drops the cancelled order and keeps only the other one.
        assertEquals(1, count(unpaid));

        // Row 1 is the older order; it has no payment yet, so its detail says 未支付 with the full
        // 3098.00 total.
        tap(all, 1);
        follow(NOrderDetailActivity.class);
        assertEquals("未支付", text(R.id.o_type));
        assertEquals("总价：¥3098.00", text(R.id.o_total));
        Host.click(R.id.to_pay);
        follow(PayOkActivity.class);
        assertEquals("支付失败", text(R.id.textView));
        // The default hook does not complete the payment, so the order's status on the server
        // stays 0.
        assertEquals(0, get("/api/orders/" + first + "/").getInt("status"));
    }

    @Test
    public void searchByEarTagOpensTheOrderAndItsPig() {
        // Logs in as an existing account that already owns a paid order with ear tag 100001.
        mineTab("13800000001");
        Host.click(R.id.order_rl);
        follow(NMyPigListAct.class);
        Host.click(R.id.to_sear);
        follow(NMyPigListSearchAct.class);
        EditText search = (EditText) Host.current().findViewById(R.id.search_btn);
        // The search box takes focus and is made the shadow's current focus before the search
        // action is sent.
        search.requestFocus();
        shadowOf(Host.current()).setCurrentFocus(search);
        search.setText("100001");
        // Sends IME_ACTION_SEARCH, the same action a keyboard's search key sends, to start the
        // search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertTrue(rows(null), rows(null).contains("赵大爷家饲养"));
        tap(null, 0);
        follow(NOrderDetailActivity.class);
        assertEquals("已支付", text(R.id.o_type));
        ((ListView) Host.current().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        Host.settle();
        follow(PigDetailAct.class);
        assertTrue(Host.screen(), Host.screen().contains("100001"));
    }

    @Test
    public void aPaymentMarksOnlyTheOpenedOrderInItsOwnTab() throws Exception {
        // Every channel counts as paid.
        Billing.hook = (channel, params) -> true;
        mineTab(newCustomer());
        int older = order(), newer = order();
        Host.click(R.id.order_rl);
        follow(NMyPigListAct.class);
        Fragment all = tabs().get(0), unpaid = tabs().get(1);
        // Opens row 1, the older order; the payment there is made from the order detail, not from
        // ToPayAct.
        tap(all, 1);
        follow(NOrderDetailActivity.class);
        Host.click(R.id.to_pay);
        follow(PayOkActivity.class);
        Host.click(R.id.to_finish);
        // PayOkActivity has no one waiting for a result, so close brings the list back by hand.
        close();
        // the opened (older) order is marked paid and moved last; the unpaid tab is untouched
        String[] shown = rows(all).split("\n");
        assertTrue(shown[0], shown[0].contains("未支付"));
        assertTrue(shown[1], shown[1].contains("已支付"));
        assertFalse(rows(unpaid), rows(unpaid).contains("已支付"));
        assertEquals(0, get("/api/orders/" + newer + "/").getInt("status"));
        // Both orders keep status 0 on the server; the paid mark asserted above is checked on the
        // list only.
        assertEquals(0, get("/api/orders/" + older + "/").getInt("status"));
    }

    @Test
    public void orderDetailLabelsMatchedPigsByTheOrderPayment() throws Exception {
        // A pig in status 1; the second item is a copy of it with status 2.
        JSONObject pig = new JSONObject().put("id", 5).put("uuid", "100005").put("status", 1).put("age", 30);
        JSONObject order = new JSONObject().put("id", 9).put("status", 0).put("created", "2026-01-02T03:04:05Z")
                .put("item_fee", 600000).put("total", 619600).put("paid", 0).put("deliver", false).put("deliver_fee", 19600)
                .put("payments", new JSONArray().put(new JSONObject().put("fee", 100000).put("pay_method", 0)))
                .put("items", new JSONArray().put(pig).put(new JSONObject(pig.toString()).put("status", 2)));
        Host.open(new Intent(RuntimeEnvironment.getApplication(), NOrderDetailActivity.class)
                .putExtra("data", JsonUtils.jsonToObject(order.toString(), OrderInfoBean.class)));
        String screen = Host.screen();
        assertFalse(screen, screen.contains("已取消"));
        assertFalse(screen, screen.contains("已支付"));
        // 未支付 appears three times, so splitting with limit -1 gives 4 pieces, trailing empty piece
        // included.
        assertEquals(screen, 4, screen.split("未支付", -1).length);

        // The same order now with status 3, a total of 619650 and 100000 paid.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), NOrderDetailActivity.class)
                .putExtra("data", JsonUtils.jsonToObject(order.put("status", 3).put("total", 619650).put("paid", 100000).toString(), OrderInfoBean.class)));
        // Amount due is (619650 - 100000) / 100 = 5196.5, shown without a trailing zero.
        assertEquals("¥5196.5", text(R.id.price_txt));
    }

    // ---------- 3. delivery addresses ----------

    @Test
    public void addressesAddRefuseEmptySetPrimaryAndDelete() throws Exception {
        mineTab(newCustomer());
        Host.click(R.id.head_view);
        follow(CustomUserInfoAct.class);
        Host.click(R.id.myaddr);
        follow(MyAddrAct.class);
        String[][] entries = {{"甲", "13900000011", "成都一号"}, {"乙", "13900000012", "广元二号"}};
        // Each pass fills the fields in order, name, phone, then address, and checks that each
        // missing field is refused with its own toast before the save succeeds.
        for (String[] e : entries) {
            Host.click(R.id.editaddr);
            follow(NewAddrAct.class);
            Host.type(R.id.e_txt1, e[0]);
            Host.click(R.id.addr_go);
            assertEquals("请输入正确的电话", toast());
            Host.type(R.id.e_txt2, e[1]);
            Host.click(R.id.addr_go);
            assertEquals("请输入地址", toast());
            Host.type(R.id.e_txt3, e[2]);
            Host.click(R.id.addr_go);
            assertEquals("新增成功!", toast());
            follow(MyAddrAct.class);
        }
        Host.click(R.id.editaddr);
        follow(NewAddrAct.class);
        // An empty form is refused on the name first, the check that runs before the phone and
        // address checks.
        Host.click(R.id.addr_go);
        assertEquals("请输入收货人姓名", toast());
        Host.current().finish();
        follow(MyAddrAct.class);

        String shown = rows(null);
        // Addresses appear in the order they were added.
        assertTrue(shown, shown.indexOf("甲") < shown.indexOf("乙"));
        // Ticking row 1 makes 乙 the primary address, and the server then lists it first with
        // is_primary true.
        row(null, 1).findViewById(R.id.addr_check).performClick();
        Host.settle();
        assertEquals("保存成功！", toast());
        JSONArray saved = get("/api/users/" + uid + "/deliveries/").getJSONArray("results");
        assertEquals("乙", saved.getJSONObject(0).getString("name"));
        assertTrue(saved.getJSONObject(0).getBoolean("is_primary"));
        assertFalse(saved.getJSONObject(1).getBoolean("is_primary"));

        // A long click on the row opens the delete dialog; confirming removes the address on the
        // server and from the list.
        row(null, 1).findViewById(R.id.all_item).performLongClick();
        answer("确定");
        assertEquals("删除成功！", toast());
        assertEquals(1, get("/api/users/" + uid + "/deliveries/").getJSONArray("results").length());
        assertEquals(1, count(null));
    }

    // ---------- 4. coupons ----------

    @Test
    public void couponsShowThreeTabs() throws Exception {
        // As a guest the coupon entry leads to LoginAct, which is closed before logging in for
        // real.
        mineTab(null);
        Host.click(R.id.yhq_rl);
        follow(LoginAct.class);
        Host.current().finish();
        Host.follow();
        mineTab("13800000001");
        Host.click(R.id.yhq_rl);
        follow(CouponAct.class);
        // The three tab labels are read from all the screen's text, which Host.screen joins with "
        // | ".
        assertTrue(Host.screen(), Host.screen().contains("未使用 | 已使用 | 已过期"));
        assertTrue(rows(tabs().get(0)).contains("去使用"));
        // Only the unused tab, index 0, offers 去使用.
        assertFalse(rows(tabs().get(1)).contains("去使用"));
    }

    // ---------- 5. the Mine tab ----------

    @Test
    public void mineTabForAGuestAndForAnAgent() {
        mineTab(null);
        assertEquals("点击登录", text(R.id.mine_name));
        // offline_rl is hidden for a guest and shown for the account logged in at the end.
        assertFalse(Host.current().findViewById(R.id.offline_rl).isShown());
        Host.click(R.id.order_rl);
        follow(LoginAct.class);
        Host.current().finish();
        Host.follow();

        Host.click(R.id.invite_rl);
        // The WeChat share is expected to fail, and its toast starts with 分享失败.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();
        Host.settle();
        assertTrue(toast(), toast().startsWith("分享失败"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // External storage is reported as mounted before the clear-cache tap, so the clear
        // succeeds and shows its toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.click(R.id.clear_rl);
        answer("确定");
        assertEquals("清除成功！", toast());

        Host.click(R.id.about_rl);
        follow(AboutUsAct.class);
        assertEquals("版本 V1.0", text(R.id.v_code));
        Host.current().finish();
        Host.follow();

        // mineTab launches again, this time logged in as an account whose Mine tab shows the
        // offline entry.
        mineTab("13800000002");
        assertTrue(Host.current().findViewById(R.id.offline_rl).isShown());
        Host.click(R.id.offline_rl);
        follow(OffLineListAct.class);
    }
}
