/*
 * Lists, enlarges, uploads and deletes the photos attached to the current task, sending SQL text
 * to SystemProcedure.subWSSqlDataAdapter. onCreate posts subTableBind, which decodes each returned
 * row's Base64 image into parallel id and bitmap arrays behind the grid. A grid tap sets strFileid
 * and btThumbnail, which drive the delete confirmation and the long-press save to Downloads.
 * Camera and gallery picks come back through onActivityResult, are JPEG-compressed and hex-encoded
 * into an INSERT, and then the grid is rebound. Every server call runs on the main thread through
 * hdHandler behind a progress dialog, and strTaskid is set by subTableBind before the inserts and
 * deletes read it.
 */
package com.callevo.www.cssmain;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

public class ImageDownload extends AppCompatActivity {

    private ImageView imgImage;
    private RelativeLayout llImageLarge;
    /**
     * Static, so the preferences handle and the SystemProcedure instance are replaced by each new
     * onCreate and shared by all instances of the activity.
     */
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private Button btnSelectPhoto, btnDeletePhoto;
    ImageView ivViewImage;

    /**
     * Digit table for bytesToHex, where index n (0 to 15) gives the uppercase hex digit for that
     * nibble value.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Request code for the gallery pick; the camera uses the literal 1 in both
     * startActivityForResult calls and in onActivityResult.
     */
    private static final int REQUEST_CODE = 2;
    /**
     * Static loop counter for subTableBind; its value when an instance is built sizes the two
     * array fields below, and subTableBind replaces both arrays before the grid reads them.
     */
    private static int intIndex;
    private DBHelper dbHelper;
    private Bitmap btThumbnail;
    /**
     * Parallel to strId: the bitmap at index i belongs to the row whose itemid is strId[i], so a
     * grid position selects both.
     */
    Bitmap[] btImageId = new Bitmap[intIndex];

    private static final int PERMISSIONS_REQUEST_CAMERA = 1;

    /**
     * Static, set from the gallery result in onActivityResult and read later by
     * uploadImagetoServerGALLERY inside the posted runnable.
     */
    private static Uri uriSelectedimage;

    /**
     * strTaskid is filled by subTableBind from preferences, and the delete and both inserts reuse
     * it, so a bind must have run before any of them.
     */
    private static String strTaskid = "", strParentActivity, strSqlCommand;
    private ProgressDialog pdProgressDialog, pdProgressDialogDT;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private GridView gvGridView;
    /**
     * Item id of the last tapped grid cell; subTableBind resets it after every reload, so a delete
     * needs a fresh tap.
     */
    private String strFileid = "";
    String[] strId = new String[intIndex];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_download);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        hdHandler = new Handler();
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", 0);
        // The "activity" extra is required: it is compared with equals here and in
        // onOptionsItemSelected, so a missing extra throws NullPointerException.
        strParentActivity = getIntent().getStringExtra("activity"); // get reference label

        setTitle(dbHelper.getCaption(ImageDownload.this, "IMAGEATTACHMENT"));

        imgImage = findViewById(R.id.imgImage);
        llImageLarge = findViewById(R.id.llImageLarge);
        btnSelectPhoto = findViewById(R.id.btnSelectPhoto);
        btnDeletePhoto = findViewById(R.id.btnDeletePhoto);
        ivViewImage = findViewById(R.id.ivViewImage);
        gvGridView = findViewById(R.id.gvGridView);

        // WHEN APPROVAL SYSTEM , IMAGE ADDING AND DELETING FEATURE SHOULD NOT SEE
        if (strParentActivity.equals("LeaveApproval"))
        {
            btnDeletePhoto.setVisibility(View.GONE);
            btnSelectPhoto.setVisibility(View.GONE);
        }

        btnSelectPhoto.setText(dbHelper.getCaption(ImageDownload.this, "ATTACHPHOTO"));
        btnDeletePhoto.setText(dbHelper.getCaption(ImageDownload.this, "DELETEPHOTO"));

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                selectImage_setOnClickListener();
            }
        });

        btnDeletePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // strFileid is set by a grid tap and reset to the "" literal by each subTableBind,
                // so the confirmation appears once a photo has been tapped since the last reload.
                if (strFileid != "")
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageDownload.this);
                    // Setting Dialog Title
                    alertDialog.setTitle(dbHelper.getCaption(ImageDownload.this, "DELETE"));
                    // Setting Dialog Message
                    alertDialog.setMessage(dbHelper.getCaption(ImageDownload.this, "AREYOUSUREWANTTODELETE"));
                    // Setting Icon to Dialog
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    // On pressing OK button
                    alertDialog.setPositiveButton(dbHelper.getCaption(ImageDownload.this, "OK"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteImage_setOnClickListener();
                        }
                    });
                    alertDialog.setNegativeButton(dbHelper.getCaption(ImageDownload.this, "CANCEL"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                else
                {
                    // No photo chosen: both buttons of this prompt close the whole activity rather
                    // than just the dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageDownload.this);
                    // Setting Dialog Title
                    alertDialog.setTitle(dbHelper.getCaption(ImageDownload.this, "PLEASESELECTPHOTO"));
                    // Setting Dialog Message
                    alertDialog.setMessage(dbHelper.getCaption(ImageDownload.this, "DELETE"));
                    // Setting Icon to Dialog
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    // On pressing OK button
                    alertDialog.setPositiveButton(dbHelper.getCaption(ImageDownload.this, "OK"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.setNegativeButton(dbHelper.getCaption(ImageDownload.this, "CANCEL"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        // calling progress dialog
        pdProgressDialog = ProgressDialog.show(ImageDownload.this, "", dbHelper.getCaption(ImageDownload.this, "PLEASEWAIT.."));
        // Cancelling hides the dialog but leaves the posted load queued.
        pdProgressDialog.setCancelable(true); // set the progress to be cancelable
        // The handler was created on the main thread, so this runnable runs there; the dialog is
        // dismissed only after subTableBind returns.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run()
            {
                subTableBind(); // Task
                pdProgressDialog.dismiss(); // close progress dialog
            }
        };
        // Runs the first load 160 ms later, after onCreate has returned.
        hdHandler.postDelayed(rnbActivityRefresh, 160);

        // when click large label will disappear
        llImageLarge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                llImageLarge.setVisibility(View.GONE);
            }
        });

        // Long press on the enlarged image saves btThumbnail, the bitmap of the last tapped cell,
        // to the device.
        imgImage.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                subSaveImageGallery();
                return true;
            }
        });
    }

    private void subTableBind()
    {
        // Clearing first means a null result from the service leaves an empty grid instead of the
        // previous images.
        ivViewImage.setImageResource(0);
        gvGridView.setAdapter(null);

        // A missing "intTaskid" key gives 0, so the query becomes "... WHERE taskid=0".
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
        strSqlCommand = "SELECT * FROM attachimage3 WHERE taskid=" + strTaskid;
        SoapObject soResult = spSystemProcedure.subWSSqlDataAdapter(ImageDownload.this, strSqlCommand);
        if (soResult == null) return;

        String str64Image;
        byte[] btDecodedString;

        // Both arrays get one slot per returned row, so index i in each refers to the same row.
        strId = new String[soResult.getPropertyCount()];
        btImageId = new Bitmap[soResult.getPropertyCount()];

        for (intIndex = 0; intIndex < soResult.getPropertyCount(); intIndex++)
        {
            SoapObject soChildRows1 = (SoapObject) soResult.getProperty(intIndex);

            str64Image = soChildRows1.getProperty("image").toString();
            strFileid = soChildRows1.getProperty("itemid").toString();

            // Process Image
            btDecodedString = Base64.decode(str64Image, Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode, which leaves a null bitmap in
            // that slot.
            Bitmap bmImage = BitmapFactory.decodeByteArray(btDecodedString, 0, btDecodedString.length);

            strId[intIndex] = strFileid;
            btImageId[intIndex] = bmImage;
        }

        // Cleared after the loop, because the loop left it holding the last row's itemid.
        strFileid = "";
        GridViewAdapter gvAdapter = new GridViewAdapter(ImageDownload.this, strId, btImageId);

        gvGridView.setAdapter(gvAdapter);
        gvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The position indexes the same parallel arrays filled above, giving the row id
                // for delete and the bitmap for enlarging and saving.
                strFileid = strId[position];
                btThumbnail = btImageId[position];

                imgImage.setImageBitmap(btThumbnail);
                llImageLarge.setVisibility(View.VISIBLE);

                toastMessageShow(); // toast message show
            }
        });

    }


    // toast message show for screenshot and image download
    private void toastMessageShow()
    {
        int visibilityTime = Toast.LENGTH_SHORT;

        CharSequence text = "Long press image for download and zoom in/out.";
        Toast toast = Toast.makeText(this, text, visibilityTime);
        toast.show();
    }

    private void subCaptureImage()
    {
        // Without camera permission, the request's answer arrives in onRequestPermissionsResult,
        // which launches the camera on grant.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
        else
        {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 1 routes the result to onCaptureImageResult in onActivityResult.
            startActivityForResult(cameraIntent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the camera request is handled; the storage request from subSaveImageGallery uses
        // code 2 and falls through, so after granting it the user long-presses again.
        switch(requestCode)
        {
            case PERMISSIONS_REQUEST_CAMERA:
            {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 1);
                }
                else
                {
                    Toast.makeText(this, dbHelper.getCaption(ImageDownload.this, "PLEASEALLOWPERMISSION"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void selectImage_setOnClickListener()
    {
        // Item order fixes the meaning of which below: 0 camera, 1 gallery, 2 cancel.
        CharSequence[] context = {dbHelper.getCaption(ImageDownload.this, "TAKEPHOTO"), dbHelper.getCaption(ImageDownload.this, "CHOOSEFROMGALLERY"), dbHelper.getCaption(ImageDownload.this, "CANCEL")};

        AlertDialog.Builder builder = new AlertDialog.Builder(ImageDownload.this);
        builder.setTitle(dbHelper.getCaption(ImageDownload.this, "UPLOADPHOTO")); // "Upload Photo"

        builder.setItems(context, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    subCaptureImage();
                }
                else if (which == 1)
                {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, REQUEST_CODE); // REQUEST_CODE 2
                }
                else if (which == 2)
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void deleteImage_setOnClickListener()
    {
        // Separate from pdProgressDialog, so a delete does not replace the reference used by the
        // load and upload runnables.
        pdProgressDialogDT = ProgressDialog.show(ImageDownload.this, "", dbHelper.getCaption(ImageDownload.this, "PLEASEWAIT.."));

        // Reassigning the shared field does not cancel a runnable already posted; the handler
        // keeps its own reference.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run()
            {
                // Deletes the one row matching the current task and the tapped item id, both
                // quoted as string literals.
                strSqlCommand = "DELETE FROM attachimage3 WHERE taskid = '" + strTaskid + "' AND itemid = '" + strFileid + "'";
                spSystemProcedure.subWSSqlDataAdapter(ImageDownload.this, strSqlCommand);

                // Rebinding reloads the grid and resets strFileid, so the deleted id cannot be
                // reused.
                subTableBind(); // Task
                pdProgressDialogDT.dismiss();
            }
        };
        // Deletion starts 1000 ms after the dialog appears and runs on the main thread like the
        // other server calls.
        hdHandler.postDelayed(rnbActivityRefresh, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks return other result codes and are ignored, so nothing is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                onCaptureImageResult(data);
            }
            else if (requestCode == REQUEST_CODE) {
                // Stored in the static field because the upload reads it later in the posted
                // runnable.
                uriSelectedimage = data.getData();
                System.gc();
                // calling progress dialog
                pdProgressDialog = ProgressDialog.show(ImageDownload.this, "", "Uploading...");
                rnbActivityRefresh = new Runnable() {
                    @Override
                    public void run()
                    {
                        uploadImagetoServerGALLERY();
                        pdProgressDialog.dismiss(); // close progress dialog
                    }
                };
                hdHandler.postDelayed(rnbActivityRefresh, 160);
            }
        }
    }

    private void onCaptureImageResult(Intent intData)
    {
        // With no output file given, the camera returns its picture as a small Bitmap in the
        // "data" extra.
        Bitmap bmThumbnail = (Bitmap) intData.getExtras().get("data");
        ByteArrayOutputStream btBaOStream = new ByteArrayOutputStream();
        bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, btBaOStream);

        // Save picture to external storage
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fosFileOStream;
        try
        {
            // The copy goes to the external storage root under a milliseconds timestamp name;
            // write errors are only printed and do not stop the upload.
            destination.createNewFile();
            fosFileOStream = new FileOutputStream(destination);
            fosFileOStream.write(btBaOStream.toByteArray());
            fosFileOStream.close();
        }
        catch (FileNotFoundException fNEx) {
            fNEx.printStackTrace();
        }
        catch (IOException iOEx) {
            iOEx.printStackTrace();
        }

        // Must come before the upload, since uploadImagetoServerCAPTURE reads the bitmap back from
        // this ImageView.
        ivViewImage.setImageBitmap(bmThumbnail);
        System.gc();

        // calling progress dialog
        pdProgressDialog = ProgressDialog.show(ImageDownload.this, "", "Uploading...");
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run()
            {
                uploadImagetoServerCAPTURE();
                pdProgressDialog.dismiss(); // close progress dialog
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 160);
    }

    /**
     * Turns the stored gallery uri into a file name and JPEG bytes, inserts them as a new row for
     * strTaskid, then rebinds the grid.
     */
    private void uploadImagetoServerGALLERY()
    {
        // Get file name from uri
        String[] stqFilePaths = {MediaStore.Images.Media.DATA};
        Cursor curCursor = getContentResolver().query(uriSelectedimage, stqFilePaths, null, null, null);
        // Path from the DATA column when the provider has one; the name is what follows the last
        // slash, so "/DCIM/a.jpg" gives "a.jpg".
        String strFilePath = null;
        if (curCursor != null && curCursor.moveToFirst()) {
            int intColumnIndex = curCursor.getColumnIndex(stqFilePaths[0]);
            strFilePath = curCursor.getString(intColumnIndex);
        }
        // a provider without a file path gives the name the picture's uri ends in
        if (strFilePath == null) strFilePath = uriSelectedimage.getLastPathSegment();

        //Get Image name as file name
        String strFilename = strFilePath.substring(strFilePath.lastIndexOf("/") + 1);
        // Closed only after the path string has been read from it.
        if (curCursor != null) curCursor.close();

        Bitmap selectedBitmap = null;

        // Get bitmap from uri
        try
        {
            // Decodes the full picture through a file descriptor, so the gallery path does not
            // depend on the DATA column.
            selectedBitmap = getBitmapFromUri(uriSelectedimage);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Despite the variable name, this holds uppercase hex of a quality-70 JPEG, which the SQL
        // below writes as a 0x binary literal.
        String base64Image = bytesToHex(getBitmapAsByteArray(selectedBitmap));

        // quotes in the file name are doubled so they stay inside the SQL string literal
        strSqlCommand = "INSERT INTO attachimage3 (taskid, filename, image) VALUES ('" + strTaskid + "','" + strFilename.replace("'", "''") + "', 0x" + base64Image + " ) ";
        // Goes through the same adapter as the SELECT; its result is not checked before rebinding.
        spSystemProcedure.subWSSqlDataAdapter(ImageDownload.this, strSqlCommand);

        // Rebinding shows the new row and resets strFileid.
        subTableBind(); // Task
    }

    private void uploadImagetoServerCAPTURE()
    {
        // Reads the bitmap that onCaptureImageResult put into ivViewImage; the cast needs a
        // BitmapDrawable there.
        Bitmap bmBitmap = ((BitmapDrawable) ivViewImage.getDrawable()).getBitmap();

        ByteArrayOutputStream btBaoStrem = new ByteArrayOutputStream();
        // Quality 100 here, against 90 for the local copy and 70 for gallery uploads.
        bmBitmap.compress(Bitmap.CompressFormat.JPEG, 100, btBaoStrem);
        byte[] bteBytes = btBaoStrem.toByteArray();

        String strImage = bytesToHex(bteBytes);

        // Camera uploads always use the fixed file name 'screenShot'.
        strSqlCommand = "INSERT INTO attachimage3 (taskid, filename, image) VALUES ('" + strTaskid + "','screenShot', 0x" + strImage + " ) ";
        spSystemProcedure.subWSSqlDataAdapter(ImageDownload.this, strSqlCommand);

        subTableBind(); // Task
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first; byte 0x3A (58) gives '3' from
     * 58>>>4=3 and 'A' from 58&15=10, and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking makes negative bytes 0 to 255, so -1 becomes 255 and maps to "FF".
            int v = bytes[j] & 0xFF; //0xFF mask = 00000000 00000000 00000000 11111111
            hexChars[j * 2] = hexArray[v >>> 4]; // >>> unsigned right shift operator
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Opens the uri read-only, decodes it through the file descriptor, then closes the descriptor
     * before returning the bitmap.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException
    {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");

        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Compresses at JPEG quality 70 into memory and returns the bytes.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Scales by separate x and y factors, so aspect ratio is not kept: 200x100 to 100x100 uses 0.5
     * and 1.0.
     */
    public Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled, so callers must not use it after this call.
        image.recycle();

        return resizedBitmap;
    }

    // Save image to the Downloads folder and open it in a viewer (not saving to server)
    private void subSaveImageGallery()
    {
        //Used to release unwanted key values (memory)
        System.gc();

        // Without write permission this only requests it, and nothing is saved on this press.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else
        {
            // btThumbnail is set only by a grid tap, so the saved image is the one shown enlarged.
            Bitmap bmThumbnail = btThumbnail;

            File localFile = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/" + Environment.DIRECTORY_DOWNLOADS + "/my_images.jpg");

            // Fixed name, so each save replaces the previous my_images.jpg in Downloads.
            if (localFile.exists()) localFile.delete();

            try
            {
                FileOutputStream outputStream = new FileOutputStream(localFile, false);
                bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            Uri uriPicture = Uri.fromFile(localFile);

            Intent intOpenAttachment = new Intent(Intent.ACTION_VIEW);

            // The file name is fixed to end in .jpg, so this check always passes.
            if (localFile.toString().contains(".jpg"))
            {
                // From Android N, file uris passed to another app throw, so a content uri from the
                // FileProvider is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    intOpenAttachment.addFlags(1073741824);
                    intOpenAttachment.addFlags(1);

                    // content uri through the app's FileProvider
                    uriPicture = FileProvider.getUriForFile( this,  "com.callevo.www.cssmain.fileprovider", localFile);
                }
                else
                {
                    // Older versions keep the plain file uri.
                    intOpenAttachment.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                // The viewer is picked by this type; no installed viewer leads to the toast below.
                intOpenAttachment.setDataAndType(uriPicture, "image/jpg");

                try
                {
                    startActivity(intOpenAttachment);
                }
                catch (ActivityNotFoundException anfEx)
                {
                    Toast.makeText(ImageDownload.this,
                            "No Application available to view Image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { return true; }

    @Override
    public void onBackPressed()
    {
        // Back first closes the enlarged image and leaves the activity only when it is hidden.
        if (llImageLarge.isShown()) // Show larger image only
        {
            llImageLarge.setVisibility(View.GONE);  // Remove View
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Returns the identifier of this menu item
        int id = item.getItemId();

        // Only the home button is routed; each other id goes to the superclass.
        if (id == R.id.action_settings) return true;
        else if (id == android.R.id.home)
        {
            // Home first closes the enlarged image, as back does.
            if (llImageLarge.isShown()) // Show larger image only
            {
                llImageLarge.setVisibility(View.GONE);  // Remove View
                return true;
            }
            else if (strParentActivity.equals("PurchaseApproval"))
            {
                Intent intActivity = new Intent(ImageDownload.this, PurchaseApproval.class);
                startActivity(intActivity);
            }
            else if (strParentActivity.equals("WorkOrder"))
            {
                Intent intActivity = new Intent(ImageDownload.this, WorkOrder.class);
                startActivity(intActivity);
            }
            else if (strParentActivity.equals("RedhdCustomerService"))
            {
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance and drops activities above
                // it; the two branches above start new instances.
                Intent intActivity = new Intent(ImageDownload.this, RedhdCustomerService.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intActivity);
            }
            else if (strParentActivity.equals("TaskEntry"))
            {
                Intent intActivity = new Intent(ImageDownload.this, TaskEntry.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intActivity);
            }
        }
        // Reached after starting a parent too, so the superclass still handles the home item.
        return super.onOptionsItemSelected(item);
    }

}
