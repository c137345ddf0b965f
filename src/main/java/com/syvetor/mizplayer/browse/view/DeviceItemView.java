/*
 * A device row inflates its layout, binds its name, host and detail views, and fills the first two
 * from a UPnP device. The adapter attaches its own click handler to the detail view.
 */
package com.syvetor.mizplayer.browse.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvetor.mizplayer.R;

import org.cybergarage.upnp.Device;

/** A device list row: name, host and a detail button. */
public class DeviceItemView extends LinearLayout {

    @BindView(R.id.ctrl_list_item_name)
    TextView mNameView;
    @BindView(R.id.ctrl_list_item_ip)
    TextView mIPView;
    @BindView(R.id.fl_detail)
    View mDetailView;

    public interface onDeviceItemClickListener {
        void onItemClick(Device device, int position);
    }

    /**
     * Fired by a tap on the detail button, with the row's device.
     */
    public interface onDeviceDetialClickListener {
        void onDetailViewClick(Device device);
    }

    public DeviceItemView(Context context) {
        super(context);
        inflate(context, R.layout.device_item, this);
        ButterKnife.bind(this);
    }

    /**
     * Shows the device's friendly name and host address.
     */
    public void setDevice(Device device) {
        mNameView.setText(device.getFriendlyName());
        mIPView.setText(device.getHost());
    }
}
