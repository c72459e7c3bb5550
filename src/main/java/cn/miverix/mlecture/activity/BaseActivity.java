/*
 * Base activity that asks the server for a newer app version each time the app comes to the
 * foreground and shows an update dialog based on the reply. onStart and onStop keep a shared count
 * of started activities in AppState. The start that lifts the count from zero calls checkVersion
 * with this activity as listener, and the reply arrives in checkUpdate. It also offers a helper
 * that decodes a raw resource at half size.
 */
package cn.miverix.mlecture.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.miverix.mlecture.callback.ResponseListener;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.DateUtils;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.utils.UpdateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements ResponseListener {


    /**
     * Reads retcode and the nested data object from the reply; a parse failure is only printed.
     */
    @Override
    public void checkUpdate(String result) {
        JSONObject obj = null;
        JSONObject objdata = null;
        String data = "";
        String retcode = "";
        try {
            obj = new JSONObject(result);
            retcode = JsonUtils.getString(obj, "retcode", "");
            data = JsonUtils.getString(obj, "data", "");
            objdata = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //是否有更新
        String isUpdate = JsonUtils.getString(objdata, "update", "");
        //是否强制更新
        String forceUpdate = JsonUtils.getString(objdata, "force_update", "");
        //最新版本号
        String newVersionCode = JsonUtils.getString(objdata, "version", "");
        //最新版本的url地址
        String newVersionUrl = JsonUtils.getString(objdata, "update_url", "");
        //最新版本的详细信息
        String newVersionTip = JsonUtils.getString(objdata, "tip", "");

        UpdateDialog updateDialog = new UpdateDialog(this, newVersionUrl, newVersionTip);

        //当前版本
        String currentVersion = AppContext.getVersionName(this);
        //如果请求成功，有更新，当前版本不是最新的
        if (retcode.equals("0") && isUpdate.equals("1") && !(currentVersion.equals(newVersionCode))) {

            //如果是强制更新，则全部显示强制更新；
            if (forceUpdate.equals("1")) {
                updateDialog.showForceUpdate();


                //如果更新日期不等于当前日期，则显示选择性更新
            } else if ((Long) AppPrefs.get(this, "updateDate", 0L) != (Long.parseLong(DateUtils.format(new Date(), "yyyyMMdd")))) {
                updateDialog.showOptionalUpdate();
            }
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    protected void onStart() {
        super.onStart();
        // The check runs before the increment, so only the start that lifts the count from zero
        // asks the server for a version.
        if(AppState.getInstance().activityCount==0){
            MlectureApi.getInstance().checkVersion(this,this);
            AppState.getInstance().setForeground(true);
        }
        AppState.getInstance().activityCount++;
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
        // Paired with onStart: when the last started activity stops, the count is zero again and
        // the app is marked background, so the next start checks again.
        AppState.getInstance().activityCount--;
        if (AppState.getInstance().activityCount == 0) {
            AppState.getInstance().setForeground(false);
        }
    }

    /**
     * 加载Bitmap对象
     *
     * @param resId
     * @return
     */
    protected BitmapDrawable loadBitmapDrawable(int resId) {
        // inSampleSize 2 halves each dimension, which leaves a quarter of the pixels; the stream
        // is closed after decoding and a close failure is only printed.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = 2;
        InputStream in = getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
        return bmpDrawable;
    }
}
