/*
 * Shows the launcher entries in a list that stays on the left and opens the chosen entry into the
 * content box beside it. onCreate fills the list through setupList and then selects the first
 * entry itself. Each click first clears the fragment back stack and then opens the entry through
 * LauncherUtil. The Settings menu item uses the same rules and id as the drawer launcher.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LauncherListLeft extends BaseLauncher implements AdapterView.OnItemClickListener {
    /**
     * The same id is used to add the settings item and to recognise it when it is selected.
     */
    private  final int SETTINGS = 415;

	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_list_left);
		listview = (ListView)findViewById(android.R.id.list);

		listview.setOnItemClickListener(this);
		listview.setBackgroundColor(LO.getLo("launcherBackgroundColor"));

        setupList();
        // Opens entry 0 at start-up. onItemClick reads only position and listview, so the null
        // parent and view are never used, and the count check keeps an empty list from being
        // indexed.
        if (listview.getCount() > 0)
            onItemClick(null, null, 0, -1);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings appears when there is more than one language or a launcher with moduletypeid
        // "49", and only while the LAUNCHER_MY_PROFILE module is absent.
        if ((DB.getSize("languages") > 1 || DB.getSize("launchers", "moduletypeid", "49") > 0) && !ModuleUtil.hasModule(ModuleUtil.LAUNCHER_MY_PROFILE))
            menu.add(0, SETTINGS, 0, getString(R.string.settings)).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==SETTINGS)
            Navigation.open(this, new Intent(), Navigation.SETTINGS, getString(R.string.settings));
        return super.onOptionsItemSelected(item);
    }

	public void setupList() {

        // Entries are sorted numerically by order_value. Those without a fragment are removed in a
        // second pass, because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
        List<TCObject> toRemove = new ArrayList<TCObject>();
        for (TCObject launcherItem : list) {
            if(!LauncherUtil.hasFragment(launcherItem)){
                toRemove.add(launcherItem);
            }
        }
        for (TCObject remove : toRemove) {
            list.remove(remove);
        }

        ListAdapter adapter = new ListAdapter(this, list);
        listview.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, so screens opened inside the
        // previous entry cannot return after switching.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        TCObject object = (TCObject) listview.getItemAtPosition(position);
		LauncherUtil.open(this, object.get("id"), Navigation.OpenType.ContextBox, true);
	}

	/**
	 * Uses the square cell layout, hides its two subtitle views and fills only the icon and the
	 * title. This list shows no badge.
	 */
	private class ListAdapter extends ArrayAdapter<TCObject> {
		private LayoutInflater li;
		private FastImageLoader fil;
		public ListAdapter(Context context, List<TCObject> objects) {
			super(context, 0, objects);
			li = LayoutInflater.from(context);
			fil = new FastImageLoader();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TCObject ob = getItem(position);

			View v = convertView;
			if (v == null)
				v = li.inflate(R.layout.cell_tcobject_square, parent, false);

			// Hidden on every bind, because this layout's sub1 and sub2 are never filled here.
			v.findViewById(R.id.sub1).setVisibility(View.GONE);
			v.findViewById(R.id.sub2).setVisibility(View.GONE);
			
			ImageView vIcon = (ImageView) v.findViewById(R.id.icon);
			TextView vTitle = (TextView) v.findViewById(R.id.text);

			String url = ob.get("icon");
			// A view that has not been laid out yet reports 0 for these sizes, and those zeros are
			// passed on as the limits.
			int maxheight = vIcon.getHeight();
			int maxwidth = vIcon.getWidth();
			fil.DisplayImage(url, vIcon, maxheight, maxwidth);
			vTitle.setText(ob.get("title"));
            vTitle.setTextColor(LO.getLo("launcherTextColor"));

			return v;
		}
	}


}
