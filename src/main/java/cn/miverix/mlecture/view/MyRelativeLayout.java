/*
 * Hosts picture frames that the user can drag with one finger, move and rotate with two, and pinch
 * to scale, and records each frame's geometry as ComponentModel beans for a SketchPage. addImage
 * wraps a bitmap in a FrameLayout with a hidden delete button, saves the bitmap as a PNG named by
 * the frame's timestamp tag, queues a bean in pendingBeans and attaches a per-frame touch
 * listener. onInterceptTouchEvent and onTouchEvent store the latest event in lastMotionEvent, and
 * the frame listeners read coordinates from it in this layout's space, while ScaleListener turns
 * span changes into scale. restoreBeans rebuilds frames from a page's saved PNGs, and
 * flushPendingBeans or appendPendingBeans move queued beans into a page.
 */
package cn.miverix.mlecture.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.shapes.BitmapSaver;
import cn.miverix.mlecture.bean.ComponentModel;
import cn.miverix.mlecture.bean.SketchPage;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载图片的viewgroup，支持拖动、旋转和缩放
 */
public class MyRelativeLayout extends RelativeLayout {
    /**
     * True from a frame's ACTION_DOWN until a second finger lands; ACTION_MOVE makes the frame
     * follow a single finger only while this is set.
     */
    private boolean isDragging = false;
    /**
     * Pointer ids tracked by onTouchEvent on the layout itself; both hold invalidPointerId (-1)
     * when no such pointer is down.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Pointer ids tracked by the frame listener; ACTION_MOVE moves and rotates only while both
     * differ from -1.
     */
    private int rotatePrimaryPointerId;
    private int rotateSecondaryPointerId;
    /**
     * Finger positions captured at the frame's ACTION_POINTER_DOWN, the fixed reference against
     * which the rotation angle is measured during the gesture.
     */
    private float firstPointerStartX;
    private float firstPointerStartY;
    private float secondPointerStartX;
    private float secondPointerStartY;
    /**
     * Written by onTouchEvent's ACTION_POINTER_DOWN; the frame listener's ACTION_MOVE declares
     * locals with the same names that shadow these fields.
     */
    private float firstPointerX;
    private float firstPointerY;
    private float secondPointerX;
    private float secondPointerY;
    /**
     * rotationAngle = baseRotation + the angle the fingers have turned; ACTION_UP copies
     * rotationAngle into baseRotation so the next gesture continues from the current angle.
     */
    private float baseRotation;
    private float rotationAngle;
    private boolean isPressed;
    /**
     * Cleared once a move lands more than 2 px from downX/downY, which only onTouchEvent writes.
     */
    private boolean isStill = true;
    /**
     * 0 means not yet known; onTouchEvent then reads it from selectedTextView, and scaleTextSize
     * multiplies it.
     */
    private float textSize = 0;
    private float downX;
    private float downY;
    /**
     * Position of the smallest entry in distances; the same index selects from textViews and
     * frameLayouts.
     */
    private int nearestIndex = 0;
    private MyRelativeTouchCallBack touchCallBack;
    private List<TextView> textViews;
    private Bitmap scaledBitmap;
    private List<FrameLayout> frameLayouts;
    /**
     * One entry per pending bean: the distance from the two-finger midpoint to that bean's stored
     * midpoint.
     */
    private List<Double> distances;
    /**
     * Every frame made by addImage; getFrameLayout returns this list and clearFrameLayouts empties
     * it, while frameLayouts is a separate list that neither of them touches.
     */
    private ArrayList<FrameLayout> frameLayoutList;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView selectedTextView;
    private FrameLayout selectedFrame;
    private float selectedX;
    private float selectedY;
    private int selectedWidth;
    private int selectedHeight;
    private Context context;
    private SketchPage currentData;
    /**
     * Beans created by addImage that have not yet been moved into a SketchPage.
     */
    private List<ComponentModel> pendingBeans;
    /**
     * Set by restoreBeans before each addImage so that call applies the saved scale; addImage
     * resets it to false.
     */
    private boolean restoreScale;
    /**
     * touchOffset: finger minus text view corner at down; dragOffset: finger minus frame corner at
     * down; textOffset: two-finger midpoint minus text view corner.
     */
    float touchOffsetX,touchOffsetY,dragOffsetX,dragOffsetY,textOffsetX, textOffsetY;
    /**
     * Two-finger midpoint minus frame corner at the second finger's down, kept during the move so
     * the frame does not jump to the midpoint.
     */
    float pinchOffsetX, pinchOffsetY;
    private final int invalidPointerId = -1;
    private List<ComponentModel> textBeans;
    /**
     * Screen coordinates at the frame's ACTION_DOWN; the same coordinates at ACTION_UP tell a tap
     * (under 10 px) from a drag.
     */
    private float rawDownX,rawDownY;
    private float scaleX=1,scaleY=1;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Frame scale minus 1, so the scale applied is 1 + scaleDelta; beans store it as offsetX.
     */
    private float scaleDelta;
    /**
     * Latest event this layout has seen; the frame listeners read positions from it rather than
     * from their own event.
     */
    private MotionEvent lastMotionEvent;
    public MyRelativeLayout(Context context) {
        this(context, null);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors end here; context is stored first because initViews
     * builds the ScaleGestureDetector from it.
     */
    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Euclidean distance computed in double, e.g. (0,0) to (3,4) gives 5.
     */
    private double distance(float x0, float y0, float x1, float y1) {
        double dx = x0 - x1;
        double dy = y0 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Takes atan2 of the vector p→c for the start pair and for the current pair, converts the
     * difference to degrees, wraps it into [-180, 180] (Java's % keeps the sign) and negates it.
     * Example: start vector (1,0) is 0°, current (0,1) is 90°, 0 − 90 = −90, returned as +90,
     * which matches View.setRotation's clockwise direction with y pointing down.
     */
    private float angleBetween(float cx, float cy, float px, float py, float cx2, float cy2, float px2, float py2) {
        float targetRotate = (float) Math.atan2(cy - py, cx - px);
        float baseRotate = (float) Math.atan2(cy2 - py2, cx2 - px2);
        float angle = (float) Math.toDegrees(targetRotate - baseRotate) % 360;
        if (angle < -180.0f) angle += 360.0f;
        if (angle > 180.0f) angle -= 360.0f;
        return -angle;
    }

    /**
     * Resizes to exactly fixedW×fixedH with separate x and y factors, so the aspect ratio is not
     * kept: 960×1200 to 480×600 uses 0.5 and 0.5. The result is also kept in scaledBitmap, and a
     * null input returns whatever that field already holds.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int fixedW, int fixedH) {
        if(bitmap != null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) fixedW / width);
            float scaleHeight = ((float) fixedH / height);
            matrix.postScale(scaleWidth, scaleHeight);
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return scaledBitmap;
    }

    /**
     * Integer midpoint; the division truncates, so (1,1) and (2,2) give (1,1).
     */
    private Point midPoint(int x0, int y0, int x1, int y1) {
        return new Point((x0 + x1) / 2, (y0 + y1) / 2);
    }

    private Point midPoint(Point p1, Point p2) {
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /**
     * Top-left from getX/getY plus half the unscaled size; with the default center pivot, scaling
     * and rotation leave this point where it is. A null view gives (0,0).
     */
    private Point viewCenter(View view) {
        Point point = new Point();
        if (view != null) {
            float baseX = view.getX();
            float baseY = view.getY();
            point.set((int) (baseX + view.getWidth() / 2), (int) (baseY + view.getHeight() / 2));
        } else point.set(0, 0);
        return point;
    }

    /**
     * Matches a bean's string tag against the frame's Long tag written as a decimal string;
     * searches only currentData.components, not pendingBeans, and returns null when there is no
     * page or no match.
     */
    private ComponentModel findBeanByFrame(FrameLayout view){
        if (currentData != null){
            for (int j = 0; j < currentData.components.size(); j++){
                if (currentData.components.get(j).getTag().equals(String.valueOf((long) view.getTag()))){
                    return currentData.components.get(j);
                }
            }
        }
        return null;
    }

    /**
     * Same lookup for a text view; currentData must already be set.
     */
    private ComponentModel findBeanByTextView(TextView view){
        for (int j = 0; j < currentData.components.size(); j++){
            if (currentData.components.get(j).getTag().equals(String.valueOf((long) view.getTag()))){
                return currentData.components.get(j);
            }
        }
        return null;
    }

    /**
     * Multiplies the stored size, e.g. 20 × 1.5 = 30, and applies it to selectedTextView, which
     * must be non-null.
     */
    private void scaleTextSize(float ratio){
        textSize *=ratio;
        selectedTextView.setTextSize(textSize);
    }

    /**
     * Builds a new bean from the frame's present position, size, midpoint, scaleDelta and the
     * given rotation and scale, then replaces the first bean whose tag matches. Only the fields
     * set here carry over; nothing else from the old bean is copied.
     */
    private void updateBean(FrameLayout view, float rotationAngle, float scaleX, float scaleY, Bitmap bitmap){
        ComponentModel bean = new ComponentModel();
        // Pictures made since the last page switch are still in pendingBeans.
        for (List<ComponentModel> components : currentData != null ? java.util.Arrays.asList(currentData.components, pendingBeans) : java.util.Arrays.asList(pendingBeans)){
            // The return after the replacement stops the search, so if a tag sits in both lists,
            // the page entry wins.
            for (int j = 0; j <components.size(); j++){
                if (view.getTag().toString().equals(components.get(j).getTag())) {
                    bean.setTag(components.get(j).getTag());
                    bean.setFrameLayout(view);
                    bean.setRotation(rotationAngle);
                    bean.setMidPoint(viewCenter((View) view));
                    bean.setOffsetX(scaleDelta);
                    bean.setScaleX(scaleX);
                    bean.setScaleY(scaleY);
                    bean.setWidth(view.getWidth());
                    bean.setHeight(view.getHeight());
                    bean.setX(view.getX());
                    bean.setY(view.getY());
                    bean.setBitmap(bitmap);
                    components.set(j, bean);
                    return;
                }
            }
        }
    }

    /**
     * Snapshot taken in addImage before addView, when the frame has not been laid out, so width
     * and height are still 0 and the midpoint equals the frame's x and y.
     */
    private void saveBean(FrameLayout view, Bitmap bm){
        if(view != null) {
            ComponentModel bean = new ComponentModel();
            bean.setFrameLayout(view);
            bean.setX(view.getX());
            bean.setY(view.getY());
            bean.setWidth(view.getWidth());
            bean.setHeight(view.getHeight());
            bean.setMidPoint(viewCenter((View) view));
            bean.setOffsetX(scaleDelta);
            bean.setScaleX(view.getScaleX());
            bean.setScaleY(view.getScaleY());
            bean.setTag(String.valueOf((long) view.getTag()));
            bean.setRotation(view.getRotation());
            bean.setBitmap(bm);
            pendingBeans.add(bean);
        }
    }

    private boolean isPointInside(int x, int y, int width, int height, Point touchPoint){
        return (touchPoint.x < x + width && touchPoint.x > width && touchPoint.y < y + height && touchPoint.y > height);
    }

    /**
     * Strict test against the unrotated, unscaled rectangle at getX/getY; a point exactly on an
     * edge counts as outside.
     */
    private boolean isPointInView(View view, Point touchPoint){
        int width = view.getWidth();
        int height = view.getHeight();
        float x = view.getX();
        float y = view.getY();
        return (touchPoint.x < x + width && touchPoint.x > x && touchPoint.y < y + height && touchPoint.y > y);
    }

    /**
     * Same Euclidean formula as distance, for integer Points.
     */
    private double pointDistance(Point p1, Point p2){
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Like updateBean but over textBeans, and it does not stop at the first match: every bean with
     * the frame's tag is replaced and the list is logged.
     */
    private void updateTextBean(FrameLayout v, float rotationAngle, float scaleX, float scaleY, Bitmap bitmap){
        ComponentModel bean = new ComponentModel();
        for (int j = 0; j <textBeans.size(); j++){
            if (v.getTag().toString().equals(textBeans.get(j).getTag())) {
                bean.setTag(""+v.getTag());

                bean.setFrameLayout(v);
                bean.setRotation(rotationAngle);
                bean.setMidPoint(viewCenter((View) v));
                bean.setOffsetX(scaleDelta);
                bean.setScaleX(scaleX);
                bean.setScaleY(scaleY);
                bean.setWidth(v.getWidth());
                bean.setHeight(v.getHeight());
                bean.setX(v.getX());
                bean.setY(v.getY());
                bean.setBitmap(bitmap);
                textBeans.set(j,bean);
                Log.d("majin","更新的upTvParams"+textBeans);
            }
        }
    }

    /**
     * Pointer ids start as invalidPointerId so the first gesture finds no stale pointers.
     */
    private void initViews() {
        primaryPointerId = invalidPointerId;
        secondaryPointerId = invalidPointerId;
        rotatePrimaryPointerId = invalidPointerId;
        rotateSecondaryPointerId = invalidPointerId;
        textViews = new ArrayList<>();
        frameLayouts = new ArrayList<>();
        pendingBeans = new ArrayList<ComponentModel>();
        distances = new ArrayList<>();
        textBeans = new ArrayList<>();
        frameLayoutList = new ArrayList<>();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    /**
     * Loads the saved rotation into both rotationAngle and baseRotation so a new rotation builds
     * on it, and textSize from offsetY; a null bean leaves all of them unchanged.
     */
    private void setFrameLayoutParams(ComponentModel bean){
        if (bean != null){
            textSize = bean.getOffsetY();
            rotationAngle = bean.getRotation();
            baseRotation = rotationAngle;
        }
    }

    /**
     * Also restores scaleDelta from the bean's offsetX, the field the update methods write it to.
     */
    private void setTextViewParams(ComponentModel bean){
        if (bean != null){
            scaleDelta = bean.getOffsetX();
            textSize = bean.getOffsetY();
            rotationAngle = bean.getRotation();
            baseRotation = rotationAngle;
        }
    }
    /**
     * Distance between pointer indices 0 and 1, so the event must hold at least two pointers.
     */
    public float getPinchSpan(MotionEvent ev) {
        float x = ev.getX(1) - ev.getX(0);
        float y = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Only empties the list; the frames stay children of this layout.
     */
    public void clearFrameLayouts(){
        frameLayoutList.clear();
    }

    /**
     * x and y become the frame's position, the saved scale is applied only when restoreScale is
     * set, and rot sets the rotation. With scale true the shown image is resized to 480×600, while
     * the unresized bitmap is the one saved as PNG and kept in beans.
     */
    public void addImage(final float x, final float y, final float scaleXValue, final float scaleYValue, final float rot, final Bitmap bm, Boolean scale){
        final Bitmap bitmap = bm;
        final LinearLayout mainLayout;
        // The primary tag is the creation time in ms; it names the PNG and links the frame to its
        // bean. R.id.clicked holds the tap toggle.
        selectedFrame = new FrameLayout(context);
        selectedFrame.setTag(System.currentTimeMillis());
        selectedFrame.setTag(R.id.clicked, false);
        mainLayout = new LinearLayout(context);
        final ImageView tempImage;
        final ImageView deleteButton;

        tempImage = new ImageView(context);
        mainLayout.setVerticalGravity(Gravity.FILL_VERTICAL);

        if(!scale) {
            layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            tempImage.setLayoutParams(layoutParams);
            tempImage.setImageBitmap(bitmap);
        }else if(scale){
            Bitmap bitmapScaled = scaleBitmap(bitmap, 480, 600);
            layoutParams = new RelativeLayout.LayoutParams(bitmapScaled.getWidth(), bitmapScaled.getHeight());
            tempImage.setLayoutParams(layoutParams);
            tempImage.setImageBitmap(bitmapScaled);
        }

        // Starts invisible; the tap toggle in ACTION_UP shows or hides it.
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.delete_pic);
        deleteButton.setVisibility(INVISIBLE);
        // Captured so the delete handler acts on this frame even after selectedFrame points at
        // another one.
        final FrameLayout frame = selectedFrame;
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is hidden, not removed, and passed to AppState; the bitmap is
                // recycled, its PNG deleted and AppState's index lowered by one.
                frame.setVisibility(GONE);
                AppState.getInstance().addLayout(frame);
                bitmap.recycle();
                FileUtils.deleteFile(StoragePaths.getInstance().getTemporaryPictureDir() + frame.getTag() + ".png");
                AppState.getInstance().index--;
            }
        });

        mainLayout.addView(tempImage);
        mainLayout.addView(deleteButton);
        frameLayoutList.add(selectedFrame);
        getFrameLayout();

        // Scale is applied only on the restore path, so new pictures start at scale 1.
        if (restoreScale){
            selectedFrame.setScaleX(scaleXValue);
            selectedFrame.setScaleY(scaleYValue);
            restoreScale = false;
        }

        selectedFrame.addView(mainLayout);
        selectedFrame.setRotation(rot);
        // Saved under the tag before the frame is positioned, so the file name matches the bean
        // saveBean creates below.
        BitmapSaver.saveBitmap(bitmap, StoragePaths.getInstance().getTemporaryPictureDir(), selectedFrame.getTag()+"");
        // The frame is not measured yet, so getWidth and getHeight are 0 and x and y become its
        // left and top.
        selectedFrame.setX(x - selectedFrame.getWidth()*1);
        selectedFrame.setY(y - selectedFrame.getHeight()*1);

        selectedFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                boolean handled = false;
                selectedFrame = (FrameLayout) v;
                // Every coordinate below is read from the event that onInterceptTouchEvent stored
                // on its way down, so positions are in this layout's space, not in the frame's
                // own rotated and scaled space.
                if(lastMotionEvent != null) {
                    switch (event.getAction() & event.ACTION_MASK) {
                        // The drag offset is taken from lastMotionEvent, in layout coordinates, so
                        // the frame keeps the same spot under the finger while moving.
                        case MotionEvent.ACTION_DOWN: {
                            rawDownX = event.getRawX();
                            rawDownY = event.getRawY();
                            rotatePrimaryPointerId = event.getPointerId(event.getActionIndex());
                            selectedWidth = selectedFrame.getWidth();
                            selectedHeight = selectedFrame.getHeight();
                            if(lastMotionEvent != null) {
                                dragOffsetX = lastMotionEvent.getX() - selectedFrame.getX();
                                dragOffsetY = lastMotionEvent.getY() - selectedFrame.getY();
                            }
                            isDragging = true;
                            break;
                        }
                        // The pointer index comes from this event but is read from
                        // lastMotionEvent; an index that is not found makes getX throw
                        // IllegalArgumentException, which is caught and leaves the rotation
                        // unstarted.
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            try {
                                rotateSecondaryPointerId = event.getPointerId(event.getActionIndex());
                                firstPointerStartX = lastMotionEvent.getX(event.findPointerIndex(rotatePrimaryPointerId));
                                firstPointerStartY = lastMotionEvent.getY(event.findPointerIndex(rotatePrimaryPointerId));
                                secondPointerStartX = lastMotionEvent.getX(event.findPointerIndex(rotateSecondaryPointerId));
                                secondPointerStartY = lastMotionEvent.getY(event.findPointerIndex(rotateSecondaryPointerId));
                                isDragging = false;
                                pinchOffsetX = midPoint((int) secondPointerStartX, (int) secondPointerStartY, (int) firstPointerStartX, (int) firstPointerStartY).x - selectedFrame.getX();
                                pinchOffsetY = midPoint((int) secondPointerStartX, (int) secondPointerStartY, (int) firstPointerStartX, (int) firstPointerStartY).y - selectedFrame.getY();
                                // Starts the rotation from the bean's saved angle rather than from
                                // 0.
                                setFrameLayoutParams(findBeanByFrame(selectedFrame));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // With one finger the frame follows lastMotionEvent minus dragOffset; with
                        // both rotate ids set it instead follows the midpoint minus pinchOffset
                        // and turns by the angle the fingers have rotated since they landed.
                        case MotionEvent.ACTION_MOVE: {
                            if(isDragging) {
                                if(lastMotionEvent != null) {
                                    selectedFrame.setX(lastMotionEvent.getX() - dragOffsetX);
                                    selectedFrame.setY(lastMotionEvent.getY() - dragOffsetY);
                                }
                            }
                            if (distance(downX, downY, event.getX(), event.getY()) > 2){
                                isStill = false;
                            }
                            if (rotatePrimaryPointerId != -1 && rotateSecondaryPointerId != -1) {
                                try {
                                    float firstPointerX = lastMotionEvent.getX(event.findPointerIndex(rotatePrimaryPointerId));
                                    float firstPointerY = lastMotionEvent.getY(event.findPointerIndex(rotatePrimaryPointerId));
                                    float secondPointerX = lastMotionEvent.getX(event.findPointerIndex(rotateSecondaryPointerId));
                                    float secondPointerY = lastMotionEvent.getY(event.findPointerIndex(rotateSecondaryPointerId));
                                    selectedFrame.setX(midPoint((int) secondPointerX, (int) secondPointerY, (int) firstPointerX, (int) firstPointerY).x - pinchOffsetX);
                                    selectedFrame.setY(midPoint((int) secondPointerX, (int) secondPointerY, (int) firstPointerX, (int) firstPointerY).y - pinchOffsetY);
                                    // Second-minus-first start vector against second-minus-first
                                    // current vector; see angleBetween for the sign.
                                    rotationAngle = baseRotation + angleBetween(secondPointerStartX, secondPointerStartY, firstPointerStartX, firstPointerStartY, secondPointerX, secondPointerY, firstPointerX, firstPointerY);
                                    selectedFrame.setRotation(rotationAngle);
                                    // selectedTextView may be null here; it is passed as is.
                                    if(touchCallBack != null) {
                                        touchCallBack.onTextViewMoved(selectedTextView);
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        // Stops rotation; isDragging stays false, so the remaining finger does not
                        // drag until a new ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP: {
                            rotateSecondaryPointerId = invalidPointerId;
                            break;
                        }
                        // A release within 10 raw pixels counts as a tap and flips R.id.clicked.
                        // Starting from false, the first tap keeps the button hidden and sets
                        // true, the second shows it with a border and sets false, the third hides
                        // it again.
                        case MotionEvent.ACTION_UP: {
                            baseRotation = rotationAngle;
                            double distance = distance(rawDownX, rawDownY, event.getRawX(), event.getRawY());
                            if(distance < 10)
                            {
                                if((boolean) selectedFrame.getTag(R.id.clicked))
                                {
                                    deleteButton.setVisibility(VISIBLE);
                                    tempImage.setBackgroundResource(R.drawable.view_border);
                                }
                                else
                                {
                                    tempImage.setBackgroundColor(Color.TRANSPARENT);
                                    deleteButton.setVisibility(INVISIBLE);
                                }
                                selectedFrame.setTag(R.id.clicked, !(boolean) selectedFrame.getTag(R.id.clicked));
                            }
                            rotatePrimaryPointerId = invalidPointerId;
                            // Writes the frame's final geometry into its bean, whether the gesture
                            // was a tap or a move.
                            updateBean((FrameLayout) v, v.getRotation(), v.getScaleX(), v.getScaleY(), bitmap);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            rotatePrimaryPointerId = invalidPointerId;
                            rotateSecondaryPointerId = invalidPointerId;
                            break;
                        }
                    }
                    // Every frame event also feeds the scale detector, and its result decides
                    // whether the frame consumes the event.
                    handled = scaleDetector.onTouchEvent(lastMotionEvent);
                    return handled;
                }
                return handled;
            }
        });
        frameLayouts.add(selectedFrame);
        saveBean(selectedFrame, bitmap);
        addView(selectedFrame);
    }

    /**
     * Appends every pending bean to the page in order, then empties the queue so no bean is added
     * twice.
     */
    public void flushPendingBeans(SketchPage data){
        for (int i = 0; i < pendingBeans.size(); i++){
            data.components.add(pendingBeans.get(i));
        }
        pendingBeans.clear();
    }

    /**
     * Removes every child and empties distances, textViews and pendingBeans; frameLayouts,
     * frameLayoutList and currentData are left as they are.
     */
    public void clearAll(){
        removeAllViews();
        distances.clear();
        textViews.clear();
        pendingBeans.clear();
    }

    /**
     * For each bean, decodes its PNG, rebuilds the frame with addImage, which saves a new PNG
     * under a new tag, then deletes the old PNG. The page's list is then replaced by the fresh
     * pending beans, so beans whose PNG fails to decode are dropped.
     */
    public void restoreBeans(SketchPage bean){
        currentData = bean;
        List<ComponentModel> beanList = bean.components;
        for (int i = 0; i <beanList.size(); i++){
            restoreScale = true;
            ComponentModel componentModel = beanList.get(i);
            Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.getInstance().getTemporaryPictureDir() + componentModel.getTag() + ".png");
            if (bitmap != null){
                addImage(componentModel.getX(), componentModel.getY(), componentModel.getScaleX(), componentModel.getScaleY(), componentModel.getRotation(), bitmap, false);
                FileUtils.deleteFile(StoragePaths.getInstance().getTemporaryPictureDir() + componentModel.getTag() + ".png");
            }
        }
        bean.components.clear();
        if(pendingBeans != null) {
            // The for covers only the add; clear runs once after the loop.
            for (int i = 0; i < pendingBeans.size(); i++) bean.components.add(pendingBeans.get(i)); pendingBeans.clear();
        }
    }

    /**
     * Same move as flushPendingBeans, but it does nothing when the page is null.
     */
    public void appendPendingBeans(SketchPage bean){
        if(bean != null && pendingBeans != null) {
            for (int j = 0; j < pendingBeans.size(); j++) bean.components.add(pendingBeans.get(j)); pendingBeans.clear();
        }
    }

    public ArrayList<FrameLayout> getFrameLayout(){
        return frameLayoutList;
    }

    public MyRelativeTouchCallBack getMyRelativeTouchCallBack(){
        return touchCallBack;
    }

    /**
     * Runs before any child sees the event, which is how the frame listeners get layout
     * coordinates; if the superclass throws IllegalArgumentException, the event is not
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        lastMotionEvent = ev;
        boolean x=false;
        try{
            x=super.onInterceptTouchEvent(ev);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        return x;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handles touches that reach the layout itself, and always returns true so the rest of the
     * gesture keeps coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastMotionEvent = event;
        // Fills textSize lazily the first time a text view is selected.
        if (textSize == 0	&&	selectedTextView != null) textSize = selectedTextView.getTextSize();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isPressed = true;
                downX = event.getX();
                downY = event.getY();
                primaryPointerId = event.getPointerId(event.getActionIndex());
                if (selectedTextView != null){
                    selectedWidth = selectedTextView.getWidth();
                    selectedHeight = selectedTextView.getHeight();
                    selectedX = selectedTextView.getX();
                    selectedY = selectedTextView.getY();
                    // The touch offset is updated only when the down lands inside the selected
                    // text view's bounds.
                    if (event.getX() <= selectedX + selectedWidth && event.getX() >= selectedX) {
                        if (event.getY() <= selectedY + selectedHeight && event.getY() >= selectedY){
                            touchOffsetX = event.getX() - selectedX;
                            touchOffsetY = event.getY() - selectedY;
                        }
                    }
                }
                break;
            }
            // A release 10 px or more from the down, with a callback set, is classed as a
            // horizontal swipe when x moved more than y; the result is only logged.
            case MotionEvent.ACTION_UP: {
                if (isPressed){
                    double distance = distance(downX, downY, event.getX(), event.getY());
                    if(distance < 10) {
                    }else if (touchCallBack != null) {
                        if (Math.abs(downX - event.getX()) > Math.abs(downY - event.getY())){
                            if(downX < event.getX()) {
                                Log.d("majin","你应该是在右滑吧");
                            }else{
                                Log.d("majin","你应该是在左滑吧");
                            }
                        }
                    }
                }
                primaryPointerId = invalidPointerId;
                break;
            }
            // Measures the two-finger midpoint against each pending bean's midpoint and, when text
            // views exist, picks the smallest, e.g. [30, 12, 40] gives nearestIndex 1. textViews
            // must then have an entry at that index.
            case MotionEvent.ACTION_POINTER_DOWN: {
                isPressed = false;
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                firstPointerX = event.getX(event.findPointerIndex(primaryPointerId));
                firstPointerY = event.getY(event.findPointerIndex(primaryPointerId));
                secondPointerX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondPointerY = event.getY(event.findPointerIndex(secondaryPointerId));
                if (pendingBeans != null && !pendingBeans.isEmpty()){
                    distances.clear();
                    for (int i = 0; i < pendingBeans.size(); i++){
                        distances.add(pointDistance(midPoint((int) secondPointerX, (int) secondPointerY, (int) firstPointerX, (int) firstPointerY), pendingBeans.get(i).getMidPoint()));
                    }
                    if (textViews != null && !textViews.isEmpty()){
                        double tmp = distances.get(0);
                        nearestIndex = 0;
                        for (int k = 1; k < distances.size(); k++){
                            if (tmp > distances.get(k)){
                                tmp = distances.get(k);
                                nearestIndex = k;
                            }
                        }
                        selectedTextView = null;
                        selectedTextView = textViews.get(nearestIndex);
                        textOffsetX = midPoint((int) secondPointerX, (int) secondPointerY, (int) firstPointerX, (int) firstPointerY).x - selectedTextView.getX();
                        textOffsetY = midPoint((int) secondPointerX, (int) secondPointerY, (int) firstPointerX, (int) firstPointerY).y - selectedTextView.getY();
                        setTextViewParams(findBeanByTextView(selectedTextView));
                    }
                }
                break;
            }
            // Writes the chosen frame's bean with the current angle, the fixed scale values
            // written here and no bitmap; frameLayouts must have an entry at nearestIndex.
            case MotionEvent.ACTION_POINTER_UP: {
                secondaryPointerId = invalidPointerId;
                if (textViews != null && !textViews.isEmpty() && currentData != null) {
                    updateBean(frameLayouts.get(nearestIndex), rotationAngle, 1.6843556E07F, 1.6843556E07F, null);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                primaryPointerId = invalidPointerId;
                secondaryPointerId = invalidPointerId;
                break;
            }
            default:{
            }
        }

        return true;
    }
    /**
     * Each scale step adds (currentSpan − previousSpan) / 1000 to scaleDelta and applies 1 +
     * scaleDelta to both axes, e.g. a span going from 300 to 350 adds 0.05 and gives scale 1.05.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        @SuppressLint("NewApi")
        public boolean onScale(ScaleGestureDetector detector) {

            float prevSpan = detector.getPreviousSpan();
            float currSpan = detector.getCurrentSpan();


            if (currSpan < prevSpan) {
                scaleDelta += (currSpan - prevSpan) / 1000;
                scaleX = 1 + scaleDelta;
                scaleY = 1 + scaleDelta;
                selectedFrame.setScaleX(1 + scaleDelta);
                selectedFrame.setScaleY(1 + scaleDelta);

            } else {
                scaleDelta += (currSpan - prevSpan) / 1000;
                scaleX = 1 + scaleDelta;
                scaleY = 1 + scaleDelta;
                selectedFrame.setScaleX(1 + scaleDelta);
                selectedFrame.setScaleY(1 + scaleDelta);

            }
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Restores rotation and text size for the frame from its bean, and the scale from the
            // frame itself, before scaling starts.
            setFrameLayoutParams(findBeanByFrame(selectedFrame));
            // Starts from the frame's present scale, e.g. 1.2 gives 0.2, so a new pinch continues
            // from it rather than resetting to 1.
            scaleDelta = selectedFrame.getScaleX() - 1;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * Callback set through setMyRelativeTouchCallBack; the frame listener calls onTextViewMoved
     * during a two-finger move.
     */
    public interface MyRelativeTouchCallBack {
        public void onIndexChanged(int index);
        public void onTextViewMoved(TextView txTextView);
        public void onTouchFinished();
    }

    /**
     * Replaces any earlier callback; null turns off the onTextViewMoved call.
     */
    public void setMyRelativeTouchCallBack(MyRelativeTouchCallBack calllBack) {
        this.touchCallBack = calllBack;
    }
}
