/*
 * Builds an empty frame as its view and, once the host activity exists, fills it with one child
 * list fragment picked by the list's type, which is read from the database. The child fragment
 * manager keeps that child across recreation, and back presses are passed down to it.
 */
package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.ListType;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.speaker.SpeakerListFragment;

/**
 * Shows the list "ARGS" with the list fragment of its type: exhibitors, speakers, or the plain item
 * list for any other type.
 */
public class ListRouterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.list_router_content);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child manager restores its fragments after recreation, so a new list is added only
        // the first time; without this check a second list would be stacked on the first.
        if (getChildFragmentManager().findFragmentById(R.id.list_router_content) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.list_router_content, createListFragment()).commit();
        }
    }

    private Fragment createListFragment() {
        // Needs the arguments set by whoever created this fragment; the list id is stored under
        // the shared ARGS key.
        String listId = getArguments().getString(BaseListFragment.ARGS);
        Fragment fragment;
        switch (queryListType(listId)) {
            case EXHIBITORS:
                // Exhibitor lists get only the title and the list id, while the other two kinds
                // receive this fragment's whole argument bundle.
                return ExhibitorListFragment.newInstance(getArguments().getString("TITLE"), listId);
            case SPEAKERS:
                fragment = new SpeakerListFragment();
                break;
            default:
                fragment = new BaseItemsListFragment();
                break;
        }
        fragment.setArguments(getArguments());
        return fragment;
    }

    /**
     * The list's type, read through one of its items; a list without items counts as a plain one.
     */
    private ListType queryListType(String listId) {
        ListType type = ListType.ITEMS;
        Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildGetByTopicUri(listId),
                new String[]{"(select type from list where list.list_id = items.list_id)"}, null, null, ItemTable.DEFAULT_SORT_ALPHA);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                // The stored number is used as the enum's ordinal: 2 picks ListType.values()[2],
                // the third constant.
                type = ListType.values()[cursor.getInt(0)];
            }
            cursor.close();
        }
        return type;
    }

    /**
     * The shown list gets the back press, e.g. to close its search.
     */
    @Override
    public boolean onBackButtonPressed(int keyCode) {
        Fragment list = getChildFragmentManager().findFragmentById(R.id.list_router_content);
        return list instanceof BaseFragment && ((BaseFragment) list).onBackButtonPressed(keyCode);
    }
}
