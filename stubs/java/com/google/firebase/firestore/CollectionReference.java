/*
 * Small working replacement for Cloud Firestore, which cannot be had here. Each document that is
 * set is written as a JSON file, <root>/<collection>/<id>.json, where root is the system property
 * "firestore.dir" or else "firestore" in the temporary folder, and the returned Task completes
 * with the outcome of that write.
 */
package com.google.firebase.firestore;

import java.io.File;
import java.security.SecureRandom;

public class CollectionReference {
    private static final String ID_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    /** A reference under a new 20-character id, as Firestore gives. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(new File(folder, documentPath + ".json"), documentPath);
    }
}
