/*
 * Feeds a Playlist to a list view, one TextView row per item showing that item's title.
 * setPlaylist swaps in another list and tells the view to redraw. The playlist must never be null,
 * because the count and every row read it directly.
 */
package com.zalsarix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's titles, one row each.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(final LayoutInflater inflater, final Playlist playlist) {
        this.inflater = inflater;
        this.playlist = playlist;
    }

    void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist.size();
    }

    @Override
    public AudioItem getItem(final int position) {
        return playlist.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are only positions, so an id does not follow its item after setPlaylist.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses a recycled row when one is given, else inflates the platform's one-line list
        // item, whose root is a TextView, so the cast holds either way.
        final TextView view = (TextView) ((convertView != null) ? convertView
            : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getTitle());
        return view;
    }
}
