/*
 * Shows the logged-in user's profile, including avatar, nickname, sex, region and phone, and lets
 * the user edit each field, pick a new avatar, open the help, address and message screens, or log
 * out. Each edit runs its network call on a new background thread. Views are then updated either
 * through runOnUiThread or by posting a message to the handler, which runs on the main thread.
 * Region choice is a chain of steps: picking a province posts msgGetProviceOk, which loads cities;
 * picking a city posts msgGetCityOk, which loads districts; picking a district posts msgGetDistOk,
 * which submits the district id. The ui field is shared by all these paths and is replaced by a
 * freshly fetched copy after successful updates; that copy is also stored on the application
 * object.
 */
package com.s66.weiche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.hillpool.ApplicationTool;
import com.hillpool.LruImageCache;
import com.hillpool.model.HttpResult;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.hillpool.utils.HlpUtils;
import com.hillpool.view.CircleNetWorkImageView;
import com.s66.weiche.Config;
import com.s66.weiche.EnumData;
import com.s66.weiche.R;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.UserInfo;
import com.s66.weiche.service.BaseDataService;
import com.s66.weiche.service.UserDataService;
import com.s66.weiche.ui.PopupDialog.OnResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as the click listener for every clickable view it binds; onClick routes each tap by view
 * id.
 */
public class MyInfoActivity extends BaseNoTitleBarActivity implements OnClickListener {

	ImageView back_button;
	CircleNetWorkImageView logo_imageView;
	TextView nickName_textView, sex_textView, areaInfo_textView, phone_textView, address_textView, msg_textView,
			help_textView,logout_textView;

	/**
	 * Created in initCache and stopped in onDestroy; the ImageLoader sends its requests through
	 * this queue and caches results in the shared LruImageCache.
	 */
	RequestQueue mQueue = null;
	LruImageCache lruImageCache = null;
	ImageLoader imageLoader = null;

	RelativeLayout name_div, sex_div, areaInfo_div, address_div, msgInfo_div,headImg_div;

	/**
	 * Current user snapshot, read from the application in onCreate; background threads replace it
	 * after successful updates.
	 */
	UserInfo ui;
	/**
	 * Derived from the user's role in onCreate; it chooses between the goods-owner and car-owner
	 * default avatars.
	 */
	boolean isGoodOwner = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// Registers in the application's activity list; onDestroy removes it again.
		ApplicationTool.getInstance().activitis.add(this);
		ui = ((ApplicationTool) getApplication()).getUserInfo();
		isGoodOwner = ui.getUserpro() == UserInfo.UserProGoodOwner;
		// The order matters: dispalyInfo needs imageLoader from initCache and the views bound by
		// initView.
		initCache();
		initView();
		dispalyInfo();
	}

	private void initCache() {
		mQueue = Volley.newRequestQueue(this);
		lruImageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(this.mQueue, lruImageCache);
	}

	private void dispalyInfo() {
		if (ui != null) {
			String url = ui.getUserlogoimg();
			if(!HlpUtils.isEmpty(url)){
				if(!url.toLowerCase().startsWith("http")){
					url = "https://www.app.example/wcar/upload/" + url;
				}
			}
			String sex = ui.getSex();
			// Sex may be stored either as the code "0" or as the character 男. Any other value,
			// including null, is treated as female.
			boolean isMan = "0".equals(sex) || "男".equals(sex);//当性别为 0 或者 为 男 的时候
			if (!HlpUtils.isEmpty(url)) {
				logo_imageView.setImageUrl(url, imageLoader);
			} else {
				if (isGoodOwner) {// 货主
					if (isMan) {
						logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_man);
					} else {
						logo_imageView.setDefaultImageResId(R.drawable.icon_goodsowner_woman);
					}

				} else {
					if (isMan) {
						logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_man);
					} else {
						logo_imageView.setDefaultImageResId(R.drawable.icon_carowner_woman);
						logo_imageView.setErrorImageResId(R.drawable.icon_carowner_woman);
					}

				}
			}

			// Always shows the label form of the sex, whichever way it is stored.
			sex_textView.setText(isMan == true ? "男" : "女");

			// Empty fields leave the text from the layout unchanged.
			if (!HlpUtils.isEmpty(ui.getName())) {
				nickName_textView.setText(ui.getName());
			}

			if (!HlpUtils.isEmpty(ui.getMobile())) {
				phone_textView.setText(ui.getMobile());
			}

			// The region is shown only when the area and its merged name are both present.
			if (ui.getWcArea()!=null) {
				if(!HlpUtils.isEmpty(ui.getWcArea().getMergername())){
				    areaInfo_textView.setText(ui.getWcArea().getMergername());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Both each row container and the text view inside it register this listener, so a tap
	 * anywhere on a row reaches the same case in onClick.
	 */
	private void initView() {
		help_textView = this.findViewById(R.id.help_textView);
		help_textView.setOnClickListener(this);
		
		address_div = this.findViewById(R.id.address_div);
		address_div.setOnClickListener(this);
		
		headImg_div = this.findViewById(R.id.headImg_div);
		headImg_div.setOnClickListener(this);
		
		back_button = this.findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		logo_imageView = this.findViewById(R.id.logo_imageView);

		nickName_textView = this.findViewById(R.id.nickName_textView);
		sex_textView = this.findViewById(R.id.sex_textView);
		areaInfo_textView = this.findViewById(R.id.areaInfo_textView);
		phone_textView = this.findViewById(R.id.phone_textView);
		address_textView = this.findViewById(R.id.address_textView);
		msg_textView = this.findViewById(R.id.msg_textView);
		logout_textView = this.findViewById(R.id.logout_textView);
		logout_textView.setOnClickListener(this);

		nickName_textView.setOnClickListener(this);
		sex_textView.setOnClickListener(this);
		areaInfo_textView.setOnClickListener(this);
		phone_textView.setOnClickListener(this);
		address_textView.setOnClickListener(this);
		msg_textView.setOnClickListener(this);
		logo_imageView.setOnClickListener(this);

		sex_div = this.findViewById(R.id.sex_div);
		sex_div.setOnClickListener(this);
		
		name_div = this.findViewById(R.id.name_div);
		name_div.setOnClickListener(this);
		
		areaInfo_div = this.findViewById(R.id.areaInfo_div);
		areaInfo_div.setOnClickListener(this);
		
		msgInfo_div = this.findViewById(R.id.msgInfo_div);
		msgInfo_div.setOnClickListener(this);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the per-activity queue so that pending image requests are dropped with the screen.
		mQueue.stop();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	/**
	 * Choices from the region chain. Each is set on the main thread by its dialog callback before
	 * the next step is posted.
	 */
	AreaInfo cityInfo,distInfo,provinceInfo;
	

	/**
	 * Acts only once all three levels are chosen. The label joins the three area names with no
	 * separator (for example province + city + district), but only the district is sent to the
	 * server.
	 */
	protected void updateAreaInfo() {
		if(provinceInfo!=null){
		   if(cityInfo!=null){
			  if(distInfo!=null){
			      areaInfo_textView.setText(provinceInfo.getAreaname()+cityInfo.getAreaname()+distInfo.getAreaname());
			      updateAreaInfo(distInfo);
			  }
		   }
		}
	}

	/**
	 * On a worker thread, sends only the area id as the fourth argument, with every other field
	 * null. It refetches the profile whatever the update result was. Success is then shown as a
	 * toast, and failure goes through the handler.
	 */
	private void updateAreaInfo(final AreaInfo ai){
		new Thread(new Runnable(){
			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				try {
					HttpResult hr = uds.updateUserInfo(ui.getId(), null,null, ai.getId(), null, null, null, null, null, null, null);
					//重新获取
					UserInfo ui2 = uds.getUserInfoObject(ui.getId(),null);
					// The refreshed copy replaces both ui and the application's user, so later
					// edits use current data.
					if(ui2!=null){
						ui = ui2;
						((ApplicationTool) getApplication()).setUserInfo(ui2);
					}
					if(hr!=null&&hr.isSuccess()){
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								HlpUtils.showToast(getApplicationContext(), "提交成功");
							}
						});
					}else{
						// hr may be null here; the handler then shows a generic failure text.
						handler.obtainMessage(msgUpdateAreaInfoFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					// In debug mode the exception message is shown; otherwise the toast text is
					// empty.
					hr.setData(Config.debug?e.getMessage():"");
					handler.obtainMessage(msgUpdateAreaInfoFail, hr).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Loads the districts under the chosen city off the main thread, then shows a single-choice
	 * dialog with no preselection (-1). If the list comes back null, no dialog appears and the
	 * chain stops here.
	 */
	protected void showDistListDialog(final AreaInfo city) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				final List<AreaInfo> dists = bds.getAreaInfoList(city.getId(), null, null);
				if (dists != null) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							PopupDialog pd = new PopupDialog();
							pd.showAreaRadioSelectDialog(MyInfoActivity.this, dists, -1, new OnResult() {

								@Override
								public void onDailogReturn(int resultCode, Object data) {
									// The dialog returns the chosen position as an Integer, which
									// indexes the same list it was shown.
									int index = (Integer)data;
									AreaInfo ai = dists.get(index);
									distInfo = ai;
									handler.obtainMessage(msgGetDistOk, ai).sendToTarget();
								}
							});
						}
					});
				}
				
			}
		}).start();
	}

	/**
	 * Second step of the region chain: loads the children of the chosen province. Picking one
	 * stores cityInfo and posts msgGetCityOk, which starts loading districts.
	 */
	protected void showCityListDialog(final AreaInfo province) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				final List<AreaInfo> cities = bds.getAreaInfoList(province.getId(), null, null);
				if (cities != null) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							PopupDialog pd = new PopupDialog();
							pd.showAreaRadioSelectDialog(MyInfoActivity.this, cities, -1, new OnResult() {

								@Override
								public void onDailogReturn(int resultCode, Object data) {
									int index = (Integer)data;
									AreaInfo ai = cities.get(index);
									cityInfo = ai;
									handler.obtainMessage(msgGetCityOk, ai).sendToTarget();
								}
							});
						}
					});
				}
				
			}
		}).start();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.address_div://收货地址管理
		case R.id.address_textView:
			showAddress();
			break;
		case R.id.areaInfo_textView://地区选择
		case R.id.areaInfo_div:
			showProvinceDialog();
			break;
		case R.id.logo_imageView:
		case R.id.headImg_div:
			choosePic();
			break;
		case R.id.help_textView:
			showHelp();
			break;
		case R.id.name_div://编辑昵称
		case R.id.nickName_textView://编辑昵称
			showEditNameDialog();
			break;
		case R.id.sex_div:
		case R.id.sex_textView://编辑性别
			showSexDialg();
			break;
		case R.id.msgInfo_div:
		case R.id.msg_textView://消息
			showMessageInfo();
			break;
		case R.id.logout_textView://注销
			showLogoutDialog();
			break;
		
		}
	}

	private void showHelp() {
		Intent it = new Intent(this,HelpActivity.class);
		startActivity(it);
	}

	private void showAddress() {
		Intent it = new Intent(this,InvoiceAddressEditActivity.class);
		startActivity(it);
	}

	private void showMessageInfo() {
		Intent it = new Intent(this,MsgInfoListActivity.class);
		startActivity(it);
	}

	/**
	 * Only a RESULT_OK return submits the name, which is passed as the second argument of
	 * updateUserInfo.
	 */
	private void showEditNameDialog(){
		PopupDialog pd = new PopupDialog();
		pd.showTextInputDialog(this,"请填写昵称", ui.getName(), new OnResult(){

			@Override
			public void onDailogReturn(int resultCode, Object data) {
				if(resultCode == Activity.RESULT_OK){
					final String name = (String)data;
					new Thread(new Runnable(){
						@Override
						public void run() {
							UserDataService uds = new UserDataService(getApplicationContext());
							try {
								HttpResult hr = uds.updateUserInfo(ui.getId(), name, null, null, null, null, null, null, null, null, null);
								// On success, the profile is refetched on this worker thread
								// first, and only then is the label updated on the main thread.
								if(hr.isSuccess()){
									updateApplicationUserInfo();
								    runOnUiThread(new Runnable(){
										@Override
										public void run() {
											nickName_textView.setText(name);
										}
								    });
								}else{
									handler.obtainMessage(msgUpdateFail, hr).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								HttpResult r = new HttpResult();
								r.setData(Config.debug ? e.getMessage() : "提交失败");
								handler.obtainMessage(msgUpdateFail, r).sendToTarget();
							}
						}
					}).start();
				}
			}
			
		});
	}

	/**
	 * Makes a blocking network call, so every caller runs it on a worker thread. A failure is
	 * logged and leaves ui unchanged.
	 */
	private void updateApplicationUserInfo() {
		UserDataService uds = new UserDataService(getApplicationContext());
		try {
			UserInfo ui2 = uds.getUserInfoObject(ui.getId(), null);
			if(ui2!=null){
				ui = ui2;
				((ApplicationTool) getApplication()).setUserInfo(ui2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes for the handler. The upload, update and area-failure codes carry an HttpResult
	 * whose data is read as a String. The province, city and district codes carry an AreaInfo.
	 */
	public static final int msgUploadOk = 1001;
	public static final int msgUploadFail = 1002;
	public static final int msgUpdateFail = 1003;
	public static final int msgGetProviceOk = 1004;
	public static final int msgGetCityOk = 1005;
	public static final int msgGetDistOk = 1006;
	public static final int msgUpdateAreaInfoFail = 1008;
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			HttpResult hr; 
			switch (msg.what) {
			case msgUploadOk:
				// progressDialog exists only after uploadFile has run, hence the null and
				// isShowing checks.
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					// On success, the upload result's data is the stored image path, which is
					// loaded straight into the avatar view.
					logo_imageView.setImageUrl((String)hr.getData(), imageLoader); //上传成功后使用收到的 返回 路径来显示图片
				}
				break;
			case msgUploadFail:
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),(String)hr.getData());
				}else{
					HlpUtils.showToast(getApplicationContext(), "上传文件失败");
				}
				break;
			case msgUpdateFail:
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),(String)hr.getData());
				}else{
					HlpUtils.showToast(getApplicationContext(), "提交失败");
				}
				break;
			case msgGetProviceOk:
				final AreaInfo pro  = (AreaInfo)msg.obj;
				showCityListDialog(pro);
				break;
			case msgGetCityOk:
				final AreaInfo city  = (AreaInfo)msg.obj;
				showDistListDialog(city);
				break;
			case msgGetDistOk:
				// distInfo was already stored by the dialog callback, so the message object is not
				// read here.
				updateAreaInfo();
				break;
			case msgUpdateAreaInfoFail:
				hr = (HttpResult) msg.obj;
				if (hr != null) {
					HlpUtils.showToast(getApplicationContext(),(String)hr.getData());
				}else{
					HlpUtils.showToast(getApplicationContext(), "提交失败");
				}
				break;
			}
			// Passes the message on to the default dispatch after the handling above.
			super.dispatchMessage(msg);
		}
	};

	/**
	 * First step of the region chain. It asks for areas with no parent, filtered by the level "省",
	 * then shows them in a single-choice dialog.
	 */
	private void showProvinceDialog() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				BaseDataService bds = new BaseDataService(getApplicationContext());
				final List<AreaInfo> provinces = bds.getAreaInfoList(null, null, "省");
				if (provinces != null) {
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							PopupDialog pd = new PopupDialog();
							pd.showAreaRadioSelectDialog(MyInfoActivity.this, provinces, -1, new OnResult() {

								@Override
								public void onDailogReturn(int resultCode, Object data) {
									int index = (Integer)data;
									AreaInfo ai = provinces.get(index);
									provinceInfo = ai;
									handler.obtainMessage(msgGetProviceOk, ai).sendToTarget();
								}
							});

						}
					});
				}
				
			}
		}).start();
		
	}

	/**
	 * Preselects the current sex, or "" when ui is null. Any return from the dialog submits the
	 * value without checking resultCode, and sex is the third argument of updateUserInfo.
	 */
	private void showSexDialg() {
		PopupDialog pd = new PopupDialog();
		pd.showSexRadioSelectDialog(this, ui==null?"":ui.getSex(), new OnResult(){

			@Override
			public void onDailogReturn(int resultCode, Object data) {
				final String sex = (String)data;
				new Thread(new Runnable(){
					@Override
					public void run() {
						UserDataService uds = new UserDataService(getApplicationContext());
						try {
							HttpResult hr = uds.updateUserInfo(ui.getId(), null, sex, null, null, null, null, null, null, null, null);
							if(hr.isSuccess()){
								updateApplicationUserInfo();
							    runOnUiThread(new Runnable(){
									@Override
									public void run() {
										// Uses the same "0"/男 rule as dispalyInfo to pick the
										// label.
										if("0".equals(sex) || "男".equals(sex)){
											sex_textView.setText("男");
										}
										else{
											sex_textView.setText("女");
										}
									}
							    });
							}else{
								handler.obtainMessage(msgUpdateFail, hr).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							HttpResult r = new HttpResult();
							r.setData(Config.debug?e.getMessage():"提交失败");
							handler.obtainMessage(msgUpdateFail, r).sendToTarget();
						}
					}
				}).start();
			}
			
		});
	}

	/**
	 * The camera intent is given no output Uri, so the result comes back as a thumbnail bitmap in
	 * the extras. The gallery route returns a content Uri instead.
	 */
	private void choosePic() {
		PopupDialog pd = new PopupDialog();
		pd.showTakePhotoChooseDialog(this, new OnResult(){
			@Override
			public void onDailogReturn(int resultCode, Object data) {
				if (resultCode == PopupDialog.resultTakePhoto) {
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(it, requestCodeTakePhoto);
				}
				else if (resultCode == PopupDialog.resultPickPhoto) {
					Intent intent = new Intent();     
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);    
					startActivityForResult(intent, requestCodePickPhoto);     
				}
			}
			
		});
		
	}

	/**
	 * Request codes that tell the camera result apart from the gallery result in onActivityResult.
	 */
	static final int requestCodeTakePhoto = 1001;
	static final int requestCodePickPhoto = 1002;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera branch: the thumbnail is scaled down to Config.maxPicWidth, written to the cache
		// directory as a JPEG at quality 100, then uploaded.
		if (Activity.RESULT_OK == resultCode && requestCodeTakePhoto == requestCode) {
			File dataDir = getApplicationContext().getCacheDir();
			Bundle bundle = data.getExtras();
			Bitmap thumbnail = (Bitmap) bundle.get("data");
			thumbnail = HlpUtils.getSmallBitmap(thumbnail, Config.maxPicWidth);
			FileOutputStream fos = null;
	        // Both branches write the same cache file, so each new pick overwrites the previous
	        // image before it is uploaded.
	        String fileName = dataDir + "/takePic.jpg";
	        try {
	            fos = new FileOutputStream(fileName);
	            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                fos.flush();
	                fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        uploadFile(fileName,EnumData.PIC_TYPE_userlogoimg);
		}
		// Gallery branch: the Uri is turned into a file path, and the image is decoded scaled to
		// Config.maxPicWidth before the same write-and-upload steps.
		if (Activity.RESULT_OK == resultCode && requestCodePickPhoto == requestCode) {
			Uri uri = data.getData();
			//压缩尺寸，防止图片大
			Bitmap bmp = HlpUtils.getBitmap4Length(HlpUtils.getImagePathFromUri(getApplicationContext(), uri), Config.maxPicWidth);
			File dataDir = getApplicationContext().getCacheDir();
			FileOutputStream fos = null;
	        String fileName = dataDir + "/takePic.jpg";
	        try {
	            fos = new FileOutputStream(fileName);
	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                fos.flush();
	                fos.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        uploadFile(fileName,EnumData.PIC_TYPE_userlogoimg);
		}
	}

	ProgressDialog progressDialog;

	/**
	 * Shows a modal progress dialog, then uploads on a worker thread. On success it refreshes the
	 * profile, ignoring any error there, before posting msgUploadOk. The handler dismisses the
	 * dialog for both success and failure.
	 */
	private void uploadFile(final String fileName,final String imgtype) {
		progressDialog = ProgressDialog.show(MyInfoActivity.this, "提示信息", "正在上传图片....");
		new Thread(new Runnable(){
			@Override
			public void run() {
				UserDataService uds = new UserDataService(getApplicationContext());
				HttpResult hr;
				try {
					// The numeric user id is sent as a string.
					hr = uds.uploadUserImg(ui.getId()+"", imgtype, fileName);
					if(hr.isSuccess()){
						try {/**上传成功，更新个人信息*/
							HttpResult hr2 = uds.getUserInfo(ui.getId(),null);
							if(hr2!=null&&hr2.isSuccess()){//如果获取到新的个人信息，则重新加载到 ui 中
								updateApplicationUserInfo();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.obtainMessage(msgUploadOk, hr).sendToTarget();
					}else{
						handler.obtainMessage(msgUploadFail, hr).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = new HttpResult();
					// An exception becomes a local result with status -9999, and its data holds
					// the text for the failure toast.
					hr.setStatus(-9999);
					hr.setData(Config.debug?e.getMessage():"");
					handler.obtainMessage(msgUploadFail, hr).sendToTarget();
				}
			}
		}).start();
	}
	
	AlertDialog confirmDialog;
	
	/**
	 * Builds a confirmation dialog from a custom layout. Cancel only closes it. Yes closes it,
	 * finishes this screen and then calls the application's exitApp.
	 */
	public  void showLogoutDialog(){
		View contentV = this.getLayoutInflater().inflate(R.layout.dialog_exitapp, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		confirmDialog = builder.create();
		confirmDialog.setView(contentV);
		contentV.findViewById(R.id.cancel_textView).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(confirmDialog!=null&&confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
			}
		});
		
		contentV.findViewById(R.id.yes_textView).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(confirmDialog!=null&&confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
				MyInfoActivity.this.finish();
				((ApplicationTool)getApplication()).exitApp();
			}
		});
		Window window = confirmDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
		confirmDialog.show();
	}

}
