/*
 * Shows a plain ListView built from an adapter and a click listener that are handed in beforehand.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The region picker: a list of the given adapter's regions in a bottom sheet.
 */
public class CountrySelectBottomSheet extends CancelListenerBottomSheetFragment {
    /**
     * Both fields must be set before the view is created. onCreateView reads them once, so later
     * setter calls do not reach the shown list.
     */
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no layout file: the list itself is the sheet's whole content.
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClickListener);
        return list;
    }
}
