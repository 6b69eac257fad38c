/*
 * Lets the user pick a contact from a searchable list and set the audio named by the launching
 * intent's data as that contact's custom ringtone. onCreate builds the screen only when
 * PermissionUtils.checkPermissions passes; otherwise a granted result for request code 1244 builds
 * it later. Typing in the search field refilters the ContactManager and rebuilds the list. Tapping
 * a row calls setRingtoneForContact, which prepares the contact update and keeps it in fields. The
 * update is applied at once if write-contacts permission is held, or later when a grant arrives
 * under code 124; either way the activity finishes through MainActivity.runWithAd.
 */
package talnobex.music.mp3cutter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import contacts.data.ContactManager;
import contacts.data.model.ContactItem;
import helper.permission.util.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ChooseContactActivity extends ListActivity implements TextWatcher {
    /**
     * Contact tapped last; the permission callback reads it for the success toast.
     */
    ContactItem selectedContact;
    private ContactManager contactManager;
    private TextView searchFilterView;
    /**
     * Data URI of the launching intent; setRingtoneForContact turns its string form into a File
     * path.
     */
    private Uri ringtoneUri;

    /**
     * Pending update: these three fields are filled by setRingtoneForContact and replayed in
     * onRequestPermissionsResult under code 124, so they stay null until a row has been tapped.
     */
    Uri contactUri;
    ContentResolver contentResolver;
    ContentValues contactValues;

    /**
     * Base URI; appending a contact id gives the single-contact URI, e.g. id "42" yields the
     * contacts URI ending in /42.
     */
    private Uri getContactsUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field's current text instead of the Editable argument; both hold the same text
        // here.
        String query = searchFilterView.getText().toString();
        // Filtering runs only when the permission check passes; otherwise the list keeps its
        // previous rows.
        if (PermissionUtils.checkPermissions(this)) {
            Log.wtf("textchange", "triggered");
            // Any exception from filtering or rebuilding is swallowed, so the list simply keeps
            // its old contents.
            try {
                contactManager.setFilter(query);
                populateContactList();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a new adapter from the manager's current filter on every call.
     */
    public void populateContactList() {
        try {
            final ArrayList<ContactItem> contacts = contactManager.getContacts();
            final ContactAdapter adapter = new ContactAdapter(this, contacts);
            getListView().setAdapter(adapter);
            // The listener captures this call's list, so a tapped position maps to exactly the
            // rows the adapter shows.
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                    setRingtoneForContact(contacts.get(position));
                }
            });
        } catch (SecurityException e) {
            Log.e("Ringdroid", e.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // When the check fails no views are built, and the screen stays empty until a grant under
        // code 1244 calls setupViews.
        if (PermissionUtils.checkPermissions(this)) {
            setupViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
        // Code 124 covers the write-contacts step of setting a ringtone.
        if (requestCode == 124) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                // Depends on setRingtoneForContact having already filled contactUri, contactValues
                // and selectedContact, including any media-store copy.
                contentResolver.update(contactUri, contactValues, null, null);
                Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + "\n" + selectedContact.getName(), Toast.LENGTH_SHORT).show();
                MainActivity.runWithAd(new OnFinishCallback() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
            } else {
                // On denial, a dialog offers to ask again under the same code 124, so a later
                // grant comes back to the branch above.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("Permission necessary");
                builder.setMessage("Your Contacts access permission is necessary");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ChooseContactActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 124);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if (requestCode == 1244 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            setupViews();
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void setupViews() {
        // The manager is created first because populateContactList, called at the end of this
        // method, reads from it.
        contactManager = new ContactManager(this);
        setTitle(R.string.choose_contact_title);
        ringtoneUri = getIntent().getData();
        setContentView(R.layout.choose_contact);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.searchFilterView = findViewById(R.id.search_filter);
        if (this.searchFilterView != null) {
            this.searchFilterView.addTextChangedListener(this);
        }
        // The banner container is shown only after an ad loads, through onAdLoaded below.
        final LinearLayout ad_banner_layout = findViewById(R.id.ad_banner_layout);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.addmob_bannar));
        ad_banner_layout.removeAllViews();
        ad_banner_layout.addView(mAdView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequest.addTestDevice(getResources().getString(R.string.sabet_redmi4x));
        adRequest.addTestDevice(getResources().getString(R.string.office_walton));
        adRequest.addTestDevice(getResources().getString(R.string.asif_c9pro));
        adRequest.addTestDevice(getResources().getString(R.string.joy_RN4));
        adRequest.addTestDevice(getResources().getString(R.string.office_mia3));
        adRequest.addTestDevice(getResources().getString(R.string.asif_9Tpro));
        adRequest.addTestDevice(getResources().getString(R.string.sabet_op7t));
        mAdView.loadAd(adRequest.build());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad_banner_layout.setVisibility(View.VISIBLE);
            }
        });

        Spinner filterSpinner = findViewById(R.id.spinner_serach);
        populateContactList();
    }

    /**
     * Stores the selection and builds the pending contact update in fields, so the permission
     * callback can apply it later.
     */
    private void setRingtoneForContact(ContactItem contact) {
        selectedContact = contact;
        contactUri = Uri.withAppendedPath(getContactsUri(), contact.getId());
        contentResolver = getContentResolver();
        contactValues = new ContentValues();
        // Treats the URI's string form as a file path, so the intent data must be a plain path for
        // the file to be read.
        File new_file = new File(ringtoneUri.toString());
        // Above Android 9 (API 28), the file is copied into the media store as an audio entry
        // marked as a ringtone, and the new entry's content URI becomes the custom ringtone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // copy the audio file into the media store and use the new entry as ringtone
            ContentValues mediaValues = new ContentValues();
            mediaValues.put(MediaStore.Audio.Media.DISPLAY_NAME, new_file.getName());
            mediaValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            mediaValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaValues);
            try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                // The whole file is read into one array sized from its length, which is cast to
                // int.
                int size = (int) new_file.length();
                byte[] bytes = new byte[size];

                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(new_file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                outputStream.write(bytes);
                outputStream.close();
                outputStream.flush();
            } catch (Exception ex) {
                // Without a copy there is no ringtone to set.
                return;
            }
            // The ringtone value is set only when the insert returned an entry.
            if (uri != null)
                contactValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, uri.toString());
        } else {
            // On API 28 and below, the intent's URI string is stored as it is.
            contactValues.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtoneUri.toString());
        }
        // The update runs here only if write permission is already held; otherwise the method ends
        // and the stored fields wait for a grant under code 124.
        if (PermissionUtils.checkWriteContactsPermission(this)) {
            contentResolver.update(contactUri, contactValues, null, null);
            Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + "\n" + contact.getName(), Toast.LENGTH_SHORT).show();
            // Finishing is deferred until runWithAd calls onFinish.
            MainActivity.runWithAd(new OnFinishCallback() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
        }
    }

}
