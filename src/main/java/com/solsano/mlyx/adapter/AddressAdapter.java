/*
 * Shows address entries in a RecyclerView: each row has the detailed address, the consignee with
 * the phone number, and a badge for the default entry. Taps on a row and on its edit icon go to
 * optional listeners that the caller sets. addAddress, updateAddress and removeAddress edit the
 * caller's list in place and pair each change with the matching RecyclerView notification, which
 * also makes the affected rows rebind.
 */
package com.solsano.mlyx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsano.mlyx.R;
import com.solsano.mlyx.domain.AddressBean;

import java.util.List;

/**
 * 个人中心收货地址列表Adapter
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder>{

    private Context context;
    /**
     * The caller's list is held directly, so changes made outside this adapter also need a notify
     * call.
     */
    private List<AddressBean.ItemsBean> addresses;

    private OnItemClickListener itemClickListener;
    private OnItemEditListener itemEditListener;

    public AddressAdapter(List<AddressBean.ItemsBean> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddressViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindAddressViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup parent,int viewType){
        // With a null parent, the layout params on the item's root view are not applied.
        View view = View.inflate(context, R.layout.list_address_item,null);
        return new AddressViewHolder(view);
    }

    public void bindAddressViewHolder(AddressViewHolder holder,final int position){
        final AddressBean.ItemsBean item = addresses.get(position);
        holder.addressText.setText(item.getDetailed());
        // An is_default of 0 hides the badge with INVISIBLE, which keeps its space so the rows
        // line up; any other value shows it.
        if(item.getIs_default() == 0){
            holder.defaultBadge.setVisibility(View.INVISIBLE);
        }else {
            holder.defaultBadge.setVisibility(View.VISIBLE);
        }
        holder.infoText.setText(item.getConsignee() + "    " + item.getPhone_number());

        // Both listeners capture the position from bind time, so they stay correct only because
        // the mutators below make every shifted row rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(addresses.get(position));
                }
            }
        });

        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemEditListener != null){
                    itemEditListener.onItemEdit(position,item);
                }
            }
        });
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView infoText , addressText,defaultBadge;
        public ImageView editIcon;

        public AddressViewHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.user_info_tv);
            addressText = (TextView) itemView.findViewById(R.id.user_address_tv);
            editIcon = (ImageView) itemView.findViewById(R.id.edit_address_iv);
            defaultBadge = (TextView) itemView.findViewById(R.id.green_view);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(AddressBean.ItemsBean item);
    }

    public void setItemEditListener(OnItemEditListener l){
        this.itemEditListener = l;
    }

    public interface OnItemEditListener{
        void onItemEdit(int position,AddressBean.ItemsBean item);
    }

    public void addAddress(AddressBean.ItemsBean item){
        addresses.add(0,item);
        notifyItemInserted(0);
        // Inserting at 0 shifts every old row down one, so rows 1..size-1 rebind and get new
        // positions, e.g. 3 addresses become 4 and rows 1–3 rebind.
        notifyItemRangeChanged(1,addresses.size()-1);
    }

    public void updateAddress(int position,AddressBean.ItemsBean item){
        // position must be in 0..size-1, or remove throws IndexOutOfBoundsException.
        addresses.remove(position);
        addresses.add(position,item);
        notifyItemChanged(position);
    }

    public void removeAddress(int position){
        addresses.remove(position);
        notifyItemRemoved(position);
        // Later rows move up and rebind, e.g. removing position 1 of 4 leaves 3 items and
        // refreshes 3 − 1 = 2 rows starting at 1.
        notifyItemRangeChanged(position, getItemCount() - position);
    }
}
