/*
 * Shows a list of saved conference-bag or personal-program items from an adapter supplied by the
 * caller, opens the matching detail screen on tap, and deletes an item after a confirmation on
 * long press. newInstance is the only shown code that sets the adapter, item Type and BagType
 * fields, and every handler reads them. Deletion takes one of two routes chosen by BagType.
 * Conference-bag rows in the personal table are flagged deleted and unsynced, and a sync is
 * started. Personal-program rows are removed from persprog and passed to PersonalProgramSync. In
 * both cases the item is then dropped from the adapter.
 */
package com.melvovio.app.modules.conferencebag;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PersonalProgramSync;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.database.DB;

public class FavoritesListFragment extends ListFragment implements AdapterView.OnItemLongClickListener
{
    private TCListObject.TCListObjectAdapter adapter;
    private Type type;
    private BagType bagtype;
    private View v;

    /**
     * Creates the fragment and stores the three values straight into fields rather than into an
     * arguments Bundle; the adapter may be null, which onActivityCreated treats as an empty list.
     */
    public static FavoritesListFragment newInstance(TCListObject.TCListObjectAdapter adapter, Type type, BagType bagtype) {

        FavoritesListFragment f = new FavoritesListFragment();
        f.adapter = adapter;
        f.type = type;
        f.bagtype = bagtype;

        return f;
    }

    public enum Type {Session, Exhibitor, Attendee, Catalog, Other}
    public enum BagType {Confbag, Personal}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is reused, so it is detached from its old parent first, if it still
        // has one; a View can have only one parent.
        if(v == null)
            v = inflater.inflate(R.layout.listview, container, false);
        else if(v.getParent() != null)
            ((ViewGroup)v.getParent()).removeView(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);

        // A null or empty adapter shows the empty container with the conference-bag picture and
        // description instead of rows; the picture is forced to 200 by 200 dp, converted to pixels
        // with Converter for the current activity.
        if(adapter == null || adapter.getCount() == 0)
        {
            getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            ImageView image = (ImageView)v.findViewById(R.id.emptyimg);
            image.setImageResource(R.drawable.info_conference_bag);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            params.height = Converter.convertDpToPixel(200, getActivity());
            params.width = Converter.convertDpToPixel(200, getActivity());
            image.setLayoutParams(params);

            ((TextView)v.findViewById(R.id.empty)).setText(R.string.confbagdescription);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long rowId)
    {
        Object obj = l.getItemAtPosition(position);

        if(obj instanceof TCListObject)
        {
            String id = ((TCListObject)obj).getId();
            Intent intent = new Intent();

            // Session, Exhibitor, Attendee and Catalog items pass their id to the matching detail
            // screen; Other items have no detail screen and open a web view instead.
            switch (type)
            {
                case Session:
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.SESSION_DETAIL, getString(R.string.detail));
                    break;
                case Exhibitor:
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.EXHIBITOR_DETAIL, getString(R.string.detail));
                    break;
                case Attendee:
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.ATTENDEE_DETAIL, getString(R.string.detail));
                    break;
                case Catalog:
                    intent.putExtra("id", id);
                    Navigation.open(getActivity(), intent, Navigation.CATALOG_DETAIL, getString(R.string.detail));
                    break;
                case Other:
                    // The URL is read from the extra column of the first personal row whose id
                    // equals the item id, and the web view is titled with the item's text.
                    intent.putExtra("url", DB.getFirstObject("personal", "id", id).get("extra"));
                    Navigation.open(getActivity(), intent, Navigation.WEBVIEW, ((TCListObject)obj).getText());
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Object obj = parent.getItemAtPosition(position);

        if(obj instanceof TCListObject)
        {
            new AlertDialog.Builder(getActivity())
            .setMessage(getString(R.string.are_you_sure_to_delete_selected_items))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                // Runs only when Yes is tapped; No just dismisses the dialog and leaves the
                // database and the list unchanged.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(bagtype == BagType.Confbag)
                    {
                        // Conference-bag entries are kept in the table: the row is flagged deleted
                        // and marked unsynced before the sync below is started.
                        ContentValues cv = new ContentValues();
                        cv.put("deleted", "1");
                        cv.put("synced", "0");

                        // Other rows are matched on their own id; the other types are matched on
                        // tableid plus the table_value from getTableName, e.g. an Exhibitor with
                        // id 7 matches tableid '7' and table_value 'exhibitors'. sqlEscapeString
                        // wraps each value in single quotes and doubles any quotes inside it.
                        if(type == Type.Other) {
                            DB.update("personal", cv, "type == 'confbag' AND id =="+DatabaseUtils.sqlEscapeString(((TCListObject)obj).getId()));
                        }
                        else {
                            DB.update("personal", cv, "type == 'confbag' AND tableid =="+DatabaseUtils.sqlEscapeString(((TCListObject)obj).getId())+" AND table_value == "+DatabaseUtils.sqlEscapeString(getTableName(type)));
                        }

                        Internet.synchConferencebag(null);
                    } else {
                        // The persprog column is the lowercase type name plus id, with Exhibitor
                        // pluralised: Session gives sessionid, Exhibitor gives exhibitorsid.
                        // PersonalProgramSync still receives the unpluralised name, exhibitor.
                        String typeStr = type.toString().toLowerCase();
                        if (typeStr.equals("exhibitor")) typeStr = "exhibitors";
                        DB.remove("persprog", typeStr+"id", ((TCListObject)obj).getId());
                        PersonalProgramSync.remove(getActivity(), Event.getInstance().getId(), type.toString().toLowerCase(), ((TCListObject)obj).getId());
                    }

                    // The item leaves the adapter only after the database change above, and
                    // notifyDataSetChanged redraws the list without it.
                    adapter.remove(obj);
                    adapter.notifyDataSetChanged();
                }
            })
            .setNegativeButton(getString(R.string.no), null)
            .show();
        }

        // Returning true consumes the long press, so a normal item click does not also fire for
        // it, even when the item is not a TCListObject.
        return true;
    }

    /**
     * Maps a Type to the table_value string stored in personal rows, for example Catalog to
     * catalog; each enum constant has its own case, so the fallback to the enum name is reached
     * only by a constant that has no case.
     */
    private String getTableName(Type type) {
        String table = null;

        switch (type) {
        case Session:
            table = "sessions";
            break;
        case Exhibitor:
            table = "exhibitors";
            break;
        case Attendee:
            table = "attendees";
            break;
        case Catalog:
            table = "catalog";
            break;
        case Other:
            table = "other";
            break;
        default:
            table = type.toString();
            break;
        }

        return table;
    }

}
