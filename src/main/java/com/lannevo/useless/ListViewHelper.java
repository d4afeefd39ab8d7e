/*
 * Collects the checked rows of a multiple-choice list view as strings taken from its adapter, in
 * ascending position order.
 */
package com.lannevo.useless;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

class ListViewHelper {
    private static final String TAG = ListViewHelper.class.getSimpleName();


    public static List<String> getSelectionItems(ListView listView) {
        List<String> result = new ArrayList<>();
        SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();
        int size = sparseBooleanArray.size();
        for (int i = 0; i < size; i++) {
            int key = sparseBooleanArray.keyAt(i);

            // An unchecked row can stay in the array with the value false, so only entries that
            // are true are taken.
            if (sparseBooleanArray.get(key)) {
                String name = (String) listView.getItemAtPosition(key);
                Log.d(TAG, "idx " + i + "\t item" + name);
                result.add(name);
            }
        }
        return result;
    }
}
