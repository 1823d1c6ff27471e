/*
 * Shows a scavenger-hunt list for one group. The list holds either the group's child groups, which
 * open further hunt screens, or its catalog items with a Scancode meta value, which the user
 * collects by scanning codes. Scanned codes are kept as a comma-joined string in shared
 * preferences named per group. That string drives the check marks drawn by the adapter, the
 * new-item test after a scan, and the congratulations screen once the scan count reaches the list
 * size. The launcher row supplies the description, the optional splash screen and the event id
 * under which each find is synced through ScavengerhuntSync.
 */
package com.melvovio.app.modules.scavengerhunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScavengerFragment extends BaseListFragment{

	private boolean hasGroups;
	private String groupid;
	private String launcherid;
    private TCObject launcher;

	private ScavangerAdapter adapter;

    /**
     * SCAN is the request code for the scanner opened for a result; INFO is the id of the menu
     * item.
     */
    private final int SCAN = 650;
    private final int INFO = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is first detached from its old parent, because a view can have only one
		// parent.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_scavenger_hunt, container, false);
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Loads the launcher itself rather than relying on onActivityCreated having set it.
        launcherid = getArguments().getString("launcherid");
        launcher = DB.getFirstObject("launchers", "id", launcherid);

        super.onCreateOptionsMenu(menu, inflater);

        // The info item appears only when the launcher has a splash screen URL, because it reopens
        // that gallery.
        if(launcher.has("splashscreenurl")){
            MenuItem item = menu.add(0, INFO, 0, getString(R.string.info));
            item.setIcon(UI.getColorOverlay(R.drawable.icon_question_nav, LO.getLo("navigationColor")));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case INFO:
                launcher = DB.getFirstObject("launchers", "id", launcherid);

                Intent intent = new Intent(getActivity(), Gallery.class);
                intent.putExtra("urls", launcher.get("splashscreenurl"));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        groupid = getArguments().getString("groupid");
        launcherid = getArguments().getString("launcherid");

        launcher = DB.getFirstObject("launchers", "id", launcherid);

        TextView description = (TextView) getView().findViewById(R.id.description);

        if(launcher.has("description")){
            description.setText(launcher.get("description"));
        }else{
            description.setVisibility(View.GONE);
        }

        firstRun();

        ImageView add = (ImageView) getView().findViewById(R.id.add_button);

        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(LO.getLo("navbarColor"));

        if(LO.getLo("navbarColor") == Color.WHITE){
            add.setImageDrawable(UI.getColorOverlay(R.drawable.icon_qr, LO.getLo("navigationColor")));
        }

        add.setBackgroundDrawable(drawable);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(UserModule.isLoggedIn(getActivity())){
                    // The scan screen opens with request code SCAN, so its result comes back to
                    // onActivityResult below.
                    Navigation.openForResult(getActivity(), new Intent(), Navigation.SCAN, "", SCAN);
                }else{
                    // A user who is not logged in must give an email first; scanning starts after
                    // the dialog finishes, or at once if an email is already stored.
                    if(EmailDialog.getEmail(getActivity()).equals("")){
                        new EmailDialog(getActivity(), new EmailDialog.EmailDialogListener() {
                            @Override
                            public void onFinish() {
                                Navigation.openForResult(getActivity(), new Intent(), Navigation.SCAN, "", SCAN);
                            }
                        }).show();
                    }else{
                        Navigation.openForResult(getActivity(), new Intent(), Navigation.SCAN, "", SCAN);
                    }
                }
            }
        });

        setupList();

        // No preference gates this check, so returning to a finished hunt shows the
        // congratulations screen again.
        shouldShowCongratsScreen();
	}

    private void firstRun(){
        // The first-run flag is stored per fragment class, not per group, so the splash shows once
        // across all hunts. The flag is cleared only when a splash was actually shown.
        SharedPreferences pref = getActivity().getSharedPreferences(ScavengerFragment.class.toString(), Activity.MODE_PRIVATE);
        if(pref.getBoolean("first", true) && launcher.has("splashscreenurl")){
            Intent intent = new Intent(getActivity(), Gallery.class);
            intent.putExtra("urls", launcher.get("splashscreenurl"));
            startActivity(intent);

            pref.edit().putBoolean("first", false).commit();
        }
    }

    private void shouldShowCongratsScreen(){
        SharedPreferences pref = getSharedPreferences();

        // For example, the stored ",A1,B2" splits into "", "A1" and "B2". Removing the empty entry
        // leaves 2 codes, and an unset preference leaves none.
        ArrayList<String> scanneditems = new ArrayList<String>(Arrays.asList(pref.getString("scans", "").split(",")));
        scanneditems.remove("");

        TCObject scavenger = DB.getFirstObject("scavengerhunt", "launcherid", launcherid);

        // The number of stored codes is compared with the list size; for example, 2 codes and 2
        // rows open the congratulations gallery.
        if(scanneditems.size() == adapter.getCount() && scavenger.has("congratulationsurl")){
            Intent intent = new Intent(getActivity(), Gallery.class);
            intent.putExtra("urls", scavenger.get("congratulationsurl"));
            startActivity(intent);
        }
    }
	
	public void setupList() {
		// Child groups of this group take precedence, sorted by numeric order_value. Catalog items
		// are listed only when the group has no children.
		List<TCObject> groups = DB.getListFromDb("groups", "parentid",
                groupid, "order_value +0 DESC, name COLLATE NOCASE");

		if(groups.size() > 0){
			hasGroups = true;
			setupGroups(groups);
		}else{
			// Only catalog items in this group that have a Scancode meta value are listed, and
			// that value comes back as the value column.
			List<TCObject> catalogs = DB
					.getQueryFromDb(String.format(
							"SELECT catalog.*, metavalues.value FROM catalog " +
                            "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                            "INNER JOIN metavalues ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                            "WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == '%1$s' AND metavalues.name == 'Scancode' " +
                            "ORDER BY catalog.name COLLATE NOCASE",
							groupid));

			setupCatalogs(catalogs);
		}
	}
	
	private void setupGroups(List<TCObject> groups) {
		List<Object> listitems = new ArrayList<>();
		
		for (TCObject group : groups) {
			listitems.add(new TCListObject(group.get("id"), group.get("name"),
                    null, null, group.get("imageurl", "") ));
			
			if (group.has("imageurl")) {
				
			}
		}
		
		adapter = new ScavangerAdapter(getActivity(), listitems);
		setListAdapter(adapter);
	}

	private void setupCatalogs(List<TCObject> catalogs) {		
		List<Object> listitems = new ArrayList<>();
		
		for(TCObject catalog : catalogs){
			// sub1 carries the scancode, which getView and getPositionForScancode match against.
			listitems.add(new TCListObject(catalog.get("id"), catalog.get("name", ""), catalog.get("value", ""), null, catalog.get("imageurl", "")));
		}
		
		adapter = new ScavangerAdapter(getActivity(), listitems);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject tlo = (TCListObject)l.getItemAtPosition(position);

		// A group row opens another hunt screen for that group under the same launcher; an item
		// row opens the catalog detail.
		if(hasGroups){
			Intent intent = new Intent();
			intent.putExtra("groupid", tlo.getId());
			intent.putExtra("launcherid", launcherid);
			Navigation.open(getActivity(), intent, Navigation.SCAVANGER_HUNT, tlo.getText());
		}else{
			Intent intent = new Intent();
			intent.putExtra("id", tlo.getId());
			Navigation.open(getActivity(), intent, Navigation.CATALOG_DETAIL, getString(R.string.detail));
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Results for other request codes go to the base class, and a null intent is ignored.
        if (requestCode == SCAN) {
            if (data != null) {
                String scancode = data.getStringExtra("SCAN_RESULT");
                // The order matters: the congratulations check runs after addItem has stored the
                // code, so the count includes it.
                if(isNewItem(scancode)){
                    setActive(scancode);
                    addItem(scancode);

                    shouldShowCongratsScreen();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean hasItem(String scancode){
        SharedPreferences pref = getSharedPreferences();

        ArrayList<String> scanneditems = new ArrayList<String>(Arrays.asList(pref.getString("scans", "").split(",")));
        scanneditems.remove("");
        return scanneditems.contains(scancode);
    }

    /**
     * A code counts as new only if it is not yet stored and equals a Scancode value of a catalog
     * item in this group. Codes from other groups and unknown codes return false.
     */
    private boolean isNewItem(String scancode){
        if(hasItem(scancode)) return false;

        List<TCObject> metavalues =
            DB.getQueryFromDb(String.format(
                    "SELECT metavalues.value FROM metavalues " +
                    "INNER JOIN catalog ON metavalues.parentType == 'catalog' AND metavalues.parentId = catalog.id " +
                    "INNER JOIN groupitems ON groupitems.itemid == catalog.id " +
                    "WHERE LOWER(groupitems.itemtable) == 'catalog' AND groupitems.groupid == '%1$s' AND metavalues.name == 'Scancode'",
                    groupid));

        for(TCObject metavalue : metavalues){
            if(metavalue.get("value").equals(scancode)) return true;
        }

        return false;
    }

    private void addItem(String scancode){
        SharedPreferences pref = getSharedPreferences();
        // Appends with a leading comma, so "" becomes ",A1" and then ",A1,B2".
        pref.edit().putString("scans", pref.getString("scans", "") + "," + scancode).commit();

        // Finds the row with this scancode to get the catalog id, which is synced under the
        // launcher's event id.
        int position = adapter.getPositionForScancode(scancode);
        TCListObject tlo = (TCListObject) adapter.getItem(position);
        ScavengerhuntSync.add(getActivity(), launcher.get("eventid"), tlo.getId());
    }

    public void setActive(String scancode) {
        int position = adapter.getPositionForScancode(scancode);
        if (position == -1) {
            return; // no list item has this scancode
        }
        // Only a row that is on screen is animated; an offscreen row gets its check mark from
        // getView when it is next bound.
        final View view = adapter.getViewByPosition(position);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    TextView initial = (TextView) view.findViewById(R.id.initial);
                    ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    // Fades the initial out and the check icon in, each over 2000 ms.
                    initial.animate().alpha(0f).setDuration(2000);
                    icon.setAlpha(0f);
                    icon.setVisibility(View.VISIBLE);
                    icon.animate().alpha(1f).setDuration(2000);
                    icon.setImageResource(R.drawable.check);
                }
            });
        }
    }
    private SharedPreferences getSharedPreferences(){
        // The group id is part of the preferences name, so each group keeps its own scan list.
        return getActivity().getSharedPreferences(ScavengerFragment.class.toString() + groupid, Activity.MODE_PRIVATE);
    }
    private class ScavangerAdapter extends ArrayAdapter<Object>{
        public ScavangerAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TCListObject tlo = (TCListObject)getItem(position);

            if (convertView == null)
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.cell_tcobject_square, parent, false);

            TextView text = ((TextView) convertView.findViewById(R.id.text));
            TextView initial = ((TextView) convertView.findViewById(R.id.initial));
            TextView sub1 = ((TextView) convertView.findViewById(R.id.sub1));
            TextView sub2 = ((TextView) convertView.findViewById(R.id.sub2));

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            text.setText(tlo.getText());
            sub1.setVisibility(View.GONE);
            sub2.setVisibility(View.GONE);

            // Alphas are reset because a recycled row may still carry values left by the setActive
            // animation.
            initial.setAlpha(1f);
            icon.setAlpha(1f);

            // A stored scancode shows the check icon in place of the initial.
            if(hasItem(tlo.getSub1())){
                initial.setVisibility(View.GONE);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.check);
            }else{
                initial.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);

                initial.setText(Converter.getInitial(tlo.getText()));
            }

            return convertView;
        }

        public int getPositionForScancode(String scancode) {
            int i = 0;
            for (int len = getCount(); i < len; ++i) {
                TCListObject listitem = (TCListObject) getItem(i);
                if (listitem.getSub1().equals(scancode)) {
                    return i;
                }
            }
            return -1;
        }

        public View getViewByPosition(int position) {
            // Only visible rows have child views. For example, with the first visible position at
            // 3 and 5 children, positions 3 to 7 map to children 0 to 4, and any other position
            // returns null.
            int firstListItemPosition = getListView().getFirstVisiblePosition();
            int lastListItemPosition = firstListItemPosition + getListView().getChildCount() - 1;

            if ((position < firstListItemPosition) || (position > lastListItemPosition) ) {
                return null;
            } else {
                return getListView().getChildAt(position - firstListItemPosition);
            }
        }
    }
}
