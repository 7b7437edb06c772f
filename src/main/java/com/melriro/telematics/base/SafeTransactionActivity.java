/*
 * Keeps mIsSafeToCommit as a record of whether fragment commits are safe. It is cleared when state
 * is saved or when the activity is recreated from saved state, and set again after
 * onRestoreInstanceState. commitTransactionAllowingStateLoss does not read the flag and always
 * commits allowing state loss.
 */
package com.melriro.telematics.base;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.screens.ImsPermissionActivity;

public class SafeTransactionActivity extends ImsPermissionActivity {
	boolean mIsSafeToCommit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsSafeToCommit = savedInstanceState == null; // not safe if restoring
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsSafeToCommit = true; // safe again to commit
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mIsSafeToCommit = false; // checkpoint
		super.onSaveInstanceState(outState);

	}

	@SuppressWarnings("unused")
	public void commitTransactionAllowingStateLoss(FragmentTransaction transaction) {
		transaction.commitAllowingStateLoss(); // Fallback in case fragment manager state is not safe
	}




}
