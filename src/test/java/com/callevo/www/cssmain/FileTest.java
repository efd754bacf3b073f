/*
 * Tests the screens that attach, list, download and show files and images for tasks and customers,
 * with Robolectric standing in for the phone. Picker plays the host's file and picture pickers,
 * serving files written to a temporary phone folder made before each test, and a registered PDF
 * viewer lets a finished download end in a view intent. Each test opens a form the way the Inbox
 * does through form, follows the screens its buttons start with next and idle, answers pickers
 * with pick or attachPhoto, and checks downloads with request. Results are checked on screen,
 * through sql, and against the stub server's files.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The attachment screens: a task's files and images, the customer's file cabinet, and opening a file. */
public class FileTest extends AppTest {
    /**
     * Lists show dates as dd/MM/yyyy, so files added during the test are expected with this text.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    /**
     * The stub server's document folder. Downloads are compared with its files byte for byte.
     */
    private static final File DOCUMENTS = new File("stubs/server/data/files/DEMO/Documents");
    /** The files on the phone that the host's pickers hand back (through Picker). */
    private static File phone;

    /**
     * The host's file and picture pickers: content://picked/document/NAME answers the file NAME of the phone;
     * content://picked/cloud/NAME answers it without a file path, as a cloud gallery does.
     */
    public static class Picker extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment names the file, and the first segment decides whether a file
            // path is given.
            File file = new File(phone, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA});
            // The provider returns one row: the display name, the size in bytes, and the data
            // path, which is null for cloud URIs.
            cursor.addRow(new Object[] {file.getName(), file.length(), uri.getPathSegments().get(0).equals("cloud") ? null : file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The content is opened read-only from the phone folder.
            return ParcelFileDescriptor.open(new File(phone, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Robolectric that the provider was created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() throws Exception {
        // Each test gets a new folder. It lives in a static field because the provider instance
        // Robolectric creates has no link to the test.
        phone = Files.createTempDirectory("phone").toFile();
        // Registers Picker under the authority picked, which the content URIs below use.
        Robolectric.setupContentProvider(Picker.class, "picked");
        // a PDF viewer is installed (PDFTools downloads only then)
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        // An implicit activity start only resolves activities whose filter carries the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // each test has new folders: FileProvider must not keep those of an earlier test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void taskFilesAreListedAttachedAndUpReturnsToTheForm() throws Exception {
        mainMenu("SO", "ADMIN", "admin123");
        // Each entry holds the form's class, the task id, its attachment button and the file rows
        // it should list.
        Object[][] forms = {{PurchaseApproval.class, 3001, R.id.btnAttachment, List.of("Supplier quotation quotation-RQ3001.pdf MANAGER 01/12/2026")},
            {RedhdCustomerService.class, 3003, R.id.btnAttachFile, List.of()}, {WorkOrder.class, 3004, R.id.btnAttachFile, List.of()},
            {TaskEntry.class, 3002, R.id.btnAttachFile, List.of()}};
        // After the loop this holds the last form's file list, the task entry's, which the upload
        // steps below use.
        FileDownload files = null;
        for (Object[] form : forms) {
            Activity owner = form((Class<? extends Activity>) form[0], (Integer) form[1]);
            click(owner, (Integer) form[2]);
            files = next(FileDownload.class);
            idle(200);
            assertEquals(form[3], rows(files));
            // The action bar's Up item starts the form again.
            shadowOf(files).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(files).getNextStartedActivity();
            assertEquals(((Class<?>) form[0]).getName(), up.getComponent().getClassName());
            // The clear-top and single-top flags are checked for the other two forms.
            if (!(owner instanceof PurchaseApproval || owner instanceof WorkOrder))
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, up.getFlags());
        }

        // the task entry's files: a file over 10 MB is refused, another is uploaded and listed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10241 × 1024 = 10,486,784 bytes, one kilobyte over 10 MB (10,485,760), so the size check
        // refuses the file.
        Files.write(new File(phone, "survey.mp4").toPath(), new byte[10241 * 1024]);
        pick(files, "survey.mp4");
        assertEquals("Please select file less than 10MB.", toast());
        assertEquals(List.of(), rows(files));
        byte[] report = "%PDF-1.4 inspection report".getBytes();
        Files.write(new File(phone, "inspection report.pdf").toPath(), report);
        pick(files, "inspection report.pdf");
        // The space in the name survives the URI encoding done in pick.
        assertEquals("File inspection report.pdf uploaded.", toast());
        assertEquals(List.of("inspection report.pdf inspection report.pdf ADMIN " + TODAY), rows(files));
        assertEquals("inspection report.pdf\tADMIN\n", sql("SELECT filename, usercode FROM attachfile2 WHERE taskid=3002"));
        // The stub server now serves the uploaded bytes under the documents path, with the space
        // written as %20.
        assertArrayEquals(report, new URL("http://" + domain() + "/DEMO/Documents/inspection%20report.pdf").openStream().readAllBytes());

        // a listed file is deleted after its confirmation; Cancel there keeps the screen and the file
        TableLayout table = files.findViewById(R.id.tlTableLayout1);
        // The row dialog's negative button opens a second dialog. The loop answers it first with
        // Cancel and then with OK.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // Row 1 is the only file, and row 0 is the header.
            table.getChildAt(1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle(100);
            assertFalse(files.isFinishing());
        }
        assertEquals("File inspection report.pdf deleted.", toast());
        assertEquals(List.of(), rows(files));
        assertEquals("", sql("SELECT filename FROM attachfile2 WHERE taskid=3002"));
    }

    @Test
    public void openingAListedFileDownloadsAndShowsIt() throws Exception {
        mainMenu("SO", "ADMIN", "admin123");
        click(form(PurchaseApproval.class, 3001), R.id.btnAttachment);
        FileDownload files = next(FileDownload.class);
        idle(200);
        TableLayout table = files.findViewById(R.id.tlTableLayout1);
        // storage permission refused
        table.getChildAt(1).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(files).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back with request code 1, and the screen answers with the permission
        // caption as a toast.
        files.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(new DBHelper(files).getCaption(files, "PLEASEALLOWPERMISSION"), toast());
        shadowOf(files).getNextStartedActivity(); // the host's permission dialog
        assertNull(shadowOf(files).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permissions granted, the positive button of the row's dialog starts the download
        // screen.
        table.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GetFile1 getFile = next(GetFile1.class);
        DownloadManager.Request request = request(getFile, "quotation-RQ3001.pdf");
        // Marking the request successful lets the completion broadcast report a finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0 is the id of that first request in the shadow download manager.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        // the phone hands a receiver the context that registered it
        for (BroadcastReceiver receiver : shadowOf(getFile.getApplication()).getReceiversForIntent(done))
            receiver.onReceive(getFile, done);
        Intent viewer = shadowOf(getFile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is handed out through the app's FileProvider authority with read permission
        // granted, not as a file path.
        assertEquals("com.callevo.www.cssmain.fileprovider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes read through that URI equal the server's copy.
        assertArrayEquals(Files.readAllBytes(new File(DOCUMENTS, "quotation-RQ3001.pdf").toPath()),
                getFile.getContentResolver().openInputStream(viewer.getData()).readAllBytes());
    }

    @Test
    public void taskImagesAreShownAddedDeletedAndViewed() throws Exception {
        mainMenu("SO", "ADMIN", "admin123");
        Activity event = form(RedhdCustomerService.class, 3003);
        // The attach-image button shows how many images the task has, here 2.
        assertEquals(new DBHelper(event).getCaption(event, "ATTACHIMAGE") + " (2)", text(event, R.id.btnAttachImage));
        click(event, R.id.btnAttachImage);
        ImageDownload images = next(ImageDownload.class);
        idle(200);
        GridView grid = images.findViewById(R.id.gvGridView);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(images).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(images).getNextStartedActivity();
        assertEquals(RedhdCustomerService.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, up.getFlags());
        // delete with no photo chosen
        click(images, R.id.btnDeletePhoto);
        // With no photo chosen, Delete opens a dialog titled with the select-photo caption.
        assertEquals(new DBHelper(images).getCaption(images, "PLEASESELECTPHOTO"), ShadowDialog.getLatestDialog().<TextView>findViewById(androidx.appcompat.R.id.alertTitle).getText().toString());
        ShadowDialog.getLatestDialog().cancel();

        // from the gallery and from the camera
        Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff20a040);
        try (OutputStream out = Files.newOutputStream(new File(phone, "crack.jpg").toPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Item 1 of the choice dialog is the gallery, started with the pick action.
        attachPhoto(images, 1, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://picked/document/crack.jpg")));
        // The camera path needs the camera and storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Item 0 is the camera, which returns an 8x6 bitmap in the data extra. It is stored under
        // the name screenShot.
        attachPhoto(images, 0, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", Bitmap.createBitmap(photo, 0, 0, 8, 6)));
        assertEquals(4, grid.getAdapter().getCount());
        // images lists the stored JPEGs in itemid order with their decoded sizes.
        assertEquals("ceiling.jpg 8x8\nfloor.jpg 8x8\ncrack.jpg 16x12\nscreenShot 8x6\n", images(3003));

        // Tapping the first tile opens the large view, and Delete then removes that image.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, images.findViewById(R.id.llImageLarge).getVisibility());
        click(images, R.id.btnDeletePhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1100);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("floor.jpg 8x8\ncrack.jpg 16x12\nscreenShot 8x6\n", images(3003));

        // full size, in the phone's viewer
        grid.performItemClick(null, 1, 1);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // With the Downloads folder present, a long press on the large picture hands the viewer a
        // FileProvider URI. That image decodes at the full 16x12.
        images.findViewById(R.id.imgImage).performLongClick();
        Intent viewer = shadowOf(images).getNextStartedActivity();
        assertEquals("image/jpg", viewer.getType());
        assertEquals("com.callevo.www.cssmain.fileprovider", viewer.getData().getAuthority());
        Bitmap shown = BitmapFactory.decodeStream(images.getContentResolver().openInputStream(viewer.getData()));
        assertEquals("16x12", shown.getWidth() + "x" + shown.getHeight());
        // from a gallery that gives no file path
        attachPhoto(images, 1, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://picked/cloud/crack.jpg")));
        // The picture is stored even without a file path, after the others.
        assertEquals("floor.jpg 8x8\ncrack.jpg 16x12\nscreenShot 8x6\ncrack.jpg 16x12\n", images(3003));

        // from a work order; from the leave approval only to look at
        for (Object[] form : new Object[][] {{WorkOrder.class, 3004, R.id.btnAttachImage, View.VISIBLE, 0}, {LeaveApproval.class, 3005, R.id.btnViewImage, View.GONE, 1}}) {
            click(form((Class<? extends Activity>) form[0], (Integer) form[1]), (Integer) form[2]);
            images = next(ImageDownload.class);
            idle(200);
            assertEquals(form[3], images.findViewById(R.id.btnSelectPhoto).getVisibility());
            assertEquals(form[3], images.findViewById(R.id.btnDeletePhoto).getVisibility());
            assertEquals(form[4], images.<GridView>findViewById(R.id.gvGridView).getAdapter().getCount());
        }
    }

    @Test
    public void customerFileCabinetListsAndOpensAFile() throws Exception {
        mainMenu("SO", "ADMIN", "admin123");
        // These preferences choose the customer and the view mode the register opens with.
        prefs().edit().putInt("intCRMPartyid", 3006).putString("strRegisterStatus", "view").apply();
        crmCIRegister register = start(crmCIRegister.class, new Intent());
        idle(1100);
        assertEquals("Harbour View Trading", text(register, R.id.txtPartyname));
        click(register, R.id.btnFileCabinet);
        idle(1000);
        crmCIFileCabinet cabinet = next(crmCIFileCabinet.class);
        idle(1100);
        ListView list = cabinet.findViewById(R.id.lvListView1);
        // The list has three items: a heading and two files.
        assertEquals(3, list.getCount());
        assertEquals("Signed agreement agreement-HVT01.pdf ADMIN 21/11/2026", line(list, 1));
        assertEquals("Company profile profile-HVT01.pdf MANAGER 25/11/2026", line(list, 2));
        // the heading is no file
        list.performItemClick(null, 0, 0);
        // Tapping the heading asks for no permission.
        assertNull(shadowOf(cabinet).getLastRequestedPermission());

        list.performItemClick(null, 1, 1);
        // The grant is fed back with request code 1, and the download of the first file follows.
        cabinet.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        request(next(GetFile1.class), "agreement-HVT01.pdf");
    }

    /** Opens a task's form as the Inbox does. */
    private static Activity form(Class<? extends Activity> form, int taskid) {
        // Puts edit mode 3 and the task id under both the task and item keys before the start.
        prefs().edit().putInt("intFormEditMode", 3).putInt("intTaskid", taskid).putInt("intItemid", taskid).apply();
        // The extras mark the form as opened from the Inbox, and 1.5 s of idle lets it load.
        Activity screen = start(form, new Intent().putExtra("activity", "Inbox").putExtra("strWorkorder", "inbox"));
        idle(1500);
        return screen;
    }

    /** Attach, and the host's file picker hands back the phone's file. */
    private static void pick(FileDownload files, String name) {
        click(files, R.id.btnAttachFile);
        ShadowActivity.IntentForResult picker = shadowOf(files).getNextStartedActivityForResult();
        // The attach button has to ask for any content, using GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Uri.encode turns a space into %20, as in inspection%20report.pdf. Picker's last path
        // segment decodes it back to the file name.
        shadowOf(files).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/document/" + Uri.encode(name))));
        idle(200);
    }

    /** Attach photo, one of the dialog's items, and the host's gallery or camera hands back the picture. */
    private static void attachPhoto(ImageDownload images, int item, String action, Intent picture) {
        click(images, R.id.btnSelectPhoto);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        ShadowActivity.IntentForResult host = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(action, host.intent.getAction());
        shadowOf(images).receiveResult(host.intent, Activity.RESULT_OK, picture);
        idle(200);
    }

    /** The download PDFTools hands to the host's download manager: its address, served with the document's bytes. */
    private static DownloadManager.Request request(Activity getFile, String name) throws Exception {
        // Index 0 is the first request enqueued with this download manager.
        DownloadManager.Request request = shadowOf((DownloadManager) getFile.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        String url = "http://" + domain() + "/DEMO/Documents/" + name;
        // The download points at the stub server's documents path and saves under the same file
        // name.
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(name, new File(shadowOf(request).getDestination().getPath()).getName());
        byte[] bytes = new URL(url).openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(new File(DOCUMENTS, name).toPath()), bytes);
        // The bytes are written where the request points, so the finished download has a file to
        // open.
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), bytes);
        return request;
    }

    private static List<String> rows(FileDownload files) {
        TableLayout table = files.findViewById(R.id.tlTableLayout1);
        List<String> rows = new ArrayList<>();
        // Row 0 is the header, and the first four cells of each row are joined by spaces.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(String.join(" ", ((TextView) row.getChildAt(0)).getText(), ((TextView) row.getChildAt(1)).getText(),
                    ((TextView) row.getChildAt(2)).getText(), ((TextView) row.getChildAt(3)).getText()));
        }
        return rows;
    }

    private static String line(ListView list, int position) {
        // Cabinet items are maps keyed Column0 to Column3.
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(position);
        return String.join(" ", (String) row.get("Column0"), (String) row.get("Column1"), (String) row.get("Column2"), (String) row.get("Column3"));
    }

    /** The task's images on the server: file name and picture size. */
    private static String images(int taskid) throws Exception {
        StringBuilder text = new StringBuilder();
        // Rows are split on newlines and columns on tabs. The image column holds a Base64 JPEG,
        // and each output line is name, space, width x height, as in crack.jpg 16x12.
        for (String row : sql("SELECT filename, image FROM attachimage3 WHERE taskid=" + taskid + " ORDER BY itemid").split("\n")) {
            String[] column = row.split("\t");
            byte[] jpeg = java.util.Base64.getDecoder().decode(column[1]);
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            text.append(column[0]).append(' ').append(image.getWidth()).append('x').append(image.getHeight()).append('\n');
        }
        return text.toString();
    }
}
