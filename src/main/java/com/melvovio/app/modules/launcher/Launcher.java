/*
 * Picks the home fragment at creation: an event launcher list when App.typeid is "3",
 * DB.getSize("events") exceeds 1 and type is not "eventid", otherwise a grid launcher. Either
 * fragment gets type, typeid and no home-as-up arrow, and goes into contentbox1 in the same
 * transaction that places the ad fragment in the ads container.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.database.DB;

/**
 * see {@link BaseLauncher}.
 */
public class Launcher extends BaseLauncher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {


        Bundle args = new Bundle();

        args.putString("type", type);
        args.putString("typeid", typeid);
        args.putBoolean(BaseFragment.KEY_SHOW_HOME_AS_UP,false);

        BaseFragment fr;

        // Example: App.typeid "3", DB.getSize("events") returns 2 and type "menu" gives the event
        // list. A count of 1 or a type of "eventid" gives the grid.
        if (App.typeid.equals("3") && DB.getSize("events") > 1 && !type.equals("eventid"))
        {
            fr = new EventLauncherListFragment();
            // Only the event list gets a title, taken from the "name" of DB.getFirstObject("app").
            args.putString("title",DB.getFirstObject("app").get("name"));
        }
        else
        {
            fr = new GridLauncherFragment();
        }
        fr.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentbox1, fr)
                .replace(R.id.ads, getAdFragment())
                .commit();

    }

}
