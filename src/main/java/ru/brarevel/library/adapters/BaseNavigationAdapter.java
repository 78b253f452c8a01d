package ru.brarevel.library.adapters;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * One section of the navigation drawer; it handles clicks on its own rows.
 */
public abstract class BaseNavigationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
}
