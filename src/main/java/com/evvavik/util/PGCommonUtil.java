/*
 * Collects stateless helpers; the one exception is the last toast, which is touched only inside
 * tasks posted to the main-thread handler. The two ID checks share one routine: each first matches
 * a pattern, then checkIdDateAndCheckChar parses the birth date and verifies the weighted check
 * character. The icon helpers convert between Drawable and PNG bytes so avatars can be stored, and
 * the time helpers turn millisecond timestamps into localized relative text.
 */
package com.evvavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.evvavik.R;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the SDK and the game: toasts, immersive mode, input checks, icon bytes, times.
 */
public class PGCommonUtil {
    /**
     * Bound to the main looper when the class loads, so posted work runs on the UI thread
     * whichever thread makes the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One weight for each of the first 17 characters; ID_CHECK_CHARS is indexed by the weighted
     * sum mod 11.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    // 最后显示的Toast，只在主线程读写
    private static Toast toast;

    /**
     * Can be called from any thread; the toast is shown on the main thread and replaces the last
     * one.
     */
    public static void showToast(Context context, String msg) {
        mainHandler.post(() -> {
            if (toast != null) toast.cancel();
            // The application context keeps the toast from holding on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void cancelToast(Context context) {
        mainHandler.post(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        });
    }

    //隐藏状态栏和导航栏（沉浸式）
    public static void hideSystemUI(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing these flags, and
        // the LAYOUT flags keep content laid out full screen so it does not jump when the bars
        // show.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static boolean isEmptyOrWhiteSpace(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * +86: a mainland mobile number (11 digits, 1[3-9]...); other prefixes: 6 to 14 digits.
     */
    public static boolean checkPhone(String prefix, String phone) {
        if (phone == null) return false;
        if ("+86".equals(prefix)) {
            // E.g. 13812345678 passes, while 12812345678 fails on its second digit; with +852,
            // 12345678 passes as 8 digits.
            return phone.matches("1[3-9]\\d{9}");
        }
        return phone.matches("\\d{6,14}");
    }

    //验证码为6位数字
    public static boolean CheckVerifyCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /**
     * Mainland ID number: region code starting 1-6, birth date yyyyMMdd, sequence, and the
     * ISO 7064 MOD 11-2 check character.
     */
    public static boolean checkIdentify(String id) {
        // The pattern allows x or X only as the 18th character, so the arithmetic below sees only
        // digits in positions 0 to 16.
        return id != null && id.matches("[1-6]\\d{16}[\\dXx]") && checkIdDateAndCheckChar(id);
    }

    /**
     * Residence permit number of Hong Kong, Macau and Taiwan residents (810000, 820000 or 830000
     * followed by the same layout as an ID number).
     */
    public static boolean checkShareCode(String code) {
        return code != null && code.matches("8[123]0000\\d{11}[\\dXx]") && checkIdDateAndCheckChar(code);
    }

    private static boolean checkIdDateAndCheckChar(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates such as month 13 or day 30 of February instead of
        // rolling them over; a birth date later than now also fails.
        format.setLenient(false);
        try {
            if (format.parse(id.substring(6, 14)).after(new Date())) return false;
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // E.g. a sum of 189 gives 189 mod 11 = 2, so the 18th character must be X, with x accepted
        // through toUpperCase.
        return ID_CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * Full years from the birth date (yyyyMMdd at positions 6 to 13) to today.
     */
    public static int getAgeFromIdentity(String id) {
        // Assumes a validated id; a non-digit in positions 6 to 13 throws NumberFormatException.
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // Subtracts one when this year's birthday has not yet come: someone born on month 6 day 15
        // gets the year difference minus one when today is month 6 day 14.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    //Drawable转PNG字节，null返回null
    public static byte[] drawable2bytes(Drawable drawable) {
        if (drawable == null) return null;
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are drawn
            // into a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    //字节转Drawable，null或无法解码时返回null
    public static Drawable bytes2drawable(byte[] bytes, Resources resources) {
        if (bytes == null || bytes.length == 0) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }

    //文件是否存在于应用的files目录
    public static boolean fileExists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Time since timestamp (milliseconds), e.g. "just now", "5 minutes ago", "2 days ago".
     */
    public static String getHowLongSinceLastTime(long timestamp, Activity activity) {
        Resources resources = activity.getResources();
        // Integer division truncates, so 150 minutes gives hours = 2; a timestamp in the future
        // gives a negative count and reads as just now.
        long minutes = (getLocalTimestamp() - timestamp) / 60000;
        if (minutes < 1) {
            return resources.getString(R.string.time_just_now);
        }
        if (minutes < 60) {
            // The count is cast to int only to choose the plural form; the long value fills the
            // text.
            return resources.getQuantityString(R.plurals.time_minutes_ago, (int) minutes, minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return resources.getQuantityString(R.plurals.time_hours_ago, (int) hours, hours);
        }
        long days = hours / 24;
        return resources.getQuantityString(R.plurals.time_days_ago, (int) days, days);
    }

    //当前时间戳（毫秒）
    public static long getLocalTimestamp() {
        return System.currentTimeMillis();
    }

    //读取application的meta-data字符串，没有时返回""
    public static String getStrMetaData(String key, Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            // getString returns null both for missing keys and for non-string values such as
            // integers, and either case gives "".
            if (info.metaData != null && info.metaData.getString(key) != null) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which reads as not
        // connected.
        return info != null && info.isConnected();
    }
}
