// Stand-in for the audio engine com.vc.core.VcController of the P2P audio/video service (native, not rebuilt).
package com.vc.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the audio engine of the P2P audio/video service (com.vc.core, a native device
 * service that is not rebuilt). It has no audio device: initAudio reports failure, so audio is
 * never started.
 */
public class VcController
{
	private static final String TAG = "VcController(stand-in)";

	/** whether the microphone is sent / the peer's sound is played */
	public boolean mMicphone = false;
	public boolean mSound = false;

	public void init(Context context)
	{
		Log.w(TAG, "no audio engine");
	}

	public void uninit()
	{
		mMicphone = false;
		mSound = false;
	}

	/** @return false: there is no audio engine to start */
	public boolean initAudio(Context context, int mode)
	{
		return false;
	}

	public void startAudio()
	{
		throw new IllegalStateException("no audio engine: initAudio failed");
	}
}
