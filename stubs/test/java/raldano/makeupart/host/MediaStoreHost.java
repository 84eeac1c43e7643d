// Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
// authority "media" that keeps the images written through it (insert, openFile, update, query,
// delete) in files of a temporary folder, so that MediaStore.Images.Media.insertImage returns a
// content Uri that can be shared and read back.
package raldano.makeupart.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each inserted row's values in a map under a counting id and its bytes in a file of a
 * temporary folder named after that id; openFile only opens ids that insert handed out, and a mode
 * with "w" creates or truncates that file.
 */
public class MediaStoreHost extends ContentProvider {
    private final Map<Long, ContentValues> rows = new HashMap<>();
    private File folder;
    private long nextId = 1;

    /** Registers the provider for the authority "media" in the running test's application. */
    public static MediaStoreHost install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(MediaStoreHost.class).create(info).get();
    }

    /** The file that holds the image behind a content Uri. */
    public File fileOf(Uri uri) {
        return new File(folder, ContentUris.parseId(uri) + ".img");
    }

    @Override
    public boolean onCreate() {
        try {
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        fileOf(uri).delete();
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        if (rows.containsKey(ContentUris.parseId(uri))) {
            cursor.newRow().add(MediaStore.Images.Media._ID, ContentUris.parseId(uri))
                    .add(MediaStore.Images.Media.DATA, fileOf(uri).getAbsolutePath());
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives "image/jpeg" for every Uri in this stub, whereas the device's media store reports
        // the row's own MIME type.
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        synchronized (this) {
            if (!rows.containsKey(ContentUris.parseId(uri))) {
                throw new FileNotFoundException(uri.toString());
            }
        }
        File file = fileOf(uri);
        int flags = mode.contains("w")
                ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(file, flags);
    }
}
