/*
 * A horizontal bar holding a single-line text field, a cancel button and a search icon, added in
 * that order. The field's visibility is the view's only open or closed state: isIconified reads
 * it, and an icon click flips it, shows or hides the cancel button to match, then forwards the
 * click. Text changes reach the SearchListener through afterTextChanged, so changes made in code,
 * such as clearSearch, also trigger a search. Either listener may be null, and then its events are
 * dropped.
 */
package me.welretor.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.welretor.ui.util.UIUtils;

/**
 * Action view of the search menu item: a search icon that opens and closes the text field, and a
 * cancel button. Every change of the text is handed to the listener as a search.
 */
public class GlobalSearchView extends LinearLayout {
    private final ImageView mSearchIcon;
    private final EditText mInput;
    private final ImageView mCancelButton;
    private SearchListener mSearchListener;
    /**
     * Optional extra listener, called after the icon has toggled the field, so isIconified already
     * reports the new state inside it.
     */
    private OnClickListener mSearchIconClickListener;

    public interface SearchListener {
        void search(String query);

        void cancel();
    }

    public GlobalSearchView(Context context) {
        super(context);
        mInput = new EditText(context);
        mInput.setSingleLine();
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for typing and for setText alike; with no listener set, the change is
                // ignored.
                if (mSearchListener != null) {
                    mSearchListener.search(s.toString());
                }
            }
        });
        // Zero width with weight 1 lets the field take all the space left beside the two icons.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mCancelButton = new ImageView(context);
        mCancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSearchListener != null) {
                    mSearchListener.cancel();
                }
            }
        });
        addView(mCancelButton);

        // The icon toggles the field, then tells its click listener.
        mSearchIcon = new ImageView(context);
        mSearchIcon.setImageResource(android.R.drawable.ic_menu_search);
        mSearchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before toggling: a closed field is opened and focused, an open one is
                // closed, which also hides the keyboard.
                boolean open = isIconified();
                setInputVisible(open, open);
                setCancelButtonVisible(open);
                if (mSearchIconClickListener != null) {
                    mSearchIconClickListener.onClick(view);
                }
            }
        });
        addView(mSearchIcon);
        // Starts closed: the input is GONE, so isIconified is true and only the search icon shows.
        setInputVisible(false, false);
        setCancelButtonVisible(false);
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    public void setSearchIconClickListener(OnClickListener listener) {
        mSearchIconClickListener = listener;
    }

    public void setQueryHint(String hint) {
        mInput.setHint(hint);
    }

    /**
     * True while the text field is closed.
     */
    public boolean isIconified() {
        return mInput.getVisibility() != VISIBLE;
    }

    /**
     * focused matters only when visible; hiding the field asks the input method to hide the
     * keyboard for the field's window.
     */
    public void setInputVisible(boolean visible, boolean focused) {
        mInput.setVisibility(visible ? VISIBLE : GONE);
        if (visible && focused) {
            mInput.requestFocus();
        } else if (!visible) {
            UIUtils.hideKeyboard(mInput);
        }
    }

    public void setCancelButtonVisible(boolean visible) {
        mCancelButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getText() {
        return mInput.getText().toString();
    }

    /**
     * Empties the field; the listener gets the empty search.
     */
    public void clearSearch() {
        mInput.setText("");
    }
}
