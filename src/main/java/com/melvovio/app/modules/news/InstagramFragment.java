/*
 * Shows Instagram search results as a list with a photo, avatar, user name, date and caption per
 * row. onActivityCreated starts InstagramThread. The thread looks up the search URL in the local
 * database, fetches and parses the results, and posts a fresh InstaAdapter to the UI thread. View
 * retention and the loading-indicator check work as in the other news list fragments.
 */
package com.melvovio.app.modules.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramFragment extends ListFragment {
    private String type;
    private String typeid;
    private View v;
    private boolean retained;

    public static InstagramFragment newInstance(String type, String typeid) {
        InstagramFragment fr = new InstagramFragment();
        fr.type = type;
        fr.typeid = typeid;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("typeid", typeid);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (v.getParent() != null)
                ((ViewGroup) v.getParent()).removeView(v);
            retained = true;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read from the arguments, which a fragment re-created by the system keeps.
        type = getArguments().getString("type");
        typeid = getArguments().getString("typeid");
        // A fetch starts only on a fresh view with the indicator gone. When an adapter already
        // exists, the indicator stays hidden while the thread runs.
        if (!retained && v.findViewById(R.id.loading).getVisibility() == View.GONE) {
            new InstagramThread().start();
            if(getListAdapter() == null) v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the UI thread. items is handed to the UI thread only after parsing ends, and it is
     * never changed afterwards.
     */
    private class InstagramThread extends Thread {
        private ArrayList<InstaObj> items;

        @Override
        public void run() {
            super.run();
            // The URL comes from the first "social" record that matches type and typeid. The
            // request sends no parameters.
            String response = Internet.request(DB.getFirstObject("social", type, typeid).get("instagramsearchurl"), null);

            items = new ArrayList<InstaObj>();

            // A failure partway through keeps the results read before it, so a partly broken
            // response still shows its leading entries.
            try{
                JSONObject jo = new JSONObject(response);
                JSONArray jar = jo.getJSONArray("results");
                int len = jar.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = jar.getJSONObject(i);
                    items.add(new InstaObj(jobj));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // getActivity returns null once the fragment is detached; in that case the results are
            // dropped.
            if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setListAdapter(new InstaAdapter(getActivity(), items));
                        v.findViewById(R.id.loading).setVisibility(View.GONE);
                    }
                });
        }
    }

    private class InstaObj {
        public String url;
        public String username;
        public String profilepictureurl;
        public String date;
        public String caption;
        /**
         * optString yields an empty string for a missing key, and getView relies on this for date.
         */
        public InstaObj(JSONObject jobj) {
            this.url = jobj.optString("url");
            this.username = jobj.optString("username");
            this.profilepictureurl = jobj.optString("profilepictureurl");
            this.date = jobj.optString("date");
            this.caption = jobj.optString("caption");
        }
    }


    private class InstaAdapter extends ArrayAdapter<InstaObj> {
        /**
         * One loader per adapter, shared by all rows.
         */
        private FastImageLoader fil = new FastImageLoader();

        public InstaAdapter(Context context, List<InstaObj> objects) {
            super(context,0,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_instagram, parent, false);
            }

            InstaObj instaobj = getItem(position);

            ImageView url = ((ImageView)convertView.findViewById(R.id.url));
            TextView username = ((TextView)convertView.findViewById(R.id.username));
            TextView username2 = ((TextView)convertView.findViewById(R.id.username2));
            ImageView profilepictureurl = ((ImageView)convertView.findViewById(R.id.profilepictureurl));
            TextView date = ((TextView)convertView.findViewById(R.id.date));
            TextView caption = ((TextView)convertView.findViewById(R.id.caption));

            // The ImageView's layout size is passed to the loader as the target size.
            int height = url.getLayoutParams().height;
            int width = url.getLayoutParams().width;

            // Clearing first keeps a recycled row from showing the previous item's photo while the
            // new one loads.
            url.setImageDrawable(null);
            fil.DisplayImage(instaobj.url, url, height, width);
            height = profilepictureurl.getLayoutParams().height;
            width = profilepictureurl.getLayoutParams().width;
            fil.DisplayImage(instaobj.profilepictureurl, profilepictureurl, height, width);
            username.setText(instaobj.username);
            username2.setText(instaobj.username);
            // date holds Unix seconds, so 1370000000 becomes 1370000000000 ms. Within 364 days the
            // text looks like "3 hours ago, 10:15", and only the part before the first comma is
            // kept. Older dates come back as absolute dates and are also cut at the first comma.
            // A result without a date shows none.
            date.setText(instaobj.date.isEmpty() ? "" : DateUtils.getRelativeDateTimeString(getActivity(), Long.parseLong(instaobj.date) * 1000, DateUtils.MINUTE_IN_MILLIS, 364 * DateUtils.DAY_IN_MILLIS, 0).toString().split(",")[0]);
            caption.setText(instaobj.caption);

            return convertView;
        }

    }
}
