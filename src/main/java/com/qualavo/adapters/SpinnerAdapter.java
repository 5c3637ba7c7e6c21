package com.qualavo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a fixed list of strings; position 0 is the "select" entry.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
