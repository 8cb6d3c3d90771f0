/*
 * Shows one prize's details, passed as the serialized "data" extra, together with the user's score
 * from Constant.score. initPage fills the texts, loads the picture through AsyncImageLoader and
 * sizes the header and picture from Constant.W and Constant.H. The submit button opens
 * ExchangePrize for a signed-in user and otherwise offers a login prompt. When the activity
 * restarts, for example on returning from ExchangePrize or UserLogin, getScore refreshes the score
 * on a worker thread, and datailHandler redraws it on the main thread. Every bitmap shown is kept
 * in bitmapCache and recycled in onDestroy.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.PrizeInfo;
import com.belvebex.ttlapp.service.DataService;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.util.AsyncImageLoader;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.belvebex.ttlapp.view.MyPromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DetailGetPrize extends Activity implements View.OnClickListener{

	private datailHandler handler;
	private ImageButton logo_top_back;
	private RelativeLayout logo_top_layout,detail_getprize_exchange_layout;
	private PrizeInfo mPrize; 
	private Context context;
	private ImageButton detail_getprize_headpic;
	private TextView detail_getprize_num,detail_getprize_des,detail_getprize_way;
	private TextView detail_getprize_msg,detail_getprize_esq_phone,detail_getprize_esq_email;
	private TextView detail_myprize_num;
	private Button detail_getprize_submit;
	/**
	 * Optional string extra that is only tested for null: for a type 2 prize, the submit button
	 * stays visible only when this extra is present.
	 */
	private String crazily;
	/**
	 * Message code sent by getScore once Constant.score has been refreshed.
	 */
	private final int SET_SCORE = 1;
	/**
	 * Holds every bitmap set on the picture so onDestroy can recycle them.
	 */
	private List<Bitmap> bitmapCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail_get_prizes);
		context = this;
		bitmapCache = new ArrayList<Bitmap>();
		// Read before initPage, which dereferences it for every text field.
		mPrize = (PrizeInfo) getIntent().getSerializableExtra("data");
		crazily = getIntent().getStringExtra("crazily");
		handler = new datailHandler();
		initPage();
	}

	private void initPage(){
		
		logo_top_layout = (RelativeLayout)findViewById(R.id.logo_top_layout);
		logo_top_back = (ImageButton) findViewById(R.id.logo_top_back);
		detail_getprize_exchange_layout  = (RelativeLayout) findViewById(R.id.detail_getprize_exchange_layout);
		detail_getprize_headpic = (ImageButton) findViewById(R.id.detail_getprize_headpic);
		detail_getprize_num = (TextView) findViewById(R.id.detail_getprize_num);
		detail_myprize_num = (TextView) findViewById(R.id.detail_myprize_num);
		detail_getprize_submit = (Button) findViewById(R.id.detail_getprize_submit);
		detail_getprize_des = (TextView) findViewById(R.id.detail_getprize_des);
		detail_getprize_way = (TextView) findViewById(R.id.detail_getprize_way);
		detail_getprize_msg = (TextView) findViewById(R.id.detail_getprize_msg);
		detail_getprize_esq_phone = (TextView) findViewById(R.id.detail_getprize_esq_phone);
		detail_getprize_esq_email = (TextView) findViewById(R.id.detail_getprize_esq_email);
		
		Spanned mycontent = Html.fromHtml("<font color=#FF0000>"+ Constant.score +"</font>");
		detail_myprize_num.setText(mycontent);
		
		detail_getprize_des.setText(mPrize.getDescription());
		detail_getprize_way.setText(mPrize.getReceiveMode());
		detail_getprize_msg.setText(mPrize.getProviderInfo());
		detail_getprize_esq_phone.setText("客服电话："+mPrize.getServiceTel());
		detail_getprize_esq_email.setText("客服邮箱："+mPrize.getServiceEmail());
		
		setImg(mPrize.getPic());
		// type 为 2 时隐藏兑换区域，不显示金币数
		if(mPrize.getType()==2){
			detail_getprize_exchange_layout.setVisibility(View.GONE);
			if(crazily == null){
				detail_getprize_submit.setVisibility(View.GONE);
			}
		}else{
			// Scores of 100000 and above are divided by 10000 and shown with the 万 unit; 99999 or
			// less is shown in full.
			if(mPrize.getScore().intValue() >= 100000){
				Spanned content = Html.fromHtml("<font color=#FF0000>"+ mPrize.getScore()/10000 +"</font> 万金币");
				detail_getprize_num.setText(content);
			}else{
				Spanned content = Html.fromHtml("<font color=#FF0000>"+ mPrize.getScore() +"</font> 金币");
				detail_getprize_num.setText(content);
				
			}
		}
		
		logo_top_back.setOnClickListener(this);
		detail_getprize_submit.setOnClickListener(this);
		
		initView();
	}
	private void initView(){
		// Header height is one eleventh of the screen height. The picture gets W - W/20 for both
		// size arguments and W/40 as a margin, so on a 720-wide screen that is 684 and 18.
		Utils.initView(logo_top_layout, -1, Constant.H/11, 0, 0, 0, 0);
		Utils.initView(detail_getprize_headpic, Constant.W - Constant.W/20, Constant.W - Constant.W/20, 0, Constant.W/40, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_getprize_submit:
			// A stored user counts as signed in; without one, a login prompt is shown instead of
			// the exchange screen.
			if(UserService.getUsedUser(context) != null){
				Intent intent = new Intent(this,ExchangePrize.class);
				Bundle bun = new Bundle();
				bun.putSerializable("data",mPrize);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition( R.anim.left_in, R.anim.left_out);
			}else{
				dialog = new MyPromptDialog(this,"登陆后才能领取奖品","您要登陆吗？","请登陆",loginListener);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Makes the prompt window 60% opaque.
				lp.alpha = 0.6f;
				window.setAttributes(lp);
				dialog.show();
			}
			
			break;
		case R.id.logo_top_back:
			this.finish();
        	overridePendingTransition( R.anim.right_in, R.anim.right_out);
			break;
		default:
			break;
		}
	}
	public void setImg(final String url){
		 String fileName = Utils.getFileName(url);
		 if (url == null || url.trim().equals("")) {
	         return;
	     }
		 // A non-null return is shown at once below. Otherwise the callback sets the picture when
		 // loading finishes, and both paths add the bitmap to bitmapCache.
		 Bitmap cachedImage = AsyncImageLoader.getInstance().loadBitmap(context, url, fileName, false,new AsyncImageLoader.ImageCallback() {
	         @Override
	         public void imageLoaded(Bitmap bitmap, String imageurl) {
	        	 // Guards against a failed load that delivers a null bitmap.
	        	 if(detail_getprize_headpic != null && bitmap != null){
	        		 detail_getprize_headpic.setImageBitmap(bitmap);
	        		 bitmapCache.add(bitmap);
	        	 }
	         }
	     });
		 if(cachedImage  != null){
			 detail_getprize_headpic.setImageBitmap(cachedImage);
			 bitmapCache.add(cachedImage);
     	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the right-slide animation, the same as the header back
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DetailGetPrize.this.finish();
        	overridePendingTransition( R.anim.right_in, R.anim.right_out);
		}
		return false;
	}
	@Override
	protected void onRestart() {
		// onRestart runs when the user comes back to this stopped screen, so a score changed by an
		// exchange or login is shown.
		super.onRestart();
		getScore();
	}
	
	private void getScore(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Written on the worker thread. On a JSONException no SET_SCORE is sent and
					// the old score stays on screen.
					Constant.score = DataService.refreshUserScore(context);
					handler.sendEmptyMessage(SET_SCORE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	private MyPromptDialog dialog;
	private View.OnClickListener loginListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissed before starting UserLogin; this screen stays underneath, so returning
			// triggers onRestart and a score refresh.
			dialog.dismiss();
			Intent intent = new Intent(DetailGetPrize.this,UserLogin.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	};
	class datailHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_SCORE:
				// Redraws from Constant.score in the same red markup that initPage uses.
				Spanned mycontent = Html.fromHtml("<font color=#FF0000>"+ Constant.score +"</font>");
				detail_myprize_num.setText(mycontent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only bitmaps not already recycled, then replaces the list so no recycled bitmap
		// stays referenced.
		if(bitmapCache != null){
			for (int i = 0; i < bitmapCache.size(); i++) {
				if(!bitmapCache.get(i).isRecycled()){
					bitmapCache.get(i).recycle();
				}
			}
			bitmapCache = new ArrayList<Bitmap>();
			System.gc();
		}
	}
}
