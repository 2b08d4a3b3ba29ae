/*
 * A SQLiteOpenHelper that names the database, fixes its schema version at 1, and exposes the table
 * names DatabaseService queries. onCreate runs on first open and creates the asset and material
 * tables. A version increase runs onUpgrade, which drops both tables and recreates them,
 * discarding their rows.
 */
package cn.fensalin.hairstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HairSqliteHelper extends SQLiteOpenHelper {
	/**
	 * 数据库当前的版本号
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "fensalin";

	/**
	 * 应用的缓存表的表名
	 */
	public static final String CAMERA_TEMP_TABLE = "cameratemp";
	/**
	 * Used by DatabaseService for the picName-to-picURL lookups.
	 */
	public static final String ASSET_FILES_TABLE = "assetdata";
	/**
	 * Holds saved pictures keyed by the autoincrement picId, with picRealId as the lookup key.
	 */
	public static final String MATERIAL_TABLE = "material";
	
	public HairSqliteHelper(Context context) {
		// A null factory makes the database use the default cursor implementation.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again after its drops without failing.
		String sqlAssetData = "CREATE TABLE IF NOT EXISTS " 
			+ ASSET_FILES_TABLE + "(assetId integer primary key autoincrement," 
			+ "picName" + " varchar2(30) not null, " 
			+ "picURL" + " varchar2(80) not null " + ")"; 
		String sqlMaterial = "CREATE TABLE IF NOT EXISTS " 
			+ MATERIAL_TABLE + "(picId integer primary key autoincrement,"
			+ "picRealId" + " varchar2(10),"
			+ "picSetName" + " varchar2(64), " 
			+ "picContent" + " varchar2(260), " 
			+ "picFace" + " varchar2(120), " 
			+ "picURL" + " varchar2(64) not null" + ")"; 
		db.execSQL(sqlAssetData);
		db.execSQL(sqlMaterial);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("HairSqliteHelper", "onUpgrade");
		String sqlAssetData = "DROP TABLE IF EXISTS " 
			+ ASSET_FILES_TABLE; 
		db.execSQL(sqlAssetData);
		String sqlMaterial = "DROP TABLE IF EXISTS " 
			+ MATERIAL_TABLE;
		db.execSQL(sqlMaterial);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Only delegates and adds no behaviour.
		super.onOpen(db);
	}
}
