// Stand-in for the vendor util library com.vbes.util (not served): the confirm/cancel dialog callback.
package com.vbes.util.lis;

public interface DialogResult {
    void onConfirm();

    void onCancel();
}
