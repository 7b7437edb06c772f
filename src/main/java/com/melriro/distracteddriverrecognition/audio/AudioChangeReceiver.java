/*
 * Broadcast receiver that, once registered, hears headset-plug, becoming-noisy, SCO-state,
 * A2DP-connection and car media status broadcasts. On each broadcast it only logs the
 * AudioManager's speakerphone, SCO, microphone-mute and A2DP flags. Subclasses override onReceive,
 * call this logging first and then react to the change.
 */
package com.melriro.distracteddriverrecognition.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class AudioChangeReceiver extends BroadcastReceiver {

	public void register(Context context) {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		iFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		iFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		iFilter.addAction("com.google.android.gms.car.media.STATUS");
		// This same instance is registered, so unregister must later be given the same context
		// path and instance.
		context.registerReceiver(this, iFilter);
	}

	public void unregister(Context context) {
		// Android throws IllegalArgumentException if this receiver is not currently registered.
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Log.d("audio", "Audio receiver speaker phone " + audioManager.isSpeakerphoneOn());
		Log.d("audio", "Audio receiver sco " + audioManager.isBluetoothScoOn());
		Log.d("audio", "Audio receiver speaker mute " + audioManager.isMicrophoneMute());
		Log.d("audio", "Audio receiver A2DP " + audioManager.isBluetoothA2dpOn());
		AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction());
	}
}
