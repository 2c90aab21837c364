/*
 * Lists the saved gestures with their names and thumbnails, and lets the user add, reload, rename
 * and delete them through GestureManager. startLoading cancels any unfinished load, then runs a
 * GestureLoadTask. The task clears the list, loads the library off the main thread, draws a bitmap
 * for each gesture and publishes each entry, which the UI thread adds before re-sorting by name.
 * Rename and delete come from the list's context menu, which reads the GestureEntry stored as each
 * row's tag. While the rename dialog is up, the chosen entry is held in selectedEntry, and its
 * gesture ID survives a state save. Adding starts ActivityGestureCreate and reloads when that
 * returns Activity.RESULT_OK.
 */
package com.lanlevan.vrcamera.ui.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.vrcamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityGestureBuilder extends ListActivity {

    /**
     * These are the load task's own result codes. This RESULT_OK is 0, which hides the inherited
     * Activity.RESULT_OK (-1), so onActivityResult has to qualify the name to check the other
     * activity's result.
     */
    private static final int RESULT_OK = 0;

    private static final int RESULT_CANCELLED = 1;
    private static final int RESULT_NO_STORAGE = 2;
    private static final int RESULT_LOAD_FAILED = 3;

    private static final int DIALOG_RENAME = 1;

    /**
     * Menu item IDs and the request code live in separate ID spaces, so MENU_RENAME and
     * REQUEST_ADD_GESTURE can both be 1.
     */
    private static final int MENU_DELETE = 2;
    private static final int REQUEST_ADD_GESTURE = 1;
    private static final int MENU_RENAME = 1;

    private static final String KEY_INFO_ID = "gestures.info_id";

    private GestureListAdapter adapter;
    private TextView emptyView;
    private GestureLoadTask loadTask;

    private Dialog renameDialog;
    private EditText nameInput;

    /**
     * The entry the rename dialog acts on. showRenameDialog sets it, renameGesture and
     * dismissRenameDialog clear it, and onRestoreInstanceState rebuilds it from a saved gesture
     * ID.
     */
    private GestureEntry selectedEntry;

    /**
     * String.compareTo is case-sensitive, so "Zig" sorts before "arc". An entry with a null name
     * would throw while sorting.
     */
    private final Comparator<GestureEntry> nameComparator = new Comparator<GestureEntry>() {
        @Override
        public int compare(GestureEntry entry1, GestureEntry entry2) {
            return entry1.name.compareTo(entry2.name);
        }
    };

    /**
     * Called when the activity is first created. This initializes the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gestures_list);

        adapter = new GestureListAdapter(this);
        setListAdapter(adapter);
        emptyView = (TextView) findViewById(android.R.id.empty);
        startLoading();

        registerForContextMenu(getListView());
    }

    /**
     * Reloads gestures.
     * 
     * @param v The button.
     */
    public void reloadGestures(View v) {
        startLoading();
    }

    /**
     * Adds a new gesture.
     * 
     * @param v The button.
     */
    public void addGesture(View v) {
        startActivityForResult(new Intent(this, ActivityGestureCreate.class),
                REQUEST_ADD_GESTURE);
    }
    public void gesturePerform(View v){
    	startActivity(new Intent(this, ActivityGesturePerformed.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_ADD_GESTURE:
                startLoading();
                break;
            }
        }
    }

    private void startLoading() {
        // cancel(true) only stops the old task at its isCancelled checks. Its onPostExecute is
        // then skipped, so only the new task re-enables the buttons.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = (GestureLoadTask) new GestureLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        dismissRenameDialog();
    }

    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            emptyView.setText(R.string.gestures_empty);
        }
    }

    private class GestureLoadTask extends AsyncTask<Void, GestureEntry, Integer> {
        /**
         * These values are resolved from resources on the UI thread in onPreExecute, then read by
         * doInBackground.
         */
        private int thumbnailInset;
        private int thumbnailSize;
        private int strokeColor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Resources res = getResources();
            strokeColor = res.getColor(R.color.gesture_color);

            thumbnailInset = (int) res.getDimension(R.dimen.gesture_thumbnail_inset);
            thumbnailSize = (int) res.getDimension(R.dimen.gesture_thumbnail_size);

            // Add and Reload stay disabled until onLoadFinished. The clear is not announced, so
            // the list refreshes only at the next notifyDataSetChanged.
            findViewById(R.id.addButton).setEnabled(false);
            findViewById(R.id.reloadButton).setEnabled(false);
            adapter.setNotifyOnChange(false);
            adapter.clear();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (isCancelled()) {
                return RESULT_CANCELLED;
            }

            // Loading requires mounted external storage; without it the task returns
            // RESULT_NO_STORAGE.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return RESULT_NO_STORAGE;
            }

            boolean result = GestureManager.loadLibrary();

            if (result) {
                Set<String> names = GestureManager.getGestureNames();
                for (String name : names) {
                    // Cancellation is checked once per gesture name, so every gesture under the
                    // current name is still drawn before the loop stops.
                    if (isCancelled()) {
                        break;
                    }
                    ArrayList<Gesture> gestures = GestureManager.getGestures(name);
                    for (Gesture gesture : gestures) {
                        Bitmap bitmap = gesture.toBitmap(thumbnailSize, thumbnailSize, thumbnailInset, strokeColor);

                        GestureEntry entry = new GestureEntry();
                        entry.gesture = gesture;
                        entry.name = name;
                        // The thumbnail goes into the synchronized map before its entry is
                        // published, so getView finds it when the row first appears.
                        adapter.addThumbnail(entry.gesture.getID(), bitmap);
                        publishProgress(entry);
                    }
                }
            } else {
                return RESULT_LOAD_FAILED;
            }

            return RESULT_OK;
        }

        @Override
        protected void onProgressUpdate(GestureEntry... values) {
            super.onProgressUpdate(values);
            addGestures(values);
        }

        /**
         * Entries arrive one per progress update and the whole list is re-sorted each time, so n
         * gestures cause n sorts.
         */
        protected void addGestures(GestureEntry... values) {
            GestureListAdapter adapter = ActivityGestureBuilder.this.adapter;
            adapter.setNotifyOnChange(false);//放弃通知

            for (GestureEntry entry : values) {
                adapter.add(entry);
            }

            adapter.sort(nameComparator);//排序
            adapter.notifyDataSetChanged();//数据更新，UI更新。
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(Integer result) {
            super.onPostExecute(result);

            // Only RESULT_NO_STORAGE shows the error, and it leaves both buttons disabled.
            // RESULT_LOAD_FAILED and RESULT_OK take the else branch, which re-enables the buttons
            // and shows the empty text if the list is empty.
            if (result == RESULT_NO_STORAGE) {
                getListView().setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.gestures_error_loading, ""));
            } else {
                findViewById(R.id.addButton).setEnabled(true);
                findViewById(R.id.reloadButton).setEnabled(true);
                updateEmptyState();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (selectedEntry != null) {
            // Only the gesture ID is saved. onRestoreInstanceState rebuilds the entry by searching
            // GestureManager.
            outState.putLong(KEY_INFO_ID, selectedEntry.gesture.getID());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The value is -1 when the key was never saved. If no stored gesture has the saved ID,
        // selectedEntry stays null.
        long selectedInfoId = state.getLong(KEY_INFO_ID, -1);
        if (selectedInfoId != -1) {
            Set<String> names = GestureManager.getGestureNames();
            // The labelled break leaves both loops at the first gesture whose ID matches.
            searchGestures:
                for (String name : names) {
                    ArrayList<Gesture> gestures =
                            GestureManager.getGestures(name);
                    for (Gesture gesture : gestures) {
                        if (gesture.getID() == selectedInfoId) {
                            selectedEntry = new GestureEntry();
                            selectedEntry.name = name;
                            selectedEntry.gesture = gesture;
                            break searchGestures;
                        }
                    }
                }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row view is the TextView that getView fills, so the menu title is the gesture's
        // name.
        menu.setHeaderTitle(((TextView) info.targetView).getText());
        menu.add(0, MENU_RENAME, 0, R.string.gestures_rename);
        menu.add(0, MENU_DELETE, 0, R.string.gestures_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The entry comes from the tag that getView set on the long-pressed row.
        GestureEntry gestureInfo = (GestureEntry) menuInfo.targetView.getTag();

        switch (item.getItemId()) {
        case MENU_DELETE:
            deleteGesture(gestureInfo);
            return true;
        case MENU_RENAME:
            showRenameDialog(gestureInfo);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    private void showRenameDialog(GestureEntry entry) {
        selectedEntry = entry;
        // showDialog builds the dialog once through onCreateDialog. onPrepareDialog runs on every
        // show and refills the name field.
        showDialog(DIALOG_RENAME);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_RENAME:
            return createRenameDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_RENAME:
            // This needs selectedEntry to be non-null, which showRenameDialog ensures just before
            // showDialog.
            nameInput.setText(selectedEntry.name);
            break;
        }
    }

    /**
     * Assigns nameInput, which onPrepareDialog and renameGesture later read.
     */
    private Dialog createRenameDialog() {
        final View layout = View.inflate(this, R.layout.gesture_dialog_rename, null);
        nameInput = (EditText) layout.findViewById(R.id.name);
        TextView label = (TextView) layout.findViewById(R.id.label);
        label.setText(R.string.gestures_rename_label);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(0);
        builder.setTitle(getString(R.string.gestures_rename_title));
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dismissRenameDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.gestures_cancel_action),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissRenameDialog();
                    }
                });
        builder.setPositiveButton(getString(R.string.gestures_rename_action),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        renameGesture();
                    }
                });
        builder.setView(layout);
        return builder.create();
    }

    private void renameGesture() {
        // An empty name changes nothing; only the selection is cleared.
        if (!TextUtils.isEmpty(nameInput.getText().toString())) {
            GestureEntry info = selectedEntry;

            GestureListAdapter adapter = this.adapter;
            int count = adapter.getCount();
            // The match is by gesture ID rather than by object because selectedEntry may be a copy
            // rebuilt in onRestoreInstanceState, not the adapter's own entry.
            for (int i = 0; i < count; i++) {
                GestureEntry entry = adapter.getItem(i);
                if (entry.gesture.getID() == info.gesture.getID()) {
                    // The gesture is removed under its old name before the name changes, then
                    // added under the new name, so it is stored under one name only.
                    GestureManager.removeGesture(entry.name, entry.gesture);
                    entry.name = nameInput.getText().toString();
                    GestureManager.addGesture(entry.name, entry.gesture);
                    break;
                }
            }
            // The list is refreshed but not re-sorted after a rename.
            adapter.notifyDataSetChanged();
        }
        selectedEntry = null;
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        selectedEntry = null;
    }

    private void deleteGesture(GestureEntry entry) {
        GestureManager.removeGesture(entry.name, entry.gesture);
        GestureListAdapter adapter = this.adapter;
        // With notify off, the remove and the sort lead to a single refresh, at
        // notifyDataSetChanged.
        adapter.setNotifyOnChange(false);
        adapter.remove(entry);
        adapter.sort(nameComparator);
        updateEmptyState();
        adapter.notifyDataSetChanged();

        Toast.makeText(this, R.string.gestures_delete_success, Toast.LENGTH_SHORT).show();
    }

    private class GestureListAdapter extends ArrayAdapter<GestureEntry> {
        private final LayoutInflater inflater;
        /**
         * Thumbnails are keyed by gesture ID. The map is synchronized because the load task writes
         * it from its background thread while getView reads it on the UI thread.
         */
        private final Map<Long, Drawable> thumbnails =
                Collections.synchronizedMap(new HashMap<Long, Drawable>());

        public GestureListAdapter(Context context) {
            // The resource ID is 0 because getView inflates gestures_item itself.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        void addThumbnail(Long id, Bitmap bitmap) {
            thumbnails.put(id, new BitmapDrawable(bitmap));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gestures_item, parent, false);
            }

            GestureEntry entry = getItem(position);

            TextView label = (TextView) convertView;
            label.setTag(entry);
            label.setText(entry.name);
            // A gesture with no thumbnail in the map gets a null left drawable, so its row shows
            // only the name.
            label.setCompoundDrawablesWithIntrinsicBounds(
                    thumbnails.get(entry.gesture.getID()), null, null, null);

            return convertView;
        }
    }

    static class GestureEntry {
        String name;
        Gesture gesture;
    }
}
