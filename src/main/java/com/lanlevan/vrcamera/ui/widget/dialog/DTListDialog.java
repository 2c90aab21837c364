/*
 * Shows a ListView of strings as the whole content and reports taps through its own listener,
 * which also receives this dialog so it can dismiss it. Each call to setItems replaces both the
 * adapter and the tap handler.
 */
package com.lanlevan.vrcamera.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/**
 * A list of choices; tapping one calls the listener with its position.
 */
public class DTListDialog extends DTDialog {

    /**
     * Receives the dialog, the tapped row view and its position within the items given to
     * setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(DTListDialog listDialog, View itemView, int position);
    }

    private final ListView listView;

    public DTListDialog(Context context) {
        super(context);
        listView = new ListView(context);
        setView(listView);
    }

    public void setItems(String[] items, OnItemClickListener listener) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
        // show in the rows once the list redraws.
        setItems(Arrays.asList(items), listener);
    }

    public void setItems(List<String> items, final OnItemClickListener listener) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must not be null, since it is called on every tap; tapping does not
                // close the dialog by itself.
                listener.onItemClick(DTListDialog.this, view, position);
            }
        });
    }
}
