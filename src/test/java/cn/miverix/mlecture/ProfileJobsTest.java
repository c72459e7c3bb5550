/*
 * Covers the profile screens reached from the home drawer: showing the fields the server returns
 * and editing one field through a separate input screen. It also covers uploading an avatar from
 * the camera or album, handing the store link to four share platforms, and refreshing the drawer
 * name when the profile closes. Each test starts a local server with one user and signs the home
 * screen in. It opens each next screen by building the activity from the intent the previous one
 * started, then hands results back with receiveResult. Server-side state lives in server.users,
 * which tests both change and read to check what the app sent.
 */
package cn.miverix.mlecture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import cn.miverix.mlecture.activity.MainActivity;
import cn.miverix.mlecture.activity.PersonalProfileActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.view.PersonalData;
import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static final String PHONE = "13800000004";
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.getInstance().activityCount = 1;
        // The user's name is what openProfile waits for, so each profile test knows the server's
        // answer has been shown.
        server.addUser(PHONE, "secret1").name = "王老师";
        main = StandIn.home(server, PHONE).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowActivity.IntentForResult profileFrom(int drawerRow) {
        main.findViewById(drawerRow).performClick();
        // Drawer rows open screens for a result; the test takes the started intent from the shadow
        // and builds the activity itself.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private PersonalProfileActivity openProfile() throws Exception {
        ShadowActivity.IntentForResult started = profileFrom(R.id.essentialInformation);
        // The recommend row opens the same activity class, so the FLAG extra is what sets this
        // opening apart.
        assertEquals(1, started.intent.getIntExtra("FLAG", 0));
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class, started.intent).setup().visible().get();
        StandIn.await(() -> "王老师".equals(text(profile, R.id.auther)));
        return profile;
    }

    @Test
    public void profileShowsServerFieldsAndHints() throws Exception {
        server.users.get(PHONE).city = "上海";
        PersonalProfileActivity profile = openProfile();
        assertEquals("上海", text(profile, R.id.city));
        // With no category on the server, the field shows its hint text instead.
        assertEquals("请输入门类", text(profile, R.id.category));
    }

    @Test
    public void editingAFieldSavesItOnTheServer() throws Exception {
        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.linecity).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The city row passes date 2, and the input screen shows the matching city hint.
        assertEquals(2, edit.intent.getIntExtra("date", 0));
        PersonalData data = Robolectric.buildActivity(PersonalData.class, edit.intent).setup().get();
        assertEquals("请输入城市", ((EditText) data.findViewById(R.id.infomation)).getHint().toString());
        ((EditText) data.findViewById(R.id.infomation)).setText("杭州");
        // The right button saves: the value reaches the server and CloudPrefs, and the screen
        // finishes.
        data.findViewById(R.id.right_view).performClick();
        StandIn.await(data::isFinishing);

        assertEquals("杭州", server.users.get(PHONE).city);
        assertEquals("杭州", CloudPrefs.get(data, "city", ""));
        // Feeding the input screen's result back updates the label, and the next edit intent
        // carries the new city.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(data).getResultCode(), null);
        assertEquals("杭州", text(profile, R.id.city));
        profile.findViewById(R.id.linecity).performClick();
        assertEquals("杭州", shadowOf(profile).getNextStartedActivityForResult().intent.getStringExtra("city"));
    }

    @Test
    public void avatarFromAlbumIsUploadedAndShown() throws Exception {
        // Installs a media store so that FakeMediaStore.add can give the picture a content URI for
        // the album pick.
        FakeMediaStore.install();
        File picture = new File(StoragePaths.getInstance().getTempDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersonalProfileActivity profile = openProfile();
        profile.findViewById(R.id.circleImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        // A camera shot comes first, its 8×8 bitmap in the data extra, before the album pick is
        // tried.
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        profile.findViewById(R.id.circleImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.systemalbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album returns a content URI, and the upload must send the file's exact bytes.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(picture)));

        StandIn.await(() -> server.users.get(PHONE).avatar != null);
        // The stored name is the part of the avatar URL after its last slash, looked up in the
        // server's upload folder.
        String stored = server.users.get(PHONE).avatar.substring(server.users.get(PHONE).avatar.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(server.folder, stored).toPath()));
        ImageView avatar = profile.findViewById(R.id.circleImageView);
        // The avatar is shown rounded once the upload has been handled.
        StandIn.await(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);

        // Cleared so the wait below only passes on a new upload, this time from a plain file URI.
        server.users.get(PHONE).avatar = null;
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        StandIn.await(() -> server.users.get(PHONE).avatar != null);
        String copied = server.users.get(PHONE).avatar.substring(server.users.get(PHONE).avatar.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(server.folder, copied).toPath()));
    }

    @Test
    public void recommendHandsEachPlatformTheStoreLink() throws Exception {
        ShadowActivity.IntentForResult started = profileFrom(R.id.recommendedfriends);
        PersonalProfileActivity recommend = Robolectric.buildActivity(PersonalProfileActivity.class, started.intent).setup().get();
        // The share recorder is static, so earlier entries are cleared before counting.
        OnekeyShare.shared.clear();
        for (int row : new int[]{R.id.weChatFriends, R.id.weChatFriendsCircle, R.id.qqFriends, R.id.sinaFriendsCircle}) {
            recommend.findViewById(row).performClick();
        }
        // One share per row, in the order pressed, each carrying the store link and the app icon
        // path.
        assertEquals(4, OnekeyShare.shared.size());
        String[] platforms = new String[4];
        for (int i = 0; i < 4; i++) {
            OnekeyShare share = OnekeyShare.shared.get(i);
            platforms[i] = share.platform;
            assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=cn.miverix.mlecture", share.url);
            assertEquals(StoragePaths.getInstance().getHeadPortraitDir() + "icon.png", share.imagePath);
        }
        assertEquals(Arrays.asList("Wechat", "WechatMoments", "QQ", "SinaWeibo"), Arrays.asList(platforms));
        // The icon file is written into the head-portrait folder for the shares to attach.
        assertTrue(new File(StoragePaths.getInstance().getHeadPortraitDir() + "icon.png").isFile());
    }

    @Test
    public void backFromProfileRefetchesTheDrawerName() throws Exception {
        StandIn.await(() -> "王老师".equals(text(main, R.id.nickname)));
        PersonalProfileActivity profile = openProfile();
        // Changed on the server only after the drawer has shown the old name, so the new one must
        // come from a fresh fetch.
        server.users.get(PHONE).name = "赵老师";
        profile.findViewById(R.id.left_btn).performClick();
        // Leaving the profile sets result code 3, and the home screen fetches the name again when
        // it receives that code.
        assertEquals(3, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, PersonalProfileActivity.class), 3, null);
        StandIn.await(() -> "赵老师".equals(text(main, R.id.nickname)));
    }
}
