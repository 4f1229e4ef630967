/*
 * Builds the app's private storage paths and moves or deletes files on disk. Most paths sit under
 * a resources directory named after the current project, while a few use a fixed project folder
 * name. Context.getDir creates the directory it returns when that directory is missing. The delete
 * and move helpers walk directories recursively and return true only when every single delete or
 * rename succeeded.
 */
package net.pelvevik.androidcolocator.common;

import android.content.Context;

import com.allevan.android.goevent.modules.multiproject.MultiProjectManager;

import java.io.File;
import java.util.Locale;

public class StorageUtils {

    /**
     * Empties f but keeps f itself, because deleteThisFolder is false.
     */
    public static boolean deleteRecursively(File f) {
        return deleteDirectory(f, false);
    }

    //
    // Methods to delete either only sub-directories or directory AND subdirectories (recursively).
    //

    public static boolean deleteDirectory(File f, boolean deleteThisFolder) {

        boolean result = false;
        // A null or non-directory argument returns false without touching the disk.
        if (f != null && f.isDirectory()) {
            result = true;

            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // The non-short-circuit & keeps deleting the remaining entries after a
                        // failure, so one failed delete among five still leaves result false.
                        result = result & deleteDirectory(file, true);
                    } else {
                        // Only delete the file - not directories within it.
                        result = result & file.delete();
                    }
                }
            }
            // Runs after the children are gone, since File.delete only removes an empty directory.
            if (deleteThisFolder) {
                result &= f.delete();
            }
        }
        return result;
    }


    public static String getDesignDir(Context context) {
        return getBaseDir(context) + File.separator + "Design";
    }

    public static String getImagesDir(Context context) {
        return getBaseDir(context) + File.separator + "Images";
    }

    public static String getDefaultProjectDir(Context context) {
        return getResourcesDir(context).getAbsolutePath() + File.separator + "summerfest-2022" + File.separator;
    }

    public static String getTempImagesPath(Context context) {
        // Unlike getTempImagesDirPath, this uses the fixed project folder name rather than the
        // current project.
        return context.getDir(String.format(Locale.US, "temp_%s_%s", "summerfest-2022", "Images"), Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getTempSchedulePath(Context context) {
        return context.getDir(String.format(Locale.US, "temp_%s_%s", "summerfest-2022", "Schedule"), Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getMapsDir(Context context) {
        return getBaseDir(context) + File.separator + "summerfest-2022" + File.separator + "Maps";
    }

    public static String getWaitingForMergeDir(Context context) {
        return getBaseDir(context) + File.separator + "Maps" + File.separator + "waiting_for_merge";
    }

    private static File getResourcesDir(Context context) {
        return context.getDir("resources", Context.MODE_PRIVATE);
    }

    public static String getBaseDir(Context context) {
        // The project name is looked up on every call, so the path follows whatever project is
        // current at that moment.
        return getResourcesDir(context).getAbsolutePath() + File.separator + MultiProjectManager.getGomanagerProject() + File.separator;
    }

    private static File getTempDir(Context context, String subDirName){
        // For subDirName "Schedule" this gives temp_<current project>_Schedule.
        return context.getDir(String.format(Locale.US, "temp_%s_%s", MultiProjectManager.getGomanagerProject(), subDirName), Context.MODE_PRIVATE);
    }

    public static String getTempImagesDirPath(Context context) {
        return getTempDir(context, "Images").getAbsolutePath();
    }

    private static File getTempMapDir(Context context) {
        // The project name is appended straight after temp_map with no separator character.
        return context.getDir("temp_map" + MultiProjectManager.getGomanagerProject(), Context.MODE_PRIVATE);
    }


    public static String getTempMapPath(Context context) {
        return getTempMapDir(context).getAbsolutePath();
    }

    public static String getTempSchedulePathDir(Context context) {
        return getTempDir(context, "Schedule").getAbsolutePath();
    }

    /**
     * Takes a given file, and moves it to the provided directory. Will create the target dir
     */
    public static boolean moveFile(File file, File dir) {

        // dir may not exist yet. It only must not be a regular file.
        if (file != null && dir != null && file.isFile() && !dir.isFile()) {
            File newFile = new File(dir.getAbsolutePath() + File.separator + file.getName());
            // Creates dir, since dir is newFile's parent.
            newFile.getParentFile().mkdirs();
            // Any file already at the target is removed first, because renameTo can fail when the
            // target exists.
            if (newFile.exists()) {
                newFile.delete();
            }
            return file.renameTo(newFile);
        }

        return false;
    }

    /**
     * Takes a given directory, with files/dirs inside it, and moves that into the given directory
     * Will create the given directory, if it doesn't already exist.
     */
    public static boolean moveDirectory(File file, File dir) {
        boolean result = false;

        // Only the contents of file are moved, and file itself stays behind. A path that does not
        // exist passes this check, listFiles returns null, and the result is true.
        if (file != null && dir != null && !file.isFile() && !dir.isFile()) {
            result = true;
            File[] files = file.listFiles();
            if (files != null) {
                for (File inner : files) {
                    File newFile = new File(dir.getAbsolutePath() + File.separator + inner.getName());
                    if (inner.isDirectory()) {
                        // Subdirectories are rebuilt under dir by recursion rather than renamed as
                        // a whole.
                        result = result & moveDirectory(inner, newFile);
                    } else {
                        newFile.getParentFile().mkdirs();
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        // & rather than && so every entry is still attempted after a failed
                        // rename.
                        result = result & inner.renameTo(newFile);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Takes 2 files, and replaces "dest" with "source".
     *
     * @param source Will create target directory to place dest file in, if needed
     */
    public static boolean replaceFile(File source, File dest) {

        if (source != null && dest != null && source.isFile() && source.exists()) {
            // Creates dest's folder so the rename has a place to land.
            dest.getParentFile().mkdirs();
            if (dest.exists()) {
                dest.delete();
            }
            return source.renameTo(dest);
        }

        return false;
    }
}
