/*
 * Backs a three-page pager for one area group. Each position builds a control fragment for that
 * group id, and each tab title is an icon rather than text. The page order in getItem must match
 * the order of imageResId, because getPageTitle indexes that array by the same position.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.ui.fragments.LightControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.LockControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;
import com.calterex.csrmeshdemo2.ui.utils.ApplicationUtils;

public class AreaFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private int mGroupId = Constants.INVALID_VALUE;
    private int imageResId[] = { R.drawable.ic_light_48dp, R.drawable.ic_heating_temperature_36dp, R.drawable.ic_lock_36dp };
    private Context context;

    public AreaFragmentPagerAdapter(FragmentManager fm, int groupId, Context context) {
        super(fm);
        this.context = context;
        mGroupId = groupId;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0) {
            return LightControlFragment.newInstance(mGroupId, true);
        } else if(position == 1) {
            return  TemperatureControlFragment.newInstance(mGroupId);
        } else if(position == 2) {
            return LockControlFragment.newInstance(mGroupId, context);
        }
        // Positions outside 0 to 2 yield no fragment; getCount keeps the pager inside that range.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        Drawable image = context.getResources().getDrawable(imageResId[position]);
        // The icon is drawn as a square whose side is 120 passed through convertPixelsToDp.
        image.setBounds(0, 0, (int)ApplicationUtils.convertPixelsToDp(120, context), (int)ApplicationUtils.convertPixelsToDp(120, context));
        // The single character gives the ImageSpan something to replace, so the title renders as
        // the icon alone.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
