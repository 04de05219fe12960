/*
 * Spinner adapter for product categories: each row inflates a simple text item, shows the item's
 * value, and lets the text wrap over several lines when the inherited singleLine flag is off.
 */
package com.dalnobex.event.ui.product.create;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnobex.event.R;
import com.dalnobex.event.helper.MySpinnerAdapter;

public class ProductCategoryAdapter extends MySpinnerAdapter
{
    public ProductCategoryAdapter(Context context)
    {
        super(context);
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed above.
        final View view = inflater.inflate(R.layout.my_simple_list_item_view_1, parent, false);

        TextView textView = view.findViewById(android.R.id.text1);
        // the item layout has an android.R.id.text1 TextView:
        if(!singleLine) textView.setSingleLine(false);
        textView.setText(getItem(position).getValue());

        return view;
    }
}
