/*
 * Shows a help menu whose rows each open another screen. The back button closes the menu. The city
 * row opens OpenCityActivity, and the pay, register and terms rows open MyWebBrowserActivity with
 * a page address in its "theUrl" extra. The activity adds itself to the shared ApplicationTool
 * activity list in onCreate and removes itself in onDestroy.
 */
package com.s66.weiche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hillpool.ApplicationTool;
import com.hillpool.ui.BaseNoTitleBarActivity;
import com.s66.weiche.R;

public class HelpActivity extends BaseNoTitleBarActivity implements View.OnClickListener{
	ImageView back_button ;
	RelativeLayout city_div ,pay_div,reg_div,term_div;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ApplicationTool.getInstance().activitis.add(this);
		
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView(){
		back_button = findViewById(R.id.back_button);
		// The activity itself listens for clicks on every view wired up here, and onClick tells
		// them apart by view id.
		back_button.setOnClickListener(this);
		city_div = findViewById(R.id.city_div);
		city_div.setOnClickListener(this);
		pay_div = findViewById(R.id.pay_div);
		pay_div.setOnClickListener(this);
		reg_div = findViewById(R.id.reg_div);
		reg_div.setOnClickListener(this);
		term_div = findViewById(R.id.term_div);
		term_div.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ApplicationTool.getInstance().activitis.remove(this);
	}

	@Override
	public void onClick(View view) { 
		int id =  view.getId();
		// An id not listed here is ignored.
		switch(id){
		case R.id.back_button:
			finish();
			break;
		case R.id.city_div:
			toCityList();
			break;
		case R.id.pay_div:
			toPayHelp();
			break;
		case R.id.reg_div:
			toRegHelp();
			break;
		case R.id.term_div:
			toTermHelp();
			break;
		}
	}
	
	private void toTermHelp(){
		Intent it = new Intent(this, MyWebBrowserActivity.class);
		// MyWebBrowserActivity reads the page to load from the "theUrl" extra.
		it.putExtra("theUrl", "https://www.app-help.example/wcar/tk.html");
		startActivity(it);
	}
	private void toRegHelp(){
		Intent it = new Intent(this, MyWebBrowserActivity.class);
		it.putExtra("theUrl", "https://www.app-help.example/wcar/tk.html");
		startActivity(it);
	}
	private void toPayHelp(){
		Intent it = new Intent(this, MyWebBrowserActivity.class);
		it.putExtra("theUrl", "https://www.app-help.example/wcar/tk.html");
		startActivity(it);
	}
	private void toCityList(){
		// Unlike the other rows, this opens a native screen with no extras.
		Intent it = new Intent(this, OpenCityActivity.class);
		startActivity(it);
	}
}
