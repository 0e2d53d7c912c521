/*
 * Static helpers shared by pages: blank checks, toasts, phone number checks, network state, date
 * arithmetic and day labels, bean-to-map conversion for request parameters, bitmap shrinking and
 * loading, and resolving picked image URIs to readable files.
 */
package com.hillpool.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 常用工具
 */
public class HlpUtils {

	/** 日期时间格式，订单时间用 */
	public static final SimpleDateFormat datetimeFormatterYyyyMMddHHmmss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/** 只有日期部分 */
	public static final SimpleDateFormat dateFormatterYyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

	private static final String[] dayWords = { "昨天", "今天", "明天" };

	/** null或空白字符串 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		// A non-null object that is not a String is never empty; a String of only whitespace is.
		return (o instanceof String) && ((String) o).trim().length() == 0;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 11位手机号 */
	public static boolean isMobile(String mobile) {
		// Exactly 11 digits, with 1 first and 3 to 9 second.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** 当前时间 */
	public static Date getNow4Server() {
		return new Date();
	}

	/** days天之后的同一时刻 */
	public static Date getNextDate(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 显示用的时间：今天/明天等或日期，分隔符，时:分
	 */
	public static String getDisplayDate(Date date, Date today, String separator) {
		// Days are compared as local calendar days, so a time tomorrow at 00:10 gives 1 and "明天"
		// even when it is less than 24 hours away. Differences of -1, 0 and 1 index dayWords;
		// others show the full date.
		int days = dayNumber(date) - dayNumber(today);
		String day;
		if (days >= -1 && days <= 1) {
			day = dayWords[days + 1];
		} else {
			day = new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		return day + separator + new SimpleDateFormat("HH:mm").format(date);
	}

	private static int dayNumber(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// Adding the zone and DST offsets turns epoch milliseconds into local time before dividing
		// by one day. floor keeps days before 1970 counting down, e.g. -1 ms is day -1.
		long local = d.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return (int) Math.floor(local / 86400000.0);
	}

	/**
	 * 对象中不为null的属性转为 属性名-字符串值
	 */
	public static Map<String, String> pojo2Map(Object obj) {
		Map<String, String> map = new HashMap<String, String>();
		if (obj == null) {
			return map;
		}
		// getMethods includes public methods inherited from superclasses.
		for (Method m : obj.getClass().getMethods()) {
			String name = m.getName();
			String prop;
			// getClass is excluded because every object has it; an "is" prefix counts only for a
			// boolean or Boolean return.
			if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
				prop = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2
					&& (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
				prop = name.substring(2);
			} else {
				continue;
			}
			if (m.getParameterTypes().length > 0 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			// 与JavaBean规则相同：前两个字母都大写时不改
			if (prop.length() < 2 || !Character.isUpperCase(prop.charAt(1))) {
				// E.g. getName gives "name", getURL stays "URL", and getSeller_id gives
				// "seller_id".
				prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
			}
			try {
				Object v = m.invoke(obj);
				// Dates use the shared "yyyy-MM-dd HH:mm:ss" format; null values are left out.
				if (v instanceof Date) {
					map.put(prop, datetimeFormatterYyyyMMddHHmmss.format((Date) v));
				} else if (v != null) {
					map.put(prop, v.toString());
				}
			} catch (Exception e) {
				// A failing getter skips only its own property.
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 按比例缩小，长边不超过max
	 */
	public static Bitmap getSmallBitmap(Bitmap bmp, int max) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int longer = Math.max(w, h);
		if (longer <= max) {
			// The same bitmap is returned, not a copy, when it already fits.
			return bmp;
		}
		// E.g. 4000 x 3000 with max 1000 gives scale 0.25 and 1000 x 750; each side is at least 1
		// px.
		float scale = (float) max / longer;
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/**
	 * 读取图片文件，按采样缩小到长边不超过max
	 */
	public static Bitmap getBitmap4Length(String path, int max) {
		if (isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample until the long side fits, e.g. 4000 with max 1000 tries 1, 2 and 4
		// and stops at 4 (4000 / 4 = 1000). An unreadable file keeps sample 1, and the decode
		// returns null.
		while (longer / sample > max) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 取图片Uri对应的文件路径
	 */
	public static String getImagePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] proj = { MediaStore.Images.Media.DATA };
			try {
				Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					try {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
						// The _data path is used only if the file can be read.
						if (path != null && new File(path).canRead()) {
							return path;
						}
					} finally {
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 没有可用的 _data 路径（如系统的文档选择器）：把内容复制到缓存目录
			File file = new File(context.getCacheDir(), "pickPic");
			// Copied into the fixed file pickPic in the cache dir, so each call overwrites the
			// previous copy, and a path returned earlier then holds the new image.
			try (InputStream in = context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Other schemes, and any failure, give null.
		return null;
	}
}
