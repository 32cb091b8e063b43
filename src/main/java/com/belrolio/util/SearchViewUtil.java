package com.belrolio.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

public class SearchViewUtil {
    private SearchViewUtil() { }

    public interface ISearchResponse {
        void onQueryTextChange(String queryStr);

        void onQueryTextSubmit(String queryStr);

        void onOpenSearch();

        void onCloseSearch();
    }

    /**
     * The field also loses focus, so the keyboard stays down until the user taps it again.
     */
    public static void hideKeyboard(SearchView searchView) {
        InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        searchView.clearFocus();
    }

    /**
     * Expanded shows the text field instead of the search icon. With requestFocus the field takes
     * the focus, which opens the keyboard.
     */
    public static void setSearchViewExpanded(SearchView searchView, boolean expanded, boolean requestFocus) {
        searchView.setIconified(!expanded);
        if (expanded && requestFocus) {
            searchView.requestFocus();
        } else {
            searchView.clearFocus();
        }
    }

    /**
     * Every keystroke reaches onQueryTextChange. Submitting is reported as handled, so the search
     * view does not start a search activity of its own.
     */
    public static void initSearchViewListener(SearchView searchView, final ISearchResponse response) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                response.onQueryTextSubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                response.onQueryTextChange(newText);
                return true;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.onOpenSearch();
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                response.onCloseSearch();
                // false lets the search view clear and collapse itself as usual.
                return false;
            }
        });
    }
}
