/*
 * Static helpers for the launcher: tap debouncing, directory and file handling, count, size and
 * date formatting, storage and network queries, toasts and dialogs, MD5, query strings, and
 * gallery thumbnail generation. Two static fields carry state between calls: isRapidClick reads
 * and updates lastClickTime, and showToast lazily creates and then reuses one Toast. Several
 * helpers chain together: showToastOnMainThread either calls showToast directly or posts it to the
 * main looper, ensureNetworkConnected reports failure through that toast, and
 * checkNetworkForDownload pairs isMobileConnected with showMobileNetworkDialog. generateThumbnails
 * reads gallery records and may save or delete them through GalleryRecordHelper.
 */
package com.gartalia.vrlauncher.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.helper.GalleryRecordHelper;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.datadao.GalleryRecord;
import com.valrador.vrstore.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * 常用工具类
 */
public class CommonUtils {

	/**
	 * Shared by every showToast call, so a new message replaces the text of the toast already
	 * showing instead of queueing another; it is built with whichever context reaches showToast
	 * first.
	 */
	private static Toast toast = null;
	/**
	 * 防止连续点击事件.
	 */
	private static long lastClickTime;
	
	public static String otherLabel = "other";
	
	public static boolean enabled = true;
	
	private static String defaultMacAddress = "f_f_f_f_ffff_f_f_f_f_f_f";
	
	/**
	 * Measures from the last accepted tap, since only non-rapid calls store the time. With delay
	 * 500: a tap at 1000 is stored, one at 1300 (diff 300) is rapid and not stored, and one at
	 * 1600 (diff 600) is accepted. A diff of zero or below, meaning the same millisecond or a
	 * clock moved back, counts as not rapid.
	 */
	public static boolean isRapidClick(long delay) { 
		long time = System.currentTimeMillis(); 
		long diff = time - lastClickTime;
		boolean isRapid = 0 < diff && diff < delay;
		if (!isRapid) {
			lastClickTime = time;
		}
		return isRapid;
	}

	/**
	 * Returns true only when mkdirs actually created the folder. It returns false for null, for a
	 * directory that already exists, and when a SecurityException is caught.
	 */
	public static boolean createDirectory(String folder) {
		boolean result = false;
		if (folder != null) {
			File folderFile = new File(folder);
			if (!folderFile.exists() || !folderFile.isDirectory()) {
				try {
					result = folderFile.mkdirs();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	// 格式化数量为千位逗号模式，如 1,234,567
	public static String formatCount(int count, Context context) {
		// Under an English default locale the digits are reversed, a comma goes in every fourth
		// slot (three digits plus the comma just inserted), and the result is reversed back. For
		// 1234567: "7654321" becomes "765,432,1", which reverses to "1,234,567". This branch adds
		// no install suffix.
		if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			StringBuilder countBuilder = new StringBuilder(count+"");
			if (countBuilder.length() <= 3) {
				return countBuilder.toString();
			} else {
				countBuilder.reverse();
				for (int i = 3; i < countBuilder.length(); i += 4) {
					countBuilder.insert(i, ',');
				}
				countBuilder.reverse();
				return countBuilder.toString();
			}

		} else {
			// Other locales append the download_app_install string and use integer division. For
			// example, 123456 becomes "12 万" plus the suffix, and anything from 100000000 upward
			// is shown in hundred-millions with "+".
			if (count < 10000) {
				return count + context.getString(R.string.download_app_install);
			} else if (count < 100000000) {
				return count / 10000 + " 万" + context.getString(R.string.download_app_install);
			} else {
				return count / 100000000 + " 亿+" + context.getString(R.string.download_app_install);
			}
		}

	}

	/**
	 * Lines are concatenated with no separator, so line breaks are lost. The stream is decoded
	 * with the platform default charset, and any read error yields null. The reader is not closed
	 * here.
	 */
	public static String readStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		String result = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

    /**
     * Uses the external storage root when it is mounted and otherwise the application's cache
     * directory. The result always ends with a separator, so callers can append a file name
     * directly.
     */
    public static String getStoragePath(){
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = StoreApplication.instance.getCacheDir().getPath();
        }
        return path + File.separator;
    }
	
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
	}
	
	/**
	 * Free bytes are the available blocks times the block size. Any exception returns 0, which
	 * callers cannot tell apart from a full volume.
	 */
	public static long getAvailableSize(String path) {
	      try {
	           StatFs sf = new StatFs(path);
	           long blockSize = sf.getBlockSize();
	           long availCount = sf.getAvailableBlocks();
	           return availCount * blockSize;
	       } catch (Exception e) {
	           e.printStackTrace();
	           return 0;
	       }
    }
	
	public static long getTotalSize(String path) {
	    try {
	        StatFs sf = new StatFs(path);
	        long blockSize = sf.getBlockSize();
	        long tCount = sf.getBlockCount();
	        return tCount * blockSize;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return 0;
	    }
    }
	
	/**
	 * A null context falls back to the application instance. On the main thread the toast is shown
	 * at once; from any other thread it is posted to the context's main looper, because toasts
	 * must be shown from a looper thread.
	 */
	public static void showToastOnMainThread(Context context, final String message, final int duration) {
		if (context == null) context = StoreApplication.instance;
		final Context appContext = context;
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showToast(context, message, duration);
			return;
		}
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(appContext, message, duration);
			}
		});
	}

	/**
	 * Only the first call creates the Toast. Later calls overwrite its text and duration and show
	 * it again.
	 */
	private final static void showToast(Context context, String message, int showtime) {
		if (toast == null) toast = Toast.makeText(context, message, showtime);
		toast.setText(message);
		toast.setDuration(showtime);
		toast.show();
	}
	
	/**
	 * The level is how many times the size divides by 1024, and the value is recomputed from the
	 * original byte count. For example, 1536 gives level 1, 1.5, "KB". Levels above 5 yield 0.0
	 * with "M".
	 */
	public static String formatSize(long byteSize, int scale, boolean trim) {
		long i = byteSize;
		int level = 0;
		while (byteSize / 1024 > 0) {
			byteSize /= 1024;
			level++;
		}
		
		double value;
		String label;
		switch (level) {
		case 0:
			value = i / 1D;
			label = "B";
			break;
		case 1:
			value = i / 1024D;
			label = "KB";
			break;
		case 2:
			value = i / (1024.0 * 1024.0);
			label = "MB";
			break;
		case 3:
			value = i / (1024.0 * 1024.0 * 1024.0);
			label = "GB";
			break;
		case 4:
			value = i / (1024.0 * 1024.0 * 1024.0) / 1024;
			label = "TB";
			break;
		case 5:
			value = i / (1024.0 * 1024.0 * 1024.0) / (1024.0 * 1024.0);
			label = "PB";
			break;
		default:
			value = 0.0;
			label = "M";
			break;
		}
		String formatValue = Double.toString(value);
		// When scale is 0, or trim is set for B, KB or MB, the text is cut at the decimal point,
		// which truncates rather than rounds: 1536 with trim gives "1KB".
		if (0 == scale || (trim && level < 3)) {
			int index = formatValue.indexOf('.');
			if (-1 == index) {
				return formatValue + label;
			} else {
				return formatValue.substring(0, index) + label;
			}
		}
		
		try {
			// Rounds half-up to scale decimals, then goes through doubleValue, which drops
			// trailing zeros. For example, 1.25 GB at scale 1 gives "1.3GB", and 1.50 prints as
			// "1.5".
			return new BigDecimal(Double.toString(value)).divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP).doubleValue() + label;
		} catch (Exception e) {
			// If BigDecimal throws, the plain double text is cut by hand instead of rounded.
			int index = formatValue.indexOf('.');
			if (-1 == index) {
				return formatValue + label;
			} else if (formatValue.length() <= (index + scale + 1)) {
				return formatValue + label;
			} else {
				if (index < 3) index++;
				return formatValue.substring(0, index + scale <6 ? index + scale : index) + label;
			}
		}
	}

	/**
	 * Returns {number, unit}. With no forceUnit, anything of 1024 KB or more is expressed in "M";
	 * 5242880 bytes with trim gives {"5", "M"}. With a forceUnit the unit element stays null, the
	 * trim decision still follows the real magnitude, and an unrecognised unit throws
	 * RuntimeException.
	 */
	public static String[] formatSizeParts(long byteSize, int scale, boolean trim, String forceUnit) {
		double i = byteSize;
		int level = 0;
		while (byteSize / 1024 > 0) {
			byteSize /= 1024;
			level++;
		}

		double value;
		String label = null;
		if (null == forceUnit) {
			switch (level) {
			case 0:
				value = i / 1;
				label = "B";
				break;
			case 1:
				value = i / 1024;
				label = "K";
				break;
			default:
				value = i / (1024 * 1024);
				label = "M";
				break;
			}
		} else {
			long base;
			if ("B".equals(forceUnit)) {
				base = 1;
			} else if ("K".equals(forceUnit)) {
				base = 1024;
			} else if ("M".equals(forceUnit)){
				base = 1024 * 1024;
			} else {
				throw new RuntimeException();
			}
			value = i / base;
		}
		String formatValue = Double.toString(value);
		if (0 == scale || (trim && level < 3)) {
			int index = formatValue.indexOf('.');
			if (-1 == index) {
				return new String[] { formatValue, label };
			} else {
				return new String[] { formatValue.substring(0, index), label };
			}
		}

		try {
			return new String[] { Double.toString(new BigDecimal(Double.toString(value)).divide(new BigDecimal("1"), scale, BigDecimal.ROUND_HALF_UP).doubleValue()), label };
		} catch (Exception e) {
			int index = formatValue.indexOf('.');
			if (-1 == index) {
				return new String[] { formatValue, label };
			} else if (formatValue.length() <= (index + scale + 1)) {
				return new String[] { formatValue, label };
			} else {
				if (index < 3) index++;
				return new String[] { formatValue.substring(0, index + scale <6 ? index + scale : index), label };
			}
		}
	}
	
	/**
	 * Counts a connecting mobile link as connected.
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobileNetworkInfo != null && mMobileNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Reads the application's cached connectivity flag rather than querying the system.
	 */
	public static boolean isAppReady() {
		return StoreApplication.networkConnected;
	}
	
	/**
	 * Performs a live check that is true only if some network reports CONNECTED; unlike
	 * isMobileConnected, a connecting network does not count.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo[] netinfo = cm.getAllNetworkInfo();
		if (netinfo == null) {
			return false;
		}
		for (int i = 0; i < netinfo.length; i++) {
			if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean showProgressDialog(ProgressDialog dialog, String message) {
		return showProgressDialogWithKeyLock(dialog, message, false);
	}
	
	/**
	 * Dismisses the dialog first, so a dialog that is already showing is re-shown with the new
	 * message. The lock listener consumes every key event, which stops the back key from
	 * cancelling the dialog even though it is cancelable. A listener set by an earlier call stays
	 * on the dialog. The method returns true for any non-null dialog, even if show threw.
	 */
	public static boolean showProgressDialogWithKeyLock(ProgressDialog dialog, String message, boolean lockBackKey) {
		if (null == dialog) return false;
		dismissProgressDialog(dialog);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		if (lockBackKey) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
		}
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached;
	 * that case is logged and ignored.
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (null == dialog) return;
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "mobile_download" preference, which defaults to false. On mobile data without that
	 * permission, it shows the dialog and returns false, so the caller should continue only
	 * through clickListener's positive button.
	 */
	public static boolean checkNetworkForDownload(Context context, DialogInterface.OnClickListener clickListener) {
		boolean mobileDownload = AppPrefs.getInstance(context).getBoolean("mobile_download", false);
		boolean available = true;
		if (isMobileConnected(context) && !mobileDownload) {
			showMobileNetworkDialog(context, false, clickListener);
			available = false;
		}
		return available;
	}

	/**
	 * The playing flag chooses between the playback and download wording. The negative button does
	 * nothing beyond the dialog's default dismissal.
	 */
	public static void showMobileNetworkDialog(Context context, boolean playing,
			DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reminder);
		builder.setMessage(
				playing ? R.string.no_wifi_stop_play : R.string.no_wifi_stop_download
		);
		
		builder.setPositiveButton(playing ? R.string.no_wifi_continue_play : R.string.no_wifi_continue_download, clickListener);
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		builder.create().show();
	}
	
	/**
	 * Uses the cached flag and reports failure with a toast routed through showToastOnMainThread,
	 * so it can be called from any thread.
	 */
	public static boolean ensureNetworkConnected() {
		if (!StoreApplication.networkConnected) {
			showToastOnMainThread(StoreApplication.instance, StoreApplication.instance.getString(R.string.has_no_using_network), Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the 16-byte MD5 digest of the whole array.
	 */
	public static byte[] md5Digest(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest digester = MessageDigest.getInstance("MD5");
		digester.update(data);
		return digester.digest();
	}
	/**
	 * 将时间戳格式化为 yyyy-MM-dd
	 */
	public static String formatDate(long time) {
		// Formats in the device's default time zone, so the same timestamp can give different
		// dates on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return formatter.format(new Date(time));
	}

	/**
	 * 格式化大小
	 */
	public static String formatSizeMb(long size) {
		// Sizes above 1024 MB are shown in G with two decimals, and everything else in MB with
		// one. For example, 1610612736 bytes is 1536 MB, shown as "1.50G", while exactly 1024 MB
		// stays "1024.0MB". DecimalFormat rounds half-even.
		double total =  (size / (1024.0 * 1024.0));
		if((total - 1024) > 0.0){
			DecimalFormat df=new DecimalFormat("0.00");
			String formatted = df.format(total/1024);
		    return formatted + "G";
		}else{
			DecimalFormat df=new DecimalFormat("0.0");
		    String formatted = df.format(total);
		    return formatted + "MB";
		}
	}
	
	/**
	 * Returns the fixed fallback string; nothing in this class changes it.
	 */
	public static String getDefaultMacAddress() {
		return defaultMacAddress;
	}
	
	public static String getMacAddress(Context context) {
	    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    return wifiMan.getConnectionInfo().getMacAddress();
	}
	
	/**
	 * Renames the file to its path plus the current time before deleting it, so the original path
	 * is freed at once. Nothing is deleted when the file is missing or the rename fails.
	 */
	public static void deleteFileSafely(String filepath) {
		File origin = new File(filepath);
		if (origin.exists()) {
			final File tmp = new File(filepath + System.currentTimeMillis());
			if (origin.renameTo(tmp)) {
				boolean deleted = tmp.delete();
				if (!deleted) {
					origin.delete();
				}
			}
		}
	}
	/**
	 * 拼装参数
	 * */
	public static String buildQueryString(List<? extends NameValuePair> params) {
		// Joins name=value pairs with "&" without URL-encoding, so a null value appears as "null"
		// and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : params) {
			String key = param.getName();
			String value = param.getValue();
			if (sb.length() > 0) sb.append("&");
			sb.append(key);
			sb.append("=");
			sb.append(value);
		}
		
		return sb.toString();
	}
	/**
	 * 为图库记录生成缩略图，源文件不存在的记录会被删除
	 */
	public static void generateThumbnails(Context context){
		// Only records with a non-null MId equal to 0 are processed; the 0 is boxed as an Integer
		// for the comparison.
		ArrayList<GalleryRecord> galleryRecords = GalleryRecordHelper.getRecords();
		String rootPath = StorageUtil.getRootPath();
		// Normalises the root so the "subnails" folder path is built with exactly one separator.
		if (!rootPath.endsWith(File.separator)) {
			rootPath += File.separator;
		}
		File thumbnailsPath = new File(rootPath + "subnails");
		if (!thumbnailsPath.exists()) {
			thumbnailsPath.mkdirs();
		}
	     for(GalleryRecord galleryRecord:galleryRecords){
	    	 if(galleryRecord.getMId() != null && galleryRecord.getMId().equals(0)){
	    		 String poster = galleryRecord.getPoster();
	    		 if( TextUtils.isEmpty(poster)){
	    			 Logger.logDebug("Util","errors occure while poster empty!!!");
	    			 // A record with no poster path gets a new file under "subnails", named by
	    			 // timestamp and title. This path is saved back to the record, so later runs
	    			 // reuse it.
	    			 poster = rootPath + "subnails" + File.separator + System.currentTimeMillis() + "_" + galleryRecord.getTitle();
	    			 if (!poster.endsWith(".jpg")) {
							poster += ".jpg";
						}
	    			 galleryRecord.setPoster(poster);
	    			 GalleryRecordHelper.saveRecord(galleryRecord);
	    		 }
	    		 File posterF = new File(poster);
	    		 // A thumbnail is regenerated only when the poster file is missing or empty, so
	    		 // existing thumbnails are skipped on later runs.
	    		 if(!(posterF.exists() && posterF.length() > 0)){
	    			 File f = new File(galleryRecord.getFilepath());
		    		 // A record whose source file is missing or empty is deleted rather than given
		    		 // a thumbnail.
		    		 if(!f.exists() || f.length() == 0){ 
		    			 GalleryRecordHelper.deleteRecord(galleryRecord.getFilepath(),true);
		    			 continue;
		    		 }
	    			 AppIconHelper.ThumbnailSize size = AppIconHelper.getThumbnailSize(R.drawable.default_gallery_horizontal);
	    			 FileOutputStream out = null;
	    			 try{
	    				 String imageUri = "file://" + galleryRecord.getFilepath();
	    				 Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUri);
	    				 Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,size.getWidth(),size.getHeight());
	    				 // 只保留左半幅画面
	    				 Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth()>>1,bitmap.getHeight(),null,false);
	    				 File thumbnailFile = new File(poster);
	    				 out = new FileOutputStream(thumbnailFile);
	    				 // Writes the left half of the source image as a quality-80 JPEG to the
	    				 // poster path.
	    				 bmp.compress(Bitmap.CompressFormat.JPEG,80 , out);
	    				 // All three bitmaps are recycled right after the write to release their
	    				 // pixel memory before the next record is loaded.
	    				 bitmap.recycle();
	    				 thumbnail.recycle();
	    				 bmp.recycle();
	    				 out.flush();
	    			 } catch (FileNotFoundException e) {
	    				 e.printStackTrace();
	    				  Logger.logDebug("Util","缩略图写入失败"+e.toString());
	    			 } catch (IOException e) {
	    				 e.printStackTrace();
	    				  Logger.logDebug("Util","缩略图写入失败"+e.toString());
	    			 }catch (Exception e){
	    				 // Any other error skips the record without logging; the stream opened for
	    				 // it is closed below.
	    				 continue;
	    			 } finally {
	    				 if (out != null) {
	    					 try {
	    						 out.close();
	    					 } catch (IOException e) {
	    						 e.printStackTrace();
	    					 }
	    				 }
	    			 }
	    		 }
	    	 }
	     }
	}
}
