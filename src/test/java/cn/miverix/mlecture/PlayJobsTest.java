/*
 * Drives the lecture player screen under Robolectric against real media files made with the ffmpeg
 * command line. Before each test a four-second clip and its cover image are written into the
 * session folders, and open() starts the player on that clip. The tests cover the first-run tip,
 * play and pause, seeking and the time labels, and keeping the position across a stop. They also
 * cover replacing a stretch of the narration, the countdown and cancel of a re-narration, and the
 * save choices offered when editing is done. The shared AppState singleton holds the recording
 * flag the tests watch, and awaitRunnerFree makes each ffmpeg command end before the next file is
 * written.
 */
package cn.miverix.mlecture;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.miverix.mlecture.activity.PlayvideoActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.FileUtils;
import cn.miverix.mlecture.utils.ModifyRecordingFfmpeg;
import cn.miverix.mlecture.media.recorder.PlaybackHandle;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    private String lecture;
    private ActivityController<PlayvideoActivity> controller;
    private PlayvideoActivity player;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives each test, so its recording flag is cleared here; later asserts
        // read it to tell whether a re-narration is running.
        AppState.getInstance().activityCount = 1;
        AppState.getInstance().recording = false;
        StoragePaths paths = StoragePaths.getInstance();
        paths.createDirs();
        // Opens the session that the folder getters below resolve into; the lecture, its cover and
        // the edit work folders all live under it.
        paths.initSession("13800000007");
        lecture = paths.getSessionVideosDir() + "waves.mp4";
        // A four-second lecture of 100 frames and its narration, with the edit lists that the app's ffmpeg join writes.
        RecordJobsTest.ffmpeg("-f", "lavfi", "-i", "color=c=green:s=64x48:d=4", "-f", "lavfi", "-i", "sine=f=440:d=4",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", lecture);
        // The cover shares the lecture's base name, and saving as a new copy is expected to
        // produce a matching waves_1.png next to waves_1.mp4.
        try (FileOutputStream cover = new FileOutputStream(paths.getSessionImagesDir() + "waves.png")) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
        }
        // The title is the base name the save-as-new copies are numbered from: waves_1, then
        // waves_2.
        AppState.getInstance().setTitle("waves");
    }

    @After
    public void tearDown() {
        // Null when a test never opened the player; tests that reopen it destroy the old one
        // first, so only the latest controller is torn down here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        // The player reads the file to play from the data_address extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayvideoActivity.class).putExtra("data_address", lecture);
        // setup() runs create, start and resume, and visible() attaches the window so clicks and
        // dialogs behave as on screen.
        controller = Robolectric.buildActivity(PlayvideoActivity.class, intent).setup().visible();
        player = controller.get();
        video().setDuration(4000);
        // The player's progress refresh reads the length, as once the phone's player has prepared the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The Robolectric shadow records the path, state, listeners and duration of the player's
     * VideoView without decoding anything.
     */
    private ShadowVideoView video() {
        return shadowOf((VideoView) player.findViewById(R.id.video));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsWithTipSeekLabelsRewindAndResume() throws Exception {
        // Removing the flag makes this a first run, so the player shows its tip dialog instead of
        // starting at once.
        AppPrefs.remove(RuntimeEnvironment.getApplication(), "isprompt");
        open();
        assertEquals(lecture, video().getVideoPath());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Ticking the do-not-show box both starts playback and stores isprompt as true, which the
        // reopen at the end relies on.
        tip.findViewById(R.id.noprompt).performClick();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(true, AppPrefs.get(player, "isprompt", false));

        // The same button toggles: the first press pauses, the second resumes.
        player.findViewById(R.id.playvideo_start).performClick();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        player.findViewById(R.id.playvideo_start).performClick();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        SeekBar seek = player.findViewById(R.id.seekbar);
        // With a maximum of 1000 the bar counts thousandths of the length: progress 750 of a 4000
        // ms clip maps to 750 / 1000 × 4000 = 3000 ms.
        assertEquals(1000, seek.getMax());
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 750, true);
        assertEquals(3000, ((VideoView) player.findViewById(R.id.video)).getCurrentPosition());
        // The periodic refresh then formats the length 4000 ms as 00:04 and the position 3000 ms
        // as 00:03, and sets the bar from the position: 3000 / 4000 × 1000 = 750.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("00:04", text(R.id.duration));
        assertEquals("00:03", text(R.id.has_played));
        assertEquals(750, seek.getProgress());

        // Reaching the end does not leave the position at 4000; the completion handler moves it
        // back to 500 ms.
        video().getOnCompletionListener().onCompletion(null);
        assertEquals(500, ((VideoView) player.findViewById(R.id.video)).getCurrentPosition());

        ((VideoView) player.findViewById(R.id.video)).seekTo(2500);
        // The position is 2500 ms when the player stops; moving to 0 while stopped checks that
        // resume seeks back to the kept value rather than keeping the view's own.
        controller.pause().stop();
        ((VideoView) player.findViewById(R.id.video)).seekTo(0);
        controller.restart().resume();
        assertEquals(2500, ((VideoView) player.findViewById(R.id.video)).getCurrentPosition());

        controller.pause().stop().destroy();
        open();
        // A dialog left from before may still be reported, so only a showing tip with its
        // do-not-show box counts as a failure.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.noprompt) != null);
        // With isprompt stored, the second opening plays straight away.
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    private static double seconds(String path) throws Exception {
        return RecordJobsTest.seconds(path);
    }

    /** The narration the microphone would have recorded, made with ffmpeg as the muxer would write it. */
    private static void narration(double seconds) throws Exception {
        // The file lands where the app reads its narration from; -use_editlist 0 writes the MP4
        // without an edit list.
        RecordJobsTest.ffmpeg("-f", "lavfi", "-i", "sine=f=880:d=" + seconds, "-c:a", "aac", "-use_editlist", "0",
                StoragePaths.getInstance().getSoundRecordingDir() + "luyin2.mp4");
    }

    /** Waits until the ffmpeg runner has ended its command: it takes one at a time, and the app's next step runs the next. */
    private static void awaitRunnerFree() throws InterruptedException {
        // Polls the ffmpeg singleton's private running field by reflection until its current
        // command has returned.
        StandIn.await(() -> !(boolean) ReflectionHelpers.getField(FFmpeg.getInstance(RuntimeEnvironment.getApplication()), "running"));
    }

    @Test
    public void reNarratingAPartRebuildsTheLecture() throws Exception {
        open();
        VideoView view = player.findViewById(R.id.video);
        // The rebuilt lecture is written here, and the player switches to this path when the
        // rebuild is done.
        String synthetic = StoragePaths.getInstance().getSyntheticDir() + "separatevideoaudio.mp4";
        // The edit writes its intermediate tracks into these folders, so they must exist before
        // separation starts.
        new File(StoragePaths.getInstance().getSeparateVideoAudioDir()).mkdirs();
        new File(StoragePaths.getInstance().getInterceptAudioDir()).mkdirs();
        new File(StoragePaths.getInstance().getAppendAudioDir()).mkdirs();
        new File(StoragePaths.getInstance().getSoundRecordingDir()).mkdirs();
        new File(StoragePaths.getInstance().getSyntheticDir()).mkdirs();
        // Longer files left by an earlier edit are replaced whole.
        Files.write(new File(StoragePaths.getInstance().getSeparateVideoAudioDir(), "out_audio.mp4").toPath(), new byte[1 << 20]);
        // Both placeholders are 1 MiB (1 << 20 bytes) of zeros; a rewrite leaves each far smaller,
        // which the size checks after the rebuild test.
        Files.write(new File(StoragePaths.getInstance().getAppendAudioDir(), "splicedaudio.mp4").toPath(), new byte[1 << 20]);

        // From 00:01 to 00:02: the first second and the last two stay, the middle is the new narration.
        ModifyRecordingFfmpeg session = new ModifyRecordingFfmpeg(player, view, "00:04");
        // The view's position when separation begins marks the start of the replaced stretch, here
        // 1000 ms; its position at finishRecording, 2000 ms, marks the end.
        view.seekTo(1000);
        session.beginSeparation(lecture);
        // The narration file must not be written while the separation command is still running in
        // the one-at-a-time runner.
        awaitRunnerFree();
        // One second of narration fills the gap from 1000 to 2000 ms exactly.
        narration(1);
        view.seekTo(2000);
        session.finishRecording(lecture);
        StandIn.await(() -> synthetic.equals(video().getVideoPath()));
        // The length stays 4 s within 0.3 s and all 100 frames survive, so the audio splice leaves
        // the picture track whole.
        assertEquals(4.0, seconds(synthetic), 0.3);
        assertEquals(100, RecordJobsTest.frames(synthetic));
        // After the rebuild, playback is put back at the start of the replaced stretch.
        assertEquals(1000, ((VideoView) player.findViewById(R.id.video)).getCurrentPosition());

        assertTrue(new File(StoragePaths.getInstance().getSeparateVideoAudioDir(), "out_audio.mp4").length() < 1 << 20);
        assertTrue(new File(StoragePaths.getInstance().getAppendAudioDir(), "splicedaudio.mp4").length() < 1 << 20);

        // The work folders emptied as a narration starts; a separation that fails leaves no picture track, and the rebuild ends its wait.
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getSeparateVideoAudioDir()));
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getInterceptAudioDir()));
        ModifyRecordingFfmpeg failed = new ModifyRecordingFfmpeg(player, view, "00:04");
        // This session separates a path that does not exist, so no picture track is produced.
        failed.beginSeparation(lecture + ".missing");
        awaitRunnerFree();
        narration(1);
        view.seekTo(2000);
        failed.finishRecording(lecture);
        // The latest dialog is the wait shown by finishRecording; the await below times out unless
        // it closes even though the rebuild has no picture to use.
        Dialog wait = ShadowDialog.getLatestDialog();
        StandIn.await(() -> !wait.isShowing());
        assertFalse(new File(StoragePaths.getInstance().getSeparateVideoAudioDir(), "out_video.mp4").exists());
    }

    private View popup(int id) {
        // Looks up the view among the player's open popups; a null result fails the test with a
        // clear message instead of a NullPointerException later.
        View view = StandIn.popup(player, id);
        if (view == null) {
            throw new AssertionError("no popup shows it");
        }
        return view;
    }

    @Test
    public void modifyCountsDownRecordsAndCancels() throws Exception {
        // Stored as already seen, so no tip dialog comes between opening and the re-narration
        // button.
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "isprompt", true);
        open();
        player.findViewById(R.id.xiugailuyin).performClick();
        // The label counts down 3, 2, 1 and then START before recording turns on.
        assertEquals(Arrays.asList("3", "2", "1", "START"), countdown());
        assertTrue(AppState.getInstance().recording);
        assertEquals("修改完成", text(R.id.xiugailuyin));
        assertEquals(View.VISIBLE, player.findViewById(R.id.quxiao).getVisibility());
        // The narration file exists as soon as recording starts, and the separation's picture
        // track follows shortly after.
        assertTrue(new File(StoragePaths.getInstance().getSoundRecordingDir() + "luyin2.mp4").exists());
        StandIn.await(() -> new File(StoragePaths.getInstance().getSeparateVideoAudioDir() + "out_video.mp4").length() > 0);

        android.media.AudioManager sound = (android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Music playback is muted while the microphone records, and cancelling lifts the mute.
        assertTrue(sound.isStreamMute(android.media.AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.quxiao).performClick();
        assertFalse(AppState.getInstance().recording);
        assertFalse(sound.isStreamMute(android.media.AudioManager.STREAM_MUSIC));
        // A clip ending after a cancel must not bring recording back, and the button label returns
        // to its idle text.
        video().getOnCompletionListener().onCompletion(null);
        assertFalse(AppState.getInstance().recording);
        assertEquals("修改录音", text(R.id.xiugailuyin));
        // Cancelling also empties the separation folder of the picture track made above.
        assertEquals(0, new File(StoragePaths.getInstance().getSeparateVideoAudioDir()).list().length);

        // A narration that can't be recorded is called off.
        File narrations = new File(StoragePaths.getInstance().getSoundRecordingDir());
        // The narration folder is emptied and swapped for an ordinary file of the same name, so
        // the recorder cannot create luyin2.mp4 inside it.
        FileUtils.deleteFile(narrations);
        assertTrue(narrations.delete() && narrations.createNewFile());
        player.findViewById(R.id.xiugailuyin).performClick();
        // If recording never turns on, the helper stops at its task bound; the labels it returns
        // are not needed here.
        countdown();
        awaitRunnerFree();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.getInstance().recording);
        assertEquals("修改录音", text(R.id.xiugailuyin));
        // The folder is restored so later steps find the narration directory again.
        assertTrue(narrations.delete() && narrations.mkdirs());
    }

    /** Runs the player's messages until the narration starts, and returns what the countdown label showed. */
    private List<String> countdown() {
        List<String> shown = new ArrayList<>();
        // The bound of 100000 tasks ends the loop when recording never begins.
        for (int i = 0; i < 100000 && !AppState.getInstance().recording; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String now = text(R.id.text_start);
            // Only changes are kept: an empty label is skipped and a repeat of the last entry is
            // not added again, so each countdown step appears once.
            if (!now.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
        }
        return shown;
    }

    /** Re-narrates from 00:00 to endMs with a narration of the given length, as the microphone would record it. */
    private void finishANarration(int endMs, int narrationSeconds) throws Exception {
        player.findViewById(R.id.xiugailuyin).performClick();
        countdown();
        assertTrue(AppState.getInstance().recording);
        awaitRunnerFree();
        ((VideoView) player.findViewById(R.id.video)).seekTo(endMs);
        player.findViewById(R.id.xiugailuyin).performClick();
        String recorded = StoragePaths.getInstance().getSoundRecordingDir() + "luyin2.mp4";
        // Waits up to 5000 ms for the recorder to finish writing its file, so the overwrite below
        // is not itself overwritten.
        PlaybackHandle.awaitWritten(recorded, 5000);
        // The recorded file is replaced by a real AAC tone of narrationSeconds, which the app's
        // rebuild then splices in.
        RecordJobsTest.ffmpeg("-f", "lavfi", "-i", "sine=f=880:d=" + narrationSeconds, "-c:a", "aac", "-use_editlist", "0", recorded);
        String synthetic = StoragePaths.getInstance().getSyntheticDir() + "separatevideoaudio.mp4";
        StandIn.await(() -> synthetic.equals(video().getVideoPath()));
        // Once the rebuilt lecture is playing, the back button shows the done label.
        assertEquals("完成", text(R.id.fanhui));
    }

    /** A digest of the file's audio packets. */
    private static String audio(String path) throws Exception {
        // Copies only the audio stream into ffmpeg's md5 muxer, so two files give equal digests
        // exactly when their audio packets match, whatever container holds them.
        return RecordJobsTest.output("ffmpeg", "-v", "error", "-i", path, "-map", "0:a", "-c", "copy", "-f", "md5", "-");
    }

    /** Done, then one of the save options, confirmed: the player closes. */
    private void save(int option) throws Exception {
        player.findViewById(R.id.fanhui).performClick();
        // The done button opens a popup of save options; the chosen option then asks for
        // confirmation in a dialog.
        popup(option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_confirm).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void doneOffersOverwriteSaveNewContinueAndDiscard() throws Exception {
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "isprompt", true);
        open();
        finishANarration(2000, 2);
        // The clip ending stops recording before the save choices are tried.
        video().getOnCompletionListener().onCompletion(null);
        assertFalse(AppState.getInstance().recording);

        player.findViewById(R.id.fanhui).performClick();
        // Continuing the revision closes the popup and keeps the player open.
        popup(R.id.save_continuerevision).performClick();
        assertFalse(player.isFinishing());

        save(R.id.save_savenew);
        // The first save-as-new copy takes the suffix _1 and gets its own cover and a stored date
        // under the key waves_1strDate.
        String copy = StoragePaths.getInstance().getSessionVideosDir() + "waves_1.mp4";
        assertEquals(4.0, seconds(copy), 0.3);
        assertTrue(new File(StoragePaths.getInstance().getSessionImagesDir() + "waves_1.png").length() > 0);
        assertFalse(((String) CloudPrefs.get(player, "waves_1strDate", "")).isEmpty());

        // A second copy takes the next free name and leaves the first one as it was.
        String first = audio(copy);
        controller.pause().stop().destroy();
        open();
        // This time the whole 4000 ms is re-narrated with a 3 s tone.
        finishANarration(4000, 3);
        save(R.id.save_savenew);
        // Saving the second copy must leave the first copy's audio unchanged.
        assertEquals(first, audio(copy));
        String second = StoragePaths.getInstance().getSessionVideosDir() + "waves_2.mp4";
        // When the whole lecture is re-narrated, the copy's audio packets are exactly those of the
        // narration file.
        assertEquals(audio(StoragePaths.getInstance().getSoundRecordingDir() + "luyin2.mp4"), audio(second));

        // Overwriting after re-narrating the whole lecture keeps the new narration.
        controller.pause().stop().destroy();
        open();
        finishANarration(4000, 4);
        save(R.id.save_overlay);
        // Overwriting writes the narration into the original path while keeping its length and all
        // 100 frames.
        assertEquals(audio(StoragePaths.getInstance().getSoundRecordingDir() + "luyin2.mp4"), audio(lecture));
        assertEquals(4.0, seconds(lecture), 0.3);
        assertEquals(100, RecordJobsTest.frames(lecture));

        controller.pause().stop().destroy();
        open();
        finishANarration(2000, 2);
        player.findViewById(R.id.fanhui).performClick();
        // Discarding all changes asks first: the player stays open until the confirm button is
        // pressed.
        popup(R.id.cancelallchanges).performClick();
        assertFalse(player.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.simple_dialog_confirm).performClick();
        assertTrue(player.isFinishing());
    }
}
