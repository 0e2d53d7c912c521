/*
 * Second step of car-owner registration, where the user sets four document photos and then moves
 * on to the order centre. The four photo slots are loaded from the user info held by the
 * application, through Volley NetworkImageViews. Tapping a slot's label lets the user take or pick
 * a picture, which is scaled, saved to one cache file and uploaded on a background thread. On
 * success the server's returned path is stored in userInfo and the handler redraws the slots.
 * currentDoPicView links the label tap in choosePic to onActivityResult, so it must be set before
 * the camera or gallery opens.
 */
package com.s66.weiche.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.EnumData;
import com.s66.weiche.R;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.UserDataService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CarOwnerRegister2Activity extends BaseNoTitleBarActivity implements OnClickListener {
	/**
	 * The Volley request queue is created in initCache and stopped in onDestroy; the ImageLoader
	 * fetches slot images through it, with the shared LruImageCache instance as its memory cache.
	 */
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;
	
	/**
	 * Message codes posted by the upload thread in uploadFile to handler, which is created on the
	 * main thread so it can dismiss the dialog and touch views.
	 */
	public static final int msgUploadOk = 1001;
	public static final int msgUploadFail = 1002;
	
	/**
	 * Each case dismisses the progress dialog first. On success, updatePic reloads all four slots
	 * from userInfo, which the upload thread has just updated. On failure, msg.obj is the
	 * HttpResult and its data is shown as the message; for a caught exception that text is the
	 * exception message only when Config.debug is set, otherwise empty.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgUploadOk:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				updatePic();
				HlpUtils.showToast(getApplicationContext(), "上传完毕");
				break;
			case msgUploadFail:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				HttpResult hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(), (String)hr.getData());
				} else {
					HlpUtils.showToast(getApplicationContext(), "上传文件失败");
				}
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	ImageView back_button;
	TextView  next_textView;
	ProgressDialog progressDialog;
	NetworkImageView driverlicense_imageview,carphoto_imageview,carlicense_imageview,idCard_imageview;
	TextView driverlicense_textview,carPhoto_textview,carlicense_textview,idCard_textview;
	UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carowner_reg2);
		ApplicationTool.getInstance().activitis.add(this);		
		// May be null, in which case updatePic sets nothing and every slot keeps its layout state.
		userInfo = ((ApplicationTool)getApplication()).getUserInfo();
		initCache();
		initView();
		// After recreation the tapped label is found again from its saved id, so onActivityResult
		// still knows which slot the returned photo is for; setContentView must have run first for
		// the lookup to succeed.
		if(savedInstanceState!=null){
			currentDoPicView = findViewById(savedInstanceState.getInt("currentDoPicView"));
		}
	}
	
	private void initCache(){
		
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(mQueue, lruImageCache);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	private void initView() {
		back_button = findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		next_textView = findViewById(R.id.next_textView);
		next_textView.setOnClickListener(this);
		driverlicense_imageview = findViewById(R.id.driverlicense_imageview);
		carphoto_imageview = findViewById(R.id.carphoto_imageview);
		carlicense_imageview = findViewById(R.id.carlicense_imageview);
		idCard_imageview = findViewById(R.id.idCard_imageview);
		
		driverlicense_textview = findViewById(R.id.driverlicense_textview);
		carPhoto_textview = findViewById(R.id.carPhoto_textview);
		carlicense_textview = findViewById(R.id.carlicense_textview);
		idCard_textview = findViewById(R.id.idCard_textview);
		
		driverlicense_textview.setOnClickListener(this);
		carPhoto_textview.setOnClickListener(this);
		carlicense_textview.setOnClickListener(this);
		idCard_textview.setOnClickListener(this);
		
		updatePic();
		
	}
	/**
	 * For each slot, an empty stored name leaves the placeholder icon as the default. Otherwise a
	 * name starting with http is used as it is, and any other name is prefixed, so a.jpg becomes
	 * Config.server4Pic followed by a.jpg; the same icon shows if loading fails. An exception is
	 * printed and the remaining slots are skipped.
	 */
	private void updatePic(){

		try {
			if(userInfo!=null){
				
				if(HlpUtils.isEmpty(userInfo.getDrivecardimg())){
					driverlicense_imageview.setDefaultImageResId(R.drawable.icon_to_becarowner);
				}else{
					driverlicense_imageview.setImageUrl((userInfo.getDrivecardimg().startsWith("http") ? "" : Config.server4Pic) + userInfo.getDrivecardimg(), imageLoader);
					driverlicense_imageview.setErrorImageResId(R.drawable.icon_to_becarowner);
				}				
				// The carphoto slot shows headimg, the same field that an upload from the carPhoto
				// label sets.
				if(HlpUtils.isEmpty(userInfo.getHeadimg())){
					carphoto_imageview.setDefaultImageResId(R.drawable.icon_to_becarowner);
				}else{
					carphoto_imageview.setImageUrl((userInfo.getHeadimg().startsWith("http") ? "" : Config.server4Pic) + userInfo.getHeadimg(), imageLoader);
					carphoto_imageview.setErrorImageResId(R.drawable.icon_to_becarowner);
				}				
				if(HlpUtils.isEmpty(userInfo.getIdcardimg())){
					idCard_imageview.setDefaultImageResId(R.drawable.icon_to_becarowner);
				}else{
					// A name without an "http" prefix is appended to the upload base path, as for
					// the other three images.
					if(userInfo.getIdcardimg().startsWith("http")){
						idCard_imageview.setImageUrl(userInfo.getIdcardimg(), imageLoader);						
					}else{
						idCard_imageview.setImageUrl("https://www.carservice.example/wcar/upload/" + userInfo.getIdcardimg(), imageLoader);
					}
					idCard_imageview.setErrorImageResId(R.drawable.icon_to_becarowner);
				}				
				// The carlicense slot shows movecardimg, the field set by an upload from the
				// carlicense label.
				if(HlpUtils.isEmpty(userInfo.getMovecardimg())){
					carlicense_imageview.setDefaultImageResId(R.drawable.icon_to_becarowner);
				}else{
					carlicense_imageview.setImageUrl((userInfo.getMovecardimg().startsWith("http") ? "" : Config.server4Pic) + userInfo.getMovecardimg(), imageLoader);
					carlicense_imageview.setErrorImageResId(R.drawable.icon_to_becarowner);
				}				
				
			}
		
		 } catch (Exception e) {
		       e.printStackTrace();
		 }
	
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue made by newRequestQueue in initCache; each
		// activity instance owns its own queue.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	
	
	
	@Override
	public void onClick(View view) {
		// Only the four labels open the photo chooser, not the image views; the label itself is
		// passed on, and its id later decides the upload type.
		switch (view.getId()) {
			case R.id.back_button:
				this.finish();
				break;
			case R.id.next_textView:
				toNext();
				break;
			case R.id.getVerifyNo_textView:
				HlpUtils.showToast(getApplicationContext(), "获取验证码");
				break;
			case R.id.driverlicense_textview:
			case R.id.carPhoto_textview:
			case R.id.carlicense_textview:
			case R.id.idCard_textview:
				choosePic(view);
				break;
			default:
				break;
		}
	}


	/**
	 * Starts a background refresh of the user by mobile number and, without waiting for it, opens
	 * OrderCenterActivity and closes this screen. When the server returns a list, its first entry
	 * replaces the application's user info; any failure is only printed.
	 */
	private void toNext(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					HttpResult hr = uds.getUserInfo(null, userInfo.getMobile());
					if (hr.isSuccess()) {
						String s = hr.getData().toString();
						List<UserInfo> users = JSON.parseArray(s, UserInfo.class);
						if (users != null) {
							((ApplicationTool)getApplication()).setUserInfo(users.get(0));
						}
			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		Intent it = new Intent(this,OrderCenterActivity.class);
		startActivity(it);
		finish();
	}

	private void pickPhoto1(View view){
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(it,view.getId());		
	}
	View currentDoPicView;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(currentDoPicView!=null){
			outState.putInt("currentDoPicView", currentDoPicView.getId());
		}
	}
	/**
	 * The tapped label is kept because onActivityResult only gets the request code, not which
	 * photo slot was meant. Its id is saved with the instance state in case the activity is
	 * recreated while the camera or gallery is open.
	 */
	private void choosePic(View view){
		currentDoPicView = view;
		PopupDialog pd = new PopupDialog();
		pd.showTakePhotoChooseDialog(this, new PopupDialog.OnResult() {
			
			@Override
			public void onDailogReturn(int resultCode,Object data) {
				// Both choices use fixed request codes rather than the label's id, so the target
				// slot comes only from currentDoPicView.
				if(resultCode == PopupDialog.resultTakePhoto){
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(it,requestCodeTakePhoto);					
				}else if(resultCode == PopupDialog.resultPickPhoto){
					Intent intent = new Intent();  
		            intent.setType("image/*");  
		            intent.setAction(Intent.ACTION_GET_CONTENT);
		            startActivityForResult(intent, requestCodePickPhoto);  
				}
			}
		});
	}
	
	/**
	 * Request codes for camera and gallery; onActivityResult treats any code other than the camera
	 * one as a gallery result.
	 */
	static final  int requestCodeTakePhoto = 1001;
	static final int requestCodePickPhoto = 1002;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results do nothing. Either source ends as a quality-100 JPEG in the one cache
		// file takePic.jpg, so each new photo overwrites the last, and the upload thread reads
		// that file.
		if(resultCode == RESULT_OK){		
			File dataDir = getApplicationContext().getCacheDir();			
			String fileName = dataDir + "/takePic.jpg";
			if(requestCode == requestCodeTakePhoto){
				// The camera intent was given no output file, so the result carries only the small
				// bitmap in the data extra; it goes through getSmallBitmap with Config.maxPicWidth
				// before saving.
				Bitmap bmp = (Bitmap)data.getExtras().get("data");				
				bmp = HlpUtils.getSmallBitmap(bmp, Config.maxPicWidth);
				FileOutputStream out = null;  
				try {  
				    out = new FileOutputStream(fileName);  
				    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);  
				} catch (FileNotFoundException e) {  
				    e.printStackTrace();  
				} finally {  
				    try {  
				        out.flush();  
				        out.close();  
				    } catch (IOException e) {  
				        e.printStackTrace();  
				     }
				} 
				
			}else{
				// The picked content Uri is resolved to a file path, and getBitmap4Length loads it
				// with Config.maxPicWidth as the limit.
				Uri uri = data.getData();			
				Bitmap bmp = HlpUtils.getBitmap4Length(HlpUtils.getImagePathFromUri(getApplicationContext(), uri), Config.maxPicWidth);			
				FileOutputStream out = null;  
				fileName = dataDir + "/takePic.jpg";				
				try {  
				    out = new FileOutputStream(fileName);  
				    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);  
				} catch (FileNotFoundException e) { 
				    e.printStackTrace();  
				} finally {  
				    try {  
				        out.flush();  
				        out.close();  
				    } catch (IOException e) {  
				        e.printStackTrace();  
				     }
				}				
			}

			// The saved label picks the EnumData picture type. Only the driverlicense slot is
			// drawn from the local file at once; the other slots show the new image after a
			// successful upload makes updatePic run.
			switch (currentDoPicView.getId()) {
			case R.id.driverlicense_textview:
				driverlicense_imageview.setImageURI(Uri.fromFile(new File(fileName)));
				uploadFile(fileName, EnumData.PIC_TYPE_drivecardimg);
				break;
			case R.id.carPhoto_textview:		
				uploadFile(fileName, EnumData.PIC_TYPE_headimg);
				break;
			case R.id.carlicense_textview:
				uploadFile(fileName, EnumData.PIC_TYPE_movecardimg);
				break;
			case R.id.idCard_textview:
				uploadFile(fileName, EnumData.PIC_TYPE_idcardimg);
				break;
			default:				
				break;
			}
		}
	}	
	

	
	/**
	 * Needs a user from the application; with none it only asks the user to register first. The
	 * user id, type and file are sent, and on success the returned data, as text, is stored in
	 * this screen's userInfo field for that type before msgUploadOk is sent. A failed result goes
	 * to the handler as it is, and an exception goes as a result with status -9999.
	 */
	private void uploadFile(final String fileName,final String imgtype){
		final UserInfo user = ((ApplicationTool)getApplication()).getUserInfo();
		if(user==null){
			HlpUtils.showToast(getApplicationContext(), "请先注册后再上传图片");
			return;
		}
		progressDialog = ProgressDialog.show(this, "提示信息", "正在上传图片....");
		
		new Thread(new Runnable() {
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				HttpResult hr;
				try {
					hr = uds.uploadUserImg(user.getId()+"", imgtype, fileName);
					if (hr.isSuccess()) {
						
						if(imgtype.equals(EnumData.PIC_TYPE_drivecardimg)){
							userInfo.setDrivecardimg(hr.getData().toString());
						}else if(imgtype.equals(EnumData.PIC_TYPE_headimg)){
							userInfo.setHeadimg(hr.getData().toString());
						}else if(imgtype.equals(EnumData.PIC_TYPE_idcardimg)){
							userInfo.setIdcardimg(hr.getData().toString());
						}else if(imgtype.equals(EnumData.PIC_TYPE_movecardimg)){
							userInfo.setMovecardimg(hr.getData().toString());
						}else if(imgtype.equals(EnumData.PIC_TYPE_userlogoimg)){
							userInfo.setUserlogoimg(hr.getData().toString());
						}						
						handler.sendEmptyMessage(msgUploadOk);
					} else {
						handler.obtainMessage(msgUploadFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					hr.setStatus(-9999);
					hr.setData(Config.debug?e.getMessage():"");
					handler.obtainMessage(msgUploadFail, hr).sendToTarget();
				}
			}
		}).start();
	}

}
