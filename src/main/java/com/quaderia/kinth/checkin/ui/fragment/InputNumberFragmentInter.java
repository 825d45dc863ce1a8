/*
 * Callbacks the number-entry view offers its presenter: read the number, toggle next, show a
 * notice.
 */
package com.quaderia.kinth.checkin.ui.fragment;

import com.quaderia.kinth.checkin.ui.base.BaseFragmentInter;

public interface InputNumberFragmentInter extends BaseFragmentInter {
    void setButtonEnable(boolean value);

    String getEditTextString();

    void showMessageDialog(String string);
}
