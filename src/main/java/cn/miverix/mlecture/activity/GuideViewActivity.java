/*
 * First-run guide that pages through four full-screen images in a ViewPager and offers an enter
 * link to the login screen only on the last page. onCreate finds the views, attaches the page and
 * click listeners, and builds one ImageView per entry in guideImages for the pager adapter. It
 * then adds one indicator view per page to the point row.
 */
package cn.miverix.mlecture.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.ViewPagerAdapter;
import cn.miverix.mlecture.common.MiverixApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideViewActivity extends Activity {
    private ViewPager viewPager;
    private List<View> pageViews;
    private LinearLayout pointLayout;
    private TextView guideTextView;

    /**
     * 资源图片
     **/
    private int[] guideImages = new int[]
            {R.drawable.yindaoye1, R.drawable.yindaoye2,
                    R.drawable.yindaoye3, R.drawable.yindaoye4};

    /**
     * 注册界面跳转监听
     **/
    private void setListeners() {
        guideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens login and finishes, so back does not return to the guide.
                startActivity(new Intent(GuideViewActivity.this, LoginActivity.class));
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                updateGuideVisibility(arg0);

            }
        });
    }

    /**
     * 仅在最后一页显示进入按钮
     **/
    private void updateGuideVisibility(int arg0) {
        for (int i = 0; i < guideImages.length; i++) {
        }

        // With four images only index 3 shows the link; every other page hides it with GONE.
        if (arg0 == guideImages.length - 1) {
            guideTextView.setVisibility(View.VISIBLE);
        } else {
            guideTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     **/
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        pointLayout = (LinearLayout) findViewById(R.id.llPoint);
        guideTextView = (TextView) findViewById(R.id.guideTv);
    }

    /**
     * 初始化指导页的图片
     **/
    private void initPages() {
        pageViews = new ArrayList<View>();
        // FILL_PARENT makes each image fill the pager, and FIT_XY stretches it to that size
        // without keeping its aspect ratio.
        int width = LinearLayout.LayoutParams.FILL_PARENT;
        int height = LinearLayout.LayoutParams.FILL_PARENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (width, height);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[i]);
            pageViews.add(imageView);

        }
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
    }

    /**
     * 定义指示图点
     **/
    private void initPoints() {
        for (int i = 0; i < guideImages.length; i++) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first indicator has no left margin, so each later one sits 10 pixels after
            // the one before.
            if (i < 1) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(10, 0, 0, 0);
            }
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);


            pointLayout.addView(imageView);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view_acitivity);

        // findViews must run first because the listeners and pages use the views it assigns.
        findViews();
        setListeners();
        initPages();
        initPoints();
        MiverixApplication.addActivity(this);
    }


}
