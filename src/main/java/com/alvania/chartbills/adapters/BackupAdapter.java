/*
 * Shows backup entries in a list, one row each with a two-tone label and a delete icon. Tapping
 * the icon asks for confirmation, then deletes the backup's file through DriveServiceHelper. Only
 * a successful deletion removes the row; a failure leaves it in place and shows a toast.
 */
package com.alvania.chartbills.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.alvania.chartbills.R;
import com.alvania.chartbills.models.Backup;
import com.alvania.chartbills.utils.DriveServiceHelper;
import com.alvania.chartbills.utils.Utils;

public class BackupAdapter extends ArrayAdapter<Backup> {
	private Drawable drawableDelete;
	private DriveServiceHelper driveClient;

	public BackupAdapter(Context context, DriveServiceHelper driveServiceHelper) {
		// Resource id 0 because getView inflates its own layout and never uses the ArrayAdapter
		// default.
		super(context, 0);
		// Loaded once and set on every row instead of being fetched per bind.
		this.drawableDelete = AppCompatResources.getDrawable(getContext(), R.drawable.ic_delete_accent);
		this.driveClient = driveServiceHelper;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		SparseArray<View> views;

		// A SparseArray keyed by view id, stored as the row tag, acts as the view holder, so
		// recycled rows skip findViewById.
		if(convertView == null) {

			views = new SparseArray<>();

			rowView = LayoutInflater.from(getContext()).inflate(R.layout.view_backup, parent, false);

			views.put(R.id.tViewBackup, rowView.findViewById(R.id.tViewBackup));
			views.put(R.id.iViewDelete, rowView.findViewById(R.id.iViewDelete));

			rowView.setTag(views);
		} else {
			rowView = convertView;
			views = (SparseArray<View>) rowView.getTag();
		}

		final Backup item = getItem(position);

		// A null item leaves a recycled row showing whatever it held before.
		if(item != null) {
			TextView tViewBackup = (TextView) views.get(R.id.tViewBackup);
			ImageView iViewDelete = (ImageView) views.get(R.id.iViewDelete);

			tViewBackup.setText(spanEntry(item.toString(getContext())));

			iViewDelete.setImageDrawable(drawableDelete);
			// The listener is replaced on every bind, so a recycled row deletes its current backup
			// and not the one it showed first.
			iViewDelete.setOnClickListener(view -> onDeleteBackup(item));
		}

		return rowView;
	}

	private void onDeleteBackup(final Backup backup) {
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.alert_warning_title)
				.setMessage(R.string.alert_delete_message)
				.setPositiveButton(R.string.yes, (dialog, which) -> deleteBackup(backup))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * The entry is removed only in the success callback, so the row stays visible while the delete
	 * request is pending.
	 */
	private void deleteBackup(final Backup backup) {
		driveClient.deleteFile(backup.getDriveId())
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void unused) {
						BackupAdapter.this.remove(backup);
						BackupAdapter.this.notifyDataSetChanged();
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Toast.makeText(getContext(), R.string.toast_backup_delete_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Colours the first line with the title colour and everything from the newline on with the
	 * subtitle colour at 85% size. For "Backup\n2 MB" the newline is at 6, so the spans cover 0–6
	 * and 6–11. Text without a newline gets the title colour throughout, and null or empty text
	 * gives an empty span.
	 */
	private SpannableString spanEntry(String spanString) {
		if(spanString == null || spanString.isEmpty()) {
			return new SpannableString("");

		} else {
			int titleFontColor = Utils.getColor(getContext(), R.attr.titleTextColor);
			int subtitleFontColor = Utils.getColor(getContext(), R.attr.subtitleTextColor);
			SpannableString ss = new SpannableString(spanString);

			if(spanString.indexOf('\n') != -1) {
				ss.setSpan(new ForegroundColorSpan(titleFontColor),
						0, spanString.indexOf('\n'),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(subtitleFontColor),
						spanString.indexOf('\n'), spanString.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new RelativeSizeSpan(0.85f),
						spanString.indexOf('\n'), spanString.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(titleFontColor),
						0, spanString.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return ss;
		}
	}
}
