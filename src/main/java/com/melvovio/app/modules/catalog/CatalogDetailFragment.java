package com.melvovio.app.modules.catalog;

import com.melvovio.app.modules.DetailFragment;

/**
 * Detail screen for a row of the catalog table.
 */
public class CatalogDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "catalog";
	}
}
