/*
 * Static Android helpers that share no state: screen and window sizes in pixels, dp/px conversion,
 * fitting an image's height, QR code bitmaps, and checks of Bluetooth, location providers,
 * installed packages, manifest meta-data and running processes. generateQRCode sizes its matrix
 * with dip2px and passes it to bitMatrix2Bitmap. getAdjustImageHeight builds on getWindowWidth,
 * and its result can be passed to adjustImageHeight. The other methods each ask one system service
 * or singleton directly and return its answer.
 */
package com.fennonor.car.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

public class AndroidTools {
	
	/**
	 * Width in pixels of the default display, read through Display.getSize; getScreenWidth reads
	 * DisplayMetrics instead.
	 */
	public static int getWindowWidth(Context context) {
		Point size = new Point();
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		return size.x;
	}
	
	public static void adjustImageHeight(ImageView imgView, float  imgeHeight) {
		// Width fills the parent, and the float height is cast down to int, so 463.9 becomes 463;
		// LinearLayout params are used whatever the view's actual parent is.
		ViewGroup.LayoutParams imgParams = (ViewGroup.LayoutParams)  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(imgeHeight));
		imgView.setLayoutParams(imgParams);
	}
	
	public static float getAdjustImageHeight(Context context, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Scales the bitmap's height to the window width while keeping its aspect ratio; window
		// width times h is multiplied in int before the float cast. Example: window 1080 and
		// bitmap 500x300 give 324000 / 500 = 648.0, and since 324000 % 500 is 0, nothing is added.
		return (float)(getWindowWidth(context) * h) / w + (((float)(getWindowWidth(context) * h) % w) > 0 ? 1 : 0);
	}

	public static boolean checkAppRunningInBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            // Only the first process with one of these importance levels is checked.
            if (processInfo.importance == 400
                    || processInfo.importance == 150
                    || processInfo.importance == 1000) {
                String pkgName = ctx.getPackageName();
                String appName = processInfo.processName;
                Log.d("Foreground", processInfo.processName);

                // Returns true only when that process's name equals this app's package name; an
                // empty name falls through to false.
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appName)) {
                    if (pkgName.equals(appName)) {
                        return true;
                    }
                }
                return false;
            }
        }

        // Also reached when no running process has one of the listed importance levels.
        return false;
    }

    /**
     * Whether to open the bluetooth.
     *
     * @return true , is open otherwise is not.
     */
    public static boolean isEnabledBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter reports false instead of failing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static Bitmap generateQRCode(Context context, String content) {
        Bitmap qrBitmap = null;

        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The matrix is 250 dp square in pixels, for example 688 px at density 2.75. On
            // WriterException the stack trace is printed and null is returned.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, dip2px(context, 250), dip2px(context, 250));
            qrBitmap = bitMatrix2Bitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return qrBitmap;
    }

    /**
     * Set modules become black pixels and clear ones white, in an RGB_565 bitmap the same size as
     * the matrix.
     */
    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                // i is the column and j the row, so the flat array is row-major with stride w,
                // which matches the stride passed to setPixels below.
                rawData[i + (j * w)] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 250 dp at
        // density 2.75 is 687.5 + 0.5, which gives 688.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Reverses dip2px with the same rounding: 688 px at density 2.75 is 250.18 + 0.5, which
        // gives 250.
        return (int) (pxValue / scale + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // An unknown package raises NameNotFoundException, which is logged and turned into
            // false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        // Unlike getWindowWidth, this reads the size from the default display's DisplayMetrics.
        wm.getDefaultDisplay().getMetrics(metric);

        return metric.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);

        return metric.widthPixels;
    }

    public static boolean gpsIsOpen(Context ctx) {
        LocationManager locationManager
                = (LocationManager)ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWifi = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either the GPS or the network provider is enabled, so network-only location
        // also counts as open.
        return enabledGPS || enabledWifi;
    }

    public static String getMetaString(Context ctx, String key) {
        String ret = "";

        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Stays empty when the package lookup fails; Bundle.getString gives null for a key
            // that is absent.
            ret = ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
