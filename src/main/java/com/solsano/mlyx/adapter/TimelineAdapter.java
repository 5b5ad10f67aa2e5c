/*
 * Shows an order's status history as a vertical timeline in a RecyclerView, one row per status
 * entry. getItemViewType gets a type from TimelineView using the row's position and the list size.
 * That type reaches the holder constructor, which passes it to initLine to draw the marker line
 * for that position. bindHolder gives the last entry its own text color, shows operator contact
 * only for status 600, and sends taps on the phone text to an optional OnPhoneClickListener.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vipul.hp_hp.timelineview.TimelineView;
import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.TimeLinerBean;
import com.solsano.mlyx.util.ToastUtils2;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter {

    Context context;
    private List<TimeLinerBean.OrderStatuslineBean> statusList;
    OnPhoneClickListener listener;

    public TimelineAdapter(List<TimeLinerBean.OrderStatuslineBean> statusList, Context context) {
        // The list is kept by reference and must be non-null, since getItemCount reads its size on
        // each call.
        this.statusList = statusList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a TimelineHolder.
        bindHolder((TimelineHolder) holder, position);
    }

    public TimelineHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        View view = layoutInflater.inflate(R.layout.item_timeliner, null);
        return new TimelineHolder(view, viewType);
    }

    public void bindHolder(TimelineHolder holder, int position) {

        final TimeLinerBean.OrderStatuslineBean orderStatuslineBean = statusList.get(position);

        // Only the last entry gets gray_53, e.g. with three entries only position 2 does, and all
        // others get gray_AD.
        if (position == getItemCount() - 1) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_53));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_AD));
        }

        holder.statusText.setText(orderStatuslineBean.getStatus_label());
        holder.timeText.setText(orderStatuslineBean.getHappened_at());
        //配送联系人信息

        holder.operatorNameText.setVisibility(View.VISIBLE);

        if (orderStatuslineBean.getStatus() == 600
                ) {
            holder.operatorNameText.setText("联系配送小哥：");
            holder.operatorPhoneText.setText(orderStatuslineBean.getOperator_phone());

        } else {
            // Clearing the phone text keeps a recycled row from showing an earlier entry's number.
            holder.operatorNameText.setVisibility(View.GONE);
            holder.operatorPhoneText.setText("");
        }

        // The click listener is replaced on every bind. A tap always shows a toast, then passes
        // the bean's phone, whatever it holds, to the listener if one is set.
        holder.operatorPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils2.show(context, "打电话");
                if (listener != null) {
                    listener.callOperator(orderStatuslineBean.getOperator_phone());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return statusList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and list size, so a row's type can change when entries
        // are added.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    public interface OnPhoneClickListener {
        void callOperator(String phone);
    }

    /**
     * The field is read at click time, so a listener set after binding still receives taps.
     */
    public void setListener(OnPhoneClickListener listener) {
        this.listener = listener;
    }

    class TimelineHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        TextView timeText;
        LinearLayout operatorLayout;
        TextView operatorNameText;
        TextView operatorPhoneText;
        TextView descriptionText;

        TimelineView timelineView;

        public TimelineHolder(View itemView, int viewType) {
            super(itemView);
            statusText = itemView.findViewById(R.id.order_status_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            operatorLayout = itemView.findViewById(R.id.opreator_info);
            operatorNameText = itemView.findViewById(R.id.opreator_name);
            operatorPhoneText = itemView.findViewById(R.id.opreator_number);
            descriptionText = itemView.findViewById(R.id.descriptions);
            timelineView = itemView.findViewById(R.id.time_marker);

            // The line style is fixed when the holder is created, and RecyclerView reuses a holder
            // only for rows of the same view type.
            timelineView.initLine(viewType);
        }
    }
}
