/*
 * Sets up and tears down device audio routing for a real-time voice session. init takes the
 * VcController from VVP2PProvider, initialises it and registers a headset-plug receiver.
 * audioStart prepares the AudioManager and starts the controller's audio, and release undoes the
 * registration and uninitialises the controller. The audio methods use mAudioManager without a
 * null check, so they throw NullPointerException if called before init or after release.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import com.vc.core.VcController;

/**
 * RainbowChat实时音频处理提供者。
 */
public class VoiceAloneProvider{
	
	protected VcController myController = null;
	private  BroadcastsHandler mBoardcaseHandler  = null;	
	private static final String TAG = VoiceAloneProvider.class.getSimpleName();
	
	protected boolean isOpen = false;
	protected boolean isCall = false;
	protected Activity parentActivity = null;	
	
	protected android.media.AudioManager mAudioManager = null;
	
	public VoiceAloneProvider(Activity pActivity)
	{
		this.parentActivity = pActivity;
	}

	protected void init()
	{
		mAudioManager = (android.media.AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);		
		myController = VVP2PProvider.getInstance(parentActivity).getVcController();
		myController.init(parentActivity.getApplicationContext());
		
		mBoardcaseHandler = new BroadcastsHandler();
        IntentFilter mIt = new IntentFilter();
        mIt.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        parentActivity.registerReceiver(mBoardcaseHandler , mIt);       
	}
	
	// 释放资源
	protected void release()
	{
		Log.i(TAG,"RealTimeVoiceProvider.release begin...");
		// Nulling the handler after unregistering makes a second release skip unregisterReceiver,
		// which throws IllegalArgumentException for a receiver that is no longer registered.
		if (mBoardcaseHandler != null) {
			parentActivity.unregisterReceiver(mBoardcaseHandler);
			mBoardcaseHandler = null;
		}
		
		if(myController != null)
		{
			myController.uninit();
		}
		
		// Turns the speakerphone back on before dropping the manager, so the device is left in
		// speaker mode after the session ends.
		if(mAudioManager!=null) {
			mAudioManager.setSpeakerphoneOn(true);
			mAudioManager = null;
		}
		Log.i(TAG,"RealTimeVoiceProvider.release end...");
	}

	protected void audioOpen()
	{
		this.isOpen = true;
		mAudioManager.setMicrophoneMute(true);
	}
	
	protected void audioOff()
	{
		this.isOpen = false;
		mAudioManager.setMicrophoneMute(false);
	}
	
	protected void audioCall()
	{
		mAudioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
		this.isCall = true;
		mAudioManager.setSpeakerphoneOn(true);
	}
	
	protected void audioHeadset()
	{
		Toast.makeText(parentActivity, "\u5173\u95ed\u514d\u63d0", Toast.LENGTH_SHORT);
		
		mAudioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
		this.isCall = false;
		mAudioManager.setSpeakerphoneOn(false);
		this.parentActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);	
	}	
	
	/**
	 * Returns true only when the controller exists and initAudio reports success, and only then is
	 * startAudio called. A null controller logs an error and returns false after just the volume
	 * query.
	 */
	protected boolean audioStart()
	{
		boolean autoStart = false;
		int  maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);			
		if(myController != null)
		{
        	maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        	mAudioManager.setSpeakerphoneOn(false);
    		/**关闭麦克风*/
    		mAudioManager.setMicrophoneMute(true);
    		
			autoStart = myController.initAudio(parentActivity.getApplicationContext(), 0);
			// Runs whether or not initAudio succeeded, so routing always switches to
			// MODE_IN_COMMUNICATION with speakerphone off and the volume keys controlling the
			// voice-call stream.
			audioHeadset();
	        if(autoStart)
	        {
	        	myController.startAudio();	        	
	        }				
		}
		else {
			Log.e(TAG, "audioStart fail,myController is null");
		}
		
		return autoStart;
	}
	
	private class BroadcastsHandler extends BroadcastReceiver {   
        @Override  
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();  
			if (action.equalsIgnoreCase(android.content.Intent.ACTION_HEADSET_PLUG)) {  
				 // A missing "state" extra defaults to 0 and is handled like an unplug, since any
				 // value other than 1 goes to the else branch; both branches set the speakerphone
				 // off.
				 int state = intent.getIntExtra("state", 0);  
	                if(state == 1){   
	                	Log.e(TAG, "broadcasts speakerphone off"); 
	                	mAudioManager.setSpeakerphoneOn(false);
	            	} else {  
	            		Log.e(TAG, "broadcasts speakerphone on"); 
	            		mAudioManager.setSpeakerphoneOn(false);	                   
	            	}			
        	}
        }   
	}
	
}
