package com.megvii.livenesslib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the Megvii liveness UI's IFile: appends a failed check to the session's log file in
 * external storage (nothing is written where storage can't be written).
 */
public class IFile {

    public void saveLog(String session, String failure) {
        File dir = new File(Environment.getExternalStorageDirectory(), "livenesslog");
        dir.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(dir, session + ".txt"), true);
            writer.write(System.currentTimeMillis() + " " + failure + "\n");
            writer.close();
        } catch (IOException e) {
            // no storage permission
        }
    }
}
