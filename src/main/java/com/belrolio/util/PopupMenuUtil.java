package com.belrolio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.belrolio.R;

import java.lang.reflect.Field;

/**
 * Utility class for creating and displaying styled PopupMenu components
 * with consistent theming and styling across the application.
 */
public class PopupMenuUtil {
    
    private PopupMenuUtil() {} // Private constructor to prevent instantiation
    
    /**
     * Creates a PopupMenu with custom styling applied
     * 
     * @param context The context for applying the style
     * @param anchor The view to anchor the popup to
     * @return A PopupMenu with custom styling
     */
    public static PopupMenu createStyledPopupMenu(Context context, View anchor) {
        // Create context wrapper with custom style
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, 
                R.style.CustomPopupMenuStyle);
        
        // Create PopupMenu with wrapped context
        PopupMenu popup = new PopupMenu(wrapper, anchor);
        
        // Force show icons using reflection
        forceShowMenuIcons(popup);
        
        // The menu has no items or listener yet; the overloads below add both.
        return popup;
    }
    
    /**
     * Creates and shows a styled PopupMenu with menu resource
     * 
     * @param context The context for applying the style
     * @param anchor The view to anchor the popup to
     * @param menuResId The menu resource ID
     * @param onMenuItemClickListener Click listener for menu items
     */
    public static void showStyledPopupMenu(Context context, View anchor, int menuResId,
                                         PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = createStyledPopupMenu(context, anchor, menuResId, onMenuItemClickListener);
        popup.show();
    }
    
    /**
     * Creates and shows a styled PopupMenu with dynamic menu items
     * 
     * @param context The context for applying the style
     * @param anchor The view to anchor the popup to
     * @param menuItems Array of menu item titles
     * @param onMenuItemClickListener Click listener for menu items
     */
    public static void showStyledPopupMenu(Context context, View anchor, String[] menuItems,
                                         PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = createStyledPopupMenu(context, anchor, menuItems, onMenuItemClickListener);
        popup.show();
    }
    
    /**
     * Creates a styled PopupMenu with menu resource
     * 
     * @param context The context for applying the style
     * @param anchor The view to anchor the popup to
     * @param menuResId The menu resource ID
     * @param onMenuItemClickListener Click listener for menu items
     * @return A PopupMenu with custom styling
     */
    public static PopupMenu createStyledPopupMenu(Context context, View anchor, int menuResId,
                                                PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = createStyledPopupMenu(context, anchor);
        // Items must exist before tinting, since tintMenuIcons only touches items present when it
        // runs.
        popup.inflate(menuResId);
        // Tint all menu icons
        tintMenuIcons(popup, context);
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        return popup;
    }
    
    /**
     * Creates a styled PopupMenu with dynamic menu items
     * 
     * @param context The context for applying the style
     * @param anchor The view to anchor the popup to
     * @param menuItems Array of menu item titles
     * @param onMenuItemClickListener Click listener for menu items
     * @return A PopupMenu with custom styling
     */
    public static PopupMenu createStyledPopupMenu(Context context, View anchor, String[] menuItems,
                                                PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = createStyledPopupMenu(context, anchor);
        
        // Add menu items dynamically
        for (int i = 0; i < menuItems.length; i++) {
            // The item id is the array index, so a listener can map getItemId() back to menuItems.
            // Group and order are 0, so items keep array order. These items have no icons, so the
            // tint pass changes nothing for them.
            popup.getMenu().add(0, i, 0, menuItems[i]);
        }
        
        // Tint all menu icons
        tintMenuIcons(popup, context);
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        return popup;
    }
    
    /**
     * Tints all menu item icons with the dropdown menu icon tint color from colors.xml
     * 
     * @param popupMenu The PopupMenu to tint
     * @param context The context for accessing colors
     */
    public static void tintMenuIcons(PopupMenu popupMenu, Context context) {
        // Any exception stops tinting at that item, leaving the rest untinted, and is swallowed.
        try {
            // Use the color from colors.xml for dropdown menu icons
            int tintColor = ContextCompat.getColor(context, R.color.dropdown_menu_icon_tint);
            
            // Tint all menu icons
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                Drawable icon = item.getIcon();
                
                // The icon is mutated before tinting so other drawables that share its state keep
                // their original color.
                if (icon != null) {
                    // Create a mutable copy and tint it
                    Drawable tintedIcon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(tintedIcon, tintColor);
                    item.setIcon(tintedIcon);
                }
            }
        } catch (Exception e) {
            // Gracefully fail if tinting is not possible
        }
    }
    
    /**
     * Force shows menu icons.
     * This method uses reflection to enable icon display in popup menus
     */
    public static void forceShowMenuIcons(PopupMenu popupMenu) {
        // This relies on a field named mPopup and a public setForceShowIcon(boolean) on its value.
        // If either is absent, or the field holds null, the exception is swallowed and icons are
        // simply not forced.
        try {
            // Get the private field 'mPopup'
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popupMenu);
            
            // Get the 'setForceShowIcon' method and invoke it
            java.lang.reflect.Method method = menuPopupHelper.getClass()
                    .getMethod("setForceShowIcon", boolean.class);
            method.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // Gracefully fail if reflection doesn't work
        }
    }
}
