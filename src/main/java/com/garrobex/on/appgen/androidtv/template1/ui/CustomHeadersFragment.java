/*
 * Shows one header per page of the main screen and swaps the matching page fragment into the rows
 * container when a header gets focus. setHeaderAdapter builds the rows. Each row holds a header
 * with the page's upper-cased name and a one-item adapter holding that page's fragment. The
 * selection listener reads the fragment back out by position. onActivityCreated makes the
 * background transparent, builds the headers, pads the view and focuses the grid it gets from
 * MainActivity, so this fragment must be hosted by MainActivity.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.Fragment;
import android.os.Bundle;
import androidx.leanback.app.HeadersFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.model.CustomHeaderItem;
import com.garrobex.on.appgen.androidtv.template1.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CustomHeadersFragment extends HeadersFragment {

    /**
     * Headers built by setHeaderAdapter; while it is null or empty, selection events are ignored.
     */
    private ArrayObjectAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        customSetBackground(R.color.transparent);
        setHeaderAdapter();
        setCustomPadding();
        // The grid comes from MainActivity rather than from this fragment's own view, and
        // requesting focus on it puts the focus on the headers.
        VerticalGridView verticalGridView = ((MainActivity) getActivity()).getVerticalGridView(this);
        verticalGridView.requestFocus();

        verticalGridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup viewGroup, View view, int i, long l) {
                if(adapter != null && adapter.size() != 0) {
                    // Position i matches the row index because setHeaderAdapter adds row i at
                    // index i, and the row's only item is the page fragment.
                    ListRow listRow = ((ListRow) getAdapter().get(i));
                    Object fragment = listRow.getAdapter().get(0);

                    // Replacing rows_container shows the chosen page, and MainActivity is then
                    // told which fragment is current.
                    getFragmentManager().beginTransaction().replace(
                            R.id.rows_container, (Fragment) fragment
                    ).commit();
                    ((MainActivity) getActivity()).updateCurrentFragment((Fragment) fragment);
                }
            }
        });
    }

    public void setHeaderAdapter() {
        // Header ids run 0, 1, 2 in the map's iteration order, so with three pages the rows sit at
        // indexes 0 to 2 with matching ids.
        adapter = new ArrayObjectAdapter();
        Map<String, Fragment> fragmentMap = ((MainActivity) getActivity()).getFragmentsMap();
        Map<String, String> pageIdNameMap = ((MainActivity) getActivity()).getPageIdNameMap();
        int i = 0;
        for(Map.Entry<String, Fragment> entry : fragmentMap.entrySet()) {
            // Every key of the fragment map needs an entry in pageIdNameMap, because the looked-up
            // name is upper-cased with no null check.
            CustomHeaderItem headerItem = new CustomHeaderItem(i, pageIdNameMap.get(entry.getKey()).toUpperCase());
            ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter();
            arrayObjectAdapter.add(entry.getValue());
            adapter.add(i, new ListRow(headerItem, arrayObjectAdapter));
            i++;
        }
        setAdapter(adapter);
    }

    /**
     * Does the same build as the no-argument version, but with maps given by the caller instead of
     * read from MainActivity; it replaces the adapter, so earlier rows are dropped.
     */
    public void setHeaderAdapter(Map<String, Fragment> fragmentMap, Map<String, String> pageIdNameMap) {
        adapter = new ArrayObjectAdapter();

        int i = 0;
        for(Map.Entry<String, Fragment> entry : fragmentMap.entrySet()) {
            CustomHeaderItem headerItem = new CustomHeaderItem(i, pageIdNameMap.get(entry.getKey()).toUpperCase());
            ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter();
            arrayObjectAdapter.add(entry.getValue());
            adapter.add(i, new ListRow(headerItem, arrayObjectAdapter));
            i++;
        }
        setAdapter(adapter);
    }



    /**
     * Sets the padding of the headers view directly:
     * 128dp for padding-top and 48dp for padding-right.
     */
    private void setCustomPadding() {
        getView().setPadding(
                0,
                Utils.convertDpToPixel(getActivity(), 128),
                Utils.convertDpToPixel(getActivity(), 48),
                0
        );
    }

    private void customSetBackground(int resId) {
        try {
            // setBackgroundColor is looked up on HeadersFragment itself and opened with
            // setAccessible so this subclass can call it; the color id is resolved to a color
            // value before the call.
            Method method = HeadersFragment.class.getDeclaredMethod("setBackgroundColor", int.class);
            method.setAccessible(true);
            method.invoke(this, getResources().getColor(resId));

        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // If the method can't be found or called, the trace is printed and the fragment keeps
            // its own background.
            e.printStackTrace();
        }
    }
}
