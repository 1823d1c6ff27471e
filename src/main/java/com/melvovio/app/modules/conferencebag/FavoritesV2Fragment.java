/*
 * Lists an event's Favorites V2 entries, loaded from FavoriteV2DBHelper, and lets the user add
 * entries by scanning a code, open them and mail the list. onCreateView reads the event id from
 * the fragment arguments before onResume, onActivityResult and sendMail use it. onResume rebuilds
 * the adapter from the database each time, so a row inserted after a scan appears when the
 * fragment resumes on return from the scanner. The view v and the retained flag are inherited from
 * BaseListFragment; retained keeps the add button from being set up again when a kept view is
 * reused. Two menu items open the e-mail change dialog and send the list as an HTML mail.
 */
package com.melvovio.app.modules.conferencebag;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.modules.conferencebag.util.FavoriteV2DBHelper;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.IntentIntegrator;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.SearchBar;

import java.util.ArrayList;

/**
 * Fragment listing the Favorites V2 entries of an event
 * 
 */
public class FavoritesV2Fragment extends BaseListFragment {
    
    private String eventid;
    /**
     * Menu item ids owned by this class; onCreateOptionsMenu adds items with them and
     * onOptionsItemSelected dispatches on them.
     */
    final private int CHANGE = 234;
    final private int RECEIVE = 649;
    private TCListObject.TCListObjectAdapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the framework never calls onCreateOptionsMenu, so neither the search bar
        // nor the two mail items would appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        SearchBar searchBar = new SearchBar(this);
        searchBar.onCreateOptionsMenu(menu, inflater);

        // Both items are always shown in the action bar, with their icons tinted in the layout's
        // navigationColor.
        MenuItem item = menu.add(0, CHANGE, 0, getString(R.string.change_email));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS );
        item.setIcon(UI.getColorOverlay(R.drawable.icon_at, LO.getLo("navigationColor")));
        
        // The item text joins the receive label and the fragment title with a space.
        item = menu.add(0, RECEIVE, 0, getString(R.string.receive)+ " " +getTitle());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS );
        item.setIcon(UI.getColorOverlay(R.drawable.icon_email, LO.getLo("navigationColor")));
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case CHANGE:
            new EmailDialog(getActivity(), null).show();
            break;
        case RECEIVE:
            sendMail();
            break;
        default:
            break;
        }
        
        // The selection is passed on to the superclass even when it was handled here, and the
        // superclass's result is returned.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // retained is set in onCreateView only when an existing view is reused; that view already
        // has its visible add button and listener, so this setup runs once per inflated view.
        if(!retained) {
            View add = this.getView().findViewById(R.id.add_button);
            add.setVisibility(View.VISIBLE);
            
            // The add button is drawn as a circle filled with the layout's navbarColor; tapping it
            // starts the barcode scan, whose result comes back to onActivityResult below.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(LO.getLo("navbarColor"));
            add.setBackgroundDrawable(drawable);
            
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentIntegrator.initiateScan(FavoritesV2Fragment.this, getActivity());
                }
            });
        }
        
    }
    
    /**
     * getting the barcode
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the scanner's request code is handled here, and a null data intent adds nothing.
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            if (data != null) {
                String scanResult = data.getStringExtra("SCAN_RESULT");
                
                //update the db
                ContentValues cv = new ContentValues();
                // The scanned text is stored as the tableid with table_value other, not deleted
                // and not yet synced, under the current event.
                cv.put("tableid", scanResult);
                cv.put("eventid", eventid);
                cv.put("table_value", "other");
                cv.put("isDeleted", "0");
                cv.put("isSynced", "0");
                DB.insert("favoritesv2", cv);
            }
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, so the fragment must be created with arguments that contain
        // an eventid.
        eventid = getArguments().getString("eventid");
        
        if(v == null)
            v = inflater.inflate(R.layout.listview, container, false);
        else {
            retained = true;
            if(v.getParent() != null)
                ((ViewGroup)v.getParent()).removeView(v);
        }
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        ArrayList<Object> objs = FavoriteV2DBHelper.getListItems(getActivity(), eventid);
        // A new adapter is built from the database on each resume, so entries added by a scan or
        // changed elsewhere appear; it also replaces the adapter field.
        adapter = new TCListObject.TCListObjectAdapter(objs, 1);
        setListAdapter(adapter);
        
        // Visibility is set in both branches because the same view is reused, so an empty message
        // shown earlier must be hidden again once entries exist.
        View emptycontainer = v.findViewById(R.id.emptycontainer);
        
        if(adapter.getCount() == 0) {
            emptycontainer.setVisibility(View.VISIBLE);
            ImageView emptyimg = (ImageView)this.getView().findViewById(R.id.emptyimg);
            emptyimg.setImageResource(R.drawable.no_favorites);
            TextView emptymsg = (TextView)this.getView().findViewById(R.id.empty);
            emptymsg.setText(R.string.no_favorites);
        } else {
            emptycontainer.setVisibility(View.GONE);
        }
        
    }
    
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long rowId) {
        Object obj = l.getItemAtPosition(position);
        
        TCListObject tlo;
        if(obj instanceof TCListObject) {
            tlo = (TCListObject) obj;
            
            //first check if it's a website or not
            if (tlo.getId().equals("other")) {
                Intent intent = new Intent();
                intent.putExtra("url", tlo.getText());
                Navigation.open(getActivity(), intent, Navigation.WEBVIEW, null);
            } else {
                String type = tlo.getId().split(":")[0];
                String id = tlo.getId().split(":")[1];
                
                if (type.equals(ModuleUtil.TABLE_EXHIBITORS)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.EXHIBITOR_DETAIL, getString(R.string.detail));
                } else if (type.equals(ModuleUtil.TABLE_SESSIONS)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.SESSION_DETAIL, getString(R.string.detail));
                } else if (type.equals(ModuleUtil.TABLE_CATALOG)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.CATALOG_DETAIL, getString(R.string.detail));
                } else if (type.equals(ModuleUtil.TABLE_ATTENDEES)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.ATTENDEE_DETAIL, getString(R.string.detail));
                }
                
            }
             
        }
        
    }
    
    /**
     * Builds the mail body from a fresh database read rather than from the adapter. Each
     * TCListObject becomes a paragraph with its text in bold at 120% size, followed by its sub1
     * line when that is not empty. Html.fromHtml turns the markup into styled text, and the mail
     * goes to Actions.doMail with an empty first string and no attachments.
     */
    private void sendMail() {
        String body  = "";
        ArrayList<Object> objs = FavoriteV2DBHelper.getListItems(getActivity(), eventid);
        TCListObject tlo;
        for(Object obj : objs) {
            if(obj instanceof TCListObject) {
                tlo = (TCListObject)obj;
                body += "<p>";
                    body += "<span style=\"font-size:120%;\"><b>" + tlo.getText() + "</b></span><br/>";
                    if (!tlo.getSub1().equals("")) {
                        body += tlo.getSub1() + "<br/>";
                    }
                body += "</p>";
            }
        }
        
        ArrayList<Uri> atts = new ArrayList<Uri>();
        Actions.doMail(this, "", Html.fromHtml(body), atts);
    }
    
}
