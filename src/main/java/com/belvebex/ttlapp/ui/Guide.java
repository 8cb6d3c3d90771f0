/*
 * Runs a four-page swipeable intro, with a row of indicator dots and two buttons below it.
 * onCreate sets the layout and calls initPage. initPage wires the buttons and then calls
 * initViewPager, which builds one page and one dot per image id and attaches the adapter and the
 * listener. The adapter sets each page's image only when the pager creates that page. The listener
 * recolors the dots on each page change. The go-home button records that the intro was seen, both
 * in preferences and in Constant, then opens TableActivity and closes this screen.
 */
package com.belvebex.ttlapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js87311111.yyl.R;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.SharedPreferencesUtil;
import com.belvebex.ttlapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity{
	
	/**
	 * The order here is the page order, and the length sets both the page count and the dot count,
	 * which is four here.
	 */
	private int[] imgIds = {R.drawable.guide_1,R.drawable.guide_2,
    		R.drawable.guide_3,R.drawable.guide_4};//轮播填充图片
	/**
	 * The same list is handed to the adapter, and instantiateItem also reads this field directly,
	 * so both see the same page views.
	 */
	private List<View> views;
	/**
	 * Index i is the dot for page i, so this array must stay the same length as views.
	 */
	private ImageView[] home_signs;//homepage轮播标记
	private LinearLayout home_sign_layout;//轮播底部标记布局
	private TextView register;//轮播底部注册按钮
	private TextView goHome;
	private ViewPager mPager;
	private Context context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		context = this;
		initPage();
	}

	/**
	 * Must run after setContentView, because every findViewById here would otherwise return null.
	 */
	public void initPage() {
		register = (TextView)findViewById(R.id.guide_register);
		goHome = (TextView)findViewById(R.id.guide_goHome);
		mPager = (ViewPager) findViewById(R.id.guide_vPager);
		home_sign_layout = (LinearLayout)findViewById(R.id.home_sign_layout);
		
		goHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is saved to preferences before navigating, so it persists even though
				// finish() follows right after.
				SharedPreferencesUtil.setParameter(context, "isfirst", false);
				Constant.isFirst = false;
				Utils.goOtherPage(Guide.this, TableActivity.class);
				Guide.this.finish();
				// Called right after starting the next screen, so the slide animation applies to
				// that transition.
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		// This does not call finish(), so backing out of UserRegister returns to the guide.
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.goOtherPage(Guide.this, UserRegister.class);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});
		
		initViewPager();
	}
	
	/**初始化轮播图片*/
	public void initViewPager(){
		views = new ArrayList<View>();
		for(int i=0; i<imgIds.length; i++){//填充轮播图页
			// Every page inflates the same layout, and its image is assigned later, in
			// instantiateItem, by position.
			View layout = getLayoutInflater().inflate(R.layout.style_vp_img, null);
			views.add(layout);
		}
		home_signs = new ImageView[views.size()];
		// Clearing first stops a second call from doubling the row of dots.
		home_sign_layout.removeAllViews();
		for(int i=0; i<views.size(); i++){//对轮播标记初始化
	        ImageView img = new ImageView(Guide.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			home_signs[i] = img;
			// Only dot 0 starts white, which matches setCurrentItem(0) below.
			if(i == 0){
				home_signs[i].setBackgroundResource(R.drawable.guide_btn_white);
			}else{
				home_signs[i].setBackgroundResource(R.drawable.guide_btn_grey);
			}
			home_sign_layout.addView(img);
		}
		
		mPager.setAdapter(new MyViewPageerAdapter(views));
		mPager.setCurrentItem(0);
	    mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the Activity's default key handling, including
		// the back key, is skipped here.
		return false;
	}
	/**
	 * home轮播图片适配器*/
	public class MyViewPageerAdapter extends PagerAdapter{    
    	private List<View> img_list;//image list
    	
        public MyViewPageerAdapter(List<View> imgs) {
            super();
            img_list = imgs;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(img_list.get(position));
        }
        @Override
        public void finishUpdate(View arg0) { }
        @Override
        public int getCount() {
            return img_list.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
        	View view = views.get(position);
        	ImageButton ib = (ImageButton)view.findViewById(R.id.style_vp_img);
        	// The height is Constant.W scaled by 980/640, multiplying before the integer division,
        	// so a width of 1080 gives 1058400/640 = 1653.
        	Utils.initView(ib, Constant.W, Constant.W*980/640, 0, 0, 0, 0);
        	ib.setBackgroundResource(imgIds[position]);
        	
            ((ViewPager) container).addView(img_list.get(position), 0);
            return img_list.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) { }
        @Override
        public Parcelable saveState() {
            // Returns null, so the pager has no adapter state to save or restore.
            return null;
        }
		@Override
		public void startUpdate(View arg0) {}
    }
	
    /**
     * 响应 轮播图片页面改变*/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * 滚动变化时触发*/
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		/**
		 * 轮播图片切换时触发*/
		@Override
		public void onPageSelected(int position) {
			// For position 2, each pass sets dot 2 white, and dots 0, 1 and 3 end up grey.
			for(int i=0; i<home_signs.length; i++){
				home_signs[position].setBackgroundResource(R.drawable.guide_btn_white);//把当前显示的图片标记为  当前查看
				if(position != i){
					home_signs[i].setBackgroundResource(R.drawable.guide_btn_grey);//否则标记为  未显示
				}
			}
		}
	}
}
