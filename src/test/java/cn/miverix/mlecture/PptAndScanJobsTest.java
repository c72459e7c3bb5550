/*
 * Exercises the home screen's PPT list, opening a slide deck in the sketchpad, and the QR scan
 * that links the phone to a PC, all against a local server on 127.0.0.1. Each test starts the
 * server and a home screen signed in for one phone number. It then adds resources to that user and
 * waits with StandIn.await for the list to settle. The list has a header and a footer row, so item
 * positions are shifted by one and counts by two. Pages hold ten items: more are fetched by
 * swiping up at the end, and a downward swipe at the top reloads the first page.
 */
package cn.miverix.mlecture;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import cn.miverix.mlecture.activity.ConfirmScanCodePptActivity;
import cn.miverix.mlecture.activity.MainActivity;
import cn.miverix.mlecture.activity.SketchpadMainActivity;
import cn.miverix.mlecture.utils.AppState;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PptAndScanJobsTest {

    private static final String PHONE = "13800000003";
    private StandInServer server;
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so no resources carry over between tests.
        server = StandIn.start();
        AppState.getInstance().activityCount = 1;
        // Gives the controller of a home screen already signed in as PHONE against this server.
        home = StandIn.home(server, PHONE);
        main = home.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView pptList() {
        return main.findViewById(R.id.xListViewppt);
    }

    /** Items shown, without the list's header and footer. */
    private int shown() {
        // Subtracts the header and footer rows.
        return pptList().getCount() - 2;
    }

    private String fileAt(int item) {
        // Adapter position 0 is the header, so item n is fetched at n + 1 and its file name is
        // read from the row view.
        View row = pptList().getAdapter().getView(item + 1, null, pptList());
        return ((TextView) row.findViewById(R.id.tvfile)).getText().toString();
    }

    private void openPptList(int expected) throws Exception {
        // The PPT mode button sits in the attach menu and must be visible before it can be
        // pressed.
        main.findViewById(R.id.attach).performClick();
        assertTrue(main.findViewById(R.id.mode_ppt).isShown());
        main.findViewById(R.id.mode_ppt).performClick();
        StandIn.await(() -> shown() == expected);
    }

    private void swipe(int fromY, int toY) {
        // One gesture at x = 50: down, a move to halfway, then up, each 100 ms apart.
        long now = SystemClock.uptimeMillis();
        pptList().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        pptList().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        pptList().dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Swipes up at the list's end, as a person would to see more. */
    private void loadMore(int expected) throws Exception {
        // Scrolls well past the last row so the upward swipe happens at the list's end, where it
        // asks for the next page.
        pptList().scrollListBy(10000);
        shadowOf(Looper.getMainLooper()).idle();
        swipe(300, 10);
        StandIn.await(() -> shown() == expected);
    }

    @Test
    public void pptListShowsResourcesAndPullsPages() throws Exception {
        for (int i = 1; i <= 13; i++) {
            server.addResource(PHONE, "ppt", "slides" + i + ".html", "1");
        }
        server.addResource(PHONE, "img", "photo.png", "1");
        // Thirteen PPT resources and one image: only PPT items are listed, ten on the first page.
        openPptList(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pptList().isShown());
        assertTrue(pptList().getChildCount() > 2);
        assertEquals("slides1.html", fileAt(0));
        // The second page brings the last three, 13 in all.
        loadMore(13);
        assertEquals("slides13.html", fileAt(12));

        main.findViewById(R.id.back).performClick();
        assertFalse(pptList().isShown());
        // Leaving and reopening the list starts again from the first page of ten before more can
        // be pulled.
        openPptList(10);
        loadMore(13);
        assertEquals("slides11.html", fileAt(10));

        // Added after the lists above were fetched; the pull below reloads only the first page, so
        // the count returns to ten.
        server.addResource(PHONE, "ppt", "late.html", "1");
        pptList().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A downward swipe at the top triggers the pull-to-refresh.
        swipe(10, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.await(() -> shown() == 10);
        assertEquals("slides1.html", fileAt(0));
    }

    @Test
    public void pullBeforeTheFirstPageComesStillLoadsTheList() throws Exception {
        server.addResource(PHONE, "ppt", "slides.html", "1");
        main.findViewById(R.id.attach).performClick();
        main.findViewById(R.id.mode_ppt).performClick();
        // Calls the refresh handler right after choosing PPT mode, before the first page has
        // arrived; the list must still fill.
        main.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.await(() -> shown() > 0);
    }

    @Test
    public void pptItemOpensSketchpadUnlessNotReady() throws Exception {
        // The status argument decides readiness: with "0" the row shows its status label and opens
        // nothing, and with "1" the row opens.
        server.addResource(PHONE, "ppt", "converting.html", "0");
        server.addResource(PHONE, "ppt", "ready.html", "1");
        openPptList(2);
        View notReady = pptList().getAdapter().getView(1, null, pptList());
        assertEquals(View.VISIBLE, notReady.findViewById(R.id.tvstatus).getVisibility());
        pptList().performItemClick(notReady, 1, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        pptList().performItemClick(pptList().getAdapter().getView(2, null, pptList()), 2, 0);
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(SketchpadMainActivity.class.getName(), board.getComponent().getClassName());
        // The sketchpad receives the file's address on the server in the ppturl extra and loads it
        // into its WebView.
        assertEquals("http://127.0.0.1:18080/files/ready.html", board.getStringExtra("ppturl"));
        SketchpadMainActivity sketchpad = Robolectric.buildActivity(SketchpadMainActivity.class, board).setup().get();
        WebView web = sketchpad.findViewById(R.id.Sketchad_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://127.0.0.1:18080/files/ready.html", shadowOf(web).getLastLoadedUrl());
    }

    private ShadowActivity.IntentForResult scan() {
        main.findViewById(R.id.shangchuan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Scanning goes through the barcode scanner's capture activity, started for a result.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        return scan;
    }

    @Test
    public void scanConnectsToPcAndShowsPushedPpt() throws Exception {
        server.addResource(PHONE, "ppt", "old.html", "1");
        // A file in the server's PC folder, which connecting is expected to push into the user's
        // resources.
        Files.write(new File(server.pcFolder, "lesson.html").toPath(), "<html></html>".getBytes());
        openPptList(1);
        ShadowActivity.IntentForResult scan = scan();
        // Returns the scan result to the home screen as the scanner would, with the QR text the
        // server offers.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.qrText()));
        StandIn.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConfirmScanCodePptActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(server.uuid, confirm.intent.getStringExtra("uuid"));
        assertEquals("127.0.0.1", confirm.intent.getStringExtra("host"));

        // The home screen goes to the background while the confirm screen runs.
        home.pause().stop();
        ConfirmScanCodePptActivity pc = Robolectric.buildActivity(ConfirmScanCodePptActivity.class, confirm.intent).setup().get();
        // Waits until the PC's file has reached the user's resource list, next to old.html.
        StandIn.await(() -> server.users.get(PHONE).resources.size() == 2);
        pc.findViewById(R.id.saomaseeppt).performClick();
        home.restart().start();
        // The confirm screen's result code is handed back to the home screen, which refreshes its
        // list on resume.
        shadowOf(main).receiveResult(confirm.intent, shadowOf(pc).getResultCode(), null);
        home.resume();
        StandIn.await(() -> shown() == 2);
        assertTrue(pptList().isShown());
        assertEquals("old.html", fileAt(0));
        assertEquals("lesson.html", fileAt(1));
    }

    @Test
    public void scanWithoutContentOrRefusedConnectionToasts() throws Exception {
        shadowOf(main).receiveResult(scan().intent, Activity.RESULT_CANCELED, null);
        assertEquals("未获取二维码信息", ShadowToast.getTextOfLatestToast());

        // A well-formed QR payload, Base64 JSON holding a uuid and a host, but with a uuid the
        // server does not know.
        String stranger = Base64.getEncoder().encodeToString("{\"uuid\":\"other\",\"host\":\"127.0.0.1\"}".getBytes());
        shadowOf(main).receiveResult(scan().intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, stranger));
        StandIn.await(() -> "链接失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Clears the earlier toast so the wait below only passes on a new failure message.
        ShadowToast.reset();
        // The right uuid, but a host address the server does not listen on.
        String unreachable = Base64.getEncoder().encodeToString(("{\"uuid\":\"" + server.uuid + "\",\"host\":\"127.0.0.2\"}").getBytes());
        shadowOf(main).receiveResult(scan().intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, unreachable));
        StandIn.await(() -> "链接失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
