/*
 * Loads one mnemonic by its string id through the content resolver on a worker thread, caching it
 * so onStartLoading starts a load only while nothing is cached.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.MnemonicAsset;

public class MnemonicAssetLoader extends AsyncTaskLoader<MnemonicAsset> {
	private String mMnemonicId;

	private MnemonicAsset mMnemonicAsset;

	public MnemonicAssetLoader(@NonNull Context context, @NonNull String mnemonicId) {
		super(context);

		Debug.v("mnemonic id: %s", mnemonicId);

		mMnemonicId = mnemonicId;
	}

	@Override
	protected void onStartLoading() {
		// If the lookup returned null, the cache stays empty and the next start queries again.
		if (mMnemonicAsset == null) {
			forceLoad();
		}
	}

	@WorkerThread
	@Override
	public MnemonicAsset loadInBackground() {
		ContentResolver contentResolver = getContext().getContentResolver();

		mMnemonicAsset = AssetHelper.loadMnemonic(contentResolver, mMnemonicId);

		return mMnemonicAsset;
	}
}
