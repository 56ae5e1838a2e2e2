/*
 * Robolectric tests that drive the account screens by taps and typed text. They check toasts,
 * dialogs, the visible tab fragment and the user row kept in the local userinfo table. Most tests
 * reach the main screen through main(), which marks first run as done before launching. http()
 * sets up server state and reads it back to confirm what the app saved, and registered() creates
 * an account over the API so that later logins start from a known password. dialogClick,
 * pickPicture and choosePicture answer the dialogs and gallery requests the app starts.
 */
package com.jalnodor.www;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.futils.config.SQLConfig;
import com.futils.io.stored.SQLStored;
import com.jalnodor.www.act.AboutNNAct;
import com.jalnodor.www.act.AboutUsAct;
import com.jalnodor.www.act.AccountSafeAct;
import com.jalnodor.www.act.BindPhoneAct;
import com.jalnodor.www.act.CustomUserInfoAct;
import com.jalnodor.www.act.ForgetAct;
import com.jalnodor.www.act.LoginAct;
import com.jalnodor.www.act.RegistAct;
import com.jalnodor.www.bean.UserInfoBean;
import com.jalnodor.www.frag.MangeHomeFrag;
import com.jalnodor.www.frag.MaterialsFrag;
import com.jalnodor.www.frag.NHomeFrag;
import com.jalnodor.www.frag.SourceFrag;
import com.jalnodor.www.frag.VillagerFrag;
import com.jalnodor.www.util.PerfHelper;
import com.jalnodor.www.util.Tools;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: launch, update check, register, log in, reset password, profile and phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void launchShowsTheTabSetOfTheStoredUser() {
        // a tab opens before location is answered; refused for good, it is not asked again and home shows
        NMainActivity refused = Robolectric.buildActivity(NMainActivity.class).setup().get();
        refused.findViewById(R.id.llmi).performClick();
        assertFalse(Host.deny(refused));
        assertTrue(refused.nHomeFrag != null);

        NMainActivity main = main();
        // With no stored user the tabs show the guest set and home holds NHomeFrag; the two taps
        // then show each tab making its own fragment the one not hidden.
        assertTabs(main, "溯源", "村民", NHomeFrag.class);
        Host.click(R.id.llmi);
        assertTrue(shown(main) instanceof SourceFrag);
        Host.click(R.id.llfind);
        assertTrue(shown(main) instanceof VillagerFrag);

        Host.login("13800000001", "123456");
        // User 1 is stored with utype 0, which keeps the guest tab set even on a fresh launch.
        assertEquals(0, users().get(0).getUtype());
        assertTabs(main(), "溯源", "村民", NHomeFrag.class);

        Host.login("13800000002", "123456");
        main = main();
        // Users 2 and 3 get the other tab pair and MangeHomeFrag, checked on a new launch so the
        // choice comes from the user stored at start-up.
        assertTabs(main, "村民", "农产品", MangeHomeFrag.class);
        Host.click(R.id.llfind);
        assertTrue(shown(main) instanceof MaterialsFrag);

        Host.login("13800000003", "123456");
        main = main();
        assertTabs(main, "村民", "农产品", MangeHomeFrag.class);

        // log out from the profile: the guest's tabs come back
        Host.click(R.id.llMine);
        // Logging out goes through the profile screen and a confirmation dialog. Afterwards follow
        // returns the same main activity, the userinfo table is empty, and the first tab and name
        // area revert.
        Host.click(R.id.head_view);
        assertEquals(CustomUserInfoAct.class, Host.follow().getClass());
        Host.click(R.id.out_go);
        dialogClick("确认退出登录？", "确定");
        assertEquals(main, Host.follow());
        assertTrue(users().isEmpty());
        assertEquals("溯源", text(main, R.id.tvFriends));
        assertEquals("点击登录", text(main, R.id.mine_name));
    }

    @Test
    public void updateCheckDownloadsAndDeletesAPackageThatIsNotThisApp() throws Exception {
        // A random file name keeps this upload from meeting a file left by another run.
        String name = "/pigfiles/x" + new Random().nextInt(1000000) + ".apk";
        // The uploaded bytes are plain text, so the download completes but yields no installable
        // package.
        http("PUT", "https://cos.example" + name, "not an android package");
        // The current version record is saved here and written back in finally, so a failed
        // assertion cannot leave version 99.0 behind for other tests.
        JSONObject old = new JSONObject(http("POST", "https://farm-service.example/_stub/version", "{}"));
        try {
            http("POST", "https://farm-service.example/_stub/version",
                    "{\"version\":\"99.0\",\"url\":\"http://cos.example" + name + "\"}");
            // Version 99.0 is above the app's own, so the check at launch offers an update;
            // cancelling it leaves the manual check in About to be tested.
            main();
            dialogClick("检查到最新版本，是否更新？", "取消");

            Host.click(R.id.llMine);
            Host.click(R.id.about_rl);
            AboutUsAct about = (AboutUsAct) Host.follow();
            about.getRightA().performClick();
            Host.settle();
            dialogClick("检查到最新版本", "确定");
            File apk = new File(Environment.getExternalStorageDirectory(), "nnyz.apk");
            assertEquals("下载更新包失败", ShadowToast.getTextOfLatestToast());
            ProgressDialog pd = null;
            // The last ProgressDialog among the shown dialogs is kept; if none was shown, pd stays
            // null and the next line fails with a NullPointerException.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) pd = (ProgressDialog) d;
            assertTrue(Host.texts(pd.getWindow().getDecorView()).contains("请稍后，已下载: 100%"));
            // Progress at 100% shows the whole file arrived; the failure toast and the missing
            // file show the package was refused and then deleted.
            assertFalse(apk.exists());
        } finally {
            http("POST", "https://farm-service.example/_stub/version", old.toString());
        }
        ((AboutUsAct) Host.current()).getRightA().performClick();
        Host.settle();
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());

        // These two screens are only opened and checked for a piece of their text.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), AboutNNAct.class));
        assertTrue(Host.screen().contains("年猪"));
        Host.open(new Intent(RuntimeEnvironment.getApplication(), AccountSafeAct.class));
        assertTrue(Host.screen().contains("账号与安全"));
    }

    @Test
    public void registerWithCodeAndAvatarThenLogIn() throws Exception {
        String phone = Host.phone();
        main();
        Host.click(R.id.llMine);
        Host.click(R.id.head_view);
        Host.follow();
        Host.click(R.id.phone_go);
        RegistAct reg = (RegistAct) Host.follow();
        Host.click(R.id.r_head);
        pickPicture(1);
        // substring(7) keeps the digits from the eighth on, four of them for an 11-digit phone, so
        // each run gets a distinct user name.
        Host.type(R.id.r_name_edit, "新用户" + phone.substring(7));
        Host.type(R.id.r_phone, phone);
        Host.click(R.id.r_txt3);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        Host.click(R.id.v_sex2);
        Host.type(R.id.r_pwd, "pw" + phone);
        String code = Host.code(phone);
        // Any code other than the real one will do: a real code of 000000 is answered with 111111,
        // and any other with 000000.
        Host.type(R.id.r_yzm, code.equals("000000") ? "111111" : "000000");
        Host.click(R.id.r_go);
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        // The refused registration leaves the register screen as the current activity.
        assertEquals(reg, Host.current());
        Host.type(R.id.r_yzm, code);
        // another avatar picked, register tapped before its upload is done: no device path is sent
        Host.click(R.id.r_head);
        choosePicture(1);
        // This tap comes while the new avatar's upload is still pending, so it is refused; the
        // repeat tap below, made after that work has run, registers.
        Host.click(R.id.r_go);
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        Host.click(R.id.r_go);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAct.class, Host.follow().getClass());

        Host.type(R.id.l_phone, phone);
        Host.type(R.id.l_pwd, "pw" + phone);
        Host.click(R.id.login_go);
        Host.follow();
        UserInfoBean u = users().get(0);
        assertEquals(phone, u.getCellphone_no());
        // Tapping v_sex2 is expected to store gender 0.
        assertEquals(0, u.getGender());
        // The avatar must be a storage URL rather than the device file, and fetching it must
        // return data.
        assertTrue(u.getAvatar(), u.getAvatar().startsWith("http://cos.example/pigfiles/"));
        assertTrue(http("GET", u.getAvatar(), null).length() > 0);
    }

    @Test
    public void logInStoresTheUserAndTellsTheTabs() {
        NMainActivity main = main();
        Host.click(R.id.llMine);
        Host.click(R.id.head_view);
        Host.follow();
        // The third-party login only raises a toast here, and no user is stored.
        Host.click(R.id.wx_go);
        assertEquals("即将调起第三方授权", ShadowToast.getTextOfLatestToast());
        assertTrue(users().isEmpty());
        Host.type(R.id.l_phone, "13800000001");
        Host.type(R.id.l_pwd, "123456");
        Host.click(R.id.login_go);
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(main, Host.follow());
        // The server's user is stored, so its id, the Mine header name and the number line all
        // fill in.
        assertEquals("1", users().get(0).getId());
        assertEquals("张小宝", text(main, R.id.mine_name));
        assertTrue(Host.screen(), Host.screen().contains("妞妞编号：100006"));

        // Logging in as user 2 replaces the stored row and relabels the second tab.
        Host.login("13800000002", "123456");
        assertEquals("2", users().get(0).getId());
        assertEquals("农产品", text(main, R.id.tvdy));

        // the manager home of a later launch reloads its villages when another manager logs in
        main = main();
        assertTrue(shown(main) instanceof MangeHomeFrag);
        // Before the switch only the first manager's villages are listed; user 3's login leaves
        // one stored row, and the same fragment reloads with the other villages.
        assertTrue(Host.screen().contains("青山村"));
        assertFalse(Host.screen().contains("石门村"));
        Host.login("13800000003", "123456");
        assertEquals(1, users().size());
        assertTrue(Host.screen(), Host.screen().contains("石门村"));
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() {
        // Each step fills one more field, so the toasts show the order of checks: the phone first,
        // then the password, then the server's answer.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
        Host.click(R.id.login_go);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        Host.type(R.id.l_phone, "13800000001");
        Host.click(R.id.login_go);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        Host.type(R.id.l_pwd, "1234567");
        Host.click(R.id.login_go);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the login screen open.
        assertFalse(Host.current().isFinishing());
        assertTrue(users().isEmpty());
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        // The account comes from the API with password 123456, so only the reset flow is exercised
        // through the screens.
        String phone = registered();
        main();
        Host.click(R.id.llMine);
        Host.click(R.id.head_view);
        Host.follow();
        Host.click(R.id.forget);
        assertEquals(ForgetAct.class, Host.follow().getClass());
        Host.type(R.id.f_phone, phone);
        Host.click(R.id.r_txt3);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        // The code is read back for this phone; the new password is then the only one used to log
        // in.
        Host.type(R.id.f_yzm, Host.code(phone));
        Host.type(R.id.f_pwd, "new" + phone);
        Host.click(R.id.f_go);
        assertEquals(LoginAct.class, Host.follow().getClass());
        Host.type(R.id.l_phone, phone);
        Host.type(R.id.l_pwd, "new" + phone);
        Host.click(R.id.login_go);
        Host.follow();
        assertEquals(phone, users().get(0).getCellphone_no());
    }

    @Test
    public void profileChangesAvatarAndPhone() throws Exception {
        String phone = registered();
        main();
        // Logging in with 123456 works only because registered() stored the same derived password
        // the app sends.
        Host.login(phone, "123456");
        Host.click(R.id.llMine);
        Host.click(R.id.head_view);
        Host.follow();
        assertTrue(Host.screen().contains(phone));
        Host.click(R.id.duser_head);
        pickPicture(1);
        // Picking a picture on the profile uploads and saves it at once.
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        String avatar = users().get(0).getAvatar();
        assertTrue(avatar, avatar.startsWith("http://cos.example/pigfiles/"));

        Host.click(R.id.phone_view);
        assertEquals(BindPhoneAct.class, Host.follow().getClass());
        // A second fresh number is bound through a code sent to that number.
        String phone2 = Host.phone();
        Host.type(R.id.b_phone, phone2);
        Host.click(R.id.r_txt3);
        Host.type(R.id.editText, Host.code(phone2));
        Host.click(R.id.b_go);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        Host.follow();
        UserInfoBean u = users().get(0);
        assertEquals(phone2, u.getCellphone_no());
        // The server record is read directly to confirm that both the new phone and the earlier
        // avatar were kept.
        JSONObject server = new JSONObject(http("GET", "https://farm-service.example/api/users/" + u.getId() + "/", null));
        assertEquals(phone2, server.getString("cellphone_no"));
        assertEquals(avatar, server.getString("avatar"));
    }

    // ---- helpers ----

    /** Launches the app past the first-run screen and returns the main screen. */
    static NMainActivity main() {
        // The stored init flag makes the launch skip the first-run screen; if another screen opens
        // instead, the cast throws a ClassCastException.
        PerfHelper.setInfo("init", "1");
        Host.launch();
        return (NMainActivity) Host.follow();
    }

    static void assertTabs(NMainActivity main, String tab1, String tab2, Class<?> home) {
        assertEquals(tab1, text(main, R.id.tvFriends));
        assertEquals(tab2, text(main, R.id.tvdy));
        // The failure message is the shown fragment's string, or null when none is visible.
        assertTrue(String.valueOf(shown(main)), home.isInstance(shown(main)));
    }

    static android.support.v4.app.Fragment shown(NMainActivity main) {
        // Returns the first fragment in manager order that is not hidden, or null if there is
        // none.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<UserInfoBean> users() {
        // The userinfo table holds the logged-in user; the tests expect it to be empty after
        // logout and to hold one row after a login.
        return SQLStored.get(new SQLConfig("userinfo")).query(UserInfoBean.class);
    }

    /** Taps the button `label` of the showing dialog that contains `text`. */
    static void dialogClick(String text, String label) {
        // Dialogs are tried in the order they were shown, and the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View root = d.getWindow().getDecorView();
            // The label must equal one whole view's text, while text need only appear in all the
            // texts joined by a bar. For example, texts Update? and OK join to Update?|OK, which
            // matches text Update with label OK.
            if (d.isShowing() && Host.texts(root).contains(label) && String.join("|", Host.texts(root)).contains(text)) {
                find(root, label).performClick();
                Host.settle();
                return;
            }
        }
        // No showing dialog matched, so the test fails, naming both strings.
        throw new AssertionError("no dialog with " + text + " / " + label);
    }

    static View find(View v, String label) {
        // The walk is depth-first and returns the first TextView whose text equals the label;
        // buttons are TextViews, so button labels match too.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Picks item `item` of the open menu dialog and answers the gallery with a new picture. */
    static void pickPicture(int item) throws Exception {
        choosePicture(item);
        // Settling lets the app finish what the picked picture starts, such as its upload.
        Host.settle();
    }

    /** As pickPicture, but the app does not run on after the answer (an upload is still pending). */
    static void choosePicture(int item) throws Exception {
        // The first ListView in the newest dialog is used; getChildAt(item) needs that row to be
        // laid out.
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(item), item, item);
        Activity a = Host.current();
        // The gallery request that the item started is taken from the shadow and answered with a
        // file URI.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // nanoTime in the name gives each pick its own file, so a second pick is a different
        // picture.
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        try (OutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A new customer with password 123456, registered through the API (not the screens). */
    static String registered() throws Exception {
        String phone = Host.phone();
        String base = "https://farm-service.example/api/";
        // A code is requested first so that Host.code can return it for the register call.
        http("GET", base + "verification/?type=USER_REGISTER&cellphone_no=" + phone, null);
        String sha = Tools.shaEncrypt("123456");
        StringBuilder pw = new StringBuilder();
        // Only characters at even indexes are kept: a digest abcdef becomes ace.
        for (int i = 0; i < sha.length(); i += 2) pw.append(sha.charAt(i));
        http("POST", base + "users/register/", new JSONObject().put("cellphone_no", phone).put("username", "u" + phone)
                .put("password", pw).put("gender", 1).put("verification_code", Host.code(phone)).toString());
        return phone;
    }

    static String http(String method, String url, String body) throws Exception {
        // Every call sends authentication: test; a body is sent as UTF-8 JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authentication", "test");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Any 2xx passes, since 204 / 100 is 2, while 404 fails with the method, URL and code in
        // the message.
        assertTrue(method + " " + url + " -> " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter reads the whole stream as one token, and an empty body returns an
            // empty string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
