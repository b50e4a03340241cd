/*
 * Hosts the main screens under a bottom navigation bar with four items and a centre button.
 * onCreateView adds the items in the order home, recent, categories, latest, and those positions 0
 * to 3 are the cases of the switch in onItemClick. It shows the home screen first. Every screen
 * change goes through showFragment, which swaps the content of the fragment_dash container and
 * sets the action bar title. The centre button opens the offline music activity instead of
 * swapping a screen.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Music.Love.Forever.Song.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.zenroro.song.MainActivity;
import com.zenroro.song.OfflineMusicActivity;

public class DashboardFragment extends Fragment{

    /**
     * Because the field is static, it is shared by all instances and refers to the bar created
     * most recently.
     */
    static SpaceNavigationView bottomNav;
    private FragmentManager fragmentManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // This is the manager that holds this fragment, not its child manager, so the screens are
        // placed through that manager into the fragment_dash container.
        fragmentManager = getFragmentManager();
        bottomNav = (SpaceNavigationView)view.findViewById(R.id.space);
        // The saved state is given to the bar before any items are added.
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        bottomNav.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new com.irfaan008.irbottomnavigation.SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        // Home is shown each time this view is created, including when it is recreated.
        showFragment(new HomeFragment(),getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new com.irfaan008.irbottomnavigation.SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent offlineIntent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(offlineIntent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment = null;
                // Any index outside 0 to 3 leaves fragment null and changes nothing. Index 1 uses
                // the recently_played title rather than the bar's recent label.
                switch (itemIndex){
                    case 0:
                        fragment = new HomeFragment();
                        showFragment(fragment,getString(R.string.home));
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        showFragment(fragment,getString(R.string.recently_played));
                        break;
                    case 2:
                        fragment = new CategoriesFragment2();
                        showFragment(fragment,getString(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        showFragment(fragment,getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });

        return view;
    }

    /**
     * The search screen is added on top, with a back-stack entry, while the fragment at index
     * getBackStackEntryCount() is acted on with hide(); every other screen replaces the container
     * without a back-stack entry.
     */
    public void showFragment(Fragment fragment, String fragName) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (fragName.equals(getString(R.string.search))){
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash,fragment,fragName);
            fragmentTransaction.addToBackStack(fragName);
        }else {
            // Replace removes everything in the container, including a search screen that was
            // added on top, and adds no back-stack entry.
            fragmentTransaction.replace(R.id.fragment_dash, fragment, fragName);

        }
        fragmentTransaction.commit();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(fragName);
    }
}
