package com.quasalin.tvcalendar.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.quasalin.tvcalendar.R;

/**
 * Tells the user of the free version what only the full version gives, and offers to buy it.
 */
public class ProVersionDialogFragment extends DialogFragment {

	/** Used when the framework restores the dialog, with the arguments it had. */
	public ProVersionDialogFragment() {
	}

	/**
	 * onlyAvailable is true for a feature only the full version has; false when the free
	 * version's maximum of followed shows is reached.
	 */
	@SuppressLint("ValidFragment")
	public ProVersionDialogFragment(boolean onlyAvailable) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("onlyAvailable", onlyAvailable);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean onlyAvailable = getArguments().getBoolean("onlyAvailable");
		View view = getActivity().getLayoutInflater().inflate(R.layout.proversion, null);
		((TextView) view.findViewById(R.id.message))
				.setText(getString(onlyAvailable ? R.string.only_available : R.string.max_shows));
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.pro))
				.setView(view)
				.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getActivity().getPackageName() + ".pro")));
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
	}
}
