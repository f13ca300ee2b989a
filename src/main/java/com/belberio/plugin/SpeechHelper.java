/*
 * Connects Lua scripts running in a Cocos2d-x activity to a speech recognizer and to a MediaPlayer
 * for short voice clips. The constructor builds the recognizer, publishes itself as the static
 * Instance and creates the handler, so it must run before any static method, all of which go
 * through Instance. Lua starts, stops or cancels dictation by posting an action code that the
 * handler turns into start, stop or cancel. Recognizer callbacks gather words in mResultText and
 * send volume and the final text to registered Lua function handles on the GL thread. Playing a
 * clip pauses the game's background music and resumes it when the clip ends.
 */
package com.belberio.plugin;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechHelper
{
    private static String        TAG                = "SpeechHelper";
    private SpeechRecognizer     mIat;
    private Cocos2dxActivity     _context           = null;
    public static SpeechHelper   Instance           = null;
    public StringBuffer          mResultText        = new StringBuffer();
    private static SpeechHandler mSpeechHandler     = null;
    
    private static final int SpeechStart  = 1;
    private static final int SpeechStop   = 2;
    private static final int SpeechCancel = 3;
    
    /**
     * File the recognizer writes the recorded audio to, passed in setParam as asr_audio_path and
     * exposed to Lua through getAudioPath.
     */
    private String mAudioPath = null;
    private MediaPlayer voiceMediaPlayer;
    private String mCurrentPath;
    
    /**
     * Lua function handles from the bridge; 0 means none is registered, and a nonzero handle is
     * released before it is replaced.
     */
    private int mVolumeChangeFunc = 0;
    private int mOnResultFunc = 0;
    
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that runs the
     * SpeechHelper constructor, so recognizer control always runs on that thread whatever thread
     * posted the action.
     */
    static class SpeechHandler extends Handler
    {
        WeakReference<SpeechHelper> mReference;   
        
        SpeechHandler(SpeechHelper helper)
        {
            mReference = new WeakReference<SpeechHelper>(helper);   
        }
        
        @Override    
        public void handleMessage(Message msg)
        {
            // Codes other than 1, 2 and 3 match no case and are ignored.
            switch(msg.what)
            {
            case SpeechStart:
                mReference.get().start();
                break;
            case SpeechStop:
                mReference.get().stop();
                break;
            case SpeechCancel:
                mReference.get().cancel();
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    public static SpeechHelper getInstance()
    {
        return Instance;
    }
    
    public static void doDestroy()
    {
        if (Instance != null)
        {
            Instance.destroy();
        }
    }
    
    public static String getResultText()
    {
        return getInstance().mResultText.toString();
    }
    
    public static String getAudioPath()
    {
        return getInstance().mAudioPath;
    }
    
    /**
     * Takes SpeechStart (1), SpeechStop (2) or SpeechCancel (3); for example setSpeachAction(1)
     * posts a message whose handling calls start().
     */
    public static void setSpeachAction(int action)
    {
        Message msg = new Message();
        msg.what = action;
        mSpeechHandler.sendMessage(msg);
    }
    
    public static void setVolumeFunc(int luaCallbackFunction)
    {
    	if(getInstance().mVolumeChangeFunc != 0)
    	{
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(Instance.mVolumeChangeFunc);
    	}
    	Instance.mVolumeChangeFunc = luaCallbackFunction;
    }
    
    public static void setResultFunc(int luaCallbackFunction)
    {
    	if(getInstance().mOnResultFunc != 0)
    	{
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(Instance.mOnResultFunc);
    	}
    	Instance.mOnResultFunc = luaCallbackFunction;
    }
    
    public static void playVoice(String pPath)
    {
    	getInstance().playVoiceInternal(pPath);
    }
    
    public SpeechHelper(Cocos2dxActivity activity)
    {
        _context = activity;
        mIat = SpeechRecognizer.createRecognizer(_context, mInitListener);
        mAudioPath = _context.getFilesDir().getAbsolutePath() + "/wavaudio.pcm";
        SpeechHelper.Instance = this;
        setParam();
        
        mSpeechHandler = new SpeechHandler(this);
        
        voiceMediaPlayer = null;
        mCurrentPath = null;
    }
    
    private void showTip(String str) { Log.d(TAG, str); }
 
    protected void destroy()
    {
        mIat.cancel();
        mIat.destroy();
        
        if(voiceMediaPlayer != null)
        {
        	voiceMediaPlayer.release();
        }
    }
    
    private InitListener mInitListener = new InitListener()
    {
        @Override
        public void onInit(int code)
        {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0)
            {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };
    
    /**
     * 8000 Hz Mandarin dictation; vad_bos and vad_eos are silence limits in milliseconds before
     * speech begins and after it ends, and asr_ptt set to 1 asks for punctuation.
     */
    @SuppressLint("SdCardPath") public void setParam()
    {
        mIat.setParameter("sample_rate", "8000");
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");
        mIat.setParameter("vad_bos", "4000");
        mIat.setParameter("vad_eos", "1000");
        mIat.setParameter("asr_ptt", "1");
        mIat.setParameter("asr_audio_path",  mAudioPath);
    }
    
    void start()
    {
        Cocos2dxHelper.pauseBackgroundMusic();
        
        // Parameters are applied again on every start, and any session still running is cancelled
        // so startListening opens a new one; a nonzero return code is only logged.
        setParam();
        mIat.cancel();
        int ret = mIat.startListening(recognizerListener);
        if(ret != 0)
        {
            showTip("听写失败,错误码：" + ret);
        }
    }
    void stop()
    {
        mIat.stopListening();
        Cocos2dxHelper.resumeBackgroundMusic();
    }
    
    void cancel()
    {
        mIat.cancel();
        Cocos2dxHelper.resumeBackgroundMusic();
    }
    
    private RecognizerListener recognizerListener = new RecognizerListener()
    {
        @Override
        public void onVolumeChanged(int volume)
        {
        	// Volume is handed to Lua as a decimal string, for example 12 becomes "12", on the GL
        	// thread where the Lua code runs.
        	if(_context != null)
        	{
        		_context.runOnGLThread( new Runnable()
		        {
		            public void run()
		            {
			        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mVolumeChangeFunc, Integer.toString(volume));
		            }
		        });
        	}
        }
        
        @Override
        public void onBeginOfSpeech()
        {
            // Text from earlier results stays until a new utterance begins, so partial results of
            // one utterance accumulate.
            mResultText.setLength(0);
        }
        
        @Override
        public void onEndOfSpeech()
        {
        }
        
        @Override
        public void onResult(RecognizerResult results, boolean isLast)
        {
            try
            {
                // Each result holds a "ws" array, and only the first candidate of each entry's
                // "cw" array is kept: {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} appends "ab".
                // If parsing fails, words appended before the failure remain.
                JSONTokener tokener = new JSONTokener(results.getResultString());
                JSONObject obj = new JSONObject(tokener);
                JSONArray array = obj.getJSONArray("ws");
                for (int i = 0; i < array.length(); ++i)
                {   
                    JSONObject cw = array.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
                    mResultText.append(cw.getString("w"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Lua only hears the last result, which carries the whole accumulated text rather than
            // the last fragment alone.
            if(isLast && _context != null)
            {
            	_context.runOnGLThread( new Runnable()
                {
                    public void run()
                    {
                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mOnResultFunc, mResultText.toString());
                    }
                });
            }
        }
        
        @Override
        public void onError(SpeechError error)
        {
            showTip(error.getPlainDescription(true));
        }
        
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
        {
        }
    };
    
    public void playVoiceInternal(String pPath)
    {
        Log.e(TAG, "play voice: " + pPath);
        
        // A player is built once per path: calling "x.mp3" twice reuses the same player, while
        // switching to "y.mp3" releases the old one and builds a new one.
        if(mCurrentPath == null)
        {
        	voiceMediaPlayer = createMediaplayerFromAssets(pPath);
        	mCurrentPath = pPath;
        }
        else if(!mCurrentPath.equals(pPath))
        {
        	if(voiceMediaPlayer != null)
        	{
        		voiceMediaPlayer.release();
        	}
        	voiceMediaPlayer = createMediaplayerFromAssets(pPath);
        	mCurrentPath = pPath;
        }
        
        if(voiceMediaPlayer == null)
        {
        	Log.e(TAG, "voice media player is null");
        }
        else
        {
        	// Stopping moves the player out of playback so it can restart from the beginning; a
        	// stopped player must be prepared again before start, which is why prepare comes right
        	// before start.
        	voiceMediaPlayer.stop();
        	voiceMediaPlayer.setLooping(false);
	        try
	        {
	        	Cocos2dxHelper.pauseBackgroundMusic();
	        	// Background music is resumed only when the clip finishes.
	        	voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                
	                public void onCompletion(MediaPlayer mp) {
	                	Cocos2dxHelper.resumeBackgroundMusic();
	                }
	        	});
	            voiceMediaPlayer.prepare();
	            voiceMediaPlayer.start();
	        }
	        catch (Exception e2)
	        {
	            Log.e(TAG, "play voice: error state");
	        }
        }
    }
    
    /**
     * Returns a player that is already prepared at full volume, or null if any step throws, in
     * which case the half-built player is released.
     */
    private MediaPlayer createMediaplayerFromAssets(String pPath)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            // Absolute paths are played from the file system, everything else from the APK assets
            if (pPath.startsWith("/")) {
                mediaPlayer.setDataSource(pPath);
            } else {
                AssetFileDescriptor assetFileDescriptor = _context.getAssets().openFd(pPath);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The descriptor is closed once the data source is set.
                assetFileDescriptor.close();
            }
            
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        catch (Exception e)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }
}
