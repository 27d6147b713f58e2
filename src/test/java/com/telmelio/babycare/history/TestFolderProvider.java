/*
 * A ContentProvider that serves a one-level document tree backed by the static folder. query
 * answers the tree root, the listing of its children and lookups of single files. call handles
 * creating and deleting documents. A created document gets a Robolectric output-stream supplier,
 * so writes through its URI land in the real file.
 */
package com.telmelio.babycare.history;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Test stand-in for the folder the user picks with ACTION_OPEN_DOCUMENT_TREE: a document tree
 * (root document "root") kept in a plain directory, answering the calls DocumentFile makes.
 */
public class TestFolderProvider extends ContentProvider {
	static final String AUTHORITY = "com.telmelio.test.folder";
	/**
	 * Must be set before the provider is queried; the children listing and file lookups all
	 * resolve against it.
	 */
	static File folder;

	static Uri treeUri() {
		// The root document id is "root", and documentUri builds every child URI under this tree.
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private Uri documentUri(String documentId) {
		return DocumentsContract.buildDocumentUriUsingTree(treeUri(), documentId);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String documentId = DocumentsContract.getDocumentId(uri);
		// The "/children" suffix is checked first because a children URI also carries a document
		// id. Each file is listed with its name as both document id and display name.
		if (uri.getPath().endsWith("/children")) {
			for (File file : folder.listFiles()) {
				addRow(cursor, projection, file.getName(), file.getName());
			}
		} else if ("root".equals(documentId)) {
			addRow(cursor, projection, "root", folder.getName());
		} else if (new File(folder, documentId).exists()) {
			addRow(cursor, projection, documentId, documentId);
		}
		return cursor;
	}

	private static void addRow(MatrixCursor cursor, String[] projection, String documentId, String name) {
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			// The display-name column gets the name, and every other requested column gets the
			// document id.
			row[i] = Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? name : documentId;
		}
		cursor.addRow(row);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("android:createDocument".equals(method)) {
			final File file = new File(folder, extras.getString(Document.COLUMN_DISPLAY_NAME));
			Uri uri = documentUri(file.getName());
			// Registers a supplier so that openOutputStream on the new URI writes into the file.
			// The file itself is created empty, and an IOException from either step becomes an
			// IllegalStateException.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
			try {
				file.createNewFile();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			Bundle out = new Bundle();
			// The new document's URI goes back under EXTRA_URI, where the caller reads it.
			out.putParcelable(DocumentsContract.EXTRA_URI, uri);
			return out;
		}
		if ("android:deleteDocument".equals(method)) {
			Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
			// The URI's document id is the file name inside folder.
			new File(folder, DocumentsContract.getDocumentId(uri)).delete();
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the same MIME type, text/csv.
		return "text/csv";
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
