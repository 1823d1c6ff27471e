/*
 * Edits the profile of one attendee, loaded from the local database by the "attendeeid" argument,
 * and sends the changes to the server. setup fills the text fields from the attendee record. The
 * picture can be replaced from the camera or gallery, or removed; every route goes through one
 * local image file named by getPath. The Save menu item passes the field texts, the image URL and
 * that file to ProfileRequest.update and shows a progress dialog that onComplete or onError later
 * closes.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.profile.util.ProfileRequest;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Listens for ProfileRequest results after a save, and for clicks on the picture view.
 */
public class EditProfileFragment extends BaseFragment implements ProfileRequest.ProfileRequestListener, View.OnClickListener {

	/**
	 * Set only in save, so the result callbacks check it for null before dismissing it.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the Save item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, SAVE, 0, getString(R.string.save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view is reused, it must be detached from any previous parent first, because
		// Android rejects adding a view that already has one. The retained flag makes
		// onActivityCreated skip setup so unsaved edits stay in the fields.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	/**
	 * Menu item id given to the Save item and matched in onOptionsItemSelected.
	 */
	private final int SAVE = 769;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SAVE:
			save();
			break;

		default:
			break;
		}
		// The superclass still receives every item, including Save, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loaded in setup. picture, delete, getPath and save all read it, so setup must run before any
	 * of them.
	 */
	private TCObject attendee;

	private EditText firstname;
	private EditText name;
	private EditText title;
	private EditText company;
	private EditText description;
	private EditText country;
	private EditText email;
	private EditText phonenr;

	private ImageView image;

	private TextView initial;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On a retained view the fields, listeners and attendee from the first run are kept as
		// they are.
		if (!retained) {
			initial = (TextView) getView().findViewById(R.id.initial);

			image = (ImageView) getView().findViewById(R.id.image);
			
			firstname = (EditText) getView().findViewById(R.id.firstname);
			name = (EditText) getView().findViewById(R.id.name);
			title = (EditText) getView().findViewById(R.id.title);
			company = (EditText) getView().findViewById(R.id.company);
			description = (EditText) getView().findViewById(R.id.description);
			country = (EditText) getView().findViewById(R.id.country);
			email = (EditText) getView().findViewById(R.id.email);
			phonenr = (EditText) getView().findViewById(R.id.phonenr);

			getView().findViewById(R.id.picture).setOnClickListener(this);

			setup();
		}
	}

	private void setup() {
		// The fragment needs an "attendeeid" string in its arguments; the DB lookup below uses it
		// as the id.
		String attendeeid = getArguments().getString("attendeeid");

		attendee = DB.getFirstObject("attendees", "id", attendeeid);

		// With a stored image URL the picture is loaded from it; otherwise the initials view takes
		// the picture's place.
		if (attendee.has("imageurl")) {
			FastImageLoader fast = new FastImageLoader();
			fast.DisplayImage(attendee.get("imageurl"), image);
		} else {
			image.setVisibility(View.GONE);
			initial.setVisibility(View.VISIBLE);

			// Builds up to two initials from first name plus name. For example, "Ann" and "Lee"
			// give "AL". Extra spaces are skipped, so "Ann" with an empty name gives just "A", and
			// an empty first name takes the name's letter.
			initial.setText(Converter.getInitial(attendee.get("firstname") + " " + attendee.get("name")));

		}

		firstname.setText(attendee.get("firstname"));
		name.setText(attendee.get("name"));
		// The record's "function" value is edited in the title field.
		title.setText(attendee.get("function"));
		company.setText(attendee.get("company"));
		description.setText(attendee.get("description"));
		country.setText(attendee.get("country"));
		email.setText(attendee.get("email"));
		phonenr.setText(attendee.get("phonenr"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture:
			picture();
			break;

		default:
			break;
		}
	}

	private void picture() {

		CharSequence[] items;
		// Delete is offered only when there is a picture to remove, either a stored URL or a local
		// file. The item order sets the indexes 0, 1 and 2 that the listener below switches on.
		if (attendee.has("imageurl") || new File(getPath()).exists()) {
			items = new CharSequence[] {
					getString(R.string.takepic), getString(R.string.opengallery),
					getString(R.string.delete)
			};
		} else {
			items = new CharSequence[] {
					getString(R.string.takepic), getString(R.string.opengallery)
			};
		}

		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					camera();
					break;
				case 1:
					gallery();
					break;
				case 2:
					delete();
					break;

				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int CODE_CAMERA = 0;
	private static final int CODE_GALLERY = 1;

	private void camera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// The camera writes the full image straight to the shared path, so handleCamera reads the
		// file and needs no intent data.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPath())));
		getActivity().startActivityForResult(cameraIntent, CODE_CAMERA);
	}

	private void gallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getActivity().startActivityForResult(galleryIntent, CODE_GALLERY);
	}

	private void delete() {
		// The URL is set to an empty string, and save later sends that string as the image URL.
		attendee.vars.put("imageurl", "");

		image.setVisibility(View.GONE);
		initial.setVisibility(View.VISIBLE);

		initial.setText(Converter.getInitial(attendee.get("firstname") + " " + attendee.get("name")));

		// The local copy is removed too, so picture no longer offers Delete unless a URL remains.
		File f = new File(getPath());
		if (f.exists())
			f.delete();

	}

	private String getPath() {
		// Holds one file per attendee, for example id 42 gives MelvoVio/form42.png. Camera,
		// gallery copy, decode, upload and delete all use this same path.
		return Environment.getExternalStorageDirectory() + "/MelvoVio/form" + attendee.get("id") + ".png";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the current picture stays on screen.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case CODE_CAMERA:
				handleCamera();
				break;
			case CODE_GALLERY:
				handleGallery(data);
				break;

			default:
				break;
			}
	}

	private void handleCamera() {
		setBitmap();
	}

	private void handleGallery(Intent data) {
		// The DATA column gives the file-system path of the picked image, which is then copied to
		// the shared path.
		Uri selectedImage = data.getData();

		String[] filePathColumn = {
			MediaStore.Images.Media.DATA
		};

		Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		// Only the first row is read; one picked image gives one row.
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String filePath = cursor.getString(columnIndex);
		cursor.close();

		try {
			File src = new File(filePath);
			File dest = new File(getPath());

			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception x) {
			x.printStackTrace();
			// Nothing was copied, so the picture stays as it was.
			return;
		}

		setBitmap();
	}

	private void setBitmap() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at reduced size to save memory; the decoder divides each side by a power of two,
		// so a 3000 by 2000 photo comes out near 1500 by 1000.
		options.inSampleSize = 3;
		Bitmap bmp = BitmapFactory.decodeFile(getPath(), options);

		try {
			// Overwrites the source file with the reduced image as PNG, so the upload in save
			// sends the smaller picture. PNG is lossless, so the quality value 100 has no effect.
			FileOutputStream out = new FileOutputStream(getPath());
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		image.setImageBitmap(bmp);

		// The new picture replaces the initials.
		image.setVisibility(View.VISIBLE);
		initial.setVisibility(View.GONE);
	}

	private void save() {
		// The argument order here matters: company comes before title, and the event id and
		// current image URL come from the attendee record, not the fields.
		ProfileRequest.update(this,
				getActivity(),
				attendee.get("eventid"),
				firstname.getText().toString(),
				name.getText().toString(),
				company.getText().toString(),
				title.getText().toString(),
				email.getText().toString(),
				phonenr.getText().toString(),
				description.getText().toString(),
				country.getText().toString(),
				attendee.get("imageurl", ""),
				new File(getPath()));

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		// The dialog cannot be dismissed by the user, so it stays up until onComplete or onError
		// closes it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onComplete() {
		if(dialog != null && dialog.isShowing()) dialog.dismiss();
		// On success the screen is left as if back were pressed.
		getActivity().onBackPressed();
	}

	@Override
	public void onError() {
		if(dialog != null && dialog.isShowing()) dialog.dismiss();
		// On failure the screen stays open with the edits intact, so the user can save again.
		Toast.makeText(getActivity(), R.string.somethingwrong, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the local picture file when the view goes away, so a later visit starts without
		// it.
		File f = new File(getPath());
		if(f.exists())f.delete();
	}

}
