/*
 * Robolectric tests for ChooseContactActivity, run against a fake contacts provider backed by an
 * in-memory SQLite table, with a temporary audio file passed as the intent data. Each test grants
 * permissions and builds the activity through open(). It then reads the shown rows with shownNames
 * and clicks a row with tap. Results are checked with ringtoneOf, which reads the table directly,
 * and with assertGivenTo, which checks the success toast and that the activity is finishing.
 * Permission tests deliver request results by hand, using code 1244 for reading and 124 for
 * writing.
 */
package talnobex.music.mp3cutter;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {
    /**
     * These bytes are written to the temporary file, and the MediaStore test compares the copied
     * stream against them byte for byte.
     */
    private static final byte[] AUDIO = {73, 68, 51, 4, 0, 1, 2, 3};
    /**
     * The table inserts Carol, Alice, Bob, so expecting this order shows the activity sorts by
     * name.
     */
    private static final List<String> ALL = Arrays.asList("Alice", "Bob", "Carol");
    /**
     * This field is static so the provider, which Robolectric instantiates itself, can reach the
     * database created in setUp. Each test replaces it.
     */
    private static SQLiteDatabase phoneContacts;
    private final Application app = RuntimeEnvironment.getApplication();
    private File ringtone;

    // The phone's contacts.
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Passes the app's selection, arguments and sort order straight to the table and ignores
         * the uri. The name filter and ordering therefore really run in SQLite.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return phoneContacts.query("contacts", columns, selection, args, null, null, order);
        }
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Ignores the given selection and updates only the row whose _id is the uri's last
            // path segment. The app must therefore address a single contact uri.
            return phoneContacts.update("contacts", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        // create(null) gives a fresh in-memory database for each test, so ringtones written in one
        // test never show up in another.
        phoneContacts = SQLiteDatabase.create(null);
        phoneContacts.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
        // Rows get _id 1, 2, 3 in insert order, so Carol is 1, Alice 2 and Bob 3, and every
        // custom_ringtone starts as NULL.
        phoneContacts.execSQL("INSERT INTO contacts (display_name) VALUES ('Carol'), ('Alice'), ('Bob')");
        // Registers the fake under the contacts authority, so queries to ContactsContract uris
        // resolve to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ringtone = File.createTempFile("cut", ".mp3");
        Files.write(ringtone.toPath(), AUDIO);
    }

    /**
     * Permissions are granted before the build, so the check the activity makes during setup()
     * sees them. setup() drives the activity through create, start and resume.
     */
    private ChooseContactActivity open(String... granted) {
        shadowOf(app).grantPermissions(granted);
        Intent intent = new Intent(app, ChooseContactActivity.class).setData(Uri.parse(ringtone.getPath()));
        return Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();
    }

    private static List<String> shownNames(ChooseContactActivity activity) {
        ListView list = activity.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is rendered through the adapter instead of reading visible children. Rows
            // that would be off screen are still counted, and the text is whatever getView sets.
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    private static void tap(ChooseContactActivity activity, int position) {
        // The row view is passed as null, so only the position and the id 0 reach the click
        // listener.
        activity.getListView().performItemClick(null, position, 0);
    }

    private static String ringtoneOf(String name) {
        // Reads the table directly, bypassing the provider. A NULL result means the contact was
        // never given a ringtone.
        try (Cursor c = phoneContacts.rawQuery("SELECT custom_ringtone FROM contacts WHERE display_name = ?", new String[]{name})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void assertGivenTo(ChooseContactActivity activity, String name) {
        // The expected toast is the success text, a newline, then the contact's name.
        assertEquals(activity.getString(R.string.success_contact_ringtone) + "\n" + name, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensChooserListingContactsByName() {
        ChooseContactActivity activity = open(READ_CONTACTS);
        assertEquals(activity.getString(R.string.choose_contact_title), activity.getTitle().toString());
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(ALL, shownNames(activity));
        // Idling the main looper runs the ad view's posted load callback. Only after that is the
        // banner layout expected to be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner_layout).getVisibility());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchNarrowsListAndTapPicksFromIt() {
        ChooseContactActivity activity = open(READ_CONTACTS, WRITE_CONTACTS);
        TextView search = activity.findViewById(R.id.search_filter);
        // Typing "o" leaves Bob and Carol. Tapping position 1 must pick from this narrowed list,
        // giving Carol, whereas position 1 in the full list would be Bob.
        search.setText("o");
        assertEquals(Arrays.asList("Bob", "Carol"), shownNames(activity));
        tap(activity, 1);
        assertGivenTo(activity, "Carol");
    }

    @Test
    public void tapCopiesFileIntoMediaStoreForContact() {
        ChooseContactActivity activity = open(READ_CONTACTS, WRITE_CONTACTS);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The test expects the app's first MediaStore insert to come back as
        // EXTERNAL_CONTENT_URI/1. Any output stream opened on that uri writes into copy.
        Uri entry = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(app.getContentResolver()).registerOutputStream(entry, copy);
        tap(activity, 0);
        // Without the SDK override used in a later test, the contact gets the MediaStore entry's
        // uri, not the file path.
        assertEquals(entry.toString(), ringtoneOf("Alice"));
        assertArrayEquals(AUDIO, copy.toByteArray());
        assertGivenTo(activity, "Alice");
        ContentValues media = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(ringtone.getName(), media.get(Media.DISPLAY_NAME));
        assertEquals("audio/mpeg", media.get(Media.MIME_TYPE));
        assertEquals(true, media.get(Media.IS_RINGTONE));
    }

    @Test
    public void tapWithoutFileToCopyGivesNoRingtone() {
        ChooseContactActivity activity = open(READ_CONTACTS, WRITE_CONTACTS);
        // With the file gone before the tap, the test expects no ringtone to be set and no success
        // toast to appear.
        ringtone.delete();
        tap(activity, 0);
        assertNull(ringtoneOf("Alice"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapUpToSdk28GivesFilePathToContact() {
        ChooseContactActivity activity = open(READ_CONTACTS, WRITE_CONTACTS);
        // SDK_INT is lowered to 28 after the activity is built, so only the tap sees it. The
        // contact then gets the plain file path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        tap(activity, 0);
        assertEquals(ringtone.getPath(), ringtoneOf("Alice"));
        assertGivenTo(activity, "Alice");
    }

    @Test
    public void withoutReadPermissionAsksAndListsOnlyOnGrant() {
        // No permissions are granted, so setup asks for READ_CONTACTS under code 1244.
        ChooseContactActivity activity = open();
        assertEquals(1244, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1244, new String[]{READ_CONTACTS}, new int[]{PERMISSION_DENIED});
        // After a denial the list view is never created, so android.R.id.list is not found.
        assertNull(activity.findViewById(android.R.id.list));
        // The grant is recorded on the shadow before the result is delivered, so any permission
        // check the app repeats agrees with the reported result.
        shadowOf(app).grantPermissions(READ_CONTACTS);
        activity.onRequestPermissionsResult(1244, new String[]{READ_CONTACTS}, new int[]{PERMISSION_GRANTED});
        assertEquals(ALL, shownNames(activity));
    }

    @Test
    public void withoutWritePermissionAsksAgainOnDenialAndAppliesOnGrant() {
        ChooseContactActivity activity = open(READ_CONTACTS);
        String[] asked = {WRITE_CONTACTS};
        // Read is granted but write is not, so the tap asks for WRITE_CONTACTS under code 124 and
        // writes nothing yet.
        tap(activity, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertNull(ringtoneOf("Alice"));
        // The denial shows a dialog. Its positive button asks again, which shows up as a new
        // request object with the same code once the looper idles.
        activity.onRequestPermissionsResult(124, asked, new int[]{PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE_CONTACTS);
        // Granting and then delivering code 124 applies the ringtone to Alice, the contact tapped
        // earlier, without a second tap.
        activity.onRequestPermissionsResult(124, asked, new int[]{PERMISSION_GRANTED});
        // Only the prefix is checked, because this test does not pin down the media entry's id.
        assertTrue(ringtoneOf("Alice").startsWith(Media.EXTERNAL_CONTENT_URI + "/"));
        assertGivenTo(activity, "Alice");
    }
}
