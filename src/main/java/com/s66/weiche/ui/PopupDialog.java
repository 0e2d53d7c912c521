/*
 * Builds the app's small dialogs. Static helpers create a loading dialog and show or hide any
 * dialog without letting exceptions escape. Instance methods build the message, choice and input
 * dialogs from one private factory and report the user's pick through the OnResult callback. Each
 * choice dialog dismisses itself before calling back. Cancelling leaves the callback uncalled in
 * every dialog except the text input dialog.
 */
package com.s66.weiche.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.s66.weiche.R;
import com.s66.weiche.model.AreaInfo;
import com.s66.weiche.model.UserInfo;

import java.util.List;

/**
 * 各种弹出窗口：等待框、提示、拍照选择、地区选择、性别选择、文字输入
 */
public class PopupDialog {

	/**
	 * 弹出窗口的返回
	 */
	public interface OnResult {
		/**
		 * resultCode is an Activity RESULT_ constant or one of the photo constants. data depends
		 * on the dialog: null, an Integer position or a String.
		 */
		void onDailogReturn(int resultCode, Object data);
	}

	/** 拍照 */
	public static final int resultTakePhoto = 1;
	/** 从相册选择 */
	public static final int resultPickPhoto = 2;

	/**
	 * 创建等待框（不显示）
	 */
	public static Dialog createLoadingDialog(Context context, String title, String msg, boolean cancelable) {
		// The dialog is only built and returned; callers show it later, for example through
		// showDialog.
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.setTitle(title);
		((TextView) dialog.findViewById(R.id.tipTextView)).setText(msg);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * 显示窗口，已显示或窗体已关闭时不处理
	 */
	public static void showDialog(Dialog dialog) {
		// A null dialog, or one already showing, is skipped. Exceptions, such as one from showing
		// a dialog whose activity window is gone, are printed and swallowed.
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭窗口，未显示时不处理
	 */
	public static void hideDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared factory: translucent untitled style, dismissed by a tap outside, full width and
	 * content height, pinned to the bottom or centred.
	 */
	private Dialog createDialog(Activity act, int layoutId, boolean atBottom) {
		Dialog dialog = new Dialog(act, R.style.Dialog_Translucent_NoTitle);
		dialog.setContentView(layoutId);
		// A tap outside dismisses the dialog without any callback, which callers see the same as a
		// cancel.
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			w.setGravity(atBottom ? Gravity.BOTTOM : Gravity.CENTER);
		}
		return dialog;
	}

	/**
	 * 提示信息
	 */
	public void showMessageDialog(Activity act, String msg) {
		final Dialog dialog = createDialog(act, R.layout.dialog_message, false);
		((TextView) dialog.findViewById(R.id.msg_textView)).setText(msg);
		dialog.findViewById(R.id.ok_textView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 拍照或从相册选择：返回 1 拍照，2 相册
	 */
	public void showTakePhotoChooseDialog(Activity act, final OnResult onResult) {
		final Dialog dialog = createDialog(act, R.layout.dialog_takephoto, true);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first. The cancel view matches neither id, so it only closes
				// and reports nothing.
				dialog.dismiss();
				if (v.getId() == R.id.take_textView) {
					onResult.onDailogReturn(resultTakePhoto, null);
				} else if (v.getId() == R.id.pick_textView) {
					onResult.onDailogReturn(resultPickPhoto, null);
				}
			}
		};
		dialog.findViewById(R.id.take_textView).setOnClickListener(l);
		dialog.findViewById(R.id.pick_textView).setOnClickListener(l);
		dialog.findViewById(R.id.cancel_textView).setOnClickListener(l);
		dialog.show();
	}

	/**
	 * 地区单选：选中后返回所选的序号(Integer)，取消不返回；没有列表（上一级未选）时不弹出
	 */
	public void showAreaRadioSelectDialog(final Activity act, final List<AreaInfo> list, final int selected,
			final OnResult onResult) {
		// A null list means there is nothing to choose from yet, so no dialog appears. An empty
		// list still opens an empty dialog.
		if (list == null) {
			return;
		}
		final Dialog dialog = createDialog(act, R.layout.dialog_listview, false);
		ListView listView = dialog.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<AreaInfo>(act, R.layout.dialog_listview_adapter, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = act.getLayoutInflater().inflate(R.layout.dialog_listview_adapter, parent, false);
				}
				((TextView) convertView.findViewById(R.id.name_textView)).setText(getItem(position).getAreaname());
				((ImageView) convertView.findViewById(R.id.pick_imageView))
						.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The result is the row's position in list. For example, tapping the third row
				// returns Integer 2, which the caller maps back to its AreaInfo.
				onResult.onDailogReturn(Activity.RESULT_OK, Integer.valueOf(position));
			}
		});
		dialog.findViewById(R.id.cancel_textView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 性别单选：返回 "0" 男，"1" 女，取消不返回
	 */
	public void showSexRadioSelectDialog(Activity act, String sex, final OnResult onResult) {
		final Dialog dialog = createDialog(act, R.layout.dialog_listview4sex, false);
		RadioButton sexman_rb = dialog.findViewById(R.id.sexman_rb);
		RadioButton sexwoman_rb = dialog.findViewById(R.id.sexwoman_rb);
		// The current value may be either the stored code or the Chinese word. Anything else
		// leaves both buttons unchecked.
		if (UserInfo.SexMan.equals(sex) || "男".equals(sex)) {
			sexman_rb.setChecked(true);
		} else if (UserInfo.SexWoMan.equals(sex) || "女".equals(sex)) {
			sexwoman_rb.setChecked(true);
		}
		// 点已选中的一项也返回
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The female button is the only other view wired to this listener, so any id that
				// is not the male button yields SexWoMan.
				onResult.onDailogReturn(Activity.RESULT_OK,
						v.getId() == R.id.sexman_rb ? UserInfo.SexMan : UserInfo.SexWoMan);
			}
		};
		sexman_rb.setOnClickListener(l);
		sexwoman_rb.setOnClickListener(l);
		dialog.show();
	}

	/**
	 * 文字输入：确定返回 RESULT_OK 和输入的文字，取消返回 RESULT_CANCELED
	 */
	public void showTextInputDialog(Activity act, String title, String value, final OnResult onResult) {
		final Dialog dialog = createDialog(act, R.layout.dialog_text_input, false);
		((TextView) dialog.findViewById(R.id.title_textView)).setText(title);
		final EditText info_editText = dialog.findViewById(R.id.info_editText);
		if (value != null) {
			info_editText.setText(value);
			// Moves the cursor after the preset text so typing continues at its end.
			info_editText.setSelection(value.length());
		}
		dialog.findViewById(R.id.ok_textView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The returned text is trimmed, so input made only of spaces comes back as an
				// empty string.
				onResult.onDailogReturn(Activity.RESULT_OK, info_editText.getText().toString().trim());
			}
		});
		dialog.findViewById(R.id.cancel_textView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onResult.onDailogReturn(Activity.RESULT_CANCELED, null);
			}
		});
		dialog.show();
	}
}
