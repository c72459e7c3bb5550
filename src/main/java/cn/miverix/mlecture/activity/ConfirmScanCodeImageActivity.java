/*
 * Confirmation screen shown after a scan for sharing an image. On creation it sends a confirm
 * request for the scanned uuid and host with the current access token, then waits for the user.
 * The confirm button returns RESULT_OK to the caller. Tapping the image instead marks a scan as
 * pending in AppState and closes without setting a result.
 */
package cn.miverix.mlecture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppState;

public class ConfirmScanCodeImageActivity extends BaseActivity implements HttpCallback {

    private ImageView iv_saoma;
    private Button btn_suc;
   private Intent  intent;

    private void initViews() {
        iv_saoma = (ImageView) findViewById(R.id.saoma);
        btn_suc = (Button) findViewById(R.id.saomaok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_scan_code);

        initViews();
        intent = getIntent();
        // The request is sent only when both the uuid and host extras are non-empty.
        if (!intent.getStringExtra("uuid").equals("")&&!intent.getStringExtra("host").equals("")){
            MlectureApi.getInstance().confirmRequest(intent.getStringExtra("uuid"), intent.getStringExtra("host"),ApiConstants.accessToken,this,this);
        }


        iv_saoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppState.getInstance().setScanPending(true);
                finish();

            }
        });

        btn_suc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();

            }
        });
    }


    @Override
    public void onResult(String result) {

    }
}
