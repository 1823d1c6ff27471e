/*
 * Shows a Facebook feed for an app, venue or event as a list of rows, each with its own layout
 * chosen by post kind. onActivityCreated starts parseFacebookTask, which asks the backend's
 * "getFacebook" call for the feed in the background. It turns each post into a TCListObject2 and
 * hands it to the UI thread through publishProgress, so rows can appear while parsing goes on. The
 * fragment keeps its inflated view and the loading indicator's visibility, and uses them to avoid
 * starting a second fetch. Tapping a row that carries a link opens it in the app's web view.
 */
package com.melvovio.app.modules.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.User;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFragment extends ListFragment {
    private String type;
    private String typeid;
    /**
     * v is the inflated layout, reused for as long as this instance lives. retained is set once
     * onCreateView has handed back that same view, which means the feed already on screen is not
     * fetched again.
     */
    private View v;
    private boolean retained;

    /**
     * The values go into the fields and into the arguments bundle. onActivityCreated reads them
     * back from the bundle, so the bundle is what counts once the system re-creates the fragment.
     */
    public static FacebookFragment newInstance(String type, String typeid) {
        FacebookFragment fr = new FacebookFragment();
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
        // The inflated view is kept across onCreateView calls. A reused view must be detached from
        // its old parent first, if it still has one, because a view that has a parent cannot be
        // added again. Setting retained stops onActivityCreated from fetching again.
        if (v == null) {
            v = inflater.inflate(R.layout.listview_social, container, false);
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
        // onPreExecute makes the loading indicator visible and onPostExecute hides it, so a
        // visible indicator means a task is still running. The layout must start with the
        // indicator gone for any fetch to happen.
        if (!retained && v.findViewById(R.id.loading).getVisibility() == View.GONE) {
            new parseFacebookTask().execute();
        }
    }

    /**
     * Parsing runs in doInBackground, but list is written only in onProgressUpdate, which runs on
     * the UI thread.
     */
    private class parseFacebookTask extends AsyncTask<Void, TCListObject2, List<TCListObject2>> {
        List<TCListObject2> list;
        TCListObject2.TCListObjectAdapter2 adapter;
        /**
         * True means an adapter was already set before this run: the old rows stay on screen and
         * are replaced only in onPostExecute. False means the empty list was bound at once and
         * fills as items arrive.
         */
        boolean newAdapter = true;

        @Override
        protected void onPreExecute() {
            list = new ArrayList<TCListObject2>();

            if (getListAdapter() == null) {
                newAdapter = false;
                adapter = new TCListObject2.TCListObjectAdapter2(list);
                setListAdapter(adapter);
            }

            v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected List<TCListObject2> doInBackground(Void... nothing) {
            List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            // App.typeid "5" asks for the app's own feed, keyed by App.id, whatever this fragment
            // was given. Otherwise type "venueid" picks a venue feed and any other type picks an
            // event feed, both keyed by typeid.
            if (App.typeid.equals("5")) {
                postparams.add(new BasicNameValuePair("type", "app"));
                postparams.add(new BasicNameValuePair("id", App.id));
            } else {
                if (type.equals("venueid")) {
                    postparams.add(new BasicNameValuePair("type", "venue"));
                    postparams.add(new BasicNameValuePair("id", typeid));
                } else {
                    postparams.add(new BasicNameValuePair("type", "event"));
                    postparams.add(new BasicNameValuePair("id", typeid));
                }
            }
            postparams.add(new BasicNameValuePair("lang", User.getLanguage(getActivity(), typeid)));
            try{
                // The response holds the feed as a string under object "0", key "json", which is
                // parsed a second time. Any failure up to the loop, including a missing key, is
                // swallowed by the outer catch, and no rows are added.
                JSONObject call = new JSONObject(Internet.request("getFacebook", postparams));
                JSONObject jo = new JSONObject(call.getJSONObject("0").getString("json"));
                // The hash is URL-encoded because it goes into the query string of photo picture
                // URLs as access_token.
                String hash = URLEncoder.encode(call.getString("hash"), "UTF-8");

                if(jo.has("data")){
                    JSONArray ar = jo.getJSONArray("data");
                    int len = ar.length();
                    for (int i = 0; i < len; i++) {
                        // Each post has its own try. A post that lacks "type" or "from", a video
                        // without "source", or a date that fails to parse is skipped, and the
                        // remaining posts still load.
                        try {
                            JSONObject o = ar.getJSONObject(i);

                            TCListObject2 tcobj = new TCListObject2();
                            // This local type hides the fragment's field inside the loop body;
                            // here it is the post's kind.
                            String type = o.getString("type");
                            // A null id marks a post with nothing to open; onListItemClick ignores
                            // such rows.
                            if(o.has("link"))
                                tcobj.id = o.getString("link");
                            else
                                tcobj.id = null;

                            if (o.has("created_time")) {
                                // Z expects a numeric offset such as +0000. Any other form throws
                                // and skips the post.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                                Date d = format.parse(o.getString("created_time"));
                                tcobj.time = d;
                                tcobj.params.put(R.id.timeago, Converter.dateToTimeAgo(d));
                            }

                            if (type.equals("photo")) {
                                tcobj.celLayout = R.layout.cell_fbphoto;
                                // The photo comes from the Graph picture endpoint for object_id,
                                // authorised with the hash. In every branch, the author's avatar
                                // goes to img and the author's name to the text view.
                                tcobj.imgs.put(R.id.img, "https://graph.facebook.com/"+o.getString("object_id")+"/picture?access_token="+hash);

                                JSONObject user = o.getJSONObject("from");

                                if (user.has("id"))
                                    tcobj.img = "https://graph.facebook.com/" + user.getString("id") + "/picture";
                                if (user.has("name"))
                                    tcobj.params.put(R.id.text, user.getString("name"));

                                // message wins over story when both are present.
                                if (o.has("message"))
                                    tcobj.params.put(R.id.message, o.getString("message"));
                                else if (o.has("story"))
                                    tcobj.params.put(R.id.message, o.getString("story"));

                            } else if (type.equals("link")) {
                                tcobj.celLayout = R.layout.cell_fblink;

                                JSONObject user = o.getJSONObject("from");

                                if (user.has("id"))
                                    tcobj.img = "https://graph.facebook.com/" + user.getString("id") + "/picture";

                                if (user.has("name"))
                                    tcobj.params.put(R.id.text, user.getString("name"));

                                if (o.has("picture"))
                                    tcobj.imgs.put(R.id.img, o.getString("picture"));

                                if (o.has("name"))
                                    tcobj.params.put(R.id.name, o.getString("name"));

                                if (o.has("description"))
                                    tcobj.params.put(R.id.description, o.getString("description"));

                            } else if (type.equals("video")) {
                                tcobj.celLayout = R.layout.cell_fbvideo;

                                JSONObject user = o.getJSONObject("from");

                                if (user.has("id"))
                                    tcobj.img = "https://graph.facebook.com/" + user.getString("id") + "/picture";

                                if (user.has("name"))
                                    tcobj.params.put(R.id.text, user.getString("name"));

                                if (o.has("name"))
                                    tcobj.params.put(R.id.name, o.getString("name"));

                                if (o.has("description"))
                                    tcobj.params.put(R.id.description, o.getString("description"));

                                tcobj.html = o.getString("source");

                            } else if (type.equals("status")) {
                                tcobj.celLayout = R.layout.cell_fbstatus;

                                JSONObject user = o.getJSONObject("from");


                                if (user.has("id"))
                                    tcobj.img = "https://graph.facebook.com/" + user.getString("id") + "/picture";

                                if (user.has("name"))
                                    tcobj.params.put(R.id.text, user.getString("name"));

                                if (o.has("message"))
                                    tcobj.params.put(R.id.description, o.getString("message"));

                            } else {
                                // Any kind other than photo, link, video or status falls through
                                // to the event cell.
                                tcobj.celLayout = R.layout.cell_fbevent;

                                JSONObject user = o.getJSONObject("from");

                                if (user.has("id"))
                                    tcobj.img = "https://graph.facebook.com/" + user.getString("id") + "/picture";

                                if (user.has("name"))
                                    tcobj.params.put(R.id.text, user.getString("name"));

                                if (o.has("picture"))
                                    tcobj.imgs.put(R.id.img, o.getString("picture"));

                                if (o.has("name"))
                                    tcobj.params.put(R.id.name, o.getString("name"));

                                if (o.has("story"))
                                    tcobj.params.put(R.id.description, o.getString("story"));
                            }

                            if (tcobj.celLayout != 0)
                                publishProgress(tcobj);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(TCListObject2... values) {
            // The item joins the list the adapter may already hold. notifyDataSetChanged is called
            // only when that adapter is the one currently bound.
            list.add(values[0]);
            if (!newAdapter)
                adapter.notifyDataSetChanged();
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<TCListObject2> result) {
            v.findViewById(R.id.loading).setVisibility(View.GONE);
            // Here the earlier adapter is swapped for one over the finished list in a single step,
            // so the old rows never show half-filled.
            if (newAdapter) {
                adapter = new TCListObject2.TCListObjectAdapter2(list);
                setListAdapter(adapter);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows are clickable only when the post had a link, which is stored in id; for the others
        // nothing happens.
        TCListObject2 tco = (TCListObject2) l.getAdapter().getItem(position);
        TextView text = (TextView) v.findViewById(R.id.text);
        String title = getString(R.string.app_name);

        if (text != null)
            title = text.getText().toString();

        if (tco.id != null) {
            Intent intent = new Intent();
            intent.putExtra("url", tco.id);
            Navigation.open(getActivity(), intent, Navigation.WEBVIEW, getString(R.string.detail));
        }
    }
}
