/*
 * Stores pushed messages in a local SQLite table, PushMessage in wc.db at schema version 1,
 * through an SQLiteOpenHelper. onCreate builds the table from the column-name constants.
 * insertMsgInfo adds a row, then reads back the largest _id and sets it on the message.
 * queryMsgInfo pages rows newest first, and updateMsgRead and clearMsgInfo change or empty the
 * table. Each method opens the database through the helper's getWritableDatabase or
 * getReadableDatabase.
 */
package com.s66.weiche.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.s66.weiche.model.MsgInfo;

public class DatabaseConn extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "PushMessage";

	public static final String Column_ID = "_id";

	public static final String Column_title = "title";

	public static final String Column_wcMsgType = "wcMsgType";

	public static final String Column_content = "content";

	public static final String Column_orderid = "orderid";

	public static final String Column_createtime = "createtime";

	public static final String Column_img = "img";

	public static final String Column_hasRead = "hasRead";

	/**
	 * queryMsgInfo uses this order, so cursor column indexes follow the array: _id at 0 through
	 * hasRead at 7.
	 */
	public static final String[] All_Column = new String[] { Column_ID,
			Column_title, Column_wcMsgType, Column_content, Column_orderid,
			Column_createtime, Column_img, Column_hasRead };

	Context context;

	public DatabaseConn(Context context) {
		super(context, "wc.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String ct = "CREATE TABLE IF NOT EXISTS ";

		String sql = ct + TABLE_NAME + " (" + Column_ID
				+ "  Integer PRIMARY KEY AUTOINCREMENT,";
		sql += Column_title + " VARCHAR(255),";
		sql += Column_wcMsgType + " VARCHAR(255),";
		sql += Column_content + " VARCHAR(4000),";
		sql += Column_orderid + " VARCHAR(255),";
		sql += Column_createtime + " VARCHAR(50),";
		sql += Column_img + " VARCHAR(500),";
		sql += Column_hasRead + " VARCHAR(5));";

		db.execSQL(sql);
		System.out.println("Create DB!!!");

	}

	/**
	 * Binds the six values as parameters. _id is left to AUTOINCREMENT and hasRead stays NULL. The
	 * message's id is then set from max(_id), and updateMsgRead later matches rows on that id.
	 */
	public void insertMsgInfo(MsgInfo si) throws SQLException {

		SQLiteDatabase db = this.getWritableDatabase();

		String sql = "insert into " + TABLE_NAME + " (";
		sql += Column_title + "," + Column_wcMsgType + "," + Column_content
				+ "," + Column_orderid + "," + Column_createtime + ","
				+ Column_img + ") values (?,?,?,?,?,?)";

		// A null field is bound as SQL NULL.
		db.execSQL(sql, new Object[] { si.getTitle(),
				si.getWcMsgType(),
				si.getContent(),
				si.getOrderid(),
				si.getCreatetime(),
				si.getImg() });
		int maxId = getMsgInfoMaxId();
		si.setId(maxId);
		System.out.println(sql);
	}

	public void updateMsgRead(MsgInfo si) throws SQLException {

		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "update " + TABLE_NAME + " set ";
		sql += Column_hasRead + "='1' ";
		sql += "where " + Column_ID + " = " + si.getId();

		db.execSQL(sql);
	}

	/**
	 * pageNum is zero-based: pageNum 2 with pageSize 10 gives "desc limit 10 offset 20", which is
	 * rows 21 to 30 counting from the newest.
	 */
	public Cursor queryMsgInfo(int pageNum, int pageSize) {
		SQLiteDatabase sqLiteDatebase = this.getReadableDatabase();
		return sqLiteDatebase.query(TABLE_NAME, All_Column, null, null, null,
				null, Column_ID + " desc limit " + pageSize + " offset "
						+ pageSize * pageNum);
	}

	/**
	 * Returns the largest _id, or -1 when the query throws or yields no row. The finally block
	 * closes the cursor on every path.
	 */
	public int getMsgInfoMaxId() {
		String sql = "select max(" + Column_ID + ")";
		sql += " from " + TABLE_NAME;
		Cursor cursor = null;
		try {
			SQLiteDatabase sqLiteDatebase = this.getReadableDatabase();
			cursor = sqLiteDatebase.rawQuery(sql, null);

			if (null != cursor && cursor.moveToNext()) {
				return cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void clearMsgInfo() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + TABLE_NAME;
		db.execSQL(sql);
	}
}
