/*
 * Static helpers that tint drawables and menu icons and dim disabled menu items. Drawables are
 * mutated before tinting so the tint stays on this instance, not on others loaded from the same
 * resource.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class ViewUtils
{
    /**
     * 77 out of 255 is about 30% opacity.
     */
    private static final int DISABLED_ALPHA = 77;

    private ViewUtils()
    {
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes)
    {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    public static void tintMenuIcon(MenuItem item, int color)
    {
        Drawable icon = DrawableCompat.wrap(item.getIcon().mutate());
        DrawableCompat.setTint(icon, color);
        item.setIcon(icon);
    }

    /**
     * A disabled item keeps its place, with its icon dimmed.
     */
    public static void setMenuItemEnabled(MenuItem item, boolean enabled)
    {
        item.setEnabled(enabled);
        if (item.getIcon() != null)
        {
            // 255 brings a re-enabled icon back to full opacity. Items with no icon only change
            // their enabled state.
            item.getIcon().setAlpha(enabled ? 255 : DISABLED_ALPHA);
        }
    }
}
