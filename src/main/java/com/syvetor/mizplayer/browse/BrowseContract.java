/*
 * Contract between the browse screen's view and its presenter. The presenter drives what the view
 * shows: discovered devices, a device's details, items as a list or a paged grid, a status layout,
 * progress and snack messages. The view answers queries about search focus and what is visible.
 */
package com.syvetor.mizplayer.browse;

import android.view.View;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;

import java.util.List;

import org.cybergarage.upnp.Device;

public interface BrowseContract {

    /**
     * bindPresenter connects the two sides, and setupView receives the inflated root view.
     */
    interface IView {
        void bindPresenter(IPresenter presenter);

        void setupView(View rootView);

        void showProgress(boolean show);

        void removeSearchFocus();

        boolean searchHasFocus();

        void showDeviceList(boolean show);

        boolean isDeviceListVisible();

        void updateDeviceList(List<Device> devices);

        void showDeviceDetail(Device device);

        void updateItemList(List<MediaItem> items);

        void showItemList(boolean show);

        void updateItemGrid(List<MediaItem> items, boolean isLoadMore);

        void showItemGrid(boolean show);

        void clearItemGrid();

        void updateToolTitle(String title);

        void setOnIndexLoadedListener(MediaFragmentListener listener);

        void updateIndexLoader(List<MediaItem> items);

        void showSnack(String message);

        void showStatusLayout(boolean show);

        boolean isStatusLayoutVisible();

        void changeSwipeState(boolean enabled);
    }

    interface IPresenter {
        /** A container is browsed into; an item opens its details. */
        void browseItem(int position, MediaItem item, int startIndex, boolean isLoadMore, String keyword);
    }
}
