/*
 * Receives WeChat SDK callbacks for login and sharing. onCreate builds and registers the API
 * object with the app id from the server settings, then hands the launching intent to it;
 * onNewIntent does the same for later intents, and the SDK reports results through onResp. A
 * successful auth response passes its code to get_wx_user_msg, which posts it to the login
 * endpoint and logs the user in with the openid in the reply. Every response that reaches onResp
 * ends the activity.
 */
package com.example.qingzhou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.qingzhou.Activity.MyAppliction;
import com.example.qingzhou.Tool.ApiClient;
import com.example.qingzhou.Tool.Function_Gather;
import com.example.qingzhou.Tool.ResultListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("微信分享", "注册微信回调实例");
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		String appId=MyAppliction.serVer_ini_data.getWX_APP_ID();

		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		try {
			// handleIntent returns false when the intent is not an SDK callback, so onResp will
			// never be called; the activity then finishes itself instead of staying open and
			// empty, and a thrown exception is handled the same way.
			if (!api.handleIntent(getIntent(), this)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private BaseResp resp = null;


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("微信分享", "1111111111");
		// Replacing the stored intent makes later getIntent calls return the newest callback
		// rather than the one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("微信分享", "33333333");
		switch (req.getType()) {

			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("微信分享", "222222222222 - " + resp.errCode + " - " + resp.errStr);


		String result_msg="分享返回";
		// result_msg keeps "分享返回" for any error code other than denied, cancelled or OK, and it is
		// only logged, never shown.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result_msg = "用户拒绝";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result_msg = "用户取消";
				break;
			case BaseResp.ErrCode.ERR_OK:
				switch (resp.getType()) {
					case ConstantsAPI.COMMAND_SENDAUTH:

						// Only auth responses carry a code, which is why this cast is reached only
						// for the COMMAND_SENDAUTH type.
						String code = ((SendAuth.Resp) resp).code;
						get_wx_user_msg(code);
						Log.d("微信登录",code);
						result_msg = "用户同意";
						break;
					case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
						Log.d("微信分享","分享结果回调 - " + resp.errCode);
						if(resp.errCode==0){
							result_msg ="分享成功";
						}else{
							result_msg ="分享失败";
						}

						break;
					default:
						result_msg = "用户同意";
						break;
				}
				break;
		}
		Log.d("微信分享","28888888"+result_msg);
		// finish runs for every response, so it can run before the login request started in
		// get_wx_user_msg has answered.
		finish();
	}


	/**
	 * 获取微信用户信息
	 */
	private  void  get_wx_user_msg(String code){

		Log.d("微信登录","登录code - " + code);

		Log.d("微信登录","登录code - " + MyAppliction.appUri.wx_login);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("code",code);
		// The activity is kept in a local so the anonymous listener can pass it to the login call
		// and to the toasts.
		WXEntryActivity context = this;

		new ApiClient().requestNetHandle(WXEntryActivity.this,MyAppliction.appUri.wx_login,params,new ResultListener(){
			@Override
			public void onSuccess(Object info,String msg){

				Log.d("登录成功",info.toString());
				Log.d("服务器配置信息",info.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(info.toString());
					// getString throws JSONException when "openid" is missing, so such a reply
					// falls through to the failure toast.
					String openid=jsonObject.getString("openid");

					MyAppliction.user_msg.user_longin(context,openid,"1234");

				} catch (JSONException e) {

					e.printStackTrace();
					Function_Gather.Toast(context,"微信登录失败");
				}

			}

			@Override
			public void onFailure(int errorCode,String msg) {
				//请求失败处理。
				Function_Gather.Toast(context,msg);

			}

		});
	}
}
