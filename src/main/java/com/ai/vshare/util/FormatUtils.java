/*
 * Turns sizes, timestamps, version strings and durations into display text. formatDate returns a
 * clock time for today, a "yesterday" string, a weekday name within the current week, or a full
 * date otherwise. formatDuration writes through one static StringBuilder and Formatter pair, so it
 * must not run on several threads at once.
 */
package com.ai.vshare.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ai.vshare.VShareApplication;
import com.share.aio.R;
import com.dorrorex.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public final class FormatUtils {
    /**
     * Backing buffer for formatter; formatDuration empties it before every use because Formatter
     * appends.
     */
    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());

    public static String formatFileSize(long size) {
        String[] formatSizeParts = FileUtils.formatSizeParts(size);
        // Joins the number and unit parts from FileUtils with a space.
        return formatSizeParts[0] + " " + formatSizeParts[1];
    }

    public static String formatDate(long millis) {
        // Zero, negative and future timestamps return null.
        if (millis <= 0 || millis > System.currentTimeMillis()) {
            return null;
        }
        Date date = new Date(millis);
        if (DateUtils.isToday(millis)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        // Compare the start of yesterday with the start of the given day
        Calendar instance = Calendar.getInstance();
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so this is midnight
        // today; field 5 is DAY_OF_MONTH, stepping back to midnight yesterday.
        clearFields(instance, 11, 12, 13, 14);
        instance.add(5, -1);
        long timeInMillis = instance.getTimeInMillis();
        instance.setTimeInMillis(millis);
        clearFields(instance, 11, 12, 13, 14);
        // Equal midnights mean the timestamp falls on yesterday's date.
        if (timeInMillis == instance.getTimeInMillis()) {
            return VShareApplication.getContext().getResources().getString(R.string.yesterday);
        }
        // Fields 1 and 3 below are YEAR and WEEK_OF_YEAR; week boundaries follow the default
        // locale's first day of the week.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        // Only dates in the current week of the current year show a weekday name
        if (now.get(1) != target.get(1) || now.get(3) != target.get(3)) {
            return new SimpleDateFormat("yyyy/MM/dd").format(date);
        }
        Resources resources = VShareApplication.getContext().getResources();
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting 1 indexes this
        // Sunday-first array.
        return new String[]{resources.getString(R.string.Sunday), resources.getString(R.string.Monday), resources.getString(R.string.Tuesday), resources.getString(R.string.Wednesday), resources.getString(R.string.Thursday), resources.getString(R.string.Friday), resources.getString(R.string.Saturday)}[target.get(7) - 1];
    }

    private static void clearFields(Calendar calendar, int... fields) {
        // Exactly four fields are read, so callers must always pass four.
        for (int i = 0; i < 4; i++) {
            calendar.set(fields[i], 0);
        }
    }

    /**
     * True only when the first differing numeric component of version is larger: "1.10" vs "1.9"
     * gives 10 > 9, true. Components past the shorter string are ignored ("1.2.1" vs "1.2" is
     * false), and components that fail to parse are skipped.
     */
    public static boolean isVersionNewer(String version, String otherVersion) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(otherVersion)) {
            return false;
        }
        String[] parts = version.split("\\.");
        String[] otherParts = otherVersion.split("\\.");
        int min = Math.min(parts.length, otherParts.length);
        for (int i = 0; i < min; i++) {
            try {
                if (Integer.parseInt(parts[i]) > Integer.parseInt(otherParts[i])) {
                    return true;
                }
                if (Integer.parseInt(parts[i]) < Integer.parseInt(otherParts[i])) {
                    return false;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static String formatDuration(long millis) {
        // Example: 3,725,000 ms is 3725 s, giving 1 h, 2 min, 5 s and "01:02:05"; 65,000 ms has no
        // hours and gives "01:05".
        int totalSeconds = (int) (millis / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        builder.setLength(0);
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }
}
