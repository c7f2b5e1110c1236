/*
 * Callback that receives the URI and filename of the attachment whose row button was pressed.
 */
package com.calvoria.android.common.view;

import android.net.Uri;

public interface OnSelectAttachmentListener
{
    void onSelect(Uri uri, String filename);
}
