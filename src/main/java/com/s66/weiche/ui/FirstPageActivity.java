/*
 * Plays an animated intro and then hands over to MainActivity. Each onResume slides a car image
 * from off the left edge to the screen centre. After a one-second pause goOut slides it off to the
 * right and shows the name text above it. Another pause later fadeOut fades the layout and the
 * name, and its end calls toMain. The steps are chained through animation end listeners and
 * handler delays, and they share the display metrics and bestTop. The activity also adds itself to
 * the shared ApplicationTool activity list while it lives.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.s66.weiche.R;

public class FirstPageActivity extends BaseNoTitleBarActivity {

	public static final int MsgCodeXXX = 1001;
	public static final int msgCodeToMain =1002;
	RelativeLayout main_div;
	Handler handler;
	DisplayMetrics dm ;
	long delayMillis = 500;
	TextView name_textView ;
	ImageView moveCar_imageView;
	/**
	 * Y line the car runs along, set to 38.2% of the screen height in onResume and read again by
	 * goOut, e.g. 1920 px high gives (int)733.44 = 733.
	 */
	int bestTop = 0; //高
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_page);
		dm = new DisplayMetrics();
		// dm must be filled before onResume, which uses its width and height for every animation
		// offset.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ApplicationTool.getInstance().activitis.add(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Drawable img_off = getResources().getDrawable(R.drawable.move_car);  
		int dw = img_off.getIntrinsicWidth();
		int dh =  img_off.getIntrinsicHeight();
		// TranslateAnimation takes deltas from the view's laid-out spot, so y lifts the car's
		// bottom onto bestTop: with bestTop 733 and an image 100 px high, y is 633.
		bestTop = (int) (dm.heightPixels * 0.382);
		int y = bestTop - dh;
		// Runs from one image width left of the start to the centre, e.g. width 1080 and image 200
		// gives -200 to 440.
		TranslateAnimation animation = new TranslateAnimation(-dw, dm.widthPixels/2 - dw/2, y, y);
		animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        // Keeps the car at the centre after the slide, so goOut can start from that same spot.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				//向前移动一下，并显示名字。
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goOut();
					}
				}, 1000);
			}
		});
        moveCar_imageView.startAnimation(animation);
	}
	
	private void displayName(){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha0_1);
        anim.setDuration(1000); //单位是毫秒
        anim.setFillAfter(true);//true：保持动画后的状态
        anim.setRepeatCount(0); //重复次数
        anim.setInterpolator(new AccelerateInterpolator()); 
        anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				name_textView.clearAnimation();
			}
		});
        name_textView.startAnimation(anim);
	}
	
	private void goOut(){
		//动画
		Drawable img_off = getResources().getDrawable(R.drawable.move_car);  
		int dw = img_off.getIntrinsicWidth();
		int dh =  img_off.getIntrinsicHeight();
		int y  = bestTop - dh;
		// Starts from the same centre delta where onResume's slide ended and runs to the right
		// screen edge.
		TranslateAnimation animation = new TranslateAnimation(dm.widthPixels/2 - dw/2, dm.widthPixels,y,y);
		animation.setDuration(1000);
		animation.setInterpolator(new AccelerateInterpolator()); //最后变快。
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				moveCar_imageView.clearAnimation();
                // Once clearAnimation drops the moved position, the view would jump back to its
                // laid-out spot, so its bounds are pushed off screen before it is hidden.
                moveCar_imageView.layout(-1000, -1000, -1200, -1200);
				moveCar_imageView.setVisibility(View.GONE);
				//隐藏
				//-----淡出。---
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fadeOut();
					}
				}, 1000);
			}
		});
		moveCar_imageView.startAnimation(animation);
		//移动标题。
		int h = name_textView.getMeasuredHeight() + 30;
		int w = name_textView.getMeasuredWidth();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) name_textView.getLayoutParams(); 
		p.setMargins(dm.widthPixels/2 - w/2,bestTop - h, 0, 0);
		name_textView.setLayoutParams(p);
		name_textView.setVisibility(View.VISIBLE);
	}
	
	private void fadeOut(){
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha);
        anim.setDuration(1000); //单位是毫秒
        anim.setFillAfter(true);//true：保持动画后的状态
        anim.setRepeatCount(0); //重复次数
        anim.setInterpolator(new AccelerateInterpolator()); //加速
        anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Only the end of this fade leads to MainActivity, so an intro whose pending steps
				// were dropped never leaves this screen.
				toMain();
			}
		});
        main_div.startAnimation(anim);
        //-----名称--------
        name_textView.startAnimation(anim);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume replays the whole intro, so the steps still pending from this run are dropped.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Only msgCodeToMain acts, opening the main screen; MsgCodeXXX and any other code just pass on
	 * to the base dispatch.
	 */
	class MsgHandler extends Handler{
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case MsgCodeXXX:
				break;
			case msgCodeToMain:
				toMain();
				break;
			}
			super.dispatchMessage(msg);
		}
	}
	
	private void initView(){
		main_div = findViewById(R.id.main_div);
		name_textView = findViewById(R.id.name_textView);
		// Kept hidden until goOut places it and makes it visible.
		name_textView.setVisibility(View.INVISIBLE);
		moveCar_imageView = findViewById(R.id.moveCar_imageView);
		// Must exist before onResume, because the animation listeners post their delayed steps to
		// it.
		handler = new MsgHandler();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}
	
	public void toMain(){
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		// Finishing removes the intro from the back stack, so Back from MainActivity does not
		// replay it.
		finish();
	}
}
