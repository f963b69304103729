/*
 * Static helpers for storage state, progress dialogs, the app's version name and file-size text.
 * The dialog helpers chain: showDialog calls showBlockingDialog, which first calls dismissDialog
 * so a dialog is reset before it is set up and shown again. formatFileSize scales a byte count
 * down by powers of 1024 and renders the value either as a whole number or rounded to num
 * decimals.
 */
package com.gartalia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.view.KeyEvent;

import java.math.BigDecimal;

public class AppUtils{

    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        // Only the mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(state);
    }

    public static void dismissDialog(ProgressDialog mDialog) {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is caught; other exceptions still propagate.
                e.printStackTrace();
            }
        }
    }

    public static boolean showDialog(ProgressDialog mDialog, String message) {
        return showBlockingDialog(mDialog, message, false);
    }

    public static boolean showBlockingDialog(ProgressDialog mDialog,
            String message, boolean blockCancelShow) {
        boolean ret = false;
        if (mDialog != null) {
            dismissDialog(mDialog);
            mDialog.setMessage(message);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
            // The listener consumes every key, including Back, so keys cannot cancel the dialog
            // even though it is marked cancelable.
            if (blockCancelShow) {
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            }
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true for any non-null dialog, even when show threw.
            ret = true;
        }
        return ret;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
			// A null context lands here, and the empty default is then returned.
			e.printStackTrace();
		}
        return versionName;
    }

    public static String formatFileSize(long fileS, int num, boolean useCeil) {
        long fileSize = fileS;

        String fileSizeString = "";

        int strLenLimit = 3;
        int index = 0;
        double returnValue = 0;

        // Counts how many times the size divides by 1024; for example, 1536 gives index 1 and
        // 3145728 gives index 2. Negative sizes stay at index 0.
        while((fileSize /1024) > 0) {
            fileSize = (fileSize / 1024);
            index++;
        }
        switch(index){
        case 0:
            returnValue = ((double)fileS / 1);
            fileSizeString = "";
            break;
        case 1:
            returnValue = ((double)fileS / 1024);
            fileSizeString = "";
            break;
        case 2:
            returnValue = ((double)fileS / (1024 * 1024));
            fileSizeString = "";
            break;
        case 3:
            returnValue = ((double)fileS / (1024 * 1024 * 1024));
            fileSizeString = "";
            break;
        case 4:
            returnValue = (((double)fileS / (1024 * 1024 * 1024)) / 1024);
            fileSizeString = "";
            break;
        case 5:
            returnValue = (((double)fileS / (1024 * 1024 * 1024)) / (1024 * 1024));
            fileSizeString = "";
            break;
        }
        String formatStr = Double.toString(returnValue);
        // A num of 0, or useCeil with index under 3, keeps only the integer part; for example,
        // 1536 bytes with useCeil gives 1.
        if(num==0 || (useCeil && index < strLenLimit)){
            int point = formatStr.indexOf('.');
            if(-1 == point){
                fileSizeString = formatStr + fileSizeString;
            }else{
              fileSizeString = formatStr.substring(0, point) + fileSizeString;
            }
            return fileSizeString;
        }

        try{
             // Rounds half up to num decimals; for 1536 bytes and num 2 the value 1.5 stays 1.5,
             // because the double drops trailing zeros.
             double d = new BigDecimal(Double.toString(returnValue)).divide(new BigDecimal("1"),num,BigDecimal.ROUND_HALF_UP).doubleValue();
              fileSizeString = d + fileSizeString;
        }catch(Exception e){
            // If rounding throws, the string is cut by hand. For example, "12.3456" with num 2 has
            // point 2, which moves to 3 because it is under 3, giving length 5 and "12.34".
            // Strings with at most num decimals are kept whole.
            int point = formatStr.indexOf('.');
            if(-1 == point){
                fileSizeString = formatStr + fileSizeString;
            }else if(formatStr.length() <= (point + num + 1)){
                fileSizeString = formatStr + fileSizeString;
            }else{
              if(point < strLenLimit){
                  point++;
              }
               int len = (point + num) < 6 ? point + num : point;
             fileSizeString = formatStr.substring(0, len) + fileSizeString;
          }
        }

        return fileSizeString;

    }    
}
