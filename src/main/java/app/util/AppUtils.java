/*
 * Static helpers for null-safe equality and text checks, list conversion, reading this app's
 * package info, and a storage check that blocks the user behind a dialog.
 * showStorageUnavailableDialog relies on FileUtils.isExternalStorageMounted for its decision. The
 * logger and the two public flags are shared static state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUtils {
  public static boolean isDebugMode;
  public static boolean isVerbose;
  public static final Logger logger = LoggerFactory.getLogger("Util");

  /**
   * Returns true when both are null or are the same reference; otherwise it uses obj.equals, so
   * obj decides equality.
   */
  public static boolean objectsEqual(Object obj, Object other) {
    return (obj == other) || (obj != null && obj.equals(other));
  }

  /**
   * Asks the package manager about the calling app's own package with no extra flags, and turns
   * the checked lookup failure into an unchecked exception.
   */
  public static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
       throw new RuntimeException("can't get application info");
    }
  }

  public static boolean isEmpty(CharSequence cs) {
    return cs == null || cs.length() == 0;
  }

  /**
   * Checks in this order: same reference, then null on either side, then length. Two Strings use
   * String.equals. Any other pair is compared char by char, so a StringBuilder holding "abc"
   * equals the String "abc".
   */
  public static boolean contentEquals(CharSequence cs, CharSequence other) {
    if(cs == other) return true;
    if(cs == null || other == null) return false;
    int length = cs.length();
    if(length != other.length()) return false;
    if(cs instanceof String && other instanceof String) return cs.equals(other);
    else for(int i = 0; i < length; i++) if(cs.charAt(i) != other.charAt(i)) return false;
    return true;
  }

  public static <T> ArrayList<T> asArrayList(List<T> list) {
    // An ArrayList input is returned as the same instance, so changes to the result also change
    // the caller's list. Any other List is copied.
    return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList(list);
  }

  /**
   * Does nothing while storage is mounted. Because the dialog cannot be cancelled, the OK button
   * and its StorageDialogListener are the only way to close it.
   */
  public static void showStorageUnavailableDialog(Activity activity) {
    if (!FileUtils.isExternalStorageMounted()) {
      final AlertDialog.Builder builder  = new AlertDialog.Builder(activity);
      builder.setMessage("No Storage Drive (typically SDCard) available. The application cannot continue. If your phone is plugged into your computer, you must NOT have it on \"Mass Storage\" mode. Instead, put it in \"Charge Only\" mode to continue charging it while having access to your SDCard. Re-Launch this application when storage is available.");
      builder.setCancelable(false);
      StorageDialogListener dialogInterfaceOnClickListener = new StorageDialogListener(activity);
      builder.setPositiveButton(R.string.ok_btn, dialogInterfaceOnClickListener);
        builder.create().show();
    }
  }
}
