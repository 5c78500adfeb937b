/*
 * Renders one RecyclerView list that shows automation cards first and remote-control bind cards
 * after them. Adapter positions below automationBeans.size() map straight into automationBeans,
 * and the rest map into binds after subtracting that count; getItemViewType picks the holder and
 * each holder's setData reads the shared lists. Each automation card hosts an ExpandableListView
 * with a fresh SixInputExpandAdapter, and every callback is forwarded with its row index to one
 * AutomationListener. The setters swap list references without calling any notify method, so the
 * caller must notify afterwards.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.utils.device.SixInputUtils;

import java.util.ArrayList;
import java.util.List;

public class SixInputAdapter extends RecyclerView.Adapter {
    private List<SixInputAutomationBean> automationBeans = new ArrayList<>();
    private List<CSRRsibhBind> binds = new ArrayList<>();
    /**
     * Lookup table indexed by a bind's signal value to find the name shown on a bind card.
     */
    private List<SixInputAutomationBean.Terminal> terminals = new ArrayList<>();
    /**
     * Optional; every call site checks it for null, so taps made before setAutomationListener are
     * dropped.
     */
    private AutomationListener automationListener;

    /**
     * The lists are kept by reference and read on every bind, so later edits by the caller show up
     * once the RecyclerView is notified.
     */
    public SixInputAdapter(List<SixInputAutomationBean> automationBeans, List<CSRRsibhBind> binds, List<SixInputAutomationBean.Terminal> terminals) {
        this.automationBeans = automationBeans;
        this.binds = binds;
        this.terminals = terminals;
    }

    /**
     * Only the reference changes; call a notify method afterwards so the item count and view types
     * are recomputed.
     */
    public void setAutomationBeans(List<SixInputAutomationBean> automationBeans) {
        this.automationBeans = automationBeans;
    }

    public void setBinds(List<CSRRsibhBind> binds) {
        this.binds = binds;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == Type.typeAutomation) {
            viewHolder = new AutomationViewHolder(View.inflate(parent.getContext(), R.layout.item_card_view_six_input, null));
        } else if (viewType == Type.typeBind) {
            viewHolder = new BindViewHolder(View.inflate(parent.getContext(), R.layout.item_card_view_six_input_remote, null));
        } else {
            // Positions covered by neither list still get a holder, an empty TextView.
            viewHolder = new NullViewHolder(new TextView(parent.getContext()));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AutomationViewHolder) {
            ((AutomationViewHolder)holder).setData(position);
        } else if (holder instanceof BindViewHolder) {
            ((BindViewHolder)holder).setData(position);
        } else if (holder instanceof NullViewHolder) {
            ((NullViewHolder)holder).setData("");
        }
    }

    @Override
    public int getItemCount() {
        // Automations and binds share one index space, for example 3 automations and 2 binds give
        // 5 rows, where rows 3 and 4 are binds.
        return automationBeans.size() + binds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 automations, positions 0 to 2 are automation cards and position 3 onward is a
        // bind card when binds is not empty; otherwise the row falls back to typeNone.
        if (automationBeans.size() > 0 && position < automationBeans.size()) {
            return Type.typeAutomation;
        } else if (binds.size() > 0 && position >= automationBeans.size()) {
            return Type.typeBind;
        } else {
            return Type.typeNone;
        }
    }

    class AutomationViewHolder extends RecyclerView.ViewHolder {
        View view;

        public AutomationViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void setData(int position) {
            // Automation rows come first, so the adapter position is already the index into
            // automationBeans.
            SixInputAutomationBean data = automationBeans.get(position);
            if (data != null) {
                TextView tvName = view.findViewById(R.id.tvAutomationName);
                tvName.setText(data.name);

                TextView tvRepeat = view.findViewById(R.id.tvRepeat);
                // A repeat of 0 hides the repeat line; any other value is formatted by
                // SixInputUtils from the whole bean.
                if (data.repeat == 0) {
                    tvRepeat.setVisibility(View.GONE);
                } else {
                    tvRepeat.setVisibility(View.VISIBLE);
                    tvRepeat.setText(new SixInputUtils().getActiveResultString(data));
                }

                ImageView ivEnable = view.findViewById(R.id.ivAutomationEnable);

                RelativeLayout rlTop = view.findViewById(R.id.rlTopTitle);
                ExpandableListView expandableListView = view.findViewById(R.id.expandableListView);
                // The enabled flag swaps three things together: the switch icon, the header
                // background and the name colour.
                if (data.isEnable) {
                    ivEnable.setImageResource(R.drawable.switch_on);
                    rlTop.setBackground(view.getResources().getDrawable(R.drawable.shape_solid_fbcd0b_r10_top_only));
                    tvName.setTextColor(view.getResources().getColor(R.color.color_27292a));
                } else {
                    ivEnable.setImageResource(R.drawable.switch_off);
                    rlTop.setBackground(view.getResources().getDrawable(R.drawable.shape_solid_27292a_r10_top_only));
                    tvName.setTextColor(view.getResources().getColor(R.color.white));
                }

                // Sends the inverse of the bean's current flag and leaves the bean unchanged, so
                // the owner must update isEnable and rebind to see the new state; position is the
                // one captured at bind time.
                ivEnable.setOnClickListener(v -> {
                    boolean enable = data.isEnable;
                    if (automationListener != null) {
                        automationListener.onAutomationEnable(position, !enable);
                    }
                });

                // A recycled card still holds listeners that capture the previously bound bean, so
                // they are cleared before the adapter is replaced and groups are expanded or
                // collapsed; otherwise that restore would write flags into the old bean.
                expandableListView.setOnGroupCollapseListener(null);
                expandableListView.setOnGroupExpandListener(null);
                // Group 0 of the expand adapter holds triggers and group 1 holds actions, which is
                // why the indexes below are 0 and 1.
                SixInputExpandAdapter sixInputExpandAdapter = new SixInputExpandAdapter(view.getContext(), data);
                expandableListView.setAdapter(sixInputExpandAdapter);

                // Restores the expansion saved in the bean, so a card keeps its open groups after
                // scrolling away and back.
                if (data.isActionExpand) {
                    expandableListView.expandGroup(1);
                } else {
                    expandableListView.collapseGroup(1);
                }

                if (data.isTriggerExpand) {
                    expandableListView.expandGroup(0);
                } else {
                    expandableListView.collapseGroup(0);
                }

                // Installed only after the restore above, so from here on only user toggles are
                // written back into the bean.
                expandableListView.setOnGroupCollapseListener(groupPosition -> {
                    if (groupPosition == 0) {
                        data.isTriggerExpand = false;
                    } else if (groupPosition == 1) {
                        data.isActionExpand = false;
                    }
                });

                expandableListView.setOnGroupExpandListener(groupPosition -> {
                    if (groupPosition == 0) {
                        data.isTriggerExpand = true;
                    } else if (groupPosition == 1) {
                        data.isActionExpand = true;
                    }
                });

                rlTop.setOnClickListener(v -> {
                    if (automationListener != null) {
                        automationListener.onAutomationNameClick(position);
                    }
                });

                // Bridges the expand adapter's position-free callbacks to AutomationListener by
                // adding this card's row position.
                sixInputExpandAdapter.setCardViewListener(new SixInputExpandAdapter.CardViewListener() {
                    @Override
                    public void onTriggerAndOrEnable(boolean andOr) {
                        if (automationListener != null) {
                            automationListener.onTriggerAndOrEnable(position, andOr);
                        }
                    }

                    @Override
                    public void onAddTriggerClick() {
                        if (automationListener != null) {
                            automationListener.onAddTriggerClick(position);
                        }
                    }

                    @Override
                    public void onAddActionClick() {
                        if (automationListener != null) {
                            automationListener.onAddActionClick(position);
                        }
                    }
                });

            }
        }

    }

    class BindViewHolder extends RecyclerView.ViewHolder {
        View view;

        public BindViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void setData(int position) {
            // Subtracts the automation count, for example with 3 automations, position 4 reads
            // binds index 1.
            CSRRsibhBind data = binds.get(position - automationBeans.size());
            if (data != null) {
                TextView tvName = view.findViewById(R.id.tvRemoteName);
                RelativeLayout rlTop = view.findViewById (R.id.rlTopTitle);

                // signal is used as an index into terminals; with 2 terminals, a signal of 2 or
                // more shows an empty name.
                if (terminals.size() > data.signal) {
                    tvName.setText(terminals.get(data.signal).name);
                } else {
                    tvName.setText("");
                }

                rlTop.setOnClickListener(v -> {
                    if (automationListener != null) {
                        // Passes the index into binds, not the adapter position, unlike the other
                        // callbacks.
                        automationListener.onRemoteControlClick(position - automationBeans.size());
                    }
                });
            }
        }

    }

    class NullViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public NullViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView;
        }

        public void setData(String content) {
            textView.setText(content);
        }
    }

    public void setAutomationListener(AutomationListener automationListener) {
        this.automationListener = automationListener;
    }

    /**
     * Row callbacks: every position is an adapter position except in onRemoteControlClick, which
     * gets an index into binds.
     */
    public interface AutomationListener {
        void onAutomationNameClick(int position);
        void onAutomationEnable(int position, boolean enable);
        void onTriggerAndOrEnable(int position, boolean andOr);
        void onAddTriggerClick(int position);
        void onRemoteControlClick(int position);
        void onAddActionClick(int position);
    }

    /**
     * The values getItemViewType returns and onCreateViewHolder switches on.
     */
    @IntDef({Type.typeAutomation, Type.typeBind, Type.typeNone})
    public @interface Type {
        int typeAutomation = 0;
        int typeBind = 1;
        int typeNone = 2;
    }
}
