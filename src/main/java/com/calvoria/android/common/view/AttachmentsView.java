/*
 * Shows a list of attachment rows inside a child group found in this view's layout; each row shows
 * a filename, an optional readable size, and preview, save and remove buttons. The three listeners
 * are read when a row is added, to set each button's visibility, and again when a button is
 * clicked. A listener set after rows exist still gets clicks, but it does not reveal buttons that
 * were hidden. The child group is looked up on the first addAttachment rather than in the
 * constructor, because XML children are not yet attached while the constructor runs.
 */
package com.calvoria.android.common.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoria.android.application.R;

import org.apache.commons.io.FileUtils;

public class AttachmentsView extends LinearLayout
{
    /**
     * Set by init so the child group lookup runs only once.
     */
    private boolean initialized;
    private ViewGroup attachmentsView;
    private OnSelectAttachmentListener previewListener;
    private OnSelectAttachmentListener saveListener;
    private OnSelectAttachmentListener removeListener;
    private LayoutInflater inflater;

    /**
     * Holds one row's three buttons, returned by addAttachment so callers can adjust that row
     * after it is added.
     */
    public static class Buttons
    {
        private final Button previewButton;
        private final Button saveButton;
        private final Button removeButton;

        Buttons(Button previewButton, Button saveButton, Button removeButton)
        {
            this.previewButton = previewButton;
            this.saveButton = saveButton;
            this.removeButton = removeButton;
        }

        public Button getPreviewButton() {
            return previewButton;
        }

        public Button getSaveButton() {
            return saveButton;
        }

        public Button getRemoveButton() {
            return removeButton;
        }
    }

    public AttachmentsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Binds the row container; clear checks it for null because clear can run before the first
     * addAttachment has called this.
     */
    private void init()
    {
        if (initialized) {
            return;
        }

        attachmentsView = findViewById(R.id.attachmentsViewAttachments);

        initialized = true;
    }

    public Buttons addAttachment(Uri uri, String filename, long size)
    {
        init();

        // Inflated with no parent, so the row gets the container's default layout params when
        // addView attaches it.
        View attachmentRow = inflater.inflate(R.layout.attachments_view_row, null);

        TextView filenameView = attachmentRow.findViewById(R.id.attachmentsViewRowFilename);

        filenameView.setText(filename);

        TextView sizeView = attachmentRow.findViewById(R.id.attachmentsViewRowSize);

        // A size of zero or less counts as unknown and hides the size field; 1536 bytes shows as
        // "1 KB" because byteCountToDisplaySize rounds down to whole units.
        if (size > 0) {
            sizeView.setText(FileUtils.byteCountToDisplaySize(size));
        }
        else {
            sizeView.setVisibility(View.GONE);
        }

        Button previewButton = attachmentRow.findViewById(R.id.attachmentsViewRowPreviewButton);

        // Visibility depends on whether a listener is set right now; the click handler checks
        // again because the setter may be called later.
        previewButton.setVisibility(previewListener != null ? View.VISIBLE : View.GONE);

        previewButton.setOnClickListener(v -> {
            if (previewListener != null) {
                previewListener.onSelect(uri, filename);
            }
        });

        Button saveButton = attachmentRow.findViewById(R.id.attachmentsViewRowSaveButton);

        saveButton.setVisibility(saveListener != null ? View.VISIBLE : View.GONE);

        saveButton.setOnClickListener(v -> {
            if (saveListener != null) {
                saveListener.onSelect(uri, filename);
            }
        });

        Button removeButton = attachmentRow.findViewById(R.id.attachmentsViewRowRemoveButton);

        removeButton.setVisibility(removeListener != null ? View.VISIBLE : View.GONE);

        // The row removes itself before the listener runs, so the listener sees the list without
        // it; removal happens even when no remove listener is set.
        removeButton.setOnClickListener(v -> {
            attachmentsView.removeView(attachmentRow);

            if (removeListener != null) {
                removeListener.onSelect(uri, filename);
            }
        });

        attachmentsView.addView(attachmentRow);

        return new Buttons(previewButton, saveButton, removeButton);
    }

    /**
     * Removes every row; it does nothing before the first addAttachment because the container is
     * still null then.
     */
    public void clear()
    {
        if (attachmentsView != null) {
            attachmentsView.removeAllViews();
        }
    }

    public void setPreviewListener(OnSelectAttachmentListener previewListener) {
        this.previewListener = previewListener;
    }

    public void setSaveListener(OnSelectAttachmentListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setRemoveListener(OnSelectAttachmentListener removeListener) {
        this.removeListener = removeListener;
    }
}
