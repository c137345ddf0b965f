/*
 * Lists devices with one row view each. A tap on a row goes to the item listener with the row's
 * current position, and a tap on the detail button goes to the detail listener. The device list is
 * held by reference, so the adapter must be notified after it changes.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {
    private final Context mContext;
    private final List<Device> mDevices;
    private DeviceItemView.onDeviceItemClickListener mItemListener;
    private DeviceItemView.onDeviceDetialClickListener mDetailListener;

    public static class Holder extends RecyclerView.ViewHolder {
        final DeviceItemView view;

        Holder(DeviceItemView view) {
            super(view);
            this.view = view;
        }
    }

    public DeviceAdapter(Context context, List<Device> devices) {
        mContext = context;
        mDevices = devices;
    }

    public void setOnItemClickListener(DeviceItemView.onDeviceItemClickListener listener) {
        mItemListener = listener;
    }

    public void setOnDeviceDetialClickListener(DeviceItemView.onDeviceDetialClickListener listener) {
        mDetailListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code from the adapter's context; full width and wrapped height let the
        // list stack them as rows.
        DeviceItemView view = new DeviceItemView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Device device = mDevices.get(position);
        holder.view.setDevice(device);
        // Set on each bind, so the handlers capture the device now bound.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's present position, which can differ from the
                // bind position after the list changes; listeners are checked at click time, since
                // they may be set later.
                if (mItemListener != null) mItemListener.onItemClick(device, holder.getAdapterPosition());
            }
        });
        holder.view.mDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetailListener != null) mDetailListener.onDetailViewClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
