/*
 * Singleton of view helpers used across screens. resetField clears an EditText and stores an id in
 * its tag under R.id.spinner_id, which getSpinnerTagValue reads back. setEditError shows or clears
 * an error on the TextInputLayout that wraps a field. The remaining methods configure linear
 * RecyclerViews, menu SearchViews and tints on input widgets.
 */
package com.dalnobex.event.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalnobex.event.R;

import org.jetbrains.annotations.Nullable;

public class ControlUtil
{
    /**
     * Created lazily by the first getInstance call.
     */
    private static ControlUtil ourInstance;

    public static ControlUtil getInstance()
    {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if(ourInstance == null)
        {
            synchronized (ControlUtil.class)
            {
                if (ourInstance == null)
                {
                    ourInstance = new ControlUtil();
                }
            }
        }

        return ourInstance;
    }

    private ControlUtil() {}

    public synchronized void resetField(EditText editText)
    {
        resetField(editText, 0);
    }

    /**
     * Clears the text and tags the field with the given id under spinner_id; the one-argument
     * overload stores 0.
     */
    public synchronized void resetField(EditText editText, Integer id)
    {
        if(editText == null)
        {
            return;
        }

        // reset field
        editText.setText(null);
        editText.setTag(R.id.spinner_id, id);
    }

    public synchronized void setEditError(@Nullable EditText editText, String error)
    {
        if(editText == null) return;

        // The error is shown on the parent or, failing that, the grandparent TextInputLayout,
        // which covers a field wrapped in one extra layout; deeper nesting is left unchanged.
        ViewGroup input = (ViewGroup) editText.getParent();

        if(input instanceof TextInputLayout)
        {
            ((TextInputLayout)input).setError(error);
            ((TextInputLayout)input).setErrorEnabled(!TextUtils.isEmpty(error));
        }
        else
        {
            ViewGroup output = (ViewGroup) input.getParent();

            if(output instanceof TextInputLayout)
            {
                ((TextInputLayout)output).setError(error);
                ((TextInputLayout)output).setErrorEnabled(!TextUtils.isEmpty(error));
            }
        }
    }

    public int getSpinnerTagValue(View view)
    {
        return getSpinnerTagValue(view, 0);
    }

    /**
     * Returns defID when the view is null or its spinner_id tag is not an Integer; after
     * resetField(edit, 5) it returns 5, while an untagged view gives defID.
     */
    public int getSpinnerTagValue(View view, int defID)
    {
            if(view == null) return defID;

            Object objectID = view.getTag(R.id.spinner_id);
            if(!(objectID instanceof Integer)) return defID;

            return (Integer)objectID;
    }

    /**
     * Setting up the list with a linear layout manager
     */
    public void setUpLinearRecyclerView(RecyclerView recyclerView)
    {
        // Vertical, nested scrolling on, no divider.
        setUpLinearRecyclerView(recyclerView, LinearLayoutManager.VERTICAL, true, false);
    }

    /**
     * Setting up the list with a linear layout manager
     */
    public void setUpLinearRecyclerView(RecyclerView recyclerView, boolean nestedScrollingEnabled)
    {
        setUpLinearRecyclerView(recyclerView, LinearLayoutManager.VERTICAL, nestedScrollingEnabled, false);
    }

    /**
     * Setting up the list with a linear layout manager and an optional item divider
     */
    public void setUpLinearRecyclerView(RecyclerView recyclerView, int orientation, boolean nestedScrollingEnabled, boolean addItemDivider)
    {
        if(recyclerView == null)
            throw new IllegalArgumentException("Recycler view is null");

        Context context = recyclerView.getContext();

        // Fixed size lets the list skip relayout of itself when items change; up to ten off-screen
        // item views are cached.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(nestedScrollingEnabled);

        // Turning off change animations makes notifyItemChanged redraw a row in place without the
        // cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        if(addItemDivider)
        {
            // The divider follows the layout orientation and is tinted md_grey_200; if the
            // drawable cannot be produced the decoration keeps its default divider.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.simple_divider_line);

            // apply color to drawable
            drawable = DrawableUtil.applyDrawableColor(drawable, ContextCompat.getColor(context, R.color.md_grey_200));

            if(drawable != null)
                itemDecoration.setDrawable(drawable);

            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Setup the search view parameter
     * @param context Context
     * @param item Menu item
     * @param searchQueryHint Search view hint text
     */
    public SearchView setUpSearchView(Context context, @Nullable MenuItem item, String searchQueryHint, MenuItem.OnActionExpandListener listener, SearchView.OnQueryTextListener queryTextListener)
    {
        // Returns null when there is no menu item; the action view is expected to be a support
        // SearchView.
        if(item == null) return null;

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(searchQueryHint);

        // search_src_text is the SearchView's inner text field, whose hint takes the theme's
        // searchHintColor.
        View textSrcView = searchView.findViewById(R.id.search_src_text);
        if(textSrcView != null)
        {
            ((EditText)textSrcView).setHintTextColor(ColorUtil.getAttributeColor(context, R.attr.searchHintColor));
        }

        item.setOnActionExpandListener(listener);
        searchView.setOnQueryTextListener(queryTextListener);

        return searchView;
    }

    /**
     * Apply tint color to password toggle button tile
     */
    public void applyTextInputLayoutTint(TextInputLayout inputLayout, @ColorInt int color)
    {
        try
        {
            // The tint is applied in a posted runnable, so it lands after the layout is ready; the
            // try only covers the call to post.
            inputLayout.post(() -> inputLayout.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(color)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void applyTextInputEditTextTint(TextInputEditText editText, @ColorInt int color)
    {
        if(editText == null) return;

        try
        {
            editText.post(()->
            {
                // API 21 and above use the platform method; older versions go through ViewCompat.
                if (Build.VERSION.SDK_INT >= 21)
                {
                    editText.setBackgroundTintList(ColorStateList.valueOf(color));
                }
                else
                {
                    ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
