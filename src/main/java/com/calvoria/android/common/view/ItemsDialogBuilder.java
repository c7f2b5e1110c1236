/*
 * Builds an AlertDialog whose custom view holds a list of text rows, each read as HTML. The
 * constructor inflates the layout and sets it on the builder, so rows added before or after the
 * title, icon and buttons all go into that one view. create returns a new dialog from the builder,
 * and hasItems reports whether addItem has been called at least once.
 */
package com.calvoria.android.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvoria.android.application.R;

public class ItemsDialogBuilder {
    private final AlertDialog.Builder builder;
    private final LayoutInflater inflater;
    private final ViewGroup rowGroup;
    private final View layout;
    private boolean hasItems;

    public ItemsDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = inflater.inflate(R.layout.items_dialog, null);

        rowGroup = layout.findViewById(R.id.items_dialog_row_group);

        builder.setView(layout);
    }

    public void addItem(String item)
    {
        View row = inflater.inflate(R.layout.items_dialog_row, null);

        TextView rowText = row.findViewById(R.id.items_dialog_row_text);

        // The item text is read as HTML, so tags such as <b> are rendered, and a literal "<" or
        // "&" must be escaped by the caller.
        rowText.setText(Html.fromHtml(item));

        rowGroup.addView(row);

        hasItems = true;
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setIcon(int resId) {
        builder.setIcon(resId);
    }

    public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
    }

    public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
    }

    public Dialog create() {
        return builder.create();
    }

    public boolean hasItems() {
        return hasItems;
    }
}
