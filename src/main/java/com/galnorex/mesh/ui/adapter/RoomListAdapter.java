/*
 * Shows a list of RoomEntity records in which floor title rows and room rows are mixed; an entity
 * with a negative rid becomes a title row. Title rows show a floor name and an edit icon. The
 * floor names "ground", "first" and "second" are replaced with localized strings, and any other
 * value is shown as it is. Room rows show the room name, an icon chosen by matching the entity's
 * icon value against an English room-type name array, and a background image sized to the screen
 * width. Taps on either kind of row reach the Listener as adapter positions, which
 * getDataByPosition turns back into entities.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.RoomTypeProvider;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RoomListAdapter";
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    private List<RoomEntity> datas;
    private Listener listener;


    /**
     * These three arrays are read in parallel: the index of a matching entry in names also picks
     * icons[i] and defaultBgs[i]. The provider's arrays must be at least as long as names.
     */
    Integer[] icons;
    String[] names;
    Integer[] defaultBgs;

    public RoomListAdapter(Context context, List<RoomEntity> datas) {
        mContext = context;
        this.datas = datas;
        RoomTypeProvider provider = new RoomTypeProvider();
        icons = provider.providerIcons();
        names = mContext.getResources().getStringArray(R.array.room_select_type_en);
        defaultBgs = provider.providerDefaultBg();
    }

    /**
     * Clears and refills the same list object the constructor received, so the caller's list
     * changes too. Passing that same list as newDatas leaves it empty, because clear runs before
     * addAll.
     */
    public void resetDatas(List<RoomEntity> newDatas) {
        datas.clear();
        datas.addAll(newDatas);
        notifyDataSetChanged();
    }

    public RoomEntity getDataByPosition(int position) {
        return datas.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A negative rid is the marker for a floor heading; a rid of zero or above is a room.
        if (datas.get(position).getRid() < 0) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_list_title, parent, false);
            return new TitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_list, parent, false);
            return new ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        RoomEntity bean = datas.get(position);
        new LinkedHashMap<>();

        if (getItemViewType(position) == TYPE_TITLE) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            // The listener is read when the click happens, not when the row is bound, so a later
            // setListener still takes effect. The position passed on is the one captured at bind
            // time.
            titleHolder.editIv.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFloorEditClick(position);
                }
            });
            String floor = bean.getFloor();

            if ("ground".equals(floor)) {
                floor = mContext.getString(R.string.ground_floor);
            } else if ("first".equals(floor)) {
                floor = mContext.getString(R.string.first_floor);
            } else if ("second".equals(floor)) {
                floor = mContext.getString(R.string.second_floor);
            }
            titleHolder.floorNameTv.setText(floor);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });

            String name = bean.getName();
            itemHolder.mTextView.setText(name);

            // Falls back to index 0 when no name matches, including when getIcon returns null. The
            // loop does not stop at the first hit, so if two names matched, the later index would
            // win. For example, if the icon value equals names[3], then icons[3] and defaultBgs[3]
            // are used.
            int iconIndex = 0;
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(bean.getIcon())) {
                    iconIndex = i;
                }
            }
            itemHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, icons[iconIndex]), null, null, null);

            // The height is set to 0.625 times the screen width, so a 1080 px wide screen gives a
            // 675 px tall background. The same params object is applied to the root view as well,
            // so both share that size. The cast requires bgIv's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.bgIv.getLayoutParams();
            params.width = LUtils.getScreenWidth(mContext);
            params.height = (int) (params.width * 0.625);
            itemHolder.bgIv.setLayoutParams(params);
            itemHolder.rootView.setLayoutParams(params);

            // An empty background, or one starting with "android", uses the bundled default for
            // the room type. Any other value is loaded by Glide, with that default used as the
            // placeholder, fallback and error image, and disk caching is applied to both the
            // source and the resized result.
            if (StringUtils.isEmpty(bean.getBg()) || bean.getBg().startsWith("android")) {
                itemHolder.bgIv.setImageResource(defaultBgs[iconIndex]);
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(defaultBgs[iconIndex])
                        .fallback(defaultBgs[iconIndex])
                        .error(defaultBgs[iconIndex]);
                Glide.with(mContext).load(bean.getBg())
                        .apply(options)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(itemHolder.bgIv);
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView floorNameTv;
        View editIv;

        public TitleViewHolder(View rootView) {
            super(rootView);
            floorNameTv = rootView.findViewById(R.id.floorNameTv);
            editIv = rootView.findViewById(R.id.editIv);
        }
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        View rootView;
        ImageView bgIv;

        public ItemViewHolder(View rootView) {
            super(rootView);
            mTextView = rootView.findViewById(R.id.itemRoomListTv);
            this.rootView = rootView.findViewById(R.id.itemRoot);
            bgIv = rootView.findViewById(R.id.bgIv);
        }
    }


    /**
     * Both callbacks receive adapter positions into the list, which can be looked up with
     * getDataByPosition.
     */
    public interface Listener {
        void onItemClick(int position);

        void onFloorEditClick(int position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isItemHeader(int position) {
        return true;
    }

    public String getGroupName(int position) {
        return "";
    }

}
