/*
 * Connects iFlytek speech recognition and MediaPlayer playback to Unity through a single shared
 * object. initModel must run first: it creates the recognizer, its listener and the player,
 * chooses a storage directory, creates the record.pcm and record.amr files, and then configures
 * the recognizer to save captured audio to the pcm path. During a listening session, the listener
 * appends each partial text and sends the full text to the Unity object "_PlatformSDK" when the
 * last piece arrives. Errors go to the same object as JSON. convertLastListen encodes the saved
 * pcm into the amr file that the read, save and play methods use, and playback completion or
 * failure is reported back to Unity. destroyModel releases everything and clears the singleton.
 */
package com.tornelor.union.speech;

import android.content.Context;
import android.media.AmrInputStream;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.speech.util.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.tornelor.union.unitylog.UnityLogModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/*
 * 本类并不是线程安全的，请在安全的线程中调用其方法
 */

public class SpeechModel
{
	private static final String TAG = "SpeechModel";
	
	private static SpeechModel _instance = null;
	/**
	 * After destroyModel clears _instance, the next call builds a new object that needs initModel
	 * again before any other method.
	 */
	public static SpeechModel instance() {
		if (_instance == null) {
			_instance = new SpeechModel();
		}
		return _instance;
	}
	
	private Context _context;
	
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call below, together with
	 * the method names that follow; the volume callback name is written inline in
	 * csSpeakVolumeChanged.
	 */
	private String _csObjectName = "_PlatformSDK";
	private String _csSucceedListenMethodName = "SucceedListen";
	private String _csFailedListenMethodName = "FailedListen";
	private String _csSucceedPlayAMRMethodName = "SucceedPlayAMR";
	private String _csFailedPlayAMRMethodName = "FailedPlayAMR";
	
	/**
	 * Both stay empty until initModel sets them through setPcmPath and setAmrPath.
	 */
	private String _pcmPath = "";
	private String _amrPath = "";
	/**
	 * This gathers partial recognition results. It is cleared at begin of speech and sent to Unity
	 * when the last piece arrives.
	 */
	private String _text = "";
	
	// 语音识别
	private SpeechRecognizer _sr = null;
	private RecognizerListener _srListener = null;
	
	// 语音播放
	private MediaPlayer _mplayer = null;
	/**
	 * Mute and volume are kept apart so that unmuting restores the last volume:
	 * playerSetVolume(0.5f) while muted stores 0.5 but leaves the player at 0, and
	 * playerSetMute(false) then applies 0.5.
	 */
	private boolean _playerMute = false;
	private float _playerVolume = 1f;
	
	// Script Related
	public void initModel() {
		multiLog("initModel");
		// Must be set before getSaveDir and the SDK factory calls below, which all use this
		// context.
		_context = UnityPlayer.currentActivity;
		// 初始化SpeechUtility
		SpeechUtility.createUtility(_context, "appid=YOUR_APP_ID");
		
		// 初始化SpeechRecognizer
		_sr = SpeechRecognizer.createRecognizer(_context, null);
		
		// 初始化RecognizerListener
		_srListener = new RecognizerListener(){
			@Override
			public void onVolumeChanged(int vol) {
				csSpeakVolumeChanged(vol);
			}

			@Override
			public void onResult(RecognizerResult result, boolean bIsLast) {
				// Each fragment is converted from result JSON to plain text and appended;
				// fragments "hello" then " world" reach Unity once as "hello world" when bIsLast
				// is true.
				String sText = JsonParser.parseIatResult(result.getResultString());
				_text += sText;
				if (bIsLast) {
					csSucceedListen(_text);
				}
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}

			@Override
			public void onError(SpeechError err) {
				// _text is not cleared on error; it is cleared when the next session begins.
				csFailedListen(err);
			}

			@Override
			public void onEndOfSpeech() {
				multiLog("EndOfSpeech");
			}

			@Override
			public void onBeginOfSpeech() {
				multiLog("BeginOfSpeech");
				_text = "";
			}
		};
		
		// 初始化MediaPlayer
		_mplayer = new MediaPlayer();
		// Applies the same values the fields start with, so the fields and the new player agree.
		playerSetMute(false);
		playerSetVolume(1f);
		_mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				csSucceedPlayAMR();
			}
		});
		_mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				csFailedPlayAMR();
				// Returning true marks the error as handled, so MediaPlayer does not also invoke
				// the completion listener and Unity receives only FailedPlayAMR.
				return true;
			}
		});	
		
		// 为_pcmPath、_amrPath设置合适的路径
		String sSpeakPathPrefix = getSaveDir().getAbsolutePath();
		
		String sPcmPath = sSpeakPathPrefix + "/speech/record.pcm";
		setPcmPath(sPcmPath);
		
		String sAmrPath = sSpeakPathPrefix + "/speech/record.amr";
		// Both paths must be set before setParam, which gives _pcmPath to the recognizer as its
		// audio output.
		setAmrPath(sAmrPath);
		
		// 设置SpeechRecognizer参数
		setParam();
		
		multiLog("finished initModel");
	}
	
	// 根据环境选择合适的文件保存目录
	private File getSaveDir() {
        File ret = null;
        String sDirState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sDirState)) {
        	// getExternalFilesDir can return null even when storage is mounted, so the null check
        	// below also covers that case and falls back to internal storage.
        	ret = _context.getExternalFilesDir(null);
        }
        if (ret == null) {
        	ret = _context.getFilesDir();
        }
        return ret;
    }
	
	public void destroyModel() {
		multiLog("destroyModel");
		_context = null;
		_srListener = null;
		// Uses _sr and _mplayer directly, so this must not run before initModel.
		_sr.destroy();
		_mplayer.reset();
		_mplayer.release();
		_mplayer = null;
		_instance = null;
	}
	
	/**
	 * Stores the path, then creates parent directories and an empty file when none exists; an
	 * IOException is only printed and the path is still kept. The recognizer receives this path
	 * only when setParam runs during initModel.
	 */
	public void setPcmPath(String sPcmPath) {
		_pcmPath = sPcmPath;
		File f = new File(_pcmPath);
		if(!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setAmrPath(String sAmrPath) {
		_amrPath = sAmrPath;
		File f = new File(_amrPath);
		if(!f.exists()) {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 语音识别相关
	public int startListening() {
		multiLog("startListening");
		// A running session is cancelled first, so each start begins a fresh session and resets
		// _text on begin of speech; the SDK's return code is passed back unchanged.
		if (_sr.isListening()) {
			_sr.cancel();
		}
		return _sr.startListening(_srListener);
	}
	
	public boolean isListening() {
		return _sr.isListening();
	}
	
	public void stopListening() {
		multiLog("stopListening");
		// Ends recording so the final result can still arrive, whereas cancelListening discards
		// the session.
		if (_sr.isListening()) {
			_sr.stopListening();
		}
	}
	
	public void cancelListening() {
		multiLog("cancelListening");
		if (_sr.isListening()) {
			_sr.cancel();
		}
	}
	
	/**
	 * Encodes whatever the recognizer last wrote to _pcmPath into _amrPath and returns false on
	 * any IOException.
	 */
	public boolean convertLastListen() {
		try {
			pcm2amr(_pcmPath, _amrPath);
		} catch (IOException e) {
			e.printStackTrace();
			multiLog("failed to convertLastSpeak:" + e.toString());
			return false;
		}
		multiLog("succeed to convertLastSpeak");
		return true;
	}
	
	public boolean saveLastListen(final String sOutputAmrPath) {
		boolean res = false;

		// A null result means the read failed, so nothing is written and false is returned.
		byte[] byteArr = readLastListen();
		if (byteArr != null) {
			res = saveAMR(byteArr, sOutputAmrPath);
		}

		if (!res) {
			multiLog("failed to saveLastListen");
		}

		return res;
	}

	public byte[] readLastListen() {
		return readAMR(_amrPath);
	}
	
	public byte[] readAMR(String sInputAmrPath) {
		// Reads in 10240-byte chunks into a growing buffer: a 25000-byte file arrives as 10240,
		// 10240 and 4520 bytes, and the next read returns -1 and ends the loop.
		byte[] temp = new byte[10240];
		ByteArrayBuffer buffer = new ByteArrayBuffer(10240);
		try {
			File inf = new File(sInputAmrPath);
			FileInputStream infs = new FileInputStream(inf);
			while (true) {
				int nRead = infs.read(temp, 0, 10240);
				if (nRead <= 0) {
					break;
				}
				buffer.append(temp, 0, nRead);
			}
			infs.close();
		} catch (IOException e) {
			e.printStackTrace();
			multiLog(String.format("failed to readAMR:%s", e.toString()));
			// Null signals failure to callers such as saveLastListen.
			return null;
		}

		return buffer.toByteArray();
	}
	
	public boolean saveAMR(byte[] byteArr, final String sOutputAmrPath) {
		boolean res = true;
		try {
			File outf = new File(sOutputAmrPath);
			outf.getParentFile().mkdirs();
			outf.createNewFile();
			// FileOutputStream truncates an existing file, so any previous content at the output
			// path is replaced.
			FileOutputStream outfs = new FileOutputStream(outf);
			outfs.write(byteArr);
			outfs.close();
		} catch (IOException e) {
			e.printStackTrace();
			multiLog(String.format("failed to saveAMR:%s", e.toString()));
			res = false;
		}
		
		return res;
	}
	
	public boolean playAMR(String amrPath){
		try {
			// reset returns the player to its idle state, so setDataSource is allowed whatever the
			// previous playback left behind; prepare runs synchronously.
			_mplayer.reset();
			_mplayer.setDataSource(amrPath);
			_mplayer.prepare();
			_mplayer.start();
			_mplayer.setLooping(false);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			multiLog(e.toString());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			multiLog(String.format("failed to playAMR:%s", e.toString()));
			return false;
		}
		
		return true;
	}
	
	public boolean stopPlayAMR() {
		boolean success = true;
		try {
			// stop is called only while playing, and a manual stop does not trigger the completion
			// listener, so Unity gets no callback for it.
			if (_mplayer.isPlaying()) {
				_mplayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			UnityLogModel.instance().log(
					String.format("failed to stopPlayerAMR:%s", e.toString()));
			success = false;
		}
		return success;
	}
	
	public void playLastListen() {
		// The boolean from playAMR is discarded, so a failure here appears only in the logs.
		playAMR(_amrPath);
	}

	public void playerSetMute(boolean bMute) {
		_playerMute = bMute;
		if (bMute) {
			// Silences both channels without touching _playerVolume.
			_mplayer.setVolume(0f, 0f);
		} else {
			_mplayer.setVolume(_playerVolume, _playerVolume);
		}
	}	
	
	public void playerSetVolume(float fVolume) {
		_playerVolume = fVolume;
		if (!_playerMute) {
			_mplayer.setVolume(fVolume, fVolume);
		}
	}
	
	/**
	 * 参数设置
	 */
	private void setParam(){
		// 语言
		_sr.setParameter("language", "zh_cn");
		// 口音：普通话
		_sr.setParameter("accent", "mandarin");
		// 采样率
		_sr.setParameter("sample_rate", "8000");
		// 设置一个比较大的值，使用户可以在一段时间内完成语音输入
		_sr.setParameter("speech_timeout", "60000");
		
		// Recognizer parameters are passed as strings; the 60000 above allows one minute of
		// speech.
		_sr.setParameter("timeout", "10000");
		// 前端点、后端点静音超时
		_sr.setParameter("vad_bos", "5000");
		_sr.setParameter("vad_eos", "5000");
		// 标点
		_sr.setParameter("asr_ptt", "1");
		// 音频路径
		_sr.setParameter("asr_audio_path", _pcmPath);		
	}
	
	// 文件系统相关
	 /**
	 * @biref 从input  pcm文件生成output amr 文件
	 * @param inputPath  pcm文件
	 * @param outputPath amr 文件路径
	 * @throws IOException
	 */
    private void pcm2amr(String inputPath, String outputPath) throws IOException {
    	// AmrInputStream encodes 8 kHz PCM into AMR frames, which matches the sample_rate of 8000
    	// set in setParam.
    	InputStream inStream = new FileInputStream(inputPath);
    	AmrInputStream aStream = new AmrInputStream(inStream);

    	File file = new File(outputPath);
    	// createNewFile does nothing if the file exists; the FileOutputStream below truncates it,
    	// so the previous recording is overwritten.
    	file.createNewFile();
    	OutputStream out = new FileOutputStream(file);
    	
    	byte[] buffer = new byte[1024]; //buffer size 1024
    	
    	// write to head "#!AMR\n"
    	out.write(0x23);
    	out.write(0x21);
    	out.write(0x41);
    	out.write(0x4D);
    	out.write(0x52);
    	out.write(0x0A);
    	
    	// Encoded frames are copied after the header until read reports the end of the stream
    	// (-1); 0 only means no frame is ready yet. The output is closed before the input.
    	while (true) {
    		int len = aStream.read(buffer);
    		if (len > 0) {
    			out.write(buffer, 0, len);
    		} else if (len < 0) {
    			break;
    		}
    	}
    	out.close();
    	aStream.close();
    }
    
	// Misc
    private void multiLog(String sMsg) {
    	// android Log
    	androidLog(sMsg);
    	
    	// unity Log
    	UnityLogModel.instance().log(sMsg);
    }
	
    private void androidLog(String sMsg) {
		Log.d(TAG, sMsg);
	}
    
    // Call Script Functions
    private void csSucceedListen(String sResultText) {
    	UnityPlayer.UnitySendMessage(_csObjectName, _csSucceedListenMethodName, sResultText);
    }
    
    private void csFailedListen(SpeechError err) {
    	// If building the JSON fails, Unity receives this empty string; otherwise it receives an
    	// object with errorCode, plainDescription and errorDescription.
    	String sReportData = "";
    	try
    	{
    		JSONObject obj = new JSONObject();
    		obj.put("errorCode", err.getErrorCode());
    		obj.put("plainDescription", err.getPlainDescription(true));
    		obj.put("errorDescription", err.getErrorDescription());
    		sReportData = obj.toString();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	UnityPlayer.UnitySendMessage(_csObjectName, _csFailedListenMethodName, sReportData);
    }
    
    private void csSucceedPlayAMR() {
    	UnityPlayer.UnitySendMessage(_csObjectName, _csSucceedPlayAMRMethodName, "");
    }
    
    private void csFailedPlayAMR() {
    	UnityPlayer.UnitySendMessage(_csObjectName, _csFailedPlayAMRMethodName, "");
    }
    
    private void csSpeakVolumeChanged(int vol) {
    	// The volume is sent as a decimal string, so 12 arrives as "12".
    	UnityPlayer.UnitySendMessage(_csObjectName, "SpeakVolumeChanged", "" + vol);
    }
}
