/*
 * Lists device photo albums and opens the chosen one. Each onStart looks up the list view, starts
 * the shared AlbumLoadTask with a listener, and sets the click handler. When the albums are
 * loaded, the adapter shows them and the list is kept for clicks. A tap sends that album's image
 * list to AlbumItemActivity and finishes the host activity.
 */
package cn.miverix.mlecture.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.BucketAdapter;
import cn.miverix.mlecture.activity.AlbumItemActivity;
import cn.miverix.mlecture.bean.PhotoUpImageBucket;
import cn.miverix.mlecture.bean.PhotoUpImageItem;
import cn.miverix.mlecture.utils.AlbumLoadTask;

import java.io.Serializable;
import java.util.List;

public class PhotoFragment1 extends Fragment {
    private UriListener uriListener;
    private ListView albumListView;
    private BucketAdapter albumAdapter;
    private int selectedIndex;
    private List<PhotoUpImageBucket> buckets;
    private AlbumLoadTask loadTask;

    private void initViews(){
        // Looked up through the activity rather than this fragment's inflated view, which works
        // because onStart runs after the view is attached.
        albumListView=(ListView) getActivity().findViewById(R.id.album_listv);
        albumAdapter=new BucketAdapter(getActivity());
        albumListView.setAdapter(albumAdapter);
    }

    private void loadAlbums(){
        // The task is a shared instance, so each start replaces its context and listener.
        loadTask=AlbumLoadTask.getInstance();
        loadTask.setContext(getActivity());
        loadTask.setListener(new AlbumLoadTask.AlbumLoadListener() {
            @Override
            public void onAlbumsLoaded(List<PhotoUpImageBucket> buckets) {
                albumAdapter.setBuckets(buckets);
                albumAdapter.notifyDataSetChanged();
                // The loaded list is kept so a click can map its row position back to a bucket.
                PhotoFragment1.this.buckets=buckets;
            }
        });
        loadTask.execute(false);
    }

    private void setupItemClick(){
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row position indexes buckets directly, which matches the rows because the
                // adapter got the same list.
                List<PhotoUpImageItem> imageList=buckets.get(i).getImageList();

                Intent intent = new Intent(getActivity(), AlbumItemActivity.class);
                // The cast requires the list returned by getImageList to be a Serializable
                // implementation.
                intent.putExtra("imagelist", (Serializable) imageList);
                startActivity(intent);
                // The list is cleared only after the intent has been built and the activity
                // started.
                buckets.clear();
                getActivity().finish();
            }
        });
    }

    public interface UriListener {
        void onUriPicked(Uri uriImage);
    }
    public void notifyUri(Uri uriImage) {
        if (uriListener != null) {
            uriListener.onUriPicked(uriImage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.albums_listview, container,false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uriListener = null;
    }

    /**
     * All three steps run on every start, so a new adapter and a fresh load replace the old ones
     * each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        initViews();
        loadAlbums();
        setupItemClick();
    }
}
