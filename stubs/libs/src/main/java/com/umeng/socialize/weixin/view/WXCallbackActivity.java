// Stand-in for the Umeng share SDK's WXCallbackActivity (base of the app's WXEntryActivity): hands
// a WeChat callback intent to the WeChat open SDK, passes the result to mWxHandler, and finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.handler.UMWXHandler;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    protected UMWXHandler mWxHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxHandler = new UMWXHandler();
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        mWxHandler.getWXEventHandler().onReq(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        mWxHandler.getWXEventHandler().onResp(resp);
        finish();
    }
}
