/*
 * Small working replacement for Cloud Firestore, which cannot be had here. Each document that is
 * set is written as a JSON file, <root>/<collection>/<id>.json, where root is the system property
 * "firestore.dir" or else "firestore" in the temporary folder, and the returned Task completes
 * with the outcome of that write.
 */
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        File root = new File(System.getProperty("firestore.dir",
                new File(System.getProperty("java.io.tmpdir"), "firestore").getPath()));
        return new CollectionReference(new File(root, collectionPath));
    }
}
