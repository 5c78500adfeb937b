/*
 * Backs the two-group expandable list inside an automation card: group 0 shows the bean's triggers
 * and group 1 its actions, and each group ends with one extra child that is an add button. Group
 * headers show a localized title with the item count, and only the trigger header shows the and/or
 * toggle. Child rows are inflated fresh on every call and summarize name, icon, duration and click
 * type, using getDurationDes for the click text. Taps on the toggle and the add buttons go out
 * through CardViewListener, and nothing here writes to the bean. The nested GridViewAdapter
 * renders a flat mixed list of triggers and actions as name-and-icon cells.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;

public class SixInputExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflation, strings and drawables in rows; getDurationDes reads its strings through
     * App.get() instead.
     */
    private Context mContext;
    private SixInputAutomationBean sixInputAutomationBean;
    private CardViewListener cardViewListener;
    /**
     * Triggers with selectType 2, filled by processTriggerData; terminalTypes holds those with
     * selectType 1.
     */
    private List<SixInputAutomationBean.Trigger> entityTypes = new ArrayList<>();
    private List<SixInputAutomationBean.Trigger> terminalTypes = new ArrayList<>();

    public SixInputAutomationBean getSixInputAutomationBean() {
        return sixInputAutomationBean;
    }

    /**
     * Swaps the bean and re-runs the trigger split; the list view only changes after the owner
     * notifies it.
     */
    public void setSixInputAutomationBean(SixInputAutomationBean sixInputAutomationBean) {
        this.sixInputAutomationBean = sixInputAutomationBean;
        processTriggerData();
    }

    /**
     * The bean must not be null, because processTriggerData reads its triggers at once.
     */
    public SixInputExpandAdapter(Context context, SixInputAutomationBean sixInputAutomationBean) {
        mContext = context;
        this.sixInputAutomationBean = sixInputAutomationBean;
        processTriggerData();
    }

    /**
     * Triggers with any other selectType go into neither list, and each list keeps the bean's
     * order.
     */
    private void processTriggerData() {
        for (SixInputAutomationBean.Trigger data : sixInputAutomationBean.triggers) {
            // select type 1: terminal, 2: entity
            if (data.selectType == 1) {
                terminalTypes.add(data);
            } else if (data.selectType == 2) {
                entityTypes.add(data);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // Both groups always exist, even when the bean has no triggers or actions.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (sixInputAutomationBean != null) {
            if (groupPosition == 0) {
                // The +1 is the add button row, for example 2 triggers give 3 children with the
                // button at index 2; without a bean only the button remains.
                count = sixInputAutomationBean.triggers.size() + 1;
            } else {
                count = sixInputAutomationBean.actions.size() + 1;
            }
        } else {
            count = 1;
        }

        return count;
    }

    @Override
    public String getGroup(int groupPosition) {
        String title = "";

        if (sixInputAutomationBean != null) {
            if (groupPosition == 0) {
                // For 3 triggers the title is the trigger string followed by "(3)".
                title = mContext.getString(R.string.trigger) + "(" + sixInputAutomationBean.triggers.size() + ")";
            } else {
                title = mContext.getString(R.string.action_cap) + "(" + sixInputAutomationBean.actions.size() + ")";
            }
        } else {
            if (groupPosition == 0) {
                title = mContext.getString(R.string.trigger) + "(0)";
            } else {
                title =  mContext.getString(R.string.action_cap) + "(0)";
            }
        }

        return  title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        // Only real item indexes reach here, because the child view methods check isLastChild
        // before calling it, so the add button index (equal to the list size) is never fetched.
        if (groupPosition == 0) {
            child = sixInputAutomationBean.triggers.get(childPosition);
        } else if (groupPosition == 1) {
            child = sixInputAutomationBean.actions.get(childPosition);
        }

        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, and hasStableIds returns false, so the list does not
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group views are recycled, so every field below is set again to overwrite the previous
        // group's content.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_expand_view_group, null);
        }

        TextView textView = convertView.findViewById(R.id.tvExpandGroup);
        ImageView ivAndOr = convertView.findViewById(R.id.tbAndOr);
        textView.setText(getGroup(groupPosition));

        if (groupPosition == 0) {
            ivAndOr.setVisibility(View.VISIBLE);
        } else {
            ivAndOr.setVisibility(View.GONE);
        }

        // The icon is set for both groups even though group 1 hides it.
        if (sixInputAutomationBean.andOr) {
            ivAndOr.setImageResource(R.drawable.icon_and_or);
        } else {
            ivAndOr.setImageResource(R.drawable.icon_or_and);
        }


        // Sends the inverse of andOr without changing the bean; the icon changes only after the
        // owner updates the bean and the card rebinds.
        ivAndOr.setOnClickListener(v -> {
            if (cardViewListener != null) {
                cardViewListener.onTriggerAndOrEnable(!sixInputAutomationBean.andOr);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows do not reuse convertView; each method inflates a new layout.
        if (groupPosition == 0) {
            return processTriggerChildView(childPosition, isLastChild, convertView);
        } else if (groupPosition == 1) {
            return processActionChildView(childPosition, isLastChild);
        }

        return convertView;
    }

    private View processTriggerChildView(int childPosition, boolean isLastChild, View convertView) {
        // Every child except the last is a trigger row, and the last is the add button.
        if (!isLastChild) {
            View view = View.inflate(mContext, R.layout.item_expand_view_child_terminal, null);
            TextView tvTerminalNum = view.findViewById(R.id.tvTerminalNum);
            TextView tvTerminalName = view.findViewById(R.id.tvTerminalName);
            TextView tvState = view.findViewById(R.id.tvDurationAndState);
            // One-based numbering, so child 0 shows "1".
            tvTerminalNum.setText("" + (childPosition + 1));
            SixInputAutomationBean.Trigger data = (SixInputAutomationBean.Trigger) getChild(0, childPosition);
            tvTerminalName.setText(data.name);
            // An imageRes of 0 means no icon; otherwise a 40dp square icon sits left of the name.
            // setCompoundDrawables only draws with explicit bounds, which is why setBounds is
            // called first.
            if (data.imageRes != 0) {
                Drawable drawable = ContextCompat.getDrawable(mContext, data.imageRes);
                drawable.setBounds(0, 0, LUtils.dipToPx(mContext, 40.0F), LUtils.dipToPx(mContext, 40.0F));
                tvTerminalName.setCompoundDrawables(drawable, null, null, null);
                tvTerminalName.setCompoundDrawablePadding(LUtils.dipToPx(mContext, 4.0F));
            }

            // Entity triggers with a nonzero duration start with "D:" plus the number and "M," or
            // "S,"; for example duration 5, isMinutes false and clickType 1 give "D:5S," followed
            // by the on string.
            StringBuilder builder = new StringBuilder();
            if (data.selectType == 2) {
                if (data.duration != 0) {
                    builder.append("D:").append(data.duration);
                    if (data.isMinutes) {
                        builder.append("M,");
                    } else {
                        builder.append("S,");
                    }
                }
            } else if (data.selectType == 1) {
                // Terminal triggers show the terminal's name in place of the trigger name set
                // above.
                tvTerminalName.setText(data.terminal.name);
                // terminal type 0: toggle, 1: momentary
                if (data.terminal.type == 0) {
                    builder.append(mContext.getString(R.string.toggle)).append(",");
                    builder.append(data.terminal.onOff ? mContext.getString(R.string.on_upper) : mContext.getString(R.string.off_upper));
                } else if (data.terminal.type == 1) {
                    builder.append(mContext.getString(R.string.momentary));
                }
            }

            // Added for every trigger type; a clickType outside 0 to 4 adds nothing.
            builder.append(getDurationDes(data.clickType));

            tvState.setText(builder.toString());

            return view;
        } else {
            View view = View.inflate(mContext, R.layout.item_expand_view_child_add_button, null);
            Button btnAddTrigger = view.findViewById(R.id.btnExpandAdd);
            btnAddTrigger.setText(mContext.getString(R.string.add_trigger));
            btnAddTrigger.setOnClickListener(v -> {
                if (cardViewListener != null) {
                    cardViewListener.onAddTriggerClick();
                }
            });

            return view;
        }
    }

    private View processActionChildView(int childPosition, boolean isLastChild) {
        // The branches are in reverse order from the trigger method, but the same rule applies:
        // the last child is the add button.
        if (isLastChild) {
            View view = View.inflate(mContext, R.layout.item_expand_view_child_add_button, null);
            Button btnAddAction = view.findViewById(R.id.btnExpandAdd);
            btnAddAction.setText(mContext.getString(R.string.add_action));
            btnAddAction.setOnClickListener(v -> {
                if (cardViewListener != null) {
                    cardViewListener.onAddActionClick();
                }
            });

            return view;
        } else {
            View view = View.inflate(mContext, R.layout.item_expand_view_child_terminal, null);

            TextView tvTerminalNum = view.findViewById(R.id.tvTerminalNum);
            TextView tvTerminalName = view.findViewById(R.id.tvTerminalName);
            TextView tvState = view.findViewById(R.id.tvDurationAndState);

            tvTerminalNum.setText("" + (childPosition + 1));
            SixInputAutomationBean.Action data = (SixInputAutomationBean.Action) getChild(1, childPosition);
            tvTerminalName.setText(data.name);
            // The icon is drawn only for positive ids, while the 4dp padding is applied either
            // way.
            if (data.imageRes > 0) {
                Drawable drawable = ContextCompat.getDrawable(mContext, data.imageRes);
                drawable.setBounds(0, 0, LUtils.dipToPx(mContext, 40.0F), LUtils.dipToPx(mContext, 40.0F));
                tvTerminalName.setCompoundDrawables(drawable, null, null, null);
            }
            tvTerminalName.setCompoundDrawablePadding(LUtils.dipToPx(mContext, 4.0F));

            StringBuilder builder = new StringBuilder();
            // For example duration 10, isMinutes true and clickType 0 give "D:10M," followed by
            // the off string.
            if (data.duration != 0) {
                builder.append("D:").append(data.duration);
                if (data.isMinutes) {
                    builder.append("M,");
                } else {
                    builder.append("S,");
                }
            }

            builder.append(getDurationDes(data.clickType));

            tvState.setText(builder.toString());

            return view;
        }
    }

    /**
     * Maps clickType 0 to 4 to its label and returns an empty string for any other value.
     */
    private String getDurationDes(int clickType) {
        String durationDes = "";
        switch (clickType) {
            case 2:
                durationDes = App.get().getString(R.string.off_2_on_upper);
                break;
            case 1:
                durationDes = App.get().getString(R.string.on_upper);
                break;
            case 0:
                durationDes = App.get().getString(R.string.off_upper);
                break;
            case 3:
                durationDes = App.get().getString(R.string.on_2_off_upper);
                break;
            case 4:
                durationDes = App.get().getString(R.string.state_inversion);
                break;
        }

        return durationDes;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected; the only interaction is through the buttons and toggle inside
        // them.
        return false;
    }

    public void setCardViewListener(CardViewListener cardViewListener) {
        this.cardViewListener = cardViewListener;
    }

    /**
     * Grid adapter over a mixed list of triggers and actions; datas starts empty and setDatas only
     * swaps the reference.
     */
    public class GridViewAdapter extends BaseAdapter {

        private List<Object> datas = new ArrayList<>();
        Context context;

        public GridViewAdapter(Context context) {
            this.context = context;
        }

        public List<Object> getDatas() {
            return datas;
        }

        public void setDatas(List<Object> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewItemViewHolder viewHolder;
            // Standard holder pattern: a new cell stores its holder as the view tag, and a
            // recycled cell reads it back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_device_list, null);
                viewHolder = new GridViewItemViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.itemTv);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_add_manually);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewItemViewHolder) convertView.getTag();
            }

            Object data = datas.get(position);

            // Only entity triggers (selectType 2) and actions fill in text and image. Other triggers
            // clear the recycled views.
            if (data instanceof SixInputAutomationBean.Trigger) {
                SixInputAutomationBean.Trigger trigger = (SixInputAutomationBean.Trigger) data;
                if (trigger.selectType == 2) {
                    viewHolder.textView.setText(trigger.name);
                    viewHolder.imageView.setBackground(context.getResources().getDrawable(trigger.imageRes));
                } else {
                    viewHolder.textView.setText("");
                    viewHolder.imageView.setBackground(null);
                }
            } else if (data instanceof SixInputAutomationBean.Action){
                // Actions always show their name and image, so imageRes must be a valid drawable
                // id.
                viewHolder.textView.setText(((SixInputAutomationBean.Action)data).name);
                viewHolder.imageView.setBackground(context.getResources().getDrawable(((SixInputAutomationBean.Action)data).imageRes));
            }

            return convertView;
        }
    }

    /**
     * Caches a grid cell's text and image views; it is stored as the cell's tag.
     */
    class GridViewItemViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * Card-level callbacks without a position; SixInputAdapter adds the row position when it
     * forwards them.
     */
    public interface CardViewListener {
        void onTriggerAndOrEnable(boolean andOr);
        void onAddTriggerClick();
        void onAddActionClick();
    }
}
