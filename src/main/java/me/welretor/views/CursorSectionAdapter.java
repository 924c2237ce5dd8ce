package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Cursor adapter that puts a header row before each section. A row's section is the first letter
 * of its group-by column, upper-cased, so the cursor must be sorted by that column. Item rows have
 * view type 0, header rows type 1. A negative group-by column shows no headers.
 */
public abstract class CursorSectionAdapter extends BaseAdapter {
    public static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final Context mContext;
    private Cursor mCursor;
    private int mGroupByColumn;
    private int mHeaderLayout = R.layout.list_section_separator2;
    private boolean mColorHeader = true;
    private final List<String> mSections = new ArrayList<>();
    // For each list position: the cursor row, or -(section index + 1) for a header row.
    private final List<Integer> mRows = new ArrayList<>();

    public CursorSectionAdapter(Context context, Cursor cursor, int groupByColumn) {
        mContext = context;
        mGroupByColumn = groupByColumn;
        swapCursor(cursor);
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    public void setHeaderView(int layoutId) {
        mHeaderLayout = layoutId;
    }

    /**
     * When true, header texts take the primary colour.
     */
    public void setColorHeader(boolean colorHeader) {
        mColorHeader = colorHeader;
    }

    public int getGroupByColumn() {
        return mGroupByColumn;
    }

    /**
     * Takes effect with the next cursor, which may have other columns than the current one.
     */
    public void setGroupByColumn(int groupByColumn) {
        mGroupByColumn = groupByColumn;
    }

    /**
     * Returns the previous cursor without closing it.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        buildSections();
        notifyDataSetChanged();
        return old;
    }

    private void buildSections() {
        mSections.clear();
        mRows.clear();
        if (mCursor == null || mCursor.isClosed()) {
            return;
        }
        for (int row = 0; mCursor.moveToPosition(row); row++) {
            if (mGroupByColumn >= 0) {
                String value = mCursor.getString(mGroupByColumn);
                String section = value == null || value.isEmpty() ? "" : value.substring(0, 1).toUpperCase();
                if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(section)) {
                    mSections.add(section);
                    mRows.add(-mSections.size());
                }
            }
            mRows.add(row);
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    /**
     * The cursor moved to the row; a header gives the first row of its section.
     */
    @Override
    public Object getItem(int position) {
        int row = mRows.get(position);
        mCursor.moveToPosition(row < 0 ? mRows.get(position + 1) : row);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        int row = mRows.get(position);
        return row < 0 ? row : ((Cursor) getItem(position)).getLong(0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = mRows.get(position);
        if (row < 0) {
            View header = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mHeaderLayout, parent, false);
            TextView text = (TextView) header.findViewById(R.id.list_section_separator_text);
            text.setText(mSections.get(-row - 1));
            if (mColorHeader) {
                text.setTextColor(UIUtils.getPrimaryColor(mContext));
            }
            return header;
        }
        mCursor.moveToPosition(row);
        View view = convertView != null ? convertView : newView(mContext, mCursor, parent);
        bindView(view, mContext, mCursor);
        return view;
    }

    public Object[] getSections() {
        return mSections.toArray();
    }

    public int getSectionForPosition(int position) {
        for (int i = Math.min(position, mRows.size() - 1); i >= 0; i--) {
            if (mRows.get(i) < 0) {
                return -mRows.get(i) - 1;
            }
        }
        return 0;
    }
}
