/*
 * Small working replacement for Cloud Firestore, which cannot be had here. Each document that is
 * set is written as a JSON file, <root>/<collection>/<id>.json, where root is the system property
 * "firestore.dir" or else "firestore" in the temporary folder, and the returned Task completes
 * with the outcome of that write.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {
    private final File file;
    private final String id;

    DocumentReference(File file, String id) {
        this.file = file;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Writes the whole document, replacing any earlier one under this id. */
    public Task<Void> set(Object data) {
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                new Gson().toJson(data, writer);
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
