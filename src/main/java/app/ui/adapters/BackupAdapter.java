/*
 * Shows a list of Backup rows, each with a styled title and a delete icon, and deletes a backup
 * only after the user confirms. A tap on the icon goes through onDeleteClick, confirmDelete and
 * the dialog's positive button to deleteBackup, which asks the BackupDriveService to delete the
 * file by its drive id. The row leaves the adapter only once that call succeeds; a failure shows a
 * short error toast instead. Rows are recycled through a SparseArray of child views kept as each
 * row's tag.
 */
package app.ui.adapters;

import helpers.BackupDriveService;
import helpers.ThemeAttrs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvania.chartbills.R;
import com.alvania.chartbills.models.Backup;

import drawables.DrawableUtils;

public class BackupAdapter extends ArrayAdapter<Backup> {

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in; the drawable is loaded once and shared by every row.
     */
    private Drawable placeholderIcon = DrawableUtils.getDrawable(getContext(), R.drawable.ic_action_delete);

    private BackupDriveService driveService;

    public BackupAdapter(Context context, BackupDriveService driveService) {
        super(context, 0);
        this.driveService = driveService;
    }

    private void deleteBackup(Backup backup) {
        // Removing the row only in the success listener keeps the list in step with the drive: if
        // the delete fails, the backup stays listed.
        driveService.deleteFile(backup.getDriveId())
                .addOnSuccessListener(unused -> {
                    remove(backup);
                    notifyDataSetChanged();
                })
                .addOnFailureListener(ce -> Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show());
    }

    private void onDeleteClick(Backup backup, View x) {
        confirmDelete(backup);
    }

    private void onConfirmDelete(Backup backup, DialogInterface dialog, int button) {
        deleteBackup(backup);
    }

    /**
     * The negative button has no listener, so Cancel just closes the dialog and nothing is
     * deleted.
     */
    private void confirmDelete(Backup backup) {
        new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.label_confirm)
                .setMessage(R.string.msg_confirm_delete_backup)
                .setPositiveButton(
                        R.string.action_delete, (d, b) -> this.onConfirmDelete(backup, d, b)
                )
                .setNegativeButton(
                        R.string.action_cancel, null
                )
                .show();
    }

    /**
     * Colours the text before the first newline with colorPrimary and the rest, newline included,
     * with the secondary text colour at 85% size; for "Backup\n12 MB" the split falls at index 6.
     * A null or empty title gives an empty string without resolving any colour, and text with no
     * newline is primary throughout.
     */
    private SpannableString styleTitle(String title) {

        if (title == null || title.isEmpty()) {
            return new SpannableString("");
        }

        int color1 = ThemeAttrs.resolveColor(getContext(), R.attr.colorPrimary);
        int color2 = ThemeAttrs.resolveColor(getContext(), R.attr.secondaryTextColor);

        SpannableString spannableString = new SpannableString(title);

        if (title.indexOf('\n') != -1) {

            spannableString.setSpan(
                    new ForegroundColorSpan(color1), 0, title.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    new ForegroundColorSpan(color2), title.indexOf('\n'), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    new RelativeSizeSpan((float) 0.85), title.indexOf('\n'), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {

            spannableString.setSpan(
                    new ForegroundColorSpan(color1), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return spannableString;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        SparseArray<View> subViewHolder;

        // A new row caches its title and delete views by their ids in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {

            subViewHolder = new SparseArray<>();
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_backup, parent, false);

            subViewHolder.put(R.id.row_title, view.findViewById(R.id.row_title));
            subViewHolder.put(R.id.row_delete, view.findViewById(R.id.row_delete));
            view.setTag(subViewHolder);

        } else {

            view = convertView;
            subViewHolder = (SparseArray<View>) view.getTag();
        }

        final Backup backup = this.getItem(position);

        if (backup != null) {

            TextView title = ((TextView) subViewHolder.get(R.id.row_title));

            ImageView delete = ((ImageView) subViewHolder.get(R.id.row_delete));

            title.setText(this.styleTitle(backup.toString(getContext())));
            delete.setImageDrawable(this.placeholderIcon);
            // The listener is set again on every bind because a recycled row may still point at
            // the backup it showed before.
            delete.setOnClickListener(v -> this.onDeleteClick(backup, v));
        }

        return view;
    }
}
