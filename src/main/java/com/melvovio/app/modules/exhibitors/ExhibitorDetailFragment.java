/*
 * Points the inherited DetailFragment at the "exhibitors" table, the only change it makes.
 */
package com.melvovio.app.modules.exhibitors;

import com.melvovio.app.modules.DetailFragment;

public class ExhibitorDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		// Same name as ModuleUtil.TABLE_EXHIBITORS; keep the two in step.
		return "exhibitors";
	}
}
