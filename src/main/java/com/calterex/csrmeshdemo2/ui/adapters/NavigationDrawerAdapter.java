/*
 * Builds navigation drawer rows from a list of items supplied by the caller. Each bind sets the
 * item's icon and title, shows a separator line when the position appears in the separator list,
 * and styles the row as selected or unselected. setSelected stores one selected position and
 * rebinds every row, so at most one row gets the selected background and a fully opaque icon.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter
{
    private final int NOT_SET = Integer.MIN_VALUE;
    private Context mContext;
    private List<NavigationDrawerItem> mRowItems;
    private ArrayList<Integer> mItemsWithSeparators;

    /**
     * Starts at Integer.MIN_VALUE, which no position equals, so no row is selected until
     * setSelected runs.
     */
    private int mSelectedItem = Integer.MIN_VALUE;
    
    public NavigationDrawerAdapter(Context mContext, List<NavigationDrawerItem> rowItems, ArrayList<Integer> itemsWithSeparators)
    {
        this.mContext = mContext;

        mRowItems = rowItems;
        mItemsWithSeparators = itemsWithSeparators;
    }
    
    
    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        final View newView;
        
        if (view == null)
        {
            LayoutInflater inflater;

            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.list_item_navigation_drawer, null);
        }
        else
        {
            newView = view;
        }

        View separatorView = newView.findViewById(R.id.separator);
        ImageView separatorIcon = (ImageView) newView.findViewById(R.id.icon);
        TextView separatorTitle = (TextView) newView.findViewById(R.id.title);
        NavigationDrawerItem rowItem = (NavigationDrawerItem) getItem(position);

        // The int position is boxed and compared by equals, so the list holds row positions; for
        // example, a list holding 3 draws a line above or within the fourth row, wherever the
        // layout places the separator.
        if(mItemsWithSeparators.contains(position))
        {
            // draw separator line
            separatorView.setVisibility(View.VISIBLE);
        }
        else
        {
            // no separator line
            separatorView.setVisibility(View.GONE);
        }
        
        separatorIcon.setImageResource(rowItem.getIcon());
        Resources resources = null;
        // Both branches set alpha and background on every bind, because a recycled row may still
        // carry the other state.
        if(position == mSelectedItem) {
            separatorIcon.setAlpha(1.0f);
            resources = parent.getResources();
            newView.setBackground(resources.getDrawable(R.drawable.nav_drawer_item_selected));
        } else {
            separatorIcon.setAlpha(0.5f);
            resources = parent.getResources();
            newView.setBackground(resources.getDrawable(R.drawable.nav_drawer_item_unselected));
        }

        separatorTitle.setText(rowItem.getTitle());

        return newView;
    }

    @Override
    public int getCount()
    {
        return mRowItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mRowItems.get(position);
    }

    /**
     * indexOf returns the first equal item, so when two items are equal the later row gets the
     * earlier row's index.
     */
    @Override
    public long getItemId(int position)
    {
        return mRowItems.indexOf(getItem(position));
    }

    /**
     * Any int is accepted; a value outside 0 to count minus 1 leaves every row unselected.
     */
    public void setSelected(final int position){
        mSelectedItem = position;
        notifyDataSetChanged();
    }
}
