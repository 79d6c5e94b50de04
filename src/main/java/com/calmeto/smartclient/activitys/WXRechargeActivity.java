/*
 * Receives WeChat SDK callbacks on a blank, transparent screen. onCreate builds an IWXAPI and
 * passes the launching intent to handleIntent, which calls back onReq or onResp on this activity.
 * For auth responses, onResp broadcasts the code and error code within this app's own package and
 * closes the screen.
 */
package com.calmeto.smartclient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calmeto.smartclient.thirdsdk.push.BaseActivity;
import com.calmeto.smartclient.utils.L;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRechargeActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty full-screen transparent view keeps the screen blank while the callback is
		// handled.
		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.setContentView(view);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
		api.handleIntent(getIntent(), this);
	}
	
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		L.e("debug", "回调------"+resp.toString());
		// Only SendAuth responses are forwarded and close the activity; other responses leave it
		// open.
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp sResp = (SendAuth.Resp) resp;
			
			// forward the auth result to the registered receiver
			Intent intent = new Intent("com.calmeto.smartclient.BroadcastReceiver");
			// Limits delivery to receivers in this app's package.
			intent.setPackage(getPackageName());
			intent.putExtra("code", sResp.code);
			intent.putExtra("errcode", sResp.errCode);
			this.sendBroadcast(intent);
			
			finish();
		}
		
	}

}
