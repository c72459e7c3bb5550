/*
 * Drives the insert screen opened from the sketchpad board and checks what each pick puts on the
 * board. The picks are shapes, album pictures, camera photos and clips, cloud pictures, and PC
 * images bound by QR scan. setUp() logs in, installs FakeMediaStore and builds the board, then
 * clicks its attachment button. It builds InsertActivity from the intent the board started for
 * result. After a pick, InsertActivity finishes; returnToBoard() hands its result back to the
 * board, or a test reads the board straight away. Native graphics mode lets drawn pixels be read
 * back.
 */
package cn.miverix.mlecture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import cn.miverix.mlecture.activity.AlbumItemActivity;
import cn.miverix.mlecture.activity.ConfirmScanCodeImageActivity;
import cn.miverix.mlecture.activity.InsertActivity;
import cn.miverix.mlecture.activity.SketchpadMainActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.view.MyRelativeLayout;
import cn.miverix.mlecture.view.SketchpadView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsertJobsTest {

    /**
     * The logged-in user; cloud resources are added under this phone number.
     */
    private static final String PHONE = "13800000005";
    private StandInServer server;
    /**
     * Kept so tearDown() can take the board through pause, stop and destroy.
     */
    private ActivityController<SketchpadMainActivity> boardController;
    private SketchpadMainActivity board;
    /**
     * The board's request for InsertActivity. Its intent is reused to rebuild the insert screen
     * and to route results back.
     */
    private ShadowActivity.IntentForResult insertRequest;
    private InsertActivity insert;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.getInstance().activityCount = 1;
        // Reset before each test; the album test expects it to reach 5 after five pictures are
        // placed.
        AppState.getInstance().index = 0;
        StandIn.logIn(server, PHONE);
        // Installed, empty, before any activity is built, so album and clip queries reach this
        // store.
        FakeMediaStore.install();
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "firstsket", true);
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "firinsert", true);
        boardController = Robolectric.buildActivity(SketchpadMainActivity.class).setup().visible();
        board = boardController.get();
        // The attachment button starts InsertActivity for result. The request is captured, and
        // InsertActivity is built from its intent.
        StandIn.click(board.findViewById(R.id.attachment));
        insertRequest = shadowOf(board).getNextStartedActivityForResult();
        insert = Robolectric.buildActivity(InsertActivity.class, insertRequest.intent).setup().visible().get();
        // Idling lets work posted during creation finish before the tests click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        boardController.pause().stop().destroy();
        server.stop();
    }

    private void returnToBoard() {
        // Acts as the board's onActivityResult: the original request intent is paired with
        // whatever code and data InsertActivity set before finishing.
        shadowOf(board).receiveResult(insertRequest.intent, shadowOf(insert).getResultCode(), shadowOf(insert).getResultIntent());
    }

    /**
     * Counts the children of the first MyRelativeLayout under the board's root, where placed
     * pictures go; returns 0 if there is none.
     */
    private int picturesOnBoard() {
        FrameLayout root = board.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MyRelativeLayout) {
                return ((MyRelativeLayout) root.getChildAt(i)).getChildCount();
            }
        }
        return 0;
    }

    private static File image(String folder, String name) throws Exception {
        // The folder name becomes the album, since FakeMediaStore uses a file's parent folder as
        // its bucket.
        File dir = new File(StoragePaths.getInstance().getTempDir(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void graphicTabReturnsAShapeThatTheBoardDraws() throws Exception {
        insert.findViewById(R.id.btn_graphic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.click(insert.findViewById(R.id.square2));
        assertTrue(insert.isFinishing());
        assertEquals(9, shadowOf(insert).getResultIntent().getIntExtra("type", 0));
        returnToBoard();

        FrameLayout root = board.findViewById(R.id.root);
        SketchpadView pad = (SketchpadView) root.getChildAt(root.getChildCount() - 1);
        // Drags from (20,20) to (120,100) to draw the shape. The checked pixel (70,60) is the
        // midpoint of that drag, and it must be red.
        SketchpadJobsTest.drag(pad, 20, 20, 120, 100);
        Bitmap pixels = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(pixels));
        assertEquals(Color.RED, pixels.getPixel(70, 60));
    }

    @Test
    public void albumPicksUpToFiveAndPlacesThem() throws Exception {
        // Six pictures in Camera and one in Screens give two albums, with Camera first.
        for (int i = 0; i < 6; i++) {
            FakeMediaStore.add(image("Camera", "p" + i + ".png"));
        }
        FakeMediaStore.add(image("Screens", "s.png"));
        // Rebuilt so the album list is created after these files are in the store.
        insert = Robolectric.buildActivity(InsertActivity.class, insertRequest.intent).setup().visible().get();
        ListView albums = insert.findViewById(R.id.album_listv);
        // Albums load asynchronously, so await waits for both rows.
        StandIn.await(() -> albums.getCount() == 2);
        View camera = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.name)).getText().toString());
        albums.performItemClick(camera, 0, 0);
        Intent pick = shadowOf(insert).getNextStartedActivity();
        AlbumItemActivity album = Robolectric.buildActivity(AlbumItemActivity.class, pick).setup().visible().get();
        GridView grid = album.findViewById(R.id.album_item_gridv);
        assertEquals(6, grid.getCount());
        for (int i = 0; i < 6; i++) {
            // Ticking all six refuses the sixth with a toast and leaves 0 to 4 ticked. Unticking 0
            // and ticking 5 then leaves five ticked, 5 among them.
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        assertEquals("最多能选5张！", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // Idling refreshes the check boxes before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((android.widget.CheckBox) grid.getChildAt(0).findViewById(R.id.check)).isChecked());
        assertTrue(((android.widget.CheckBox) grid.getChildAt(5).findViewById(R.id.check)).isChecked());
        // Confirming finishes the picker and places the five pictures straight onto the board,
        // with AppState.index advanced to 5.
        album.findViewById(R.id.sure).performClick();
        assertTrue(album.isFinishing());
        assertEquals(5, picturesOnBoard());
        assertEquals(5, AppState.getInstance().index);
    }

    @Test
    public void cameraPhotoIsPlacedAndClipJoinsTheLecture() throws Exception {
        insert.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(insert).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The camera result carries the photo as a bitmap under "data". On RESULT_OK,
        // InsertActivity places it and finishes.
        shadowOf(insert).receiveResult(photo.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(insert.isFinishing());
        assertEquals(1, picturesOnBoard());

        // A new InsertActivity from the same request, since the first one has finished.
        insert = Robolectric.buildActivity(InsertActivity.class, insertRequest.intent).setup().get();
        File clip = new File(StoragePaths.getInstance().getTempDir(), "clip.mp4");
        clip.createNewFile();
        // The clip is an empty file; its 3000 ms duration is registered with Robolectric's
        // retriever.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Cleared so that the clip is the first path recorded.
        AppContext.PptCache.paths.clear();
        insert.findViewById(R.id.video).performClick();
        ShadowActivity.IntentForResult video = shadowOf(insert).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        // The returned uri is the clip's FakeMediaStore row, whose path column resolves back to
        // clip.getPath().
        shadowOf(insert).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(clip)));
        assertTrue(insert.isFinishing());
        assertEquals(clip.getPath(), AppContext.PptCache.paths.get(0));
        // videoPath is read by reflection from the AppState singleton.
        java.lang.reflect.Field videoPath = AppState.class.getDeclaredField("videoPath");
        videoPath.setAccessible(true);
        assertEquals(clip.getPath(), videoPath.get(AppState.getInstance()));
    }

    private PullToRefreshGridView openCloudGrid(int count) throws Exception {
        insert.findViewById(R.id.btn_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView covers = insert.findViewById(R.id.xListView);
        // The cloud covers load asynchronously. Await waits until row 1 exists and shows the count
        // the caller expects, which is 10 in the paging test even though twelve pictures exist.
        StandIn.await(() -> covers.getCount() > 1 && String.valueOf(count).equals(
                ((TextView) covers.getAdapter().getView(1, null, covers).findViewById(R.id.tv_cloudcount)).getText().toString()));
        covers.performItemClick(covers.getAdapter().getView(1, null, covers), 1, 0);
        covers.performItemClick(covers.getAdapter().getView(1, null, covers), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return insert.findViewById(R.id.pullToRefreshgridview);
    }

    @Test
    public void cloudPhotosArePagedAndTickedOnesPlaced() throws Exception {
        for (int i = 0; i < 12; i++) {
            File file = new File(server.folder, "c" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each file is registered with the server as an image resource of PHONE.
            server.addResource(PHONE, "img", file.getName(), "1");
        }
        PullToRefreshGridView cloud = openCloudGrid(10);
        // Mode BOTH allows pulls in both directions: up loads the next page and down reloads the
        // first.
        assertEquals(PullToRefreshBase.Mode.BOTH, cloud.getMode());
        GridView grid = cloud.getRefreshableView();
        StandIn.await(() -> grid.getCount() == 10);

        PullToRefreshBase.OnRefreshListener2<GridView> pulls = (PullToRefreshBase.OnRefreshListener2<GridView>)
                insert.getFragmentManager().findFragmentById(R.id.content);
        // The fragment in R.id.content is the refresh listener, so the test calls it directly.
        // Pulling up grows the grid from 10 to 12, and pulling down resets it to 10.
        pulls.onPullUpToRefresh(cloud);
        StandIn.await(() -> grid.getCount() == 12);
        pulls.onPullDownToRefresh(cloud);
        StandIn.await(() -> grid.getCount() == 10);

        shadowOf(Looper.getMainLooper()).idle();
        // Rows 2, 1 and 0 are built and ticked. Row 2 is then unticked below, leaving 0 and 1
        // ticked.
        View[] cells = new View[3];
        for (int i = 2; i >= 0; i--) {
            cells[i] = grid.getAdapter().getView(i, null, grid);
            cells[i].findViewById(R.id.checkboxitem).performClick();
        }
        // Unticked before its fetch ends: it stays out, and a row that shows it again is unticked.
        cells[2].findViewById(R.id.checkboxitem).performClick();
        assertFalse(((CheckBox) grid.getAdapter().getView(2, cells[0], grid).findViewById(R.id.checkboxitem)).isChecked());
        // Each ticked picture is fetched whole in the background; confirm takes those that have arrived.
        java.util.Map<?, ?> fetched = org.robolectric.util.ReflectionHelpers.getField(grid.getAdapter(), "bitmapsByPath");
        // bitmapsByPath is read by reflection from the adapter; two entries mean both still-ticked
        // pictures have arrived.
        StandIn.await(() -> fetched.size() == 2);
        Thread.sleep(500);
        insert.findViewById(R.id.cloudintosure).performClick();
        assertTrue(insert.isFinishing());
        // Only the two pictures still ticked are placed.
        assertEquals(2, picturesOnBoard());
    }

    @Test
    public void scanToBindPushesPcImagesIntoTheCloudTab() throws Exception {
        for (String name : new String[]{"a.png", "b.png"}) {
            // Files written to the server's pcFolder are the PC images that binding pushes.
            try (FileOutputStream out = new FileOutputStream(new File(server.pcFolder, name))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        insert.findViewById(R.id.btn_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing earlier started activities ensures the next one read is the scanner request.
        shadowOf(insert).clearNextStartedActivities();
        insert.findViewById(R.id.LineuploadResources).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(insert).getNextStartedActivityForResult();
        // The scan result is the server's QR text under the zxing result key.
        shadowOf(insert).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.qrText()));
        // The confirm screen is started for result only after the scan is handled, so await polls
        // for it.
        StandIn.await(() -> shadowOf(insert).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(insert).getNextStartedActivityForResult();
        assertEquals(ConfirmScanCodeImageActivity.class.getName(), confirm.intent.getComponent().getClassName());
        ConfirmScanCodeImageActivity pc = Robolectric.buildActivity(ConfirmScanCodeImageActivity.class, confirm.intent).setup().get();
        // The pushed images become two resources of PHONE on the server.
        StandIn.await(() -> server.users.get(PHONE).resources.size() == 2);
        pc.findViewById(R.id.saomaok).performClick();
        // Only the confirm screen's result code is passed back; the data is null.
        shadowOf(insert).receiveResult(confirm.intent, shadowOf(pc).getResultCode(), null);
        // The cloud tab then lists both pushed images.
        openCloudGrid(2);
    }
}
