/*
 * Robolectric tests of the sketchpad board's recording: record and pause, pausing when the board
 * leaves the screen and the continue prompt on return, the last-minute countdown and the
 * thirty-minute stop, the exit popup's finish and cancel choices, the save form, and the
 * low-storage refusal. setUp builds a visible board after registering free storage, clearing the
 * static PptCache path list and setting the first-use flag, and tearDown resets the storage stats
 * and destroys whatever board the controller field holds by then. Taps go through the StandIn
 * helper and then idle the main looper, so posted work runs before the assertions. The longest
 * test swaps in a board launched from the home screen against a StandInServer, builds real
 * segments with the host's ffmpeg and measures the joined lecture with ffprobe.
 */
package cn.miverix.mlecture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import cn.miverix.mlecture.activity.MainActivity;
import cn.miverix.mlecture.recorder.VideoEncoder;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.CloudPrefs;
import standin.StandInServer;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.miverix.mlecture.activity.SketchpadMainActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * Reassigned by the end-to-end test to the board it launches from home, so tearDown always
     * destroys the board that is live at the end.
     */
    private ActivityController<SketchpadMainActivity> controller;
    private SketchpadMainActivity board;

    @Before
    public void setUp() {
        // A phone with room for recordings: 1 GB free on its storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // Fixed singleton values, so every test starts the board from the same shared state.
        AppState.getInstance().activityCount = 1;
        StoragePaths.getInstance().createDirs();
        // A static list that outlives a single board; tests count its entries as recorded
        // segments, so it must start empty.
        AppContext.PptCache.paths.clear();
        // With this flag true the board opens without its first-use overlay, which would otherwise
        // cover the tools.
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "firstsket", true);
        controller = Robolectric.buildActivity(SketchpadMainActivity.class).setup().visible();
        board = controller.get();
        // Runs the work the board posted while being created, so the first tap meets a settled
        // board.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Drops the registered stats so a low-storage registration cannot leak into the next test.
        ShadowStatFs.reset();
        controller.pause().stop().destroy();
    }

    /**
     * Clicks a toolbar view and then runs the main-thread work the click posted.
     */
    private void tap(int id) throws InterruptedException {
        StandIn.click(board.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordStartsAndPauses() throws Exception {
        tap(R.id.record);
        // The ticking thread is a private field, read by reflection so the test can later check
        // that pausing ends it.
        java.lang.reflect.Field loopThread = SketchpadMainActivity.class.getDeclaredField("loopThread");
        loopThread.setAccessible(true);
        Thread ticks = (Thread) loopThread.get(board);
        assertTrue(AppState.getInstance().recording);
        Chronometer time = board.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, time.getVisibility());
        // Opaque red: the chronometer is tinted while recording.
        assertEquals(0xFFFF0000, time.getCurrentTextColor());
        assertEquals(R.drawable.recording_2x, shadowOf(board.findViewById(R.id.record).getBackground()).getCreatedFromResId());
        // A real sleep, because the ticking thread runs off the main looper; the idle afterwards
        // runs whatever it posted meanwhile.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.record);
        assertFalse(AppState.getInstance().recording);
        assertEquals(R.drawable.pause_2x, shadowOf(board.findViewById(R.id.record).getBackground()).getCreatedFromResId());
        // Waits at most two seconds; a thread still alive afterwards means pausing did not stop
        // the ticks.
        ticks.join(2000);
        assertFalse(ticks.isAlive());
    }

    @Test
    public void leavingPausesAndComingBackAsksToContinue() throws Exception {
        AppState.getInstance().activityCount = 1;
        tap(R.id.record);
        // Advances the main looper's clock twelve minutes into the take before the board is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12));
        controller.pause().stop();
        // Stopping the activity alone must pause recording.
        assertFalse(AppState.getInstance().recording);
        Thread.sleep(50);
        controller.restart().resume();
        // On return the board asks whether to continue; its positive button resumes recording.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("录制已暂停，是否继续？", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.getInstance().recording);

        // Leaving through the attachment picker is a planned exit, so returning must not raise a
        // new prompt: the latest dialog is still the first one.
        StandIn.click(board.findViewById(R.id.attachment));
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lastMinuteCountsDownAndThirtyMinutesStop() throws Exception {
        tap(R.id.record);
        // The host never tells the view that its window shows, so the chronometer is told here, as a phone's window would.
        board.findViewById(R.id.chronometer).dispatchWindowVisibilityChanged(View.VISIBLE);
        // 29 × 60 + 2 = 1742 s, two seconds into the last minute: the countdown shows and
        // recording goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29 * 60 + 2));
        assertEquals(View.VISIBLE, board.findViewById(R.id.count_down_timer).getVisibility());
        assertTrue(AppState.getInstance().recording);
        // 1742 + 60 = 1802 s, past the 1800 s limit, so recording stops; a further tap is refused
        // with the time-limit toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(AppState.getInstance().recording);
        tap(R.id.record);
        assertFalse(AppState.getInstance().recording);
        assertEquals("已达到录制时限！", ShadowToast.getTextOfLatestToast());
    }

    /** A phone's encoder: it takes the board's frames through an input surface, which the host's codec lacks. */
    @org.robolectric.annotation.Implements(android.media.MediaCodec.class)
    public static class SurfaceCodec extends org.robolectric.shadows.ShadowMediaCodec {
        @org.robolectric.annotation.Implementation
        protected android.view.Surface createInputSurface() {
            // A Surface over a SurfaceTexture with texture name 0 gives the encoder an object to
            // draw into, which is all these tests need from it.
            return new android.view.Surface(new android.graphics.SurfaceTexture(0));
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SurfaceCodec.class)
    public void exitWhileRecordingOffersFinishAndCancelDropsTheTake() throws Exception {
        tap(R.id.record);
        // Waits until a first thumbnail exists, which shows the encoder really produced frames.
        StandIn.await(() -> AppState.getInstance().getThumbnail() != null);
        tap(R.id.exit);
        popup(R.id.record_finish);
        // The finished take is listed once in PptCache; cancel must both finish the board and drop
        // that entry.
        assertEquals(1, AppContext.PptCache.paths.size());
        popup(R.id.record_cancel).performClick();
        assertTrue(board.isFinishing());
        assertTrue(AppContext.PptCache.paths.isEmpty());
    }

    @Test
    public void finishSavesWithoutTheCoverFolder() throws Exception {
        // A pending segment alone makes the exit popup offer finish, without any real recording.
        board.pendingPaths.add("segment.mp4");
        tap(R.id.exit);
        popup(R.id.record_finish).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        for (int field : new int[]{R.id.video_name, R.id.author_name, R.id.city, R.id.video_category, R.id.video_introduction}) {
            ((EditText) form.findViewById(field)).setText("x");
        }
        // Removes the cover folder entirely, so saving must still succeed and finish with result
        // code 1 when that folder is missing.
        File covers = new File(StoragePaths.getInstance().getSessionImagesDir());
        cn.miverix.mlecture.utils.FileUtils.deleteDirFiles(covers);
        assertTrue(covers.delete());
        form.findViewById(R.id.right_view).performClick();
        assertTrue(board.isFinishing());
        assertEquals(1, shadowOf(board).getResultCode());
    }

    @Test
    public void tooLittleStorageRefusesToRecord() throws Exception {
        // 100 blocks, one free and available: at Robolectric's 4096-byte block size that leaves 4
        // KB, below what recording needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        tap(R.id.record);
        assertFalse(AppState.getInstance().recording);
        assertEquals("系统内存不足，无法录制！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A segment as VideoEncoder.release makes it: the board's video merged with the narration. Like
     * the phone's muxer, ffmpeg writes the two inputs without edit lists.
     */
    private static String segment(File dir, String color, int seconds) throws Exception {
        File video = new File(dir, color + "-video.mp4");
        File audio = new File(dir, color + "-audio.mp4");
        // A solid-colour 64×48 H.264 track of the given length, in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=64x48:d=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-use_editlist", "0", video.getPath());
        // A sine tone of the same length as the narration track.
        ffmpeg("-f", "lavfi", "-i", "sine=d=" + seconds, "-c:a", "aac", "-use_editlist", "0", audio.getPath());
        String merged = new File(dir, color + ".mp4").getPath();
        VideoEncoder.merge(video.getPath(), audio.getPath(), merged);
        return merged;
    }

    static void ffmpeg(String... args) throws Exception {
        // -y overwrites outputs from an earlier run and -loglevel error keeps only failures in the
        // output.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        command.addAll(Arrays.asList(args));
        // inheritIO lets ffmpeg's errors reach the test log; any non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** What the command prints, trimmed. */
    static String output(String... command) throws Exception {
        // Reads stdout to its end; the exit code is not checked, so a failed probe shows up as a
        // parse error in the caller.
        return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
    }

    static int frames(String path) throws Exception {
        // -count_frames decodes the stream and counts frames, and csv=p=0 prints just the number.
        return Integer.parseInt(output("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", path));
    }

    static double seconds(String path) throws Exception {
        // The container's duration in seconds, as ffprobe prints it.
        return Double.parseDouble(output("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    @Test
    public void finishSavesTheLectureAndHomeJoinsItsSegments() throws Exception {
        // The setUp board is destroyed so that only the board launched from home is live; the
        // controller field is replaced below.
        controller.pause().stop().destroy();
        StandInServer server = StandIn.start();
        try {
            server.addUser("13800000006", "secret1").name = "周老师";
            Intent home = StandIn.logIn(server, "13800000006");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
            // The image mode starts the board for a result; that very intent is used to build the
            // board, so its result can be handed back to home.
            StandIn.click(main.findViewById(R.id.mode_image));
            ShadowActivity.IntentForResult boardRequest = shadowOf(main).getNextStartedActivityForResult();
            controller = Robolectric.buildActivity(SketchpadMainActivity.class, boardRequest.intent).setup().visible();
            board = controller.get();

            // Records until a thumbnail exists and pauses, so the board holds a real take before
            // the prepared segments are added.
            tap(R.id.record);
            StandIn.await(() -> AppState.getInstance().getThumbnail() != null);
            tap(R.id.record);
            File work = Files.createTempDirectory("segments").toFile();
            // Two real segments, 2 s blue then 1 s red, added both to the board's pending list and
            // to PptCache as recorded takes would be.
            for (String part : new String[]{segment(work, "blue", 2), segment(work, "red", 1)}) {
                board.pendingPaths.add(part);
                AppContext.PptCache.paths.add(part);
            }

            tap(R.id.exit);
            popup(R.id.record_finish).performClick();
            Dialog form = ShadowDialog.getLatestDialog();
            // The author field comes prefilled with the logged-in user's name.
            assertEquals("周老师", text(form, R.id.author_name));
            View save = form.findViewById(R.id.right_view);
            save.performClick();
            // Saving with no video name is refused with a name-required toast.
            assertEquals("请输入视频名称", ShadowToast.getTextOfLatestToast());
            // A file already named after the chosen title in the videos folder makes saving refuse
            // the name; it is removed before the final save.
            new File(StoragePaths.getInstance().getSessionVideosDir() + "taken.mp4").createNewFile();
            ((EditText) form.findViewById(R.id.video_name)).setText("taken");
            ((EditText) form.findViewById(R.id.city)).setText("南京");
            ((EditText) form.findViewById(R.id.video_category)).setText("物理");
            ((EditText) form.findViewById(R.id.video_introduction)).setText("浮力");
            save.performClick();
            assertEquals("视频名称已经存在，请重新命名！", ShadowToast.getTextOfLatestToast());
            new File(StoragePaths.getInstance().getSessionVideosDir() + "taken.mp4").delete();
            ((EditText) form.findViewById(R.id.video_name)).setText("buoyancy");
            save.performClick();
            assertTrue(board.isFinishing());
            assertEquals(1, shadowOf(board).getResultCode());
            // Form fields are stored under the video name followed by a field key, so the city for
            // "buoyancy" sits at "buoyancycityText".
            assertEquals("南京", CloudPrefs.get(board, "buoyancycityText", ""));
            assertFalse(((String) CloudPrefs.get(board, "buoyancystrDate", "")).isEmpty());
            // The cover is saved as a 300×200 PNG named after the video.
            Bitmap cover = BitmapFactory.decodeFile(StoragePaths.getInstance().getSessionImagesDir() + "buoyancy.png");
            assertEquals(300, cover.getWidth());
            assertEquals(200, cover.getHeight());

            String lecture = StoragePaths.getInstance().getSessionVideosDir() + "buoyancy.mp4";
            // The host's retriever cannot read the file, so a 3000 ms duration is registered for
            // the lecture path before home lists it.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(lecture), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            // Hands home the board's result as if the board had returned; the grid fills
            // asynchronously, hence the wait.
            shadowOf(main).receiveResult(boardRequest.intent, 1, shadowOf(board).getResultIntent());
            GridView grid = main.findViewById(R.id.gridView);
            StandIn.await(() -> grid.getCount() == 1);
            // 2 s + 1 s of segments join to about 3 s; ffmpeg's colour source runs at 25 fps by
            // default, so 50 + 25 = 75 frames.
            assertEquals(3.0, seconds(lecture), 0.3);
            assertEquals(75, frames(lecture));
            // Joining the segments empties the shared path list.
            assertTrue(AppContext.PptCache.paths.isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Fails with a clear message rather than handing back null, which would only surface later as
     * a NullPointerException at the click.
     */
    private View popup(int id) {
        View view = StandIn.popup(board, id);
        if (view == null) {
            throw new AssertionError("no popup shows it");
        }
        return view;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
