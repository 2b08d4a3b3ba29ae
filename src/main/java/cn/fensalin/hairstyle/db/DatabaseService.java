/*
 * Wraps HairSqliteHelper to store and look up three kinds of rows: camera temp paths keyed by
 * name, asset URLs keyed by name, and saved material records read back in pages. Each method opens
 * its own database from the helper and closes it, and any cursor, in finally, so no connection or
 * cursor is held between calls. Errors are printed or logged and reported as null or false rather
 * than thrown. Lookups bind their arguments with "?", while the page query builds LIMIT and OFFSET
 * from ints.
 */
package cn.fensalin.hairstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.fensalin.hairstyle.vo.AdPictureVO;
import cn.fensalin.hairstyle.vo.Face;

import java.util.ArrayList;
import java.util.List;

public class DatabaseService {
	public  HairSqliteHelper dbOpenHelper;
	private static final String TAG = "DatabaseService";
	/**
	 * Rows per page for findSavedMaterialByPage. Page 2 reads rows at offsets 20 to 29.
	 */
	public static final int PageSize = 10;

	/**
	 * construct
	 * @param context
	 *            应用程序上下文对象
	 */
	public DatabaseService(Context context) {
		this.dbOpenHelper = new HairSqliteHelper(context);
	}
	
	public String findCameraTempFileByName(String tempName){
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase(); 
		String sql = "select "+ "tempPath" + " from " + HairSqliteHelper.CAMERA_TEMP_TABLE +
		             " WHERE " + "tempName" +
		         	"=?";
		Cursor cur = null;
		String tempPath=null;
		try{
			cur = db.rawQuery(sql, new String[]{tempName});
			// No match returns null. If several rows share the name, only the first row's path is
			// returned.
			if(cur.getCount()==0){
				return tempPath;
			}else if(cur.moveToFirst()){
				tempPath = cur.getString(0);
				return tempPath;
			}else{
				return tempPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return tempPath;
		} finally{
			// Runs on each of the return paths above, including the exception path.
			if(cur!=null){
				cur.close();
			}
			if(db !=null){
				db.close();
			}
		}
	}
	
	public String saveCameraTempFileToDisk(String tempName,String tempPath){
		SQLiteDatabase db = null;
		// Null arguments return null before any database is opened.
		if(tempName==null ||tempPath==null){
			return null;
		}
		try {
			db = this.dbOpenHelper.getWritableDatabase();			
			ContentValues values = new ContentValues();
			values.put("tempName", tempName);
			values.put("tempPath", tempPath);
			// insertOrThrow raises SQLException on failure, which the catch turns into null. On
			// success the caller gets back the path it passed in.
			long retID = db.insertOrThrow(HairSqliteHelper.CAMERA_TEMP_TABLE, null, values);
			if (retID!=-1){
				return tempPath;
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(db !=null){
				db.close();
			}
		}
		
	}
	
	public String findAssetFileByName(String assetName){
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase(); 
		String sql = "select "+ "picURL" + " from " + HairSqliteHelper.ASSET_FILES_TABLE +
		             " WHERE " + "picName" +
		         	"=?";
		Cursor cur = null;
		String assetPath=null;
		try{
			cur = db.rawQuery(sql, new String[]{assetName});
			if(cur.getCount()==0){
				return assetPath;
			}else if(cur.moveToFirst()){
				assetPath = cur.getString(0);
				return assetPath;
			}else{
				return assetPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return assetPath;
		} finally{
			if(cur!=null){
				cur.close();
			}
			if(db !=null){
				db.close();
			}
		}
	}
	
	public String saveAssetFileToDisk(String assetName,String assetPath){
		SQLiteDatabase db = null;
		// Same null guard and insert pattern as saveCameraTempFileToDisk, applied to the asset
		// table.
		if(assetName==null ||assetPath==null){
			return null;
		}
		try {
			db = this.dbOpenHelper.getWritableDatabase();			
			ContentValues values = new ContentValues();
			values.put("picName", assetName);
			values.put("picURL", assetPath);
			long retID = db.insertOrThrow(HairSqliteHelper.ASSET_FILES_TABLE, null, values);
			if (retID!=-1){
				return assetPath;
			} else {
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			if(db !=null){
				db.close();
			}
		}
		
	}
	
	
	public boolean saveToMaterial(AdPictureVO pic){
		SQLiteDatabase db = null;
		boolean retSave = false;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("picRealId", pic.getId());
			values.put("picSetName", pic.getPicSetName());
			values.put("picContent", pic.getIntro());
			values.put("picURL", pic.getPath());
			// Face names are joined with commas and no trailing comma, so faces A, B and C give
			// "A,B,C". An empty list gives "", and a null list leaves picFace unset.
			if(pic.getFaces()!=null){
				StringBuilder face = new StringBuilder();
				int size = pic.getFaces().size();
				for (int i=0; i<size; i++) {
					Face oneFace = pic.getFaces().get(i);
					if (i == size-1) {
						face.append(oneFace.getfName());
					} else {
						face.append(oneFace.getfName() + ",");
					}
				}
				values.put("picFace", face.toString());
			}

			// The schema puts no unique constraint on picRealId, so saving the same picture twice
			// stores two rows.
			long retID = db.insertOrThrow(HairSqliteHelper.MATERIAL_TABLE, null, values);
			if (retID!=-1){
				retSave = true;
				return retSave;
			} else {
				return retSave;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return retSave;
		}finally{
			if(db !=null){
				db.close();
			}
		}
	};
	
	/**
	 * Returns true when at least one row has this picRealId. Query errors also return false.
	 */
	public boolean findMarterialByID(String materialID){
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase(); 
		String sql = "select "+ "picRealId" + " from " + HairSqliteHelper.MATERIAL_TABLE +
		             " WHERE " + "picRealId" +
		         	"=?";
		Cursor cur = null; 
		try{
			cur = db.rawQuery(sql, new String[]{materialID});
			if(cur.moveToFirst()){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			if(cur!=null){
				cur.close();
			}
			if(db !=null){
				db.close();
			}
		}
	};
	
	public List<AdPictureVO> findSavedMaterialByPage(int pageID) {
		SQLiteDatabase db = this.dbOpenHelper.getReadableDatabase(); 
		String sql = "select " 
				+	"picRealId" 
				+ "," 
				+	"picSetName"
				+ ","
				+	"picContent"
				+ ","
				+	"picFace"
				+ ","
				+	"picURL"
				+ " from " 
				+	HairSqliteHelper.MATERIAL_TABLE
				+ " Limit " + String.valueOf(PageSize)
				+ " Offset " + String.valueOf(pageID * PageSize);
		AdPictureVO pic = null;
		Cursor cur = null;
		try{
			cur = db.rawQuery(sql, null); 
			if(cur!=null)
				if(cur.moveToFirst()){
					List<AdPictureVO> list = new ArrayList<AdPictureVO>();
					do {
						pic = new AdPictureVO();
						pic.setId(cur.getString(cur.getColumnIndex("picRealId")));
						pic.setPicSetName(cur.getString(cur.getColumnIndex("picSetName")));
						pic.setIntro(cur.getString(cur.getColumnIndex("picContent")));
						// The comma-joined face string from saveToMaterial is handed back as one
						// string.
						pic.setFaceString(cur.getString(cur.getColumnIndex("picFace")));
						pic.setPath(cur.getString(cur.getColumnIndex("picURL")));
						list.add(pic);
					}while (cur.moveToNext());
					return list;
				}
			// An empty page returns null, not an empty list, so callers must check for null.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally{
			if(cur!=null){
				cur.close();
			}
			if(db !=null){
				db.close();
			}
		}
	};
	
	/**
	 * 删除收藏项
	 * */
	public boolean deleteCollectItem(String id) {
		SQLiteDatabase db = null;
		try{
			db = this.dbOpenHelper.getWritableDatabase(); 
			String materialTableName = HairSqliteHelper.MATERIAL_TABLE;	
			String materialTablePicID = "picRealId";
			String deleteSQL = "delete from " + materialTableName + " where " + materialTablePicID + "=?";
			// execSQL does not report how many rows were deleted, so the method returns true even
			// when no row matched the id.
			db.execSQL(deleteSQL, new String[]{id});
			return true;
		} catch ( SQLException e ){
			Log.e(TAG, e.toString());
			return false;
		} finally{
			if(db !=null){
				db.close();
			}
		}
	}
};
