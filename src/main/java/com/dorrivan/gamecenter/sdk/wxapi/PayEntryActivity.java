/*
 * A checkout dialog that shows the game, item and price passed in its intent and lets the user
 * choose Alipay or WeChat Pay with two checkboxes that act as a radio pair. onPay asks the server
 * for an order and passes the reply to the launcher for the chosen method. The same activity also
 * handles WeChat's result callbacks: handleIntent routes them to onResp, which turns the error
 * code into a success call or a numbered failure through DybPayUtils and then closes. payWay and
 * whichChecked are shared state, set by the checkbox listener and read by onPay and its callback.
 */
package com.dorrivan.gamecenter.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybWxApi;
import com.dorrivan.gamecenter.sdk.payment.DybPayInfo;
import com.dorrivan.gamecenter.sdk.payment.DybPayInfoTask;
import com.dorrivan.gamecenter.sdk.payment.DybSdkGoodOrderListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.text.DecimalFormat;

public class PayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final int ALI_PAY				= 0;
    private static final int WX_PAY					= 1;
    
    private static final int ALI_CHECK				= 0;
    private static final int WX_CHECK				= 1;
    
    private static final String TAG					= "PayEntryActivity";
    
    private DybWxApi dybWxApi;
    Intent intent;
    
    TextView tvGameName;
    TextView tvWaresName;
    TextView tvRmb;
    CheckBox cbWx;
    CheckBox cbAli;
    
    int	payWay;
    int whichChecked;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getlayout("activity_wxentry"));
        setFinishOnTouchOutside(false);
        
        dybWxApi = DybWxApi.getInstance();
        intent = getIntent();
        
        // Exceptions from handling the launch intent are caught, so the dialog is still built.
        try{
        	dybWxApi.getIwxapi().handleIntent(intent, this);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        tvGameName = (TextView) findViewById(ResourceUtil.getid("tv_game_name"));
        tvGameName.setText(intent.getStringExtra("gameName"));
        
        tvWaresName = (TextView) findViewById(ResourceUtil.getid("tv_wares_name"));
        tvWaresName.setText(intent.getStringExtra("waresName"));
        
        tvRmb = (TextView) findViewById(ResourceUtil.getid("tv_wares_price"));
        // The price extra is in cents: 650 shows as "6.50", and the default of 10 shows as "0.10";
        // "#0.00" keeps a leading zero, so 5 shows as "0.05".
        double yuan = ((double)intent.getIntExtra("rmb", 10) / 100);
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        tvRmb.setText(decimalFormat.format(yuan));
        
        cbWx = (CheckBox) findViewById(ResourceUtil.getid("cb_wx"));
        cbWx.setTag(WX_CHECK);
        cbWx.setOnCheckedChangeListener(onCheckedChangeListener);
        
        cbAli = (CheckBox) findViewById(ResourceUtil.getid("cb_ali"));
        cbAli.setTag(ALI_CHECK);
        cbAli.setOnCheckedChangeListener(onCheckedChangeListener);
        // The listener is already attached, but whichChecked is still 0, which equals ALI_CHECK,
        // so neither branch runs here; disabling the box stops the user from unchecking the
        // selected method.
        cbAli.setChecked(true);
        cbAli.setEnabled(false);
        
        //default setting
        payWay = ALI_PAY;
        whichChecked = ALI_CHECK;
        
        Log.d(TAG, "onCreate");
    }
    
    public void onPay(View view){
    	
    	DybPayInfo payInfo = (DybPayInfo) intent.getSerializableExtra("payInfo");
    	DybPayInfoTask dybPayInfoTask = (DybPayInfoTask) intent.getSerializableExtra("infoTask");
    	
    	// The pay way on payInfo is overwritten only when the launch intent carries flag=true;
    	// otherwise it keeps the value it already had.
    	if(payWay == WX_PAY && intent.getBooleanExtra("flag", false)){
    		Log.d(TAG, "wxPay");
    		payInfo.setPayWay(String.valueOf(DybCommonInfo.getCommonInfo().getPay_way_wx_pay()));
    	}else if(payWay == ALI_PAY && intent.getBooleanExtra("flag", false)){
    		Log.d(TAG, "");
    		payInfo.setPayWay(String.valueOf(DybCommonInfo.getCommonInfo().getPay_way_ali_pay()));
    	}
    	dybPayInfoTask.doGetGoodOrder(this, SdkUtil.sdkOrdersWeb, payInfo, new DybSdkGoodOrderListener() {
			
			@Override
			public void onSuccess(String response) {
				if(payWay == WX_PAY){
					DybPayUtils.startWxPay(PayEntryActivity.this, response, DybCommonInfo.getCommonInfo().getWx_pay_app_id());
					// Only the WeChat branch closes the dialog here; its result comes back through
					// onResp.
					PayEntryActivity.this.finish();
				}else if(payWay == ALI_PAY){
					DybPayUtils.startAliPay(PayEntryActivity.this, response);
				}
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(PayEntryActivity.this, "", Toast.LENGTH_SHORT).show();
				PayEntryActivity.this.finish();
			}
		});
    }

    public void onDialogCancel(View view){
    	Log.d(TAG, "");
    	DybPayUtils.sendFailedListenner(-2, "");
    	finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Intents carrying flag=true are ignored here, so only other intents are stored and passed
        // to the WeChat API.
        if(!intent.getBooleanExtra("flag", false)){
        	setIntent(intent);
        	dybWxApi.getIwxapi().handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    	Log.d(TAG, "baseReqType:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
    	
    	Log.d(TAG, "baseRespType:" + resp.getType() + 
    			",baseRespErrType:" + resp.errCode + 
    			",baseRespErrString:" + resp.errStr +
    			",openId:" + resp.openId);
    	
    	// Mapping: OK calls the success listener; cancel gives -2, auth denied -4 and a general
    	// error -1. Any other code notifies nobody, but the activity still finishes.
    	switch(resp.errCode){
    	
    	case BaseResp.ErrCode.ERR_OK:
			Log.d(TAG, "\u5fae\u4fe1\u652f\u4ed8\u6210\u529f");
			DybPayUtils.sendSuccessListenner();
			break;
	
    	case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.d(TAG, "");
			DybPayUtils.sendFailedListenner(-2, "");
			break;
			
    	case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.d(TAG, "");
			DybPayUtils.sendFailedListenner(-4, "");
			break;
		
    	case BaseResp.ErrCode.ERR_COMM:
			Log.d(TAG, "");
			DybPayUtils.sendFailedListenner(-1, "");
			break;
			
			default:
				break;
    	}
    	finish();
    }

    @Override
    public void onBackPressed() {
    	Log.d(TAG, "");
    	// Pressing back is reported with the same code, -2, as a user cancel in onResp and
    	// onDialogCancel.
    	DybPayUtils.sendFailedListenner(-2, "");
    	finish();
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			int tag = (Integer) buttonView.getTag();
			Log.d(TAG, "check listener, tag is " + tag);
			Log.d(TAG, "isChecked is" + String.valueOf(isChecked));
			// The whichChecked guard stops recursion: choosing WeChat calls
			// cbAli.setChecked(false) before whichChecked changes, so the nested call sees tag ALI
			// with whichChecked still ALI_CHECK and matches neither branch; the reverse case works
			// the same way.
			if(tag == ALI_CHECK && whichChecked == WX_CHECK){
				Log.d(TAG, "change ali");
				cbAli.setEnabled(false);
				cbWx.setEnabled(true);
				cbWx.setChecked(false);
				whichChecked = ALI_CHECK;
				payWay = ALI_PAY;
			}else if(tag == WX_CHECK && whichChecked == ALI_CHECK){
				Log.d(TAG, "change wx");
				cbWx.setEnabled(false);
				cbAli.setEnabled(true);
				cbAli.setChecked(false);
				whichChecked = WX_CHECK;
				payWay = WX_PAY;
			}
		}
	};
    
	/**
	 * The remaining lifecycle overrides only log and then defer to the superclass.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.d(TAG, "onDestroy");
    }
}
