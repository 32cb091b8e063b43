// Stand-in for the MyChips offer-wall SDK (not served by any registry): the wall opens nothing.
package io.mychips.offerwall.controller;

import android.content.Context;

public class MCOfferwallController {
    public MCOfferwallController(Context context) {}

    public void Show(String adUnitId) {}
}
