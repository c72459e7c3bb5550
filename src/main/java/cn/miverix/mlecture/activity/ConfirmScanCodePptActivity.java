/*
 * Confirmation screen shown after a scan that connects to a slide session. On creation it sends a
 * connection confirm of type "ppt" for the scanned uuid and host with the current access token.
 * The view-slides button returns RESULT_OK to the caller, while the back button just finishes and
 * leaves the default RESULT_CANCELED.
 */
package cn.miverix.mlecture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.net.MlectureApi;

public class ConfirmScanCodePptActivity extends BaseActivity implements HttpCallback {


    private Button btn_saomaback,btn_seeppt;
    private Intent intent;

    private void initViews() {
        btn_saomaback = (Button) findViewById(R.id.saomaback);
        btn_seeppt = (Button) findViewById(R.id.saomaseeppt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_scan_codeppt);

        initViews();

        intent = getIntent();

        // Skipped when either the uuid or the host extra is empty, so no connection is confirmed
        // then.
        if (!intent.getStringExtra("uuid").equals("")&&!intent.getStringExtra("host").equals("")){
            MlectureApi.getInstance().confirmConnection(intent.getStringExtra("uuid"),intent.getStringExtra("host"),ApiConstants.accessToken,"ppt",this,this);
        }


        btn_saomaback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_seeppt.setOnClickListener(new View.OnClickListener() {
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
