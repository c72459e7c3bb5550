/*
 * Robolectric tests, with native graphics so drawing makes real pixels, of the board's drawing
 * tools: pen colours, eraser, undo and redo, shape tools, turning strokes into movable pictures
 * with the hand tool, pinching and deleting pictures, the pointer, pages, toolbar reach, help
 * overlays, the exit popup and slide mode. Each board is opened through open, which records its
 * controller so tearDown destroys all of them. Touches are built as MotionEvents and dispatched
 * straight to views; pad() and pictures() find the current pad and picture layer among the root's
 * children, and pixel() renders a view to read one colour. Slide-mode tests answer the WebView's
 * JavaScript callbacks by hand.
 */
package cn.miverix.mlecture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.miverix.mlecture.activity.SketchpadMainActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.view.DrawingView;
import cn.miverix.mlecture.view.MyRelativeLayout;
import cn.miverix.mlecture.view.SketchpadView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchpadJobsTest {

    /**
     * Reassigned by tests that open a second board; the setUp board stays in opened and is still
     * destroyed.
     */
    private SketchpadMainActivity board;

    @Before
    public void setUp() {
        AppState.getInstance().activityCount = 1;
        // Reset so the picture count that deleting lowers starts from zero in every test.
        AppState.getInstance().index = 0;
        StoragePaths.getInstance().createDirs();
        // With the flag true the first-use overlay stays hidden; firstUseAndHelpOverlays sets it
        // false to see the overlay.
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "firstsket", true);
        board = open(new Intent(RuntimeEnvironment.getApplication(), SketchpadMainActivity.class));
    }

    /** Boards opened by the test; each is closed afterwards so that it no longer takes inserted pictures. */
    private final List<ActivityController<SketchpadMainActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Destroys every board the test opened, not just the current one.
        for (ActivityController<SketchpadMainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private SketchpadMainActivity open(Intent intent) {
        // setup().visible() attaches a window, so views get real sizes and positions before the
        // test touches them.
        ActivityController<SketchpadMainActivity> controller = Robolectric.buildActivity(SketchpadMainActivity.class, intent).setup().visible();
        opened.add(controller);
        SketchpadMainActivity activity = controller.get();
        // Runs what the board posted while being created.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(int id) throws InterruptedException {
        StandIn.click(board.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn along the points, in the view's own coordinates. */
    static void drag(View view, float... xy) {
        // With only one point this is a down and an up at the same spot, a tap.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The finger lifts at the last point given.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A two-finger event: finger 0 at (x0, y0), finger 1 at (x1, y1). */
    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 equal their indexes, so index 1 in the action flags below means
        // finger 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, with no meta or button state, precision 1 and zero device, edge flags,
        // source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
    }

    private FrameLayout fragmentRoot() {
        return board.findViewById(R.id.root);
    }

    /** The pad that takes strokes now: the last visible one (each picture snapshot adds a fresh pad). */
    private SketchpadView pad() {
        // Keeps overwriting, so the last visible pad in child order wins.
        SketchpadView pad = null;
        for (int i = 0; i < fragmentRoot().getChildCount(); i++) {
            View child = fragmentRoot().getChildAt(i);
            if (child instanceof SketchpadView && child.getVisibility() == View.VISIBLE) {
                pad = (SketchpadView) child;
            }
        }
        return pad;
    }

    private MyRelativeLayout pictures() {
        // The first picture layer among the root's children, or null if there is none.
        for (int i = 0; i < fragmentRoot().getChildCount(); i++) {
            if (fragmentRoot().getChildAt(i) instanceof MyRelativeLayout) {
                return (MyRelativeLayout) fragmentRoot().getChildAt(i);
            }
        }
        return null;
    }

    private static int pixel(View view, int x, int y) {
        // The whole view is drawn into a fresh bitmap on every call; x and y must lie inside the
        // view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private String label(int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }

    @Test
    public void penDrawsInPickedColourEraserUndoAndClear() throws Exception {
        tap(R.id.pen);
        // The colour picker is the latest popup window the application has shown.
        PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(colours.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        View window = colours.getContentView().getRootView();
        // The picker fits the screen width, and each of the eight options is square, non-empty and
        // wholly inside the picker's window.
        assertTrue(window.getWidth() <= board.getResources().getDisplayMetrics().widthPixels);
        for (int id : new int[]{R.id.pen1, R.id.pen2, R.id.pen3, R.id.pen4, R.id.pen5, R.id.pen6, R.id.pen7, R.id.pen8}) {
            View option = colours.getContentView().findViewById(id);
            int[] at = new int[2];
            option.getLocationInWindow(at);
            assertTrue(option.getWidth() > 0 && option.getWidth() == option.getHeight());
            assertTrue(at[0] >= 0 && at[0] + option.getWidth() <= window.getWidth());
        }
        colours.getContentView().findViewById(R.id.pen4).performClick();
        // A horizontal red stroke along y = 60 from x = 40 to 160; x = 100 is in its middle.
        drag(pad(), 40, 60, 100, 60, 160, 60);
        assertEquals(Color.RED, pixel(pad(), 100, 60));
        assertTrue(AppState.getInstance().isDrawing());

        tap(R.id.eraser);
        // Erasing from x = 80 to 120 clears x = 100 but not x = 50, which lies outside the erased
        // span.
        drag(pad(), 80, 60, 120, 60);
        assertEquals(Color.TRANSPARENT, pixel(pad(), 100, 60));
        assertEquals(Color.RED, pixel(pad(), 50, 60));

        tap(R.id.undo);
        // Undo brings back the erased part.
        assertEquals(Color.RED, pixel(pad(), 100, 60));
        tap(R.id.redo);
        assertEquals(Color.TRANSPARENT, pixel(pad(), 50, 60));
    }

    /**
     * The attachment tool starts a picker for a result; replying RESULT_OK with a "type" extra
     * selects that shape tool.
     */
    private void insertShape(int type) throws InterruptedException {
        tap(R.id.attachment);
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("type", type));
    }

    @Test
    public void shapeToolsDrawTheDraggedShape() throws Exception {
        // A tap with a shape tool: the picture is cut where the tap was.
        insertShape(9);
        // A single-point drag is a tap at (150, 150); the picture made from it sits about 147,
        // three pixels left of the tap.
        drag(pad(), 150, 150);
        tap(R.id.hand);
        assertEquals(147f, AppState.getInstance().getOffsetX(), 1f);
        insertShape(9);
        drag(pad(), 20, 20, 60, 50, 100, 80);
        // The dragged shape starts where the finger went down, so its first pixel is black.
        assertEquals(Color.BLACK, pixel(pad(), 22, 22));
        insertShape(13);
        drag(pad(), 120, 20, 200, 100);
        // Type 13 leaves the corner of the dragged box empty but covers its centre.
        assertEquals(Color.TRANSPARENT, pixel(pad(), 121, 21));
        assertEquals(Color.BLACK, pixel(pad(), 160, 60));
        insertShape(8);
        drag(pad(), 20, 120, 100, 200);
        // Type 8 covers the box centre, while the corner and x = 110, beyond the box's right edge
        // at 100, stay empty.
        assertEquals(Color.BLACK, pixel(pad(), 60, 160));
        assertEquals(Color.TRANSPARENT, pixel(pad(), 22, 122));
        assertEquals(Color.TRANSPARENT, pixel(pad(), 110, 160));
    }

    @Test
    public void handTurnsStrokesIntoAPictureOnAFreshPad() throws Exception {
        tap(R.id.hand);
        // With nothing drawn, the hand tool makes no picture.
        assertEquals(0, pictures().getFrameLayout().size());
        tap(R.id.pen);

        SketchpadView first = pad();
        drag(first, 40, 60, 100, 60);
        tap(R.id.hand);
        // The hand tool turns the stroke into one picture whose PNG is saved under its tag in the
        // temporary picture folder.
        assertEquals(1, pictures().getFrameLayout().size());
        FrameLayout picture = pictures().getFrameLayout().get(0);
        assertTrue(new File(StoragePaths.getInstance().getTemporaryPictureDir() + picture.getTag() + ".png").isFile());
        // The stroke began at (40, 60) and the picture's offset is (37, 57): three pixels up and
        // left; the picture is placed at that offset.
        assertEquals(37f, AppState.getInstance().getOffsetX(), 1f);
        assertEquals(57f, AppState.getInstance().getOffsetY(), 1f);
        assertEquals(AppState.getInstance().getOffsetX(), picture.getX(), 0f);
        // Strokes now go to a fresh pad, so the first stroke is no longer on the pad: (70, 60) is
        // empty while the new stroke shows.
        assertNotEquals(first, pad());

        tap(R.id.pen);
        drag(pad(), 40, 150, 100, 150);
        assertEquals(Color.BLACK, pixel(pad(), 70, 150));
        assertEquals(Color.TRANSPARENT, pixel(pad(), 70, 60));
    }

    private FrameLayout pictureFromStroke() throws Exception {
        // An L-shaped stroke turned into a picture; the newest picture is the last in the layer's
        // list.
        drag(pad(), 40, 60, 100, 60, 100, 120);
        tap(R.id.hand);
        shadowOf(Looper.getMainLooper()).idle();
        return pictures().getFrameLayout().get(pictures().getFrameLayout().size() - 1);
    }

    @Test
    public void pictureMovesRotatesScalesAndDeletes() throws Exception {
        FrameLayout picture = pictureFromStroke();
        float x = picture.getX();
        float y = picture.getY();
        // The drag runs from (+30, +30) to (+80, +50), so the picture moves by 50 and 20.
        drag(pictures(), x + 30, y + 30, x + 60, y + 40, x + 80, y + 50);
        assertEquals(x + 50, picture.getX(), 1f);
        assertEquals(y + 20, picture.getY(), 1f);

        // After ten steps the second finger is 240 px from the first at 45°, so the picture turns
        // and grows.
        pinch(picture, 20, 4.5);
        assertTrue(Math.abs(picture.getRotation()) > 10f);
        assertTrue(picture.getScaleX() > 1.02f);

        // The delete control is the second child of the picture's first child; it shows after two
        // taps at the picture's centre.
        View delete = ((ViewGroup) picture.getChildAt(0)).getChildAt(1);
        float midX = picture.getX() + picture.getWidth() / 2f;
        float midY = picture.getY() + picture.getHeight() / 2f;
        drag(pictures(), midX, midY);
        drag(pictures(), midX, midY);
        assertEquals(View.VISIBLE, delete.getVisibility());
        int before = AppState.getInstance().index;
        // Deleting hides the picture, lowers AppState.index by one and removes its PNG.
        delete.performClick();
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(before - 1, AppState.getInstance().index);
        assertFalse(new File(StoragePaths.getInstance().getTemporaryPictureDir() + picture.getTag() + ".png").exists());
    }

    /** Two fingers near the picture's corner: the second spreads by the given span and turns by the given angle, in ten steps. */
    private void pinch(FrameLayout picture, float spreadPerStep, double degreesPerStep) {
        // Both fingers start 30 px inside the picture's top-left corner.
        float cx = picture.getX() + 30;
        float cy = picture.getY() + 30;
        touch(pictures(), MotionEvent.ACTION_DOWN, cx, cy);
        // Pointer index 1 is packed into the action: 5 | 1 << 8 = 261.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch2(pictures(), secondDown, cx, cy, cx + 40, cy);
        for (int step = 1; step <= 10; step++) {
            double angle = Math.toRadians(degreesPerStep * step);
            float radius = 40 + spreadPerStep * step;
            // Finger 0 drifts one pixel left per step; finger 1 sits at radius 40 + spread × step
            // and angle degreesPerStep × step, e.g. 240 px at 45° on step ten for (20, 4.5).
            touch2(pictures(), MotionEvent.ACTION_MOVE, cx - step, cy, cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle));
        }
        // Finger 1 lifts first (6 | 1 << 8 = 262), then finger 0 with a plain up.
        touch2(pictures(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 12, cy, cx, cy + 240);
        touch(pictures(), MotionEvent.ACTION_UP, cx - 12, cy);
    }

    /** The picture on the board now with this scale (within 0.01) and angle (within 0.5°), or null. */
    private FrameLayout picture(float scale, float rotation) {
        // Searches the layer's children directly, so it finds only pictures on the page shown.
        for (int i = 0; i < pictures().getChildCount(); i++) {
            View picture = pictures().getChildAt(i);
            if (Math.abs(picture.getScaleX() - scale) < 0.01f && Math.abs(picture.getRotation() - rotation) < 0.5f) {
                return (FrameLayout) picture;
            }
        }
        return null;
    }

    @Test
    public void eachPictureKeepsItsOwnAngleAndScale() throws Exception {
        FrameLayout first = pictureFromStroke();
        pinch(first, 20, 4.5);
        float turned = first.getRotation();
        float scaled = first.getScaleX();
        tap(R.id.pen);
        pictureFromStroke();
        // A page is added and left again, so both pictures are restored on the first page; the
        // unpinched one is found at scale 1 and angle 0.
        tap(R.id.add_pad);
        tap(R.id.pre_pad);
        FrameLayout second = picture(1f, 0f);
        assertNotNull(second);
        // The same pinch from scale 1 gives the same scale, whatever the other picture's.
        pinch(second, 20, 0);
        assertEquals(scaled, second.getScaleX(), 0.01f);

        // Dragged without a pinch, the first picture keeps its angle and scale across a page switch.
        FrameLayout restored = picture(scaled, turned);
        float midX = restored.getX() + restored.getWidth() / 2f;
        float midY = restored.getY() + restored.getHeight() / 2f;
        // A plain drag of the pinched picture, then a page switch; its angle and scale must
        // survive both.
        drag(pictures(), midX, midY, midX + 20, midY + 10);
        tap(R.id.next_pad);
        tap(R.id.pre_pad);
        assertNotNull(picture(scaled, turned));
    }

    @Test
    public void deleteActsOnItsOwnPicture() throws Exception {
        FrameLayout first = pictureFromStroke();
        float midX = first.getX() + first.getWidth() / 2f;
        float midY = first.getY() + first.getHeight() / 2f;
        // Two taps at the centre show the first picture's delete control before the second picture
        // is made.
        drag(pictures(), midX, midY);
        drag(pictures(), midX, midY);
        tap(R.id.pen);
        drag(pad(), 200, 250, 260, 250);
        FrameLayout second = pictureFromStroke();
        ((ViewGroup) first.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertFalse(new File(StoragePaths.getInstance().getTemporaryPictureDir() + first.getTag() + ".png").exists());
        assertTrue(new File(StoragePaths.getInstance().getTemporaryPictureDir() + second.getTag() + ".png").exists());
    }

    @Test
    public void pointerShowsUnderTheFinger() throws Exception {
        tap(R.id.pointer);
        DrawingView pointer = null;
        for (int i = 0; i < fragmentRoot().getChildCount(); i++) {
            if (fragmentRoot().getChildAt(i) instanceof DrawingView) {
                pointer = (DrawingView) fragmentRoot().getChildAt(i);
            }
        }
        assertNotNull(pointer);
        // The pointer view is the root's last child, so it draws above pads and pictures.
        assertEquals(pointer, fragmentRoot().getChildAt(fragmentRoot().getChildCount() - 1));
        touch(pointer, MotionEvent.ACTION_DOWN, 150, 150);
        touch(pointer, MotionEvent.ACTION_MOVE, 200, 180);
        // The pointer image is centred on the finger and lifted 120 px, so its tip shows above it.
        assertEquals(Color.RED, pixel(pointer, 200, 180 - 120 + 12));
        // Nothing is left at the first finger spot, so the image follows the move rather than
        // leaving a trail.
        assertEquals(Color.TRANSPARENT, pixel(pointer, 150, 150 - 120 + 12));
    }

    @Test
    public void pagesKeepTheirOwnPicturesAndStrokes() throws Exception {
        FrameLayout first = pictureFromStroke();
        // Moves the first picture by 40 and 20 before pages are switched.
        drag(pictures(), first.getX() + 30, first.getY() + 30, first.getX() + 50, first.getY() + 40, first.getX() + 70, first.getY() + 50);
        float firstX = first.getX();
        // A new page shows as page 2 of 2, with no pictures.
        tap(R.id.add_pad);
        assertEquals("2", label(R.id.current_index));
        assertEquals("2", label(R.id.total));
        assertEquals(0, pictures().getChildCount());

        tap(R.id.pen);
        // Strokes are dispatched to the root, which passes them to the pad below.
        drag(fragmentRoot(), 150, 200, 200, 200);
        tap(R.id.pre_pad);
        assertEquals("1", label(R.id.current_index));
        assertEquals(1, pictures().getChildCount());
        // Back on page 1, its picture sits where it was dragged.
        assertEquals(firstX, pictures().getChildAt(0).getX(), 0.5f);
        // The pen stays selected across the page switch, so strokes reach the pad.
        drag(fragmentRoot(), 40, 250, 100, 250);
        assertEquals(Color.BLACK, pixel(pad(), 70, 250));

        tap(R.id.next_pad);
        assertEquals("2", label(R.id.current_index));
        assertEquals(1, pictures().getChildCount());
        // The stroke left on page 2 became a picture on the page switch, three pixels left of its
        // start at x = 150.
        assertEquals(150 - 3, pictures().getChildAt(0).getX(), 1f);
        drag(fragmentRoot(), 200, 280, 260, 280);
        assertEquals(Color.BLACK, pixel(pad(), 230, 280));

        // Removing page 2 after confirming returns to page 1 of 1, with a clear pad at (230, 280)
        // and two pictures: the first and one more.
        tap(R.id.remove_pad);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", label(R.id.total));
        assertEquals("1", label(R.id.current_index));
        assertEquals(Color.TRANSPARENT, pixel(pad(), 230, 280));
        assertEquals(2, pictures().getChildCount());
        assertEquals(firstX, pictures().getChildAt(0).getX(), 0.5f);
    }

    @Test
    public void everyToolCanBeReachedAboveTheBoard() throws Exception {
        View toolbar = board.findViewById(R.id.toolbar);
        // This local array hides the board field, which is why the loop below has to write
        // this.board.
        int[] board = new int[2];
        fragmentRoot().getLocationOnScreen(board);
        int[] bar = new int[2];
        toolbar.getLocationOnScreen(bar);
        // The board's top is at or below the toolbar's bottom, so no tool covers it.
        assertTrue(board[1] >= bar[1] + toolbar.getHeight());
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int id : new int[]{R.id.exit, R.id.pen, R.id.record, R.id.attachment, R.id.pre_pad, R.id.next_pad, R.id.add_pad, R.id.remove_pad, R.id.what}) {
            View tool = this.board.findViewById(id);
            // Scrolls each tool to the toolbar's left edge; its visible width must then equal its
            // full width.
            toolbar.scrollTo(tool.getLeft(), 0);
            assertTrue(tool.getGlobalVisibleRect(seen));
            assertEquals(tool.getWidth(), seen.width());
        }
    }

    @Test
    public void firstUseAndHelpOverlays() throws Exception {
        // With the flag false the first-use overlay shows; a touch removes the view and stores the
        // flag as true.
        AppPrefs.putValue(RuntimeEnvironment.getApplication(), "firstsket", false);
        board = open(new Intent(RuntimeEnvironment.getApplication(), SketchpadMainActivity.class));
        View know = board.findViewById(R.id.Iknow);
        assertTrue(know.isShown());
        touch(know, MotionEvent.ACTION_DOWN, 1, 1);
        assertNull(board.findViewById(R.id.Iknow));
        assertEquals(true, AppPrefs.get(board, "firstsket", false));

        View help = board.findViewById(R.id.help_sket_activity);
        tap(R.id.what);
        assertEquals(View.VISIBLE, help.getVisibility());
        touch(board.findViewById(R.id.Iknowwhat), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, help.getVisibility());
        tap(R.id.what);
        // The back key also hides the help overlay.
        board.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, help.getVisibility());
    }

    private View popupView(int id) {
        return StandIn.popup(board, id);
    }

    private boolean popupShows(int id) {
        return popupView(id) != null;
    }

    @Test
    public void exitOffersContinueAndCancelAndFinishOnceRecorded() throws Exception {
        tap(R.id.exit);
        // With no pending segment the exit popup has nothing to finish; continue closes it.
        assertTrue(popupShows(R.id.record_continue));
        assertTrue(popupShows(R.id.record_cancel));
        assertFalse(popupShows(R.id.record_finish));
        popupView(R.id.record_continue).performClick();
        assertFalse(popupShows(R.id.record_cancel));

        board.pendingPaths.add("segment.mp4");
        // With a pending segment, the back key opens the same popup, now with finish; cancel
        // finishes the board and empties its pending list.
        board.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(popupShows(R.id.record_finish));
        popupView(R.id.record_cancel).performClick();
        assertTrue(board.isFinishing());
        assertTrue(board.pendingPaths.isEmpty());
    }

    @Test
    public void pptModeAsksThePageForItsSlides() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SketchpadMainActivity.class)
                .putExtra("ppturl", "http://127.0.0.1:18080/files/deck.html").putExtra("pptflag", true);
        board = open(intent);
        WebView web = board.findViewById(R.id.Sketchad_webview);
        // Moving on asks the page for its index first; after the answer "0" it asks for the slide
        // count, whose answer "6" becomes the total.
        tap(R.id.next_pad);
        assertEquals("getIndex()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertEquals("slides.length", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("6");
        assertEquals("6", label(R.id.total));

        tap(R.id.next_pad);
        assertEquals("getIndex()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        // The page's index is zero-based; the board shows it plus one.
        assertEquals("2", label(R.id.current_index));
    }

    /** A page that answers each script in turn: every callback is kept, in order. */
    @org.robolectric.annotation.Implements(WebView.class)
    public static class Scripts extends org.robolectric.shadows.ShadowWebView {
        /**
         * Static and shared by all tests; the test that uses it clears it before the tap it
         * inspects.
         */
        static final List<android.webkit.ValueCallback<String>> answers = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            // The stock shadow still records the script, so the last-callback accessors keep
            // working too.
            super.evaluateJavascript(script, callback);
            answers.add(callback);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Scripts.class)
    public void addingPastTheLastSlideKeepsItsDrawingShown() throws Exception {
        board = open(new Intent(RuntimeEnvironment.getApplication(), SketchpadMainActivity.class)
                .putExtra("ppturl", "http://127.0.0.1:18080/files/deck.html").putExtra("pptflag", true));
        WebView web = board.findViewById(R.id.Sketchad_webview);
        // The opening index and count arrive in the order seen in pptModeAsksThePageForItsSlides:
        // index 2 of 3 slides, so the board is on the last slide.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("3");
        drag(pad(), 40, 60, 100, 60);
        // Cleared so the indexes below count only scripts sent after the next tap.
        Scripts.answers.clear();
        tap(R.id.butpptnext);
        Scripts.answers.get(0).onReceiveValue("2");
        // Only the first and third callbacks after the tap are answered.
        Scripts.answers.get(2).onReceiveValue("3");
        shadowOf(Looper.getMainLooper()).idle();
        // The stroke drawn before the tap shows on as a picture after moving past the last slide.
        assertEquals(View.VISIBLE, pictures().getChildAt(0).getVisibility());
    }
}
