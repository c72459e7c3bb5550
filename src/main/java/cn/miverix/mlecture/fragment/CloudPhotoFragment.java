/*
 * Shows the cloud image list in a pull-to-refresh list and opens the image grid screen when a row
 * is tapped. Attaching sends a resource request through MlectureApi with this fragment as the
 * HttpCallback. onResult parses the reply, stores the first item's url and the item count in
 * AppState, and then sets a new adapter. A pull-down sends the same request again after a
 * two-second delay and stamps the refresh time.
 */
package cn.miverix.mlecture.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.CloudCoverAdapter;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.Jsoncloudpic;
import cn.miverix.mlecture.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CloudPhotoFragment extends Fragment implements HttpCallback, XListView.PullRefreshListener {
    private CloudPhotoIntoFragment cloudIntoFragment;
    private CloudCoverAdapter adapter;
    private Handler handler;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private LinearLayout uploadResources;
    private XListView xlistview;

    /**
     * 设置刷新时间
     */
    private void updateRefreshTime() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
        String time = format.format(new Date(System.currentTimeMillis()));
        xlistview.setRefreshTime(time);
    }

    @Override
    public void onRefresh() {
        // The handler is created in onCreateView, so a refresh needs the view to exist; the
        // runnable runs on the thread that created that handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the same arguments as the request sent in onAttach, so a refresh fetches
                // the same first list again.
                MlectureApi.getInstance().syncResource(ApiConstants.accessToken, "-1", "img", "0", CloudPhotoFragment.this, getActivity());
                // The time is stamped as soon as the request is sent, not when its reply arrives.
                updateRefreshTime();
            }
        }, 2000);
    }

    /**
     * Left empty because load-more is switched off in onCreateView.
     */
    @Override
    public void onLoadMore() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request is sent at attach time, before any view exists; the context passed in stands
        // in for getActivity().
        MlectureApi.getInstance().syncResource(ApiConstants.accessToken, "-1", "img", "0", this, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        xlistview = (XListView) view.findViewById(R.id.xListView);
        xlistview.setPullRefreshEnable(true);//打开刷新功能
        xlistview.setPullLoadEnable(false);//关闭加载更多功能
        adapter = new CloudCoverAdapter(getActivity());
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        // One instance is built per view, so every row tap shows the same fragment object.
        cloudIntoFragment = new CloudPhotoIntoFragment();
        handler = new Handler();
        fm = getActivity().getFragmentManager();
        // This first transaction is never committed; each tap begins its own.
        transaction = fm.beginTransaction();
        // The upload panel is looked up in the activity's views, so the activity's layout must
        // hold this id.
        uploadResources = (LinearLayout) getActivity().findViewById(R.id.LineuploadResources);
        //item的点击事件
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A transaction commits once, so each tap begins its own.
                transaction = fm.beginTransaction();
                transaction.replace(R.id.content, cloudIntoFragment);
                transaction.commit();
                uploadResources.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onResult(String json) {
        Jsoncloudpic cloudpic = Jsoncloudpic.objectFromData(json);
        // A retcode of 0 is success; only then are the first item's url and the list size stored
        // in AppState. The page index holds the item count, so 12 items store 12, and an empty
        // list stores no cover.
        if (cloudpic.getRetcode() == 0) {
            String filepath = cloudpic.getData().getM_list().isEmpty() ? "" : cloudpic.getData().getM_list().get(0).getUrl();
            int pageIndex = cloudpic.getData().getM_list().size();
            AppState.getInstance().setFilePath(filepath);
            AppState.getInstance().setPageIndex(pageIndex);
        } else {
            Toast.makeText(getActivity(), "请求网络失败！", Toast.LENGTH_SHORT).show();
        }
        // A new adapter is set after both success and failure, so the list is rebuilt even when
        // the request failed.
        adapter = new CloudCoverAdapter(getActivity());
        xlistview.setAdapter(adapter);
    }
}
