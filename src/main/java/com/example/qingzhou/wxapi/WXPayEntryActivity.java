/*
 * Receives WeChat payment results: onCreate and onNewIntent hand each intent to the SDK, which
 * calls onResp. For a pay response, errCode 0 shows a success toast and broadcasts
 * MyAppliction.PAY_NOTICE with the extra "number" set to 1 for other parts of the app to react to.
 * Any other code shows a failure toast, and both paths finish the activity.
 */
package com.example.qingzhou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.qingzhou.Activity.MyAppliction;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("微信支付","11111111111110");
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("微信支付1",  String.valueOf(resp.errCode));

		// Responses of any other type are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.d("微信支付2",  String.valueOf(resp.errCode));

			// String.valueOf of an int gives "0" only for 0, so this is the same test as errCode
			// == 0.
			if ( String.valueOf(resp.errCode).equals("0")) {
				Toast.makeText(this,"支付成功", Toast.LENGTH_LONG).show();

				Intent notice = new Intent(MyAppliction.PAY_NOTICE);
				notice.putExtra("number", 1);
				sendBroadcast(notice);
			}else {
				Toast.makeText(this,"充值失败:", Toast.LENGTH_LONG).show();
			}

			finish();
		}
	}
}
