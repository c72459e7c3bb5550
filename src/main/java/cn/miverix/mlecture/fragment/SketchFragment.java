/*
 * Runs a whiteboard made of a SketchpadView stacked with a MyRelativeLayout image layer inside one
 * FrameLayout. applyOperation turns an int into clear, undo or a stroke type. addImage either
 * places a given bitmap, up to ten counted in AppState.index, or snapshots the pad into the image
 * layer, and in both cases it swaps in a new empty pad. A DrawingView overlay is created when
 * needed for pointer dragging and dropped when hidden.
 */
package cn.miverix.mlecture.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.view.DrawingView;
import cn.miverix.mlecture.view.MyRelativeLayout;
import cn.miverix.mlecture.view.SketchpadView;

import java.util.ArrayList;

import org.xutils.x;

@SuppressLint("SetJavaScriptEnabled")
public class SketchFragment extends Fragment  {
    private View rootView;
    private SketchpadView sketchpad;
    private FrameLayout rootFrame;
    private Bitmap picture;
    private MyRelativeLayout rootLayout;
    private DrawingView drawingView;
    private Bitmap snapshot = null;
    /**
     * Stays null until the first addImage fills it.
     */
    private ArrayList<FrameLayout> frameLayouts;   //得到当前存在画布上的图片控件
    private void initViews(){
        rootFrame = (FrameLayout) rootView.findViewById(R.id.root);
        sketchpad=(SketchpadView) rootView.findViewById(R.id.SketchadView);
        // The image layer is built in code and added above the pad; the next line moves the pad
        // back on top.
        rootLayout = new MyRelativeLayout(getActivity());
        rootFrame.addView(rootLayout);
        rootFrame.bringChildToFront(sketchpad);
    }


    /**
     * Only prepares the pad's surface; the return value is always null.
     */
    public Surface getSurface(Context context) {
        sketchpad.initSurface(context);
        return null;
    }
    public void bringSketchpadToFront(){
        this.rootFrame.bringChildToFront(sketchpad);
    }

    //绘制相关设置：-1 清空画板，-2 撤销，其余为画笔类型
    public void applyOperation(int type){
        // -1 and -2 are reserved codes; any other value is passed to the pad as a stroke type.
        if (type == -1) {
            sketchpad.clear();
        }else if(type == -2){
            sketchpad.revoke();
        } else {
            sketchpad.setStrokeType(type);
        }
    }

    //将图片显示到白板页面上面。
    public void addImage(Bitmap bitmap, Boolean scale,int xy){
        // scale true places the given bitmap at (xy, xy); false snapshots the sketchpad and
        // places it at the stored offsets.
        if(scale){
            picture=bitmap;
            // The counter rises before the check, so the eleventh call takes it from 10 to 11,
            // adds nothing and shows the toast; later calls keep raising it.
            AppState.getInstance().index++;
            if (AppState.getInstance().index<=10){
                rootLayout.addImage(xy,xy, 0.0f, 0.0f, 0.0f, picture,scale);   //将图片加入到自定义的Relativelayout
                frameLayouts = rootLayout.getFrameLayout();//取得当前所有的图片控件
            }

            if(AppState.getInstance().index>10)
                Toast.makeText(getActivity(), "图片最多能放10张！", Toast.LENGTH_SHORT).show();

        }else {
            // A null snapshot adds nothing, but the list is still refreshed and the pad is still
            // replaced.
            snapshot = sketchpad.getCanvasSnapshot();
            if (snapshot != null) {
                // A snapshot is placed at the offsets stored in AppState, not at xy.
                rootLayout.addImage(AppState.getInstance().getOffsetX(), AppState.getInstance().getOffsetY(), 0.0f, 0.0f, 0.0f, snapshot,scale);
            }
            frameLayouts=rootLayout.getFrameLayout();//取得当前所有的图片控件
        }

        AppState.getInstance().hidden=false;
        sketchpad.setVisibility(View.GONE);
        AppState.getInstance().hidden=true;
        // Removing the old pad from the frame drops its strokes from the screen; only the snapshot
        // keeps them.
        rootFrame.removeView(sketchpad);

        // The old pad is hidden and removed and a new one added, so later strokes start on an
        // empty pad; the image layer is then brought to the front.
        sketchpad=new SketchpadView(getActivity());
        // The new pad is added last, so the next line puts the image layer above it;
        // bringSketchpadToFront reverses this order.
        rootFrame.addView(sketchpad);
        rootLayout.postInvalidate();
        rootFrame.bringChildToFront(rootLayout);
    }
    public void showDrawingView(){
        if(drawingView==null) {
            // Created only once per show cycle; later calls reuse it and only reset its mode.
            drawingView = new DrawingView(getActivity());
            rootFrame.addView(drawingView);
        }
        drawingView.mode= DrawingView.MODE.DRAG_POINTER;
        // Puts the overlay above both the pad and the image layer so it gets touches first.
        rootFrame.bringChildToFront(drawingView);
    }
    //销毁移动部件drawingview
    public void hideDrawingView(){
        if(drawingView!=null) {
            // The overlay is hidden, cleared and its reference dropped, so the next show creates a
            // new one.
            drawingView.setVisibility(View.GONE);
            drawingView.clear();
            drawingView=null;
        }

    }
    //取得自定义的RelativeLayout
    public MyRelativeLayout getRootLayout(){
        return rootLayout;
    }

    //取得所有的图片资源
    public ArrayList<FrameLayout> getFrameLayouts(){
        return frameLayouts;
    }
    //清理当前白板
    public void clearCanvas(){
        // Clears only the image layer; the pad's strokes are untouched.
        rootLayout.clearFrameLayouts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_sketch, container,false);
        x.view().inject(SketchFragment.this,rootView);
        // Must run after rootView is set, since the lookups use it.
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() { // Called while fragment is removed from activity
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
