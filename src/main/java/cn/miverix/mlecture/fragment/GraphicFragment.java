/*
 * Shows a palette of fifteen shape buttons: rectangle, rounded rectangle and circle, each in five
 * colours. xUtils binds onToolClick to every one of them. A tap sets the stroke colour on
 * SketchpadView, puts the stroke type in a result intent, marks drawing as on in AppState, returns
 * RESULT_OK and finishes the host activity.
 */
package cn.miverix.mlecture.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.view.SketchpadView;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class GraphicFragment extends Fragment {
    private UriListener uriListener;

    //初始化监听事件
    @Event(type = View.OnClickListener.class, value = { R.id.square1,R.id.square2,R.id.square3,R.id.square4,R.id.square5,
            R.id.fillet1,R.id.fillet2,R.id.fillet3,R.id.fillet4,R.id.fillet5,
            R.id.circular1,R.id.circular2,R.id.circular3,R.id.circular4,R.id.circular5
    })
    private void onToolClick(View button){
        // The intent has no target; it only carries the result extra back to the activity that
        // started the host.
        Intent intent=new Intent();
        // The type extra is the rectangle, rounded rectangle or circle stroke. Suffixes 1 to 5 are
        // white, red, yellow, blue and green.
        switch (button.getId()){
            case R.id.square1 :
                // setStrokeColor is called on the class, so no pad instance is needed here.
                SketchpadView.setStrokeColor(Color.WHITE); intent.putExtra("type",SketchpadView.STROKE_RECT);break;
            case R.id.square2 :
                SketchpadView.setStrokeColor(Color.RED);intent.putExtra("type",SketchpadView.STROKE_RECT);break;
            case R.id.square3 :
                SketchpadView.setStrokeColor(Color.YELLOW);intent.putExtra("type",SketchpadView.STROKE_RECT); break;
            case R.id.square4 :
                SketchpadView.setStrokeColor(Color.BLUE);intent.putExtra("type",SketchpadView.STROKE_RECT);break;
            case R.id.square5 :
                SketchpadView.setStrokeColor(Color.GREEN); intent.putExtra("type",SketchpadView.STROKE_RECT);break;
            case R.id.fillet1 :
                SketchpadView.setStrokeColor(Color.WHITE); intent.putExtra("type",SketchpadView.STROKE_ROUND_RECT);break;
            case R.id.fillet2 :
                SketchpadView.setStrokeColor(Color.RED);intent.putExtra("type",SketchpadView.STROKE_ROUND_RECT);break;
            case R.id.fillet3 :
                SketchpadView.setStrokeColor(Color.YELLOW);intent.putExtra("type",SketchpadView.STROKE_ROUND_RECT); break;
            case R.id.fillet4 :
                SketchpadView.setStrokeColor(Color.BLUE);intent.putExtra("type",SketchpadView.STROKE_ROUND_RECT);break;
            case R.id.fillet5 :
                SketchpadView.setStrokeColor(Color.GREEN); intent.putExtra("type",SketchpadView.STROKE_ROUND_RECT);break;
            case R.id.circular1 :
                SketchpadView.setStrokeColor(Color.WHITE); intent.putExtra("type",SketchpadView.STROKE_CIRCLE);break;
            case R.id.circular2 :
                SketchpadView.setStrokeColor(Color.RED);intent.putExtra("type",SketchpadView.STROKE_CIRCLE);break;
            case R.id.circular3 :
                SketchpadView.setStrokeColor(Color.YELLOW);intent.putExtra("type",SketchpadView.STROKE_CIRCLE); break;
            case R.id.circular4 :
                SketchpadView.setStrokeColor(Color.BLUE);intent.putExtra("type",SketchpadView.STROKE_CIRCLE);break;
            case R.id.circular5 :
                SketchpadView.setStrokeColor(Color.GREEN); intent.putExtra("type",SketchpadView.STROKE_CIRCLE);break;
        }
        // Each of the fifteen injected ids has its own case, so every result carries a type extra.
        AppState.getInstance().setDrawing(true);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }

    /**
     * Lets a host receive a picked image Uri through notifyUri.
     */
    public interface UriListener {
        void onUriPicked(Uri uriImage);
    }
    /**
     * Does nothing when no listener is set.
     */
    public void notifyUri(Uri uriImage) {
        if (uriListener != null) {
            uriListener.onUriPicked(uriImage);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_graphic, container,false);
        //注入视图的点击事件
        x.view().inject(GraphicFragment.this,view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach, so notifyUri calls made after that do nothing.
        uriListener = null;
    }

}
