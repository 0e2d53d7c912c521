/*
 * Android service that, while Config.canReportGPS allows the signed-in user, subscribes to AMap
 * location updates and uploads each fix through UserDataService.updateCarLocation on a fresh
 * background thread. Both onStartCommand and a regained network connection call startGps, which
 * drops any current subscription before requesting a new one, so repeated starts leave one
 * listener registered. Upload outcomes are passed to a Handler, which shows a toast on failure.
 * The nested ConnectivityReceiver keeps the last known connection state and calls its listener
 * only when that state flips; it is registered on the first start and unregistered in onDestroy.
 */
package com.s66.weiche.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.hillpool.ApplicationTool;
import com.hillpool.model.HttpResult;
import com.hillpool.utils.HlpUtils;
import com.s66.weiche.Config;
import com.s66.weiche.model.UserInfo;

/**
 * 当前位置上报服务。
 */
public class GpsReportService extends Service implements AMapLocationListener{    
  private LocationManagerProxy mAMapLocationManager;
  ConnectivityReceiver connectivityReceiver;
  /**
   * Set in startGps and read by the upload threads in onLocationChanged.
   */
  int cartype=0;
  int driverid=0;
  public final int msgLocOk=1001;
  public final int msgLocFail=1002;
  /**
   * The Handler binds to the thread that builds the service, so worker threads can hand results
   * back there for the toast.
   */
  Handler handler = new Handler(){
        	
        	@Override
        	public void handleMessage(Message msg) {	
    			switch(msg.what){
    			case msgLocOk:
    				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/log_wcar.txt";
    				break;
    			case msgLocFail:
    				// Failure messages carry the HttpResult in obj, and its data is cast to String
    				// for the toast.
    				HttpResult hr = (HttpResult) msg.obj;
    				if(hr!=null){
    					HlpUtils.showToast(getApplicationContext(),"提交位置失败："+(String)hr.getData());	
    				}
    				break;
    			}
        	}
    };
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startGps();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startGps() {		
		this.cartype = 1;
		ApplicationTool  app=(ApplicationTool)getApplication();		
		// Built only once. The constructor and bind both check connectivity before the listener is
		// set, so the starting state is recorded without a callback and only later changes call
		// startGps.
		if(connectivityReceiver==null){
			connectivityReceiver = new ConnectivityReceiver(getApplicationContext());
			connectivityReceiver.bind(this);
			connectivityReceiver.setOnNetworkAvailableListener(new OnNetworkAvailableListener() {				
				@Override
				public void onNetworkUnavailable() {
					
				}
				
				@Override
				public void onNetworkAvailable() {
					// Restarts location updates when the network returns; the receiver already
					// exists, so it is not registered again.
					startGps();
				}
			});
		}
		if(app!=null && app.getUserInfo()!=null){
    		// If reporting is not allowed, any running updates are stopped and none are requested.
    		if(!Config.canReportGPS(app.getUserInfo(),app))
    		{
    			stopLocation();
    			return;
    		}	
    		driverid = app.getUserInfo().getId();
    		// Removing the previous proxy first keeps two subscriptions from sending duplicate
    		// uploads.
    		if(mAMapLocationManager!=null){
    			stopLocation();
    		}
    		mAMapLocationManager=LocationManagerProxy.getInstance(this);
    		// Update interval and minimum distance come from Config.
    		mAMapLocationManager.requestLocationData("lbs", Config.gpsReportTimeInterval, Config.gpsReportDist, this);
    		mAMapLocationManager.setGpsEnable(true);
		}else{
			// With no application object or no signed-in user, updates are stopped.
			stopLocation();
		}
	}
	
	@Override
	public void onDestroy() {
		stopLocation();
		if(connectivityReceiver!=null){
			connectivityReceiver.unbind(this);
		}
		super.onDestroy();
	}

	/**
	 * Can be called any number of times: the field is cleared whether or not a manager existed.
	 */
	private void stopLocation(){
		if(mAMapLocationManager!=null){
			mAMapLocationManager.removeUpdates(GpsReportService.this);
    		mAMapLocationManager.destroy();
    	}
		mAMapLocationManager=null;
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(final AMapLocation loc) {

		// The network call cannot run on the thread that delivers location callbacks, so each fix
		// gets its own thread.
		new Thread(new Runnable(){
        	public void run(){
				UserDataService uds = new UserDataService(GpsReportService.this);
				try {
					ApplicationTool app=(ApplicationTool)getApplication();
					// The location is stored before the permission check, so the app's current
					// location stays up to date even when uploads are not allowed.
					app.setCurrentLocation(loc);
					UserInfo userInfo=app.getUserInfo();
					// Checked again for each fix because the user or their permission can change
					// after startGps ran.
					if(!Config.canReportGPS(userInfo,(ApplicationTool)getApplication())){
						return;
					}
					
					HttpResult hr = uds.updateCarLocation(loc.getLongitude(),loc.getLatitude(),cartype,driverid);			
					if(hr.isSuccess()){
						handler.sendEmptyMessage(msgLocOk);
					}else{
						handler.obtainMessage(msgLocFail, hr).sendToTarget();
					}
				} catch (Exception e) {			
					e.printStackTrace();
					HttpResult hr = new HttpResult();
					// The exception text is shown only in debug builds; otherwise the toast gets
					// an empty message.
					hr.setData(Config.debug?e.getMessage():"");
					handler.obtainMessage(msgLocFail, hr).sendToTarget();
				}
        	}
		}).start();
	}

	public interface OnNetworkAvailableListener {
		void onNetworkAvailable();
		void onNetworkUnavailable();
	}
	 /** Detects network status changes */
	  public class ConnectivityReceiver extends BroadcastReceiver {
	    /**
	     * Last known state, starting as not connected, so the first CONNECTED check counts as a
	     * change.
	     */
	    private boolean connection = false;
	    private final ConnectivityManager connectivityManager;
	    private OnNetworkAvailableListener onNetworkAvailableListener;

	    public ConnectivityReceiver(Context context) {
	      this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	      checkConnectionOnDemand();
	    }
	    
	    public void bind(Context context){
	    	 IntentFilter filter = new IntentFilter();
	         filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	         context.registerReceiver(this, filter);
	         checkConnectionOnDemand();
	    }
	    public void unbind(Context context){
	    	context.unregisterReceiver(this);
	    }

	    private void checkConnectionOnDemand() {
	      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	      // Only the CONNECTED state counts as available; every other state, or no active network,
	      // counts as unavailable.
	      if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
	        if (!connection) {         
	          connection = true;
	          if (onNetworkAvailableListener != null) {
	            onNetworkAvailableListener.onNetworkAvailable();
	          }
	        }
	      } else {
	        if (connection) {
	          connection = false;
	          if (onNetworkAvailableListener != null) {
	            onNetworkAvailableListener.onNetworkUnavailable();
	          }
	        }
	      }
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Reacts only to a change: a broadcast that repeats the current state fires nothing.
	      if (connection && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
	        connection = false;
	        if (onNetworkAvailableListener != null) {
	          onNetworkAvailableListener.onNetworkUnavailable();
	        }
	      } else if (!connection && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
	        connection = true;
	        if (onNetworkAvailableListener != null) {
	          onNetworkAvailableListener.onNetworkAvailable();
	        }
	      }
	    }

	    public boolean hasConnection() {
	      return connection;
	    }

	    /**
	     * Set in startGps after bind, so both initial checks ran with no listener.
	     */
	    public void setOnNetworkAvailableListener(OnNetworkAvailableListener onNetworkAvailableListener) {
	      this.onNetworkAvailableListener = onNetworkAvailableListener;
	    }

	  }
	
}
