/*
 * Shows a popup that lists VIP reward choices by their dispText and reports the picked choice
 * through IResponse. The open menu is kept in the static currentMenu until it is dismissed.
 */
package com.belrolio.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.belrolio.model.VipRewardChoiceData;

import java.util.ArrayList;

public class InvitePaymentChoicesUtil
{
    public interface IResponse
    {
        void onSelectItem(VipRewardChoiceData choice);
    }

    private InvitePaymentChoicesUtil()
    {
    }

    /**
     * The popup currently on screen, or null once it has been dismissed.
     */
    public static PopupMenu currentMenu = null;

    public static PopupMenu setCurrentMenu(PopupMenu menu)
    {
        currentMenu = menu;
        return menu;
    }

    public static void showMenuChoices(final ArrayList<VipRewardChoiceData> choices, Context ctxt, View vAnchor, IResponse response)
    {
        String[] array = new String[choices.size()];
        for (int i = 0; i < choices.size(); i++)
        {
            array[i] = choices.get(i).dispText;
        }

        PopupMenu popupMenu = PopupMenuUtil.createStyledPopupMenu(ctxt, vAnchor, array, new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int               menuId   = menuItem.getItemId();
                // The item id is used as an index into choices, so createStyledPopupMenu must give
                // each item its array position as its id; for example, the third entry needs id 2.
                VipRewardChoiceData choice = choices.get(menuId);
                response.onSelectItem(choice);
                return true;
            }
        });
        // Set before show(); the dismiss listener resets it to null.
        currentMenu = popupMenu;
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
        {
            @Override
            public void onDismiss(PopupMenu menu)
            {
                setCurrentMenu(null);
            }
        });
        popupMenu.show();
    }
}
