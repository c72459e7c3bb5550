/*
 * Exercises the home screen, MainActivity, after logging in to the test server from StandIn. It
 * covers the lecture grid, playback, deleting, uploading, sharing, the side drawer, logout and the
 * first-run overlay. Each test first writes lecture files, preferences or server data, then builds
 * MainActivity through open() with the intent logIn returned. It drives the screen with clicks and
 * reads the outcomes from Robolectric's shadows for toasts, dialogs and started activities.
 * lecture() creates the files and metadata the grid lists, and the server is stopped in tearDown()
 * after every test.
 */
package cn.miverix.mlecture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import cn.miverix.mlecture.activity.LoginActivity;
import cn.miverix.mlecture.activity.MainActivity;
import cn.miverix.mlecture.activity.PlayvideoActivity;
import cn.miverix.mlecture.view.SlidingMenu;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.CloudPrefs;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Started fresh in setUp() for each test; tests read and change its lectures, users and files.
     */
    private StandInServer server;
    private Intent home;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.getInstance().activityCount = 1;
        // open() launches MainActivity with the intent logIn returns, so every test runs logged in
        // as this phone number.
        home = StandIn.logIn(server, "13800000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A lecture as the sketchpad leaves it: the video, its 300x200 cover, its date and the duration the media framework reports. */
    private String lecture(String title, String date, long durationMs) throws Exception {
        // Both files are named after the title under the StoragePaths session folders; the delete
        // and share tests look the cover up by that name.
        StoragePaths paths = StoragePaths.getInstance();
        File video = new File(paths.getSessionVideosDir() + title + ".mp4");
        // The video is an empty file; its duration comes only from the metadata registered below,
        // not from its bytes.
        new FileOutputStream(video).close();
        try (FileOutputStream cover = new FileOutputStream(paths.getSessionImagesDir() + title + ".png")) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
        }
        // The date is stored under the title plus "strDate", the key the delete test expects
        // cleared. An empty string makes the lecture undated.
        CloudPrefs.put(RuntimeEnvironment.getApplication(), title + "strDate", date);
        // Robolectric's retriever returns this duration for that path; for example, 125000 ms
        // shows as 02:05 in the grid.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return video.getPath();
    }

    /**
     * Idling the main looper runs the tasks posted during start-up, so the grid and texts are
     * filled before the caller reads them.
     */
    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * with that id is under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lectures are sorted by date, newest first, with the undated one last. 61000 ms is 61 s and
     * shows as 01:01; 125000 ms shows as 02:05. While lectures exist, the intro stays gone.
     */
    @Test
    public void listShowsLecturesNewestFirst() throws Exception {
        lecture("older", "2026年01月02日 10:00:00", 125000);
        lecture("newer", "2026年03月04日 09:30:00", 61000);
        lecture("undated", "", 1000);
        MainActivity main = open();
        GridView grid = main.findViewById(R.id.gridView);
        assertEquals(3, grid.getChildCount());
        assertEquals("undated", text(grid.getChildAt(2), R.id.video_name));
        assertEquals("", text(grid.getChildAt(2), R.id.video_date));
        View first = grid.getChildAt(0);
        assertEquals("newer", text(first, R.id.video_name));
        assertEquals("2026年03月04日 09:30:00", text(first, R.id.video_date));
        assertEquals("01:01", text(first, R.id.duration));
        assertEquals("02:05", text(grid.getChildAt(1), R.id.duration));
        assertEquals(View.GONE, main.findViewById(R.id.intro).getVisibility());
    }

    @Test
    public void everyLectureCanBeScrolledToWithItsDuration() throws Exception {
        // Five lectures dated one day apart, with lessonN lasting N minutes. Newest first puts
        // lesson1 at index 4, so that cell's duration reads 01:00.
        for (int i = 1; i <= 5; i++) {
            lecture("lesson" + i, "2026年01月0" + i + "日 10:00:00", 60000 * i);
        }
        MainActivity main = open();
        assertFalse(main.findViewById(R.id.mode_image).isShown());
        assertFalse(main.findViewById(R.id.mode_ppt).isShown());
        GridView grid = main.findViewById(R.id.gridView);
        View last = grid.getChildAt(4);
        View lectures = main.findViewById(R.id.mainroot);
        ((View) lectures.getParent()).scrollTo(0, lectures.getHeight());
        // Scrolling the container by the list's height has to bring the last cell fully into view.
        // Its visible rect must match its full height, and it must end above the attach view.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(last.getGlobalVisibleRect(seen));
        assertEquals(last.getHeight(), seen.height());
        int[] cell = new int[2];
        int[] attach = new int[2];
        last.getLocationOnScreen(cell);
        main.findViewById(R.id.attach).getLocationOnScreen(attach);
        assertTrue(cell[1] + last.getHeight() <= attach[1]);
        assertEquals("01:00", text(last, R.id.duration));
        // A width above zero shows the duration label was laid out, not just given text.
        assertTrue(last.findViewById(R.id.duration).getWidth() > 0);
    }

    @Test
    public void emptyListShowsIntroTexts() throws Exception {
        // File.delete() succeeds on a directory only when it exists and is empty, so this also
        // asserts that before MainActivity reads the folder.
        assertTrue(new File(StoragePaths.getInstance().getSessionVideosDir()).delete());
        MainActivity main = open();
        assertEquals(0, ((GridView) main.findViewById(R.id.gridView)).getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.intro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void tappingThumbnailPlaysTheLecture() throws Exception {
        String path = lecture("intro", "2026年01月02日 10:00:00", 5000);
        MainActivity main = open();
        ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.id_item_image1).performClick();
        // The click goes to the thumbnail inside the cell, not the cell itself. The path handed to
        // the player is the one lecture() returned.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayvideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("data_address"));
        assertEquals("intro", AppState.getInstance().getTitle());
    }

    @Test
    public void deleteRemovesSelectedLecturesAndTheirData() throws Exception {
        String a = lecture("a", "2026年01月01日 10:00:00", 5000);
        String b = lecture("b", "2026年01月02日 10:00:00", 5000);
        lecture("c", "2026年01月03日 10:00:00", 5000);
        // Marking "a" uploaded lets the test check that deleting clears that flag too.
        CloudPrefs.put(RuntimeEnvironment.getApplication(), "auploaded", true);
        MainActivity main = open();
        main.findViewById(R.id.edit).performClick();
        View bin = main.findViewById(R.id.rubbish_unable_frame);
        // Tapping the bin with nothing selected must not open a confirm dialog.
        bin.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GridView grid = main.findViewById(R.id.gridView);
        // The grid is newest first (c, b, a), so children 1 and 2 are b and a.
        grid.getChildAt(1).findViewById(R.id.id_item_image1).performClick();
        grid.getChildAt(2).findViewById(R.id.id_item_image1).performClick();
        bin.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion work posted to the main looper runs here, before files and prefs are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        assertFalse(new File(StoragePaths.getInstance().getSessionImagesDir() + "a.png").exists());
        // Both per-title keys are read back with defaults, so a removed key and a key reset to its
        // default both pass.
        assertEquals("", CloudPrefs.get(main, "astrDate", ""));
        assertEquals(false, CloudPrefs.get(main, "auploaded", false));
        assertEquals(1, grid.getCount());
        assertEquals("c", text(grid.getChildAt(0), R.id.video_name));
    }

    /**
     * The item button first shows a prompt dialog. Its upok button opens the upload form, which
     * then becomes the latest dialog.
     */
    private Dialog openUploadForm(MainActivity main) {
        ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.id_item_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upok).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void uploadSendsVideoAndPosterThenMarksUploaded() throws Exception {
        lecture("lesson", "2026年01月02日 10:00:00", 5000);
        MainActivity main = open();
        Dialog form = openUploadForm(main);
        // The form comes prefilled with the lecture's title.
        assertEquals("lesson", text(form.findViewById(android.R.id.content), R.id.video_name));
        ((EditText) form.findViewById(R.id.author_name)).setText("张三");
        ((EditText) form.findViewById(R.id.cityname)).setText("北京");
        ((EditText) form.findViewById(R.id.videotype)).setText("数学");
        ((EditText) form.findViewById(R.id.video_introduction)).setText("");
        // An empty introduction is rejected with a toast and leaves the form open, so nothing is
        // sent.
        form.findViewById(R.id.right_view).performClick();
        assertEquals("请输入视频介绍", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.video_introduction)).setText("分数");
        form.findViewById(R.id.right_view).performClick();
        // The upload finishes asynchronously, so await polls until the success toast appears.
        StandIn.await(() -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.lectures.size());
        Map<String, String> uploaded = server.lectures.get(0);
        assertEquals("lesson", uploaded.get("title"));
        // The server keeps uploaded files in its folder under the names recorded in each lecture
        // map. The poster must be non-empty; the video need only exist, since lecture() wrote it
        // empty.
        assertTrue(new File(server.folder, uploaded.get("video")).isFile());
        assertTrue(new File(server.folder, uploaded.get("poster")).length() > 0);
        // A successful upload stores the uploaded flag and the server's video token under the
        // title, as "lessonuploaded" and "lessonvideo_token".
        assertEquals(true, CloudPrefs.get(main, "lessonuploaded", false));
        assertEquals(uploaded.get("video_token"), CloudPrefs.get(main, "lessonvideo_token", ""));
    }

    @Test
    public void notAskingAgainUploadsNothingAndAFailedUploadEnds() throws Exception {
        lecture("lesson", "2026年01月02日 10:00:00", 5000);
        MainActivity main = open();
        ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.id_item_btn).performClick();
        // Choosing notprompt and then left_btn dismisses the prompt without uploading, and the
        // second open below shows the prompt does not come back.
        ShadowDialog.getLatestDialog().findViewById(R.id.notprompt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertEquals(false, CloudPrefs.get(main, "lessonuploaded", false));

        // On a fresh MainActivity the item button now opens the form directly, so the latest
        // dialog is the form.
        main = open();
        ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.id_item_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.author_name)).setText("张三");
        ((EditText) form.findViewById(R.id.cityname)).setText("北京");
        ((EditText) form.findViewById(R.id.videotype)).setText("数学");
        ((EditText) form.findViewById(R.id.video_introduction)).setText("分数");
        // Stopping the server makes the request fail. The loading dialog shows until the failure
        // toast, then it is dismissed.
        server.stop();
        form.findViewById(R.id.right_view).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        StandIn.await(() -> "上传失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(loading.isShowing());
    }

    @Test
    public void shareHandsEachPlatformTheLectureLink() throws Exception {
        lecture("shared", "2026年01月02日 10:00:00", 5000);
        // Marks the lecture uploaded with token VT1, which every share link below has to carry.
        CloudPrefs.put(RuntimeEnvironment.getApplication(), "shareduploaded", true);
        CloudPrefs.put(RuntimeEnvironment.getApplication(), "sharedvideo_token", "VT1");
        MainActivity main = open();
        // OnekeyShare.shared collects each share request; clearing it drops anything recorded
        // earlier.
        OnekeyShare.shared.clear();
        int[] platforms = {R.id.haoyou, R.id.pengyouquan, R.id.Qqfriend, R.id.sinafriendscircle};
        // Each pass reopens the dialog with the item button and clicks one platform. That records
        // one share per pass, in the order of platforms.
        for (int platform : platforms) {
            ((GridView) main.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.id_item_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        }
        assertEquals(4, OnekeyShare.shared.size());
        assertEquals("Wechat", OnekeyShare.shared.get(0).platform);
        assertEquals("http://share.example/application/index/view?video_token=VT1", OnekeyShare.shared.get(1).url);
        assertEquals("QQ", OnekeyShare.shared.get(2).platform);
        // The fourth platform carries the link in titleUrl and uses the lecture's cover PNG as its
        // image.
        assertEquals("http://share.example/v2/api/view-basic?video_token=VT1", OnekeyShare.shared.get(3).titleUrl);
        assertEquals(StoragePaths.getInstance().getSessionImagesDir() + "shared.png", OnekeyShare.shared.get(3).imagePath);
    }

    @Test
    public void drawerShowsProfileAndTogglesWithAvatar() throws Exception {
        // The avatar file sits in the server's folder, and the user record's avatar field points
        // at it.
        File avatar = new File(server.folder, "face.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.users.get("13800000002").avatar = "http://127.0.0.1:18080/files/face.png";
        server.users.get("13800000002").name = "李老师";
        MainActivity main = open();
        // Profile loading is asynchronous: the test first waits for the nickname, then for both
        // avatar views to hold rounded drawables.
        StandIn.await(() -> "李老师".equals(text(main.getWindow().getDecorView(), R.id.nickname)));
        ImageView content = main.findViewById(R.id.img_head_portrait_content);
        ImageView inMenu = main.findViewById(R.id.img_head_portrait_menu);
        StandIn.await(() -> content.getDrawable() instanceof RoundedBitmapDrawable && inMenu.getDrawable() instanceof RoundedBitmapDrawable);
        SlidingMenu menu = main.findViewById(R.id.sliding_menu);
        main.findViewById(R.id.img_head_portrait_content).performClick();
        assertTrue(menu.isMenuOpen());
        // With the drawer open, back only closes it; no exit dialog appears.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isMenuOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutFinishesEverythingAndClearsPassword() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.exitLogin).performClick();
        // Confirming the logout dialog finishes MainActivity and starts LoginActivity. The login
        // screen keeps the phone number and shows an empty password.
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_confirm).performClick();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", text(login.getWindow().getDecorView(), R.id.pwd));
        assertEquals("13800000002", text(login.getWindow().getDecorView(), R.id.phone));
    }

    @Test
    public void firstRunOverlayUntilIknowThenBackAsksBeforeExit() throws Exception {
        // Removing "firstmain" makes the home screen show its Iknow overlay again.
        AppPrefs.remove(RuntimeEnvironment.getApplication(), "firstmain");
        MainActivity main = open();
        View know = main.findViewById(R.id.Iknow);
        // A single ACTION_DOWN touch removes the overlay from the view tree. A second open shows
        // the choice is remembered and the overlay stays away.
        know.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(main.findViewById(R.id.Iknow));
        assertNull(open().findViewById(R.id.Iknow));

        // With the drawer closed, back asks before exiting. The positive button finishes the
        // activity once the main looper runs.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出么？", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
