/*
 * Redirects SQLite database files to external storage by wrapping a Context and overriding
 * getDatabasePath, so databases opened through this wrapper do not use internal storage.
 * getFileFromSD picks the location with VersionUtil.isHighVersion: the app's external files
 * "Documents" directory on high versions, or a fixed lanveria/push/database folder under the
 * storage root otherwise. It creates the file if it is absent. Both openOrCreateDatabase overrides
 * go through getDatabasePath, so they depend on the file it returns.
 */
package com.lanveria.android.push.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.VersionUtil;

import java.io.File;
import java.io.IOException;

public class ExternalStorageContext extends ContextWrapper
{
	public ExternalStorageContext(Context base)
	{
		super(base);
	}

	/**
	 * Returns null in four cases: the write permission is missing on lower versions, external
	 * storage is not mounted, no external files directory exists, or the file cannot be created.
	 * Otherwise it returns an existing file or a newly created empty one.
	 */
	private File getFileFromSD(Context context, String name)
	{
		//高版本使用应用专属目录，不检查存储权限
		if (!VersionUtil.isHighVersion())
		{
			// Checked against this process's own pid and uid, so it reflects the permission
			// granted to the hosting app.
			if (context.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
			{
				return null;
			}
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			LogUtil.debug("SD卡管理：", "SD卡不存在，请加载SD卡");
			return null;
		}
		File file = null;
		if (VersionUtil.isHighVersion())
		{
			// Only the first entry is used, which is the primary external storage volume.
			File[] files = context.getExternalFilesDirs("Documents");
			File rootFile = null;
			if (files != null && files.length > 0)
			{
				rootFile = files[0];
			}
			if (rootFile == null)
			{
				return null;
			}
			file = new File(rootFile.getAbsolutePath(), name);
		} else
		{
			String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanveria/push/database";
			String fileName = rootDir + "/" + name;
			File rootFile = new File(rootDir);
			if (!rootFile.exists())
			{
				rootFile.mkdirs();
			}
			file = new File(fileName);
		}
		boolean isOk = true;
		if (!file.exists())
		{
			try
			{
				isOk = file.createNewFile();
			} catch (IOException e)
			{
				LogUtil.error("数据库文件创建失败 e = " + e.toString());
				e.printStackTrace();
				isOk = false;
			}
		}
		if (isOk)
		{
			return file;
		} else
		{
			LogUtil.debug("SD卡管理：数据库文件创建失败");
			return null;
		}
	}

	@Override
	public File getDatabasePath(String name)
	{
		return getFileFromSD(this, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String file, int mode, SQLiteDatabase.CursorFactory factory)
	{
		// The mode argument is not passed on in either override; only the resolved file and the
		// factory are used.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(file), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String file, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
	{
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(file).getPath(), factory, errorHandler);
	}
}
