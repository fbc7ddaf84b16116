/*
 * Drives the app-bar SearchView. setupSearchMenu wires the listeners, starts tracking the fragment
 * back stack and then applies any state that restoreState loaded, so restoreState must run before
 * setupSearchMenu for a restored search to reappear. Showing, hiding and submitted queries are
 * posted as events on the default EventBus. isSearchShowing and backStackDepth are shared by the
 * listeners and decide whether a back press collapses the search. saveState records the visibility
 * and the current query text.
 */
package unnamed;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.talrenix.TalrenixApp;
import com.talrenix.events.SearchEvent;
import com.talrenix.events.SearchIsHidingEvent;
import com.talrenix.events.SearchIsShowingEvent;
import com.talrenix.reader.R;
import com.talrenix.ui.base.BaseActivity;
import com.talrenix.utils.LogUtil;

import de.greenrobot.event.EventBus;

public class SearchViewController implements SearchMenuHandler {

    public static final String TAG = "uw1";
    public SearchView searchView;
    public final String searchShowingKey = "KEY_STATE_SEARCH_IS_SHOWING";
    public final String searchQueryKey = "KEY_STATE_SEARCH_QUERY";
    /**
     * A single instance is kept so that the removal in registerBackStackListener matches the
     * earlier registration.
     */
    public BackStackListener backStackListener = new BackStackListener();
    public boolean isSearchShowing = false;
    /**
     * Holds a restored query until applyPendingState writes it into the view, after which it is
     * reset to "".
     */
    public String pendingQuery = "";
    /**
     * Mirrors the fragment back stack entry count, and search is only collapsed on back when this
     * is zero.
     */
    public int backStackDepth = 0;

    public InputMethodManager inputMethodManager;

    /**
     * Collapses the search view when it is showing and no fragment is on the back stack.
     *
     * @return true if the back press was consumed
     */
    @Override
    public boolean collapseSearchOnBack() {
        // For example, showing with depth 0 collapses and consumes the press, while showing with
        // depth 2 returns false so the back press can pop a fragment instead.
        if (isSearchShowing && backStackDepth <= 0) {
            isSearchShowing = false;
            // Clears the text before collapsing so that the next expand starts empty.
            searchView.setQuery("", true);
            searchView.onActionViewCollapsed();
            EventBus.getDefault().post(new SearchIsHidingEvent());
            return true;
        }
        return false;
    }



    @Override
    public void setupSearchMenu(BaseActivity activity, final Menu menu) {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // The cast throws ClassCastException if the item's action view is not a SearchView.
        searchView = (SearchView) MenuItemHelper.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(createQueryListener());
        searchView.setOnSearchClickListener(createSearchClickListener(menu));
        searchView.setOnCloseListener(createCloseListener(activity));
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);

        // Looked up by the appcompat id, and the null check covers layouts where that view is
        // absent.
        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        if(searchButton != null){
            searchButton.setImageResource(R.drawable.ic_menu_search);
        }
        // Must run before applyPendingState because it sets backStackDepth, and inputMethodManager
        // must be set before the close listener can fire.
        registerBackStackListener(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs last because it relies on the fully configured searchView.
        applyPendingState();
    }


    @Override
    public void restoreState(Bundle inState) {
        // Only fields are set here, and the view is not touched until applyPendingState runs.
        isSearchShowing = inState.getBoolean(searchShowingKey, false);
        pendingQuery = getStringOrDefault(inState, searchQueryKey, "");
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putBoolean(searchShowingKey, isSearchShowing);
        // Stores "" when there is no view yet or its query is empty.
        outState.putString(searchQueryKey,
                (searchView != null && searchView.getQuery() != null &&
                        searchView.getQuery().length() > 0) ? searchView.getQuery().toString() : "");
    }

    /**
     * Returns the default both when the key is absent and when it maps to null.
     */
    public final String getStringOrDefault(Bundle inState, String key, String defaultString) {
        String value = inState.getString(key);
        return value != null ? value : defaultString;
    }

    public final void registerBackStackListener(BaseActivity activity) {
       // removed first so the listener is never registered twice
       activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
       backStackListener.setFragmentManager(activity.getSupportFragmentManager());
       activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
       // A recreated activity may already hold fragments on the back stack.
       backStackDepth = activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public void applyPendingState() {
        if (isSearchShowing) {
            searchView.onActionViewExpanded();
            // Passing true asks the view to submit the restored query, and clearing it afterwards
            // stops a later call from applying it again.
            searchView.setQuery(pendingQuery, true);
            pendingQuery = "";
            searchView.requestFocus();
            searchView.requestFocusFromTouch();
        }
    }

    public final SearchView.OnCloseListener createCloseListener(final BaseActivity activity) {
        return new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                isSearchShowing = false;
                // Depends on inputMethodManager, which setupSearchMenu assigns.
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                EventBus.getDefault().post(new SearchIsHidingEvent());
                TalrenixApp.trackEvent("Search", "Search", "hide", 1L);
                // Returning false lets SearchView carry out its default close behaviour.
                return false;
            }
        };
    }

    public final SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                EventBus.getDefault().post(new SearchEvent(query));
                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are consumed and otherwise ignored, so only submissions produce
                // events.
                return true;
            }
        };
    }

    public final View.OnClickListener createSearchClickListener(final Menu menu) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalrenixApp.trackEvent("Search", "Search", "show", 1L);
                EventBus.getDefault().post(new SearchIsShowingEvent(menu));
                // Marks search as showing so that a later back press can collapse it.
                isSearchShowing = true;
                view.requestFocus();
            }
        };
    }


    /**
     * Being an inner class, it writes the outer backStackDepth directly.
     */
    public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        public FragmentManager fragmentManager;

        @Override
        public void onBackStackChanged() {
            // fragmentManager stays null until registerBackStackListener calls setFragmentManager.
            if (fragmentManager == null) {
                LogUtil.w(TAG, "FragmentManager is null, SearchViewSupport is not initialized correctly");
                return;
            }

            backStackDepth = fragmentManager.getBackStackEntryCount();
            if (backStackDepth > 0) {
                // Drops focus from the search field once a fragment has been pushed above it.
                searchView.clearFocus();
            }
        }

        public void setFragmentManager(FragmentManager manager) {
            fragmentManager = manager;
        }
    }
}
