/*
 * Static helper that removes one deployment's cache folder by depth-first deletion. Everything
 * inside a folder is deleted before the folder itself, because File.delete fails on a directory
 * that is not empty.
 */
package org.belrito.iris.util;

import android.text.TextUtils;

import java.io.File;

/** Files kept for one deployment (server configuration) under cache/deployment/<deployment id>. */
public class DeploymentCache {

    private static File getDirectory(String deploymentId) {
        return new File(new File(IrisUtils.getContext().getCacheDir(), "deployment"), deploymentId);
    }

    /** Deletes the deployment's files; other deployments' files stay. */
    public static void clear(String deploymentId) {
        // A null or empty id is skipped. A File built with an empty child name stands for the
        // parent, so an empty id would point at the whole deployment folder.
        if (!TextUtils.isEmpty(deploymentId)) {
            delete(getDirectory(deploymentId));
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
