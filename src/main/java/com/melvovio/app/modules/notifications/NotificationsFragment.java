/*
 * Builds one plain text list: every stored push message first, then the signed-in user's undeleted
 * messages. After the list is built, it marks them as read.
 */
package com.melvovio.app.modules.notifications;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications module (65): the push messages received and the signed-in user's messages,
 * which count as read once shown here.
 */
public class NotificationsFragment extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The same string id filters the query and the update below.
		String userid = String.valueOf(UserModule.getUserId(getActivity()));
		List<String> texts = new ArrayList<String>();
		for (TCObject push : DB.getListFromDb("push"))
			texts.add(push.get("message"));
		for (TCObject message : DB.getListFromDb("messages", "deleted == '0' AND userid", userid))
			texts.add(message.get("message"));
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
		ContentValues read = new ContentValues();
		read.put("read", "1");
		// With no where clause, every push row is marked read, not only the ones listed.
		DB.update("push", read, null);
		// This update matches on userid alone, so the user's deleted messages are marked read as
		// well.
		DB.getDatabase().update("messages", read, "userid == ?", new String[] { userid });
	}
}
