/*
 * Lets a ViewPager pass window insets on to its pages. The pager view first applies the incoming
 * insets itself; if that consumes them, they are returned unchanged. Otherwise the same insets go
 * to every child, the smallest remaining value per side is kept in the reused insets rectangle,
 * and those minimums become the pager's reported insets.
 */
package app.viewpager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsDispatchListener
    implements OnApplyWindowInsetsListener
{

    public InsetsDispatchListener(ViewPager viewpager)
    {
        insets = new Rect();
        pager = viewpager;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowinsetscompat)
    {
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, windowinsetscompat);
        if (applied.isConsumed())
        {
            return applied;
        }
        // insets starts from the pager's values, so with no children the result equals applied.
        // Example: applied top 48 and children leaving 48 and 0 give a result top of 0.
        Rect rect = insets;
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        int j = pager.getChildCount();
        for (int i = 0; i < j; i++)
        {
            // Every child gets the pager's applied insets, not what an earlier child left over.
            WindowInsetsCompat windowinsetscompat1 = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), applied);
            rect.left = Math.min(windowinsetscompat1.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(windowinsetscompat1.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(windowinsetscompat1.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(windowinsetscompat1.getSystemWindowInsetBottom(), rect.bottom);
        }
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    public final Rect insets;
    public final ViewPager pager;
}
