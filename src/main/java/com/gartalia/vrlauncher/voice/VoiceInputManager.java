/*
 * Runs speech dictation through the iFlytek SpeechRecognizer and passes its progress and text to
 * MainActivity.Instance. startListening clears earlier text, applies settings from shared
 * preferences and starts the recognizer. recognizerListener then receives each partial result,
 * which handleResult parses and merges into resultMap before sending the whole text so far to
 * setIatResult. End of speech and errors go to setIatEndOfSpeech and setIatNoSpeak.
 */
package com.gartalia.vrlauncher.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.gartalia.vrlauncher.MainActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInputManager {

    private static VoiceInputManager sInstance = null;

    private static String TAG = VoiceInputManager.class.getSimpleName();
    // 语音识别对象
    private SpeechRecognizer recognizer;
    // 用HashMap存储听写结果
    private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
    private Toast toast;
    // 引擎类型
    private String engineType = "cloud";
    private SharedPreferences prefs;

    /**
     * Field initializers, including initListener declared further down, run before this body, so
     * the listener passed to createRecognizer is already set.
     */
    public VoiceInputManager(Context context) {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        prefs = context.getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE);
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Lazily creates one shared instance bound to MainActivity.Instance, which must exist on the
     * first call.
     */
    public static VoiceInputManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceInputManager(MainActivity.Instance);
        }
        return sInstance;
    }


    public void startListening() {
        // Cleared so text from an earlier session is not joined to the new one.
        resultMap.clear();
        applyParameters();
        resultCode = recognizer.startListening(recognizerListener);//start listening
        // 0 表示成功
        if (resultCode != 0) {
            showMessage("" + resultCode);
        } else {
            showMessage("");
        }

    }

    public void cancel() {
        recognizer.cancel();
    }

    public void applyParameters() {
        // 清空参数
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");
        // A missing preference falls back to mandarin; a stored empty value skips the accent
        // setting.
        String accent = prefs.getString("iat_language_preference",
                "mandarin");
        if (accent.equals("")) {
            // 设置语言
            recognizer.setParameter("language", "");
        } else {
            // 设置语言
            recognizer.setParameter("language", "");
            // 设置语言区域
            recognizer.setParameter("accent", accent);
        }
        recognizer.setParameter("", prefs.getString("iat_vadbos_preference", "4000"));
        recognizer.setParameter("", prefs.getString("iat_vadeos_preference", "1000"));

        recognizer.setParameter("", prefs.getString("iat_punc_preference", "0"));
        // 设置音频保存格式和路径
        recognizer.setParameter("audio_format", "wav");
        // Concatenating with an empty string turns the File path into the String the parameter
        // takes.
        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "");
    }

    /**
     * Kept as a field, so it still holds the last start code after startListening returns.
     */
    int resultCode = 0;
    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showMessage("");
        }

        @Override
        public void onError(SpeechError error) {
            showMessage(error.getPlainDescription(true));
            MainActivity.Instance.setIatNoSpeak();
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showMessage("");
            MainActivity.Instance.setIatEndOfSpeech();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // isLast is ignored: every partial result goes through handleResult, which resends the
            // whole accumulated text each time.
            handleResult(results);

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d(TAG, "" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * The result string is parsed twice, once for the text and once for the key it is stored
     * under. If that key cannot be read, sn stays null, which LinkedHashMap still accepts.
     * Re-putting an existing key replaces its text but keeps its place: A under 1 and B under 2,
     * followed by B2 under 2, join as A then B2.
     */
    private void handleResult(RecognizerResult results) {
        String text = JsonResultParser.parseResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resultMap.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        showMessage(resultBuffer.toString());
        MainActivity.Instance.setIatResult(resultBuffer.toString());
    }

    /**
     * 初始化监听器。
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                showMessage("" + code);
            }
        }
    };

    private void showMessage(String str) {
    }


}
