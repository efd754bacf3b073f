/*
 * Maps a Uri from a file or document picker to a filesystem path, choosing the route by scheme and
 * document provider. File Uris give their path directly. Document Uris from the external storage,
 * downloads and media providers are turned either into a path or into a content query. Any other
 * content Uri is queried as it is. Every content-resolver lookup goes through getDataColumn, and
 * each route that cannot reach a path ends in null.
 */
package com.callevo.www.cssmain;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked file Uri to an absolute path, or null when the path cannot be known.
 */
public class GetFilePathFromDevice {

    public static String getPath(final Context context, final Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // document ids are "<type>:<id>", e.g. "primary:Download/a.pdf", "raw:/storage/.../a.pdf", "image:42"
            String[] strSplit = DocumentsContract.getDocumentId(uri).split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped, onto the external storage root; any other
                    // volume id breaks out to the null return.
                    if ("primary".equalsIgnoreCase(strSplit[0]) && strSplit.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + strSplit[1];
                    break;
                case "com.android.providers.downloads.documents":
                    // The split uses a limit of 2, so a raw id keeps every colon after its prefix
                    // and its second part is already a full path.
                    if ("raw".equals(strSplit[0]) && strSplit.length > 1)
                        return strSplit[1];
                    // Any other downloads id is taken as a numeric row id appended to the public
                    // downloads Uri; an id that is not a number ends in null through the catch.
                    try {
                        return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(strSplit[0])), null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                // Media ids name their table by prefix, and the part after the colon is matched
                // against _id in that table.
                case "com.android.providers.media.documents":
                    Uri uriContent = null;
                    if ("image".equals(strSplit[0]))
                        uriContent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(strSplit[0]))
                        uriContent = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(strSplit[0]))
                        uriContent = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // An unknown prefix or an id with no colon leaves nothing to query, so it
                    // breaks out to null.
                    if (uriContent != null && strSplit.length > 1)
                        return getDataColumn(context, uriContent, "_id=?", new String[]{strSplit[1]});
                    break;
            }
            return null;
        }

        // Content Uris that are not documents are asked directly for their data column.
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);

        return null;
    }

    /**
     * Asks for the single data column and returns the first row's value. It returns null when the
     * resolver gives no cursor, when the column is absent or when there are no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String strSelection, String[] strSelectionArgs) {
        String strPath = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, strSelection, strSelectionArgs, null);
        if (cursor == null)
            return null;
        int intColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (intColumn >= 0 && cursor.moveToFirst())
            strPath = cursor.getString(intColumn);
        cursor.close();
        return strPath;
    }
}
