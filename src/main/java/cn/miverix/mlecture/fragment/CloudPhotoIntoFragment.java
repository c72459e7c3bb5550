/*
 * Shows cloud images in a pull-to-refresh grid and collects them as ResourceInfo items for a
 * picker adapter. Attaching sends the first request. Each reply's items are appended to
 * imageItems: the first reply builds the adapter, and a reply that follows a pull-up only notifies
 * it. A pull-down clears everything and requests again. A pull-up requests the next page.
 */
package cn.miverix.mlecture.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.PhotoPickerAdapter;
import cn.miverix.mlecture.activity.InsertActivity;
import cn.miverix.mlecture.bean.ResourceInfo;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.Jsoncloudpic;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class CloudPhotoIntoFragment extends Fragment implements HttpCallback, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshGridView gridView = null;
    /**
     * Holds only the item list of the most recent reply.
     */
    private List<Jsoncloudpic.DataEntity.MListEntity> photoList = null;
    /**
     * Grows across pages; the adapter is given this same list, so appending to it and notifying is
     * enough to show new items.
     */
    private ArrayList<ResourceInfo> imageItems = null;
    private PhotoPickerAdapter adapter = null;

    private TextView backButton = null;
    private TextView sureButton = null;
    private View rootView = null;
    /**
     * Page counter for pull-up requests; the pull-down request sends "0" but resets this to 1.
     */
    private int pageIndex = 1;
    /**
     * True from a pull-up until its reply arrives; it chooses between notifying the adapter and
     * building a new one.
     */
    private boolean isImageAdd = false;

    private void bindViews() {
        backButton = (TextView) rootView.findViewById(R.id.cloudintoback);
        sureButton = (TextView) rootView.findViewById(R.id.cloudintosure);
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.pullToRefreshgridview);
    }

    @Override
    public void onResult(String json) {
        photoList = Jsoncloudpic.objectFromData(json).getData().getM_list();
        for (int i = 0; i < photoList.size(); i++) {
            imageItems.add(new ResourceInfo(photoList.get(i).getId(), photoList.get(i).getUrl()));
        }
        // A reply that follows a pull-up keeps the existing adapter and clears the flag; any other
        // reply builds a new adapter over the full list.
        if (isImageAdd) {
            finishRefresh();
            adapter.notifyDataSetChanged();
            isImageAdd = false;
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MlectureApi.getInstance().syncResource(ApiConstants.accessToken, "-1", "img", "0", this, getActivity());
        // The list is created only if absent, so items survive a detach and re-attach. It must
        // exist before the first reply is handled.
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloudinto, container, false);
        bindViews();
        gridView.setOnRefreshListener(this);

        //返回监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button clears the last page's items and finishes the whole activity.
                if (photoList != null) {
                    photoList.clear();
                }
                getActivity().finish();
            }
        });

        return rootView;
    }

    /**
     * 创建适配器并绑定到GridView
     */
    private void setupAdapter() {
        // The cast requires the host to be InsertActivity; the adapter also gets the confirm
        // button and the shared item list.
        adapter = new PhotoPickerAdapter((InsertActivity) getActivity(), imageItems, sureButton);
        gridView.setAdapter(adapter);
        finishRefresh();
    }


    /**
     * 结束下拉或上拉刷新
     */
    private void finishRefresh() {
        // The refresh indicator is stopped after a one-second delay.
        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        //下拉更新
        pageIndex = 1;
        // Items are cleared before the request, and isImageAdd is still false, so the reply builds
        // a new adapter over only the fresh items.
        imageItems.clear();
        if (photoList != null) {
            photoList.clear();
        }
        MlectureApi.getInstance().syncResource(ApiConstants.accessToken, "-1", "img", "0", CloudPhotoIntoFragment.this, getActivity());
        // The label shows the abbreviated date and time of this pull.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented first: after a pull-down sets it to 1, the next pull-up requests "2", and
        // the one after that requests "3".
        pageIndex+=1;
        MlectureApi.getInstance().syncResource(ApiConstants.accessToken, "-1", "img", ""+pageIndex, CloudPhotoIntoFragment.this, getActivity());
        isImageAdd = true;
    }
}
