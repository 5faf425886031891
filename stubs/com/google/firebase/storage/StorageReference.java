package com.google.firebase.storage;

// Stand-in for Firebase Storage's StorageReference (not on the registry): an object path, resolved
// against the local folder named by the system property "playing11.storage".

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The file Uri of <playing11.storage>/<path>; a failed task when there is no such file. */
    public Task<Uri> getDownloadUrl() {
        String folder = System.getProperty("playing11.storage");
        File file = folder == null || folder.isEmpty() ? null : new File(folder, path);
        if (file != null && file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        // Firebase fails with a StorageException, but this stub uses FileNotFoundException.
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
