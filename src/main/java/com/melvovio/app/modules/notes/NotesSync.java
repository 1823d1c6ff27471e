/*
 * Syncs user notes between the local "note" table and a remote service, and runs each operation on
 * its own background thread so the public methods return at once. Add, remove and send build form
 * parameters and pass them to Internet.request under an action name. Fetch parses the JSON reply
 * and inserts notes whose guid is not yet stored. Local types and server object names differ:
 * outgoing code maps "catalog" to "catalogitem" and pluralizes, and incoming code reverses this.
 */
package com.melvovio.app.modules.notes;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotesSync {

    /**
     * Action names, passed as the first argument to Internet.request, that pick the server
     * operation.
     */
    private static final String ADD_NOTES = "addNote";
    private static final String REMOVE_NOTES = "removeNote";
    private static final String GET_NOTES = "getNotes";
    private static final String SEND_NOTE = "sendNote";
    
    /**
     * Adds a note to the server
     */
    public static void add(Context context, String userid, TCObject note) {
        // The call returns before the request is made, and the caller gets no result or error
        // back.
        AddThread thread = new AddThread(context, userid, note);
        thread.start();
    }

    /**
     * Removes a note from the server
     */
    public static void remove(TCObject note) {
        RemoveThread thread = new RemoveThread(note);
        thread.start();
    }
    
    public static void get(String userid) {
        // A null userid starts no thread, so nothing is fetched.
        if(userid == null) {
            // no userid, no retrieving
        }
        else {
            GetThread thread = new GetThread(userid);
            thread.start();
        }
    }
    
    /**
     * Uploads every locally stored note together with the user's email.
     */
    public static void sendNotes(Context context) {
        SendThread thread = new SendThread(context);
        thread.start();
    }

    private static class AddThread extends Thread {
        private Context context;
        private String userid;
        private TCObject note;

        public AddThread(Context context, String userid, TCObject note) {
            this.context = context;
            this.userid = userid;
            this.note = note;
        }

        @Override
        public void run() {
            super.run();
            
            // Maps the local type to the server's object name, for example "catalog" becomes
            // "catalogitem", "exhibitor" becomes "exhibitors", and "sessions" or "note" stay
            // unchanged.
            String type = note.get("type", "note");

            type = type.replace("catalog", "catalogitem");
            if(!type.equals("note") && !type.equals("catalogitem") && !type.endsWith("s")) {
                type += "s";
            }

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("appid", App.id));
            // The ids fall back to "0" when the note has no value for them.
            parameters.add(new BasicNameValuePair("objectid", note.get("typeid", "0")));
            parameters.add(new BasicNameValuePair("object", type));
            parameters.add(new BasicNameValuePair("title", note.get("title")));
            parameters.add(new BasicNameValuePair("message", note.get("text")));
            parameters.add(new BasicNameValuePair("guid", note.get("guid")));
            parameters.add(new BasicNameValuePair("email", EmailDialog.getEmail(context)));
            parameters.add(new BasicNameValuePair("userid", userid));
            parameters.add(new BasicNameValuePair("eventid", note.get("eventid", "0")));
            parameters.add(new BasicNameValuePair("venueid", note.get("venueid", "0")));
            
            Internet.request(ADD_NOTES, parameters);
        }
    }
    
    private static class GetThread extends Thread {
        private String userid;

        public GetThread(String userid) {
            this.userid = userid;
        }

        @Override
        public void run() {
            super.run();
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("appid", App.id));
            parameters.add(new BasicNameValuePair("userid", userid));

            // A null or malformed reply makes the JSONObject constructor throw, which is only
            // printed; entries before a failing one are already inserted.
            String response = Internet.request(GET_NOTES, parameters);
            
            try {
                JSONObject json = new JSONObject(response);
                JSONArray notes = json.getJSONArray("notes");
                int len = notes.length();
                for(int i = 0; i < len; i++)
                {
                    JSONObject note = notes.getJSONObject(i);
                    addNote(note);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        private void addNote(JSONObject json) {
            ContentValues cv = new ContentValues();

            String id;
            // The new id is the highest numeric id plus one, and "+0" makes the ordering numeric,
            // so ids 1, 9 and 10 give 11 rather than 10. An empty table starts at "1".
            if(DB.getSize("note") == 0)
                id = "1";
            else
                id = String.valueOf(Integer.valueOf(DB.getFirstObject("note", "id +0 DESC").get("id")) + 1);

            // Reverses the outgoing mapping: "catalogitem" becomes "catalogitems" and then
            // "catalogs", and "exhibitor" becomes "exhibitors". A missing "object" gives an empty
            // string, which becomes "s".
            String type = json.optString("object");
            if(!type.endsWith("s")) {
                type += "s";
            }
            type = type.replace("catalogitem", "catalog");

            cv.put("id", id);
            cv.put("type", type);
            cv.put("typeid", json.optString("objectid"));
            cv.put("guid", json.optString("guid"));
            cv.put("eventid", json.optString("eventid"));
            cv.put("venueid", json.optString("venueid"));

            cv.put("title", json.optString("title"));
            cv.put("text", json.optString("message"));
            
            // Only the five plural types listed here get a nonzero moduletypeid, and any other
            // type keeps "0".
            String moduletypeid = "0";
            if(type != null) {
            	if(type.equals("exhibitors"))
            		moduletypeid = "2";
            	else if(type.equals("sessions"))
            		moduletypeid = "10";
            	else if(type.equals("sponsors"))
            		moduletypeid = "19";
            	else if(type.equals("speakers"))
            		moduletypeid = "40";
            	else if(type.equals("attendees"))
            		moduletypeid = "14";
            }
            cv.put("moduletypeid", moduletypeid);

            // escape quotes so a server-supplied guid cannot alter the query
            if(DB.getQueryFromDb("SELECT * FROM note WHERE guid == '" + cv.getAsString("guid").replace("'", "''") + "'").size() == 0)
                DB.insert("note", cv);
        }
    }

    private static class RemoveThread extends Thread {

        private TCObject note;

        public RemoveThread(TCObject note) {
            this.note = note;
        }

        @Override
        public void run() {
            super.run();
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("appid", App.id));
            // Only the guid is sent, so the server finds the note by its guid alone.
            parameters.add(new BasicNameValuePair("guid", note.get("guid")));

            Internet.request(REMOVE_NOTES, parameters);
        }
    }
    
    private static class SendThread extends Thread {
        
        private Context context;

        public SendThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            // Reads all rows of the local note table, so the upload always holds the full set, not
            // only new notes.
            List<TCObject> notes = DB.getListFromDb("note");
            JSONArray notesArr = new JSONArray();
            try {
                for(TCObject note : notes) {
                    // Uses the same type mapping as AddThread, so uploads and single adds name
                    // objects the same way.
                    String type = note.get("type", "note");

                    type = type.replace("catalog", "catalogitem");
                    if(!type.equals("note") && !type.equals("catalogitem") && !type.endsWith("s")) {
                        type += "s";
                    }
                    
                    JSONObject noteObj = new JSONObject();
                    noteObj.put("noteDescription", note.get("text"));
                    noteObj.put("noteTitle", note.get("title"));
                    noteObj.put("object", type);
                    // Sends the id of the note's object, or "0" when the note has none.
                    noteObj.put("objectid", note.get("typeid", "0"));
                    
                    notesArr.put(noteObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
                    
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("email", EmailDialog.getEmail(context)));
            parameters.add(new BasicNameValuePair("appid", App.id));
            // The whole array travels as one JSON string in a single form field.
            parameters.add(new BasicNameValuePair("notes", notesArr.toString()));
            
            Internet.request(SEND_NOTE, parameters);
        }
    }
}
