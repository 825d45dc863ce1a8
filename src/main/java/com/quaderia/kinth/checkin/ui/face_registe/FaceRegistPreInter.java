/*
 * Presenter contract that reports whether Wi-Fi is on for a given context.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.content.Context;

public interface FaceRegistPreInter {
    boolean wifiIsOpen(Context c);
}
