/*
 * Shows a menu list that mixes section headers and place entries in one list. getView checks each
 * item: a section inflates a header layout with its title and has its click handlers cleared, and
 * an entry inflates an entry layout with the place name and owner, using a lighter name colour for
 * the create-new entry. A new view is inflated on every call instead of reusing convertView, so a
 * header row is never reused as an entry or the other way round. The adapter reads the caller's
 * list directly, and setPlaces swaps in a new list and rebinds.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItem;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItemEntry;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItemSection;

import java.util.ArrayList;

public class PlaceItemAdapter extends ArrayAdapter<PlaceItem> {

    private ArrayList<PlaceItem> items;
    private LayoutInflater layoutInflater;
    private Context context;

    public PlaceItemAdapter(Context context, ArrayList<PlaceItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is replaced by reference, so later edits to the passed list show at the next
     * rebind.
     */
    public void setPlaces(ArrayList<PlaceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count and items come from the field, so they follow setPlaces.
        return items.size();
    }

    @Override
    public PlaceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PlaceItem i = items.get(position);

        // A null item returns convertView unchanged.
        if (i != null) {
            if (i.isSection()) {
                PlaceItemSection si = (PlaceItemSection) i;
                v = this.layoutInflater.inflate(R.layout.adapter_menuitem_places_section, null);

                // Clearing the listeners and long-click keeps header rows from reacting to taps.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.title);
                sectionView.setText(si.getTitle());
            } else {
                PlaceItemEntry ei = (PlaceItemEntry) i;
                v = this.layoutInflater.inflate(R.layout.adapter_menuitem_places_entry, null);

                final TextView placeNameView = (TextView) v.findViewById(R.id.placeName);
                final TextView ownerView = (TextView) v.findViewById(R.id.owner);

                // The text views are checked for null in case the entry layout lacks them.
                if (placeNameView != null) {
                    placeNameView.setText(ei.getPlaceName());
                }
                if (ownerView != null) {
                    ownerView.setText(ei.getOwner());
                }

                // The create-new entry uses the light text colour, and every other entry resets to
                // the primary colour.
                if (ei.isCreateNewButton()) {
                    placeNameView.setTextColor(parent.getResources().getColor(R.color.light_text));
                } else {
                    placeNameView.setTextColor(parent.getResources().getColor(R.color.primary_text));
                }
            }
        }

        return v;
    }

}
