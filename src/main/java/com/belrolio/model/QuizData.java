/*
 * Holds one quiz entry read from JSON: its id, points as a number and as display strings, title,
 * question, four answer options, and a package name that is looked up on the device.
 * parseSingleData reads each field by key and resolves the package through the PackageManager
 * once, at parse time. getIsOnDevice and getIconDrawable only look at the stored PackageInfo, so
 * they reflect the device as it was when the entry was parsed.
 */
package com.belrolio.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.belrolio.util.DeviceUtil;
import com.belrolio.util.ParseJsonUtil;

public class QuizData {
    public final String quizStrId;
    public final int points;
    public final String pointsStr;
    public final String pointsMsgStr;
    public final String title;
    public final String question;
    public final String packageName;
    public final String opt1;
    public final String opt2;
    public final String opt3;
    public final String opt4;

    /**
     * The only mutable field; null means the package lookup found nothing, which both getters
     * below treat as not installed.
     */
    public PackageInfo packageInfo;

    public QuizData(String quizStrId, int points, String pointsStr, String pointsMsgStr, String title, String question, String packageName, String opt1, String opt2, String opt3, String opt4, PackageInfo packageInfo) {
        this.quizStrId = quizStrId;
        this.points = points;
        this.pointsStr = pointsStr;
        this.pointsMsgStr = pointsMsgStr;
        this.title = title;
        this.question = question;
        this.packageName = packageName;
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.opt4 = opt4;
        this.packageInfo = packageInfo;
    }

    public static QuizData parseSingleData(MyJson.MyJsonObject MyJsonObject, PackageManager pm) {
        String quizStrId = ParseJsonUtil.extractString("quiz_str_id", MyJsonObject);
        // -1 is the default handed to extractInt for points_int.
        int points = ParseJsonUtil.extractInt("points_int", -1, MyJsonObject);

        String pointsStr = ParseJsonUtil.extractString("points_str", MyJsonObject);
        String pointsMsgStr = ParseJsonUtil.extractString("points_msg_str", MyJsonObject);
        String title = ParseJsonUtil.extractString("title", MyJsonObject);
        String question = ParseJsonUtil.extractString("question", MyJsonObject);
        String packageName = ParseJsonUtil.extractString("package_name", MyJsonObject);

        String opt1 = ParseJsonUtil.extractString("opt1", MyJsonObject);
        String opt2 = ParseJsonUtil.extractString("opt2", MyJsonObject);
        String opt3 = ParseJsonUtil.extractString("opt3", MyJsonObject);
        String opt4 = ParseJsonUtil.extractString("opt4", MyJsonObject);

        // packageName must be read first; this is the only place packageInfo is filled during
        // parsing.
        PackageInfo packageInfo = DeviceUtil.findPackageOnDevice(packageName, pm);

        return new QuizData(quizStrId, points, pointsStr, pointsMsgStr, title, question, packageName, opt1, opt2, opt3, opt4, packageInfo);
    }


    public Boolean getIsOnDevice() {
        return packageInfo != null;
    }

    /**
     * Returns null without touching pm when packageInfo is null; otherwise asks the PackageManager
     * for the app icon from its ApplicationInfo.
     */
    public Drawable getIconDrawable(PackageManager pm) {
        return packageInfo != null ? pm.getApplicationIcon(packageInfo.applicationInfo) : null;
    }
}
