/*
 * Shows the offer overflow menu and turns a tapped menu item into an ItemEnum value passed to the
 * caller's IResponse. Item ids are matched against either a layout resource id looked up by name
 * or the enum's ordinal, so menus built from resources and menus built in code with ordinal ids
 * both resolve.
 */
package com.belrolio.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.belrolio.model.OfferData;

public class OfferMenuUtil {
    private OfferMenuUtil() {}

    public static PopupMenu.OnMenuItemClickListener createMenuItemClickListener(IResponse response, Context context) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int the_id = item.getItemId();
                // Each branch accepts the resource id named here or the enum ordinal, so SHARE
                // matches id 0 and OFFER_REMOVE matches id 1 as well as their resource ids.
                if (the_id == ResourceUtil.getViewIdFromString("share_id", context) || the_id == ItemEnum.SHARE.getIntVal()) {
                    response.onSelectItem(ItemEnum.SHARE);
                } else if (the_id == ResourceUtil.getViewIdFromString("remove_offer_id", context) || the_id ==  ItemEnum.OFFER_REMOVE.getIntVal()) {
                    response.onSelectItem(ItemEnum.OFFER_REMOVE);
                }
                // The click is reported as handled even when the id matches neither item, in which
                // case no callback fires.
                return true;
            }
        };
    }

    public static void showMenuChoices(OfferData offerData, Context context, View anchorView, IResponse response) {
        PopupMenu.OnMenuItemClickListener menuItemClickListener = createMenuItemClickListener(response, context);
        PopupMenuUtil.showStyledPopupMenu(context, anchorView, ResourceUtil.getMenuIdFromString("dropdown_menu_offer", context), menuItemClickListener);
    }

    public static enum ItemEnum
    {
        SHARE, OFFER_REMOVE;

        /**
         * Ordinal-based, so reordering the constants changes the ids menu items must use.
         */
        public int getIntVal(){
            return ordinal();
        }

        public static ItemEnum[] getAllItems(){
            return new ItemEnum[]{  SHARE, OFFER_REMOVE  };
        }
    }

    public interface IResponse {
        void onSelectItem(ItemEnum itemEnum);
    }
}
