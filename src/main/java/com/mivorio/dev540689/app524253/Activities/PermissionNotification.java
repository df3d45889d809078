/*
 * Asks the user, through a bottom sheet, whether to allow notifications, and closes as soon as an
 * answer is stored in ApplicationPrefs. Accepting goes through the runtime permission dialog when
 * the platform requires it and the permission is not yet granted. If the dialog can no longer
 * appear, accepting opens the system settings instead, and coming back with the permission granted
 * counts as accepting. Skipping, pressing back, cancelling the sheet or denying the request each
 * record a deferral. Every exit goes through finishOverlay, which uses the navigating flag so that
 * it dismisses the sheet and finishes only once.
 */
package com.mivorio.dev540689.app524253.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PermissionNotification extends AppCompatActivity {

	/**
	 * Only results carrying this code are handled in onRequestPermissionsResult.
	 */
	private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 22;

	private BottomSheetDialog notificationSheet;
	/**
	 * This is set before leaving for settings, so onResume can re-check the permission when the
	 * user comes back.
	 */
	private boolean returningFromSettings;
	/**
	 * This is set by the first finishOverlay call, so later calls from listeners or lifecycle
	 * callbacks return early.
	 */
	private boolean navigating;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A choice was already stored, so the activity closes without showing the sheet.
		if (new ApplicationPrefs(this).hasCompletedNotificationChoice()) {
			finishOverlay();
			return;
		}

		showNotificationSheet();
		getOnBackPressedDispatcher().addCallback(this,
				new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						deferChoice();
					}
				});
	}

	private void showNotificationSheet() {
		notificationSheet = new BottomSheetDialog(this);
		View sheetLayout = getLayoutInflater().inflate(
				R.layout.bottom_sheet_notification, null, false);

		notificationSheet.setContentView(sheetLayout);

		sheetLayout.findViewById(R.id.acceptPermission).setOnClickListener(view ->
				handlePermissionRequest());
		sheetLayout.findViewById(R.id.skipPermission).setOnClickListener(view ->
				deferChoice());
		notificationSheet.setOnCancelListener(dialog -> deferChoice());

		// The sheet's container is found once it is shown. It gets a transparent background and
		// wrap-content height, and is expanded with skipCollapsed, so it opens fully at once
		// instead of stopping at a peek height.
		notificationSheet.setOnShowListener(dialog -> {
			FrameLayout bottomSheet = notificationSheet.findViewById(
					com.google.android.material.R.id.design_bottom_sheet);

			if (bottomSheet == null) {
				return;
			}

			bottomSheet.setBackgroundColor(Color.TRANSPARENT);

			ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			bottomSheet.setLayoutParams(layoutParams);

			BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
			behavior.setSkipCollapsed(true);
			behavior.setHideable(true);
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		});

		notificationSheet.show();
	}

	/**
	 * The request is skipped when the platform needs no runtime permission or it is already
	 * granted. In either case accepting is recorded directly.
	 */
	private void handlePermissionRequest() {
		if (shouldRequestNotificationPermission())
			requestNotificationPermission();
		else
			acceptChoice();
	}

	private boolean shouldRequestNotificationPermission() {
		return Utils.requiresNotificationPermission() && !hasNotificationPermission();
	}

	private boolean hasNotificationPermission() {
		return ContextCompat.checkSelfPermission(this,
				Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * On the first tap requestedBefore is false, so the flag is stored and the system dialog is
	 * shown. On a later tap after a denial, a true rationale result means the dialog can still
	 * appear and it is shown again. A false rationale result leads to settings.
	 */
	private void requestNotificationPermission() {
		ApplicationPrefs applicationPrefs = new ApplicationPrefs(this);
		boolean requestedBefore = applicationPrefs.wasNotificationPermissionRequested();

		// Permanently denied: the system dialog won't show again, so go to settings
		if (requestedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.POST_NOTIFICATIONS)) {
			openNotificationSettings();
			return;
		}

		applicationPrefs.setNotificationPermissionRequested();
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.POST_NOTIFICATIONS},
				NOTIFICATION_PERMISSION_REQUEST_CODE);
	}

	private void openNotificationSettings() {
		returningFromSettings = true;

		try {
			// If no screen handles the app notification settings action, the app details settings
			// screen is opened as a fallback.
			startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + getPackageName())));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (new ApplicationPrefs(this).hasCompletedNotificationChoice()) {
			finishOverlay();
			return;
		}

		// After a settings round trip, the choice is accepted only if the permission is now
		// granted or not required. Otherwise the sheet stays up and the user can still skip.
		if (returningFromSettings && !shouldRequestNotificationPermission())
			acceptChoice();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
			if (isPermissionGranted(grantResults))
				acceptChoice();
			else
				deferChoice();
		}
	}

	/**
	 * An empty results array, which can happen when the request is interrupted, counts as not
	 * granted and so defers the choice.
	 */
	private boolean isPermissionGranted(int[] grantResults) {
		return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The completed flag set here is what makes later launches close at once in onCreate and
	 * onResume.
	 */
	private void acceptChoice() {
		ApplicationPrefs applicationPrefs = new ApplicationPrefs(this);
		applicationPrefs.setPlayerNotificationsAccepted();
		applicationPrefs.setNotificationChoiceCompleted();
		finishOverlay();
	}

	/**
	 * This records only a deferral. Neither acceptance nor completion is set here.
	 */
	private void deferChoice() {
		new ApplicationPrefs(this).deferNotificationChoice();
		finishOverlay();
	}

	private void finishOverlay() {
		if (navigating || isFinishing() || isDestroyed())
			return;

		navigating = true;

		if (notificationSheet != null)
			notificationSheet.dismiss();

		finish();
	}

	@Override
	protected void onDestroy() {
		// The listeners are cleared before the final dismiss so they cannot run against the
		// activity while it is being destroyed.
		if (notificationSheet != null) {
			notificationSheet.setOnCancelListener(null);
			notificationSheet.setOnShowListener(null);
			notificationSheet.dismiss();
		}

		super.onDestroy();
	}
}
