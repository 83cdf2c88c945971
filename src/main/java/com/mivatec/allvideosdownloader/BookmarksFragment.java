/*
 * Builds the bookmarks screen from Bookmark.load. The titles fill a ListView in the loaded order,
 * and a header shows whether there are any. A tap opens a new BrowseFragment with that bookmark's
 * url in its "url" argument, through MainActivity.showFragment.
 */
package com.mivatec.allvideosdownloader;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved bookmarks by title; picking one opens it in the browser.
 */
public class BookmarksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        // The bookmarks are loaded once per created view, so a bookmark saved later shows up only
        // when this view is built again.
        final List<Bookmark> bookmarks = Bookmark.load(getActivity());
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            titles.add(bookmark.title);
        }
        ((TextView) view.findViewById(R.id.empty)).setText(bookmarks.isEmpty() ? "No bookmarks saved" : "Bookmarks");
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                BrowseFragment browseFragment = new BrowseFragment();
                Bundle args = new Bundle();
                // The clicked position indexes bookmarks directly, which is valid because titles
                // was filled from bookmarks in the same order.
                args.putString("url", bookmarks.get(position).url);
                browseFragment.setArguments(args);
                ((MainActivity) getActivity()).showFragment(browseFragment);
            }
        });
        return view;
    }
}
