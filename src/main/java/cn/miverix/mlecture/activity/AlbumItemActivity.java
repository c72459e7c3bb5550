/*
 * Lets the user pick up to five photos from an album grid and passes them on as decoded bitmaps.
 * initViews reads the photo list from the intent extra "imagelist" and binds it to the grid, and
 * setListeners wires the grid and both buttons. Each grid tap toggles an item's selected flag and
 * updates selectedItems and imagePaths together. The confirm button decodes each chosen path at
 * reduced size through decodeSampledBitmap, posts the bitmaps on the default EventBus and
 * finishes.
 */
package cn.miverix.mlecture.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.PhotoItemAdapter;
import cn.miverix.mlecture.shapes.ActivityHelper;
import cn.miverix.mlecture.bean.PhotoUpImageItem;
import cn.miverix.mlecture.common.MiverixApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlbumItemActivity extends Activity implements View.OnClickListener{


    private TextView backButton, sureButton;
    private GridView gridView;
    private List<PhotoUpImageItem> imageList;
    private ArrayList<PhotoUpImageItem> selectedItems;
    /**
     * imagePaths doubles as the selection count checked against the limit of five; both public
     * lists are emptied after a successful post.
     */
    public final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public  final ArrayList<String> imagePaths = new ArrayList<>();

    private PhotoItemAdapter adapter;

    /**
     * Returns a downscale factor from the bounds stored in options, or 1 when the image already
     * fits. Each ratio is rounded and the smaller one wins: a 1080x2400 image against 480x800
     * gives heightRatio 3 and widthRatio round(2.25)=2, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {

        gridView = (GridView) findViewById(R.id.album_item_gridv);
        backButton = (TextView) findViewById(R.id.back);
        sureButton = (TextView) findViewById(R.id.sure);

        selectedItems=new ArrayList<PhotoUpImageItem>();
        // The cast is unchecked, so the extra must hold a serialized list of PhotoUpImageItem; the
        // same list backs the adapter and the position lookups in the click listener.
        imageList =(List<PhotoUpImageItem>) getIntent().getSerializableExtra("imagelist");
        adapter=new PhotoItemAdapter(imageList,this);
        gridView.setAdapter(adapter);
    }



    /**
     * Decodes the file twice, first the bounds and then the pixels, scaled for a target 480 wide
     * by 800 high so full-size photos are not loaded.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    @SuppressLint("WrongViewCast")
    public void setListeners() {

        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);


        gridView.setOnItemClickListener(new OnItemClickListener()
        {



            private PhotoUpImageItem currentItem;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The checkbox still shows the old state here, so the new selection is its
                // inverse.
                CheckBox cb=(CheckBox) view.findViewById(R.id.check);

                currentItem=imageList.get(position);


                // The limit is tested before toggling: with four picked, a tap adds a fifth; once
                // five are picked every tap takes the else branch, which can only deselect.
                if (imagePaths.size()<5)
                {
                    currentItem.setSelected(!cb.isChecked());
                    if (currentItem.isSelected())
                    {
                        // The contains checks stop a repeated tap from adding the same item or
                        // path twice.
                        if(!selectedItems.contains(currentItem))
                        {
                            selectedItems.add(currentItem);
                            imagePaths.add(currentItem.getImagePath());
                        }
                    }else{
                        if (selectedItems.contains(currentItem))
                        {
                            selectedItems.remove(currentItem);
                            imagePaths.remove(currentItem.getImagePath());
                        }
                    }
                }else {
                    Toast.makeText(AlbumItemActivity.this,"最多能选5张！",Toast.LENGTH_SHORT).show();
                    if (selectedItems.contains(currentItem))
                    {
                        currentItem.setSelected(false);
                        selectedItems.remove(currentItem);
                        imagePaths.remove(currentItem.getImagePath());
                    }
                }

                // Redraws the grid from the item list so the checkboxes match the state just set.
                adapter.notifyDataSetChanged();
            }
        });
    }


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:

                // Back posts nothing and drops this activity from the application's list.
                finish();
                MiverixApplication.removeActivity(this);

                break;
            case  R.id.sure:
                // Paths are decoded before the empty check; with no paths this loop does nothing.
                for (int i=0;i<imagePaths.size();i++){
                    bitmaps.add(decodeSampledBitmap(imagePaths.get(i)));
                }

                if(imagePaths.size()==0){
                    Toast.makeText(this,"请选择插入的图片！",Toast.LENGTH_SHORT).show();
                }else{
                    if (imagePaths.size()!=0){
                        EventBus.getDefault().post(new cn.miverix.mlecture.utils.getphoto(bitmaps));
                        bitmaps.clear();
                        imagePaths.clear();
                        MiverixApplication.removeActivity(this);
                        finish();
                    }
                }



                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_item_images);

        // initViews must run first because setListeners uses the views it assigns.
        initViews();
        setListeners();

        MiverixApplication.addActivity(this);
        ActivityHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
