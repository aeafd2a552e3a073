/*
 * Stand-in for the file helper of the common.io library, which no registry serves.
 * Only the member this app calls.
 */
package common.io.file;

import java.io.File;

public class FileUtils {
    /** Creates the folder and its missing parents; true when the folder exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
