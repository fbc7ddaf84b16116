/*
 * Stores and reads single objects with Java serialization in the app's private files. The fixed
 * statistics file name lets saveStatisticsToCache and loadStatisticsFromCache round-trip the same
 * object. Callers must cast the loaded Object and handle the IOException or ClassNotFoundException
 * that these methods propagate.
 */
package com.talrenix.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {

	private static final String STATISTICS_FILE_NAME = "user_stats";

	public static Object loadObjectFromCache(Context ctx,String fileName) throws IOException, ClassNotFoundException {
		FileInputStream fin = null;
		ObjectInputStream ois = null;
		try {
			fin = ctx.openFileInput(fileName);
			ois = new ObjectInputStream(fin);
			return ois.readObject();
		} finally {
			// Streams are closed in finally even when reading fails, and the object stream is
			// closed first because it wraps the file stream.
			Utils.close(ois);
			Utils.close(fin);
		}
	}

	public static Object loadStatisticsFromCache(Context ctx) throws IOException, ClassNotFoundException {
		return loadObjectFromCache(ctx,STATISTICS_FILE_NAME);
	}

	public static void saveObjectToCache(Object obj,Context ctx,String fileName) throws IOException {
		FileOutputStream fout = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each save overwrites the previously
			// cached object.
			fout = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fout);
			oos.writeObject(obj);
		} finally {
			Utils.close(oos);
			Utils.close(fout);
		}
	}

	public static void saveStatisticsToCache(Object statistics, Context ctx) throws IOException{
		saveObjectToCache(statistics, ctx, STATISTICS_FILE_NAME);
	}

}
