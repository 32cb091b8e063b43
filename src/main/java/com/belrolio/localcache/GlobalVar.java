/*
 * Holds process-wide user and session values in public static fields, plus a growing list of
 * package entries to check. addPkgNameToCheck appends entries, and getPackageNameToCheckArrayStr
 * turns the list into a JSON array string.
 */
package com.belrolio.localcache;

import com.belrolio.model.InProgPkgInfo;
import com.belrolio.model.MyJson;
import com.belrolio.model.ProfileRewardLevelStatData;

import java.util.ArrayList;

public class GlobalVar {
    public static String sUserEmail;
    public static String sPayPalEmail;
    public static String sPhotoUrl;
    public static ProfileRewardLevelStatData sProfileRewardLevelStatData;
    public static String sSelectedOfferTagId;
    public static ArrayList checkPkgInProgList;

    private GlobalVar() {
    }

    /**
     * Entries are only appended: adding the same package twice stores two entries, and nothing in
     * this class removes them.
     */
    public static void addPkgNameToCheck(String pkgName, String value) {
        if (checkPkgInProgList == null) {
            checkPkgInProgList = new ArrayList<InProgPkgInfo>();
        }
        checkPkgInProgList.add(new InProgPkgInfo(pkgName, value));
    }

    public static ArrayList<InProgPkgInfo> getCheckPkgInProgList() {
        return checkPkgInProgList;
    }

    /**
     * Returns null until a package has been added. Otherwise each entry becomes an object holding
     * only its package name under "name", and the stored value is left out, e.g. two entries give
     * an array of two objects.
     */
    public static String getPackageNameToCheckArrayStr() {
        if (checkPkgInProgList != null) {
            MyJson.MyJsonArray inProgArray = new MyJson.MyJsonArray();
            for (int i = 0; i < checkPkgInProgList.size(); i++) {
                InProgPkgInfo curInProgInfo = (InProgPkgInfo) checkPkgInProgList.get(i);
                String curPkgName = curInProgInfo.pkgName;
                MyJson.MyJsonObject unparentedJsonObject = new MyJson.MyJsonObject();
                unparentedJsonObject.putValue("name", curPkgName);
                inProgArray.addObject(unparentedJsonObject);
            }
            return inProgArray.stringifyArray();
        } else {
            return null;
        }
    }
}
