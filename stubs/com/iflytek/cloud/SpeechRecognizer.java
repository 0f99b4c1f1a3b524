// Stand-in, in this project, for the iFlytek speech SDK (com.iflytek.cloud): the speech recogniser.
// A session hears the text set by the test hook setHeardText, or else the setting speech.text in
// the app's settings file (/drabeno.properties). startListening reports begin and volume;
// stopListening (or the speech_timeout) ends it: the audio goes as a small WAV file to
// asr_audio_path, then end of speech and one final result follow. All callbacks come on the main
// thread, in that order; cancel drops whatever has not been delivered yet.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SpeechRecognizer {

    /** Error code when nothing was said. */
    public static final int ERROR_NO_SPEECH = 10118;

    private static final int SAMPLE_RATE = 16000;
    private static final int AUDIO_MILLIS = 500;

    private static SpeechRecognizer current;
    private static String heardText;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    /** Token of the running session; callbacks of an older session are dropped. */
    private Object session;
    private boolean stopped;
    private RecognizerListener sessionListener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopListening();
        }
    };

    /**
     * Test hook: every later session hears this text. null returns to the setting speech.text;
     * an empty text makes sessions end with a no-speech error.
     */
    public static void setHeardText(String text) {
        heardText = text;
    }

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        current = recognizer;
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** The recogniser last created, or null once it is destroyed. */
    public static synchronized SpeechRecognizer getRecognizer() {
        return current;
    }

    /**
     * Only speech_timeout and asr_audio_path change what a session does; other keys are just kept,
     * while the real recogniser acts on many more, such as its end-of-speech silence limits.
     */
    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** True while a session is capturing speech. */
    public boolean isListening() {
        return session != null && !stopped;
    }

    /** Starts a session (a running one is cancelled first); 0 when started. */
    public int startListening(RecognizerListener listener) {
        cancel();
        if (listener == null) {
            return ERROR_NO_SPEECH;
        }
        final Object token = new Object();
        session = token;
        stopped = false;
        sessionListener = listener;
        final RecognizerListener target = listener;
        post(token, new Runnable() {
            @Override
            public void run() {
                target.onBeginOfSpeech();
            }
        });
        // One fixed volume of 12 with 320 zero bytes stands for the whole capture, where the real
        // recogniser reports the volume again and again from the microphone.
        final byte[] chunk = new byte[320];
        post(token, new Runnable() {
            @Override
            public void run() {
                target.onVolumeChanged(12, chunk);
            }
        });
        long timeout = 60000;
        try {
            String value = parameters.get("speech_timeout");
            if (value != null) {
                timeout = Long.parseLong(value.trim());
            }
        } catch (NumberFormatException e) {
            timeout = 60000;
        }
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutTask, timeout);
        }
        return 0;
    }

    /** Ends capture; end of speech and the final result still arrive. */
    public void stopListening() {
        final Object token = session;
        if (token == null || stopped) {
            return;
        }
        stopped = true;
        mainHandler.removeCallbacks(timeoutTask);
        writeAudio(parameters.get("asr_audio_path"));
        String text = heardText != null ? heardText : readSettingsText();
        final RecognizerListener target = sessionListener;
        post(token, new Runnable() {
            @Override
            public void run() {
                target.onEndOfSpeech();
            }
        });
        if (text == null || text.length() == 0) {
            final SpeechError error = new SpeechError(ERROR_NO_SPEECH, "No speech was heard");
            post(token, new Runnable() {
                @Override
                public void run() {
                    finish(token);
                    target.onError(error);
                }
            });
        } else {
            // All the text comes as one word in one final result, where the real recogniser may
            // split it into several words and partial results.
            final RecognizerResult result = new RecognizerResult(resultJson(text));
            post(token, new Runnable() {
                @Override
                public void run() {
                    finish(token);
                    target.onResult(result, true);
                }
            });
        }
    }

    /** Drops the running session: nothing more is delivered for it. */
    public void cancel() {
        session = null;
        stopped = false;
        sessionListener = null;
        mainHandler.removeCallbacks(timeoutTask);
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (current == this) {
                current = null;
            }
        }
        return true;
    }

    private void finish(Object token) {
        if (session == token) {
            session = null;
            stopped = false;
            sessionListener = null;
        }
    }

    private void post(final Object token, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == token) {
                    callback.run();
                }
            }
        });
    }

    private static String resultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject()
                    .put("sn", 1)
                    .put("ls", true)
                    .put("ws", new JSONArray().put(ws))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String readSettingsText() {
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/drabeno.properties")) {
            if (in != null) {
                settings.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            return null;
        }
        return settings.getProperty("speech.text");
    }

    /** Writes a short silent 16 kHz, 16-bit mono WAV file. */
    private static void writeAudio(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The file holds only silence, unlike the real recogniser, which saves the captured sound
        // at this path: 16000 samples a second × 2 bytes × 500 ms / 1000 gives 16000 bytes of
        // data, so the file is 16044 bytes with its 44-byte header.
        int dataLength = SAMPLE_RATE * 2 * AUDIO_MILLIS / 1000;
        byte[] wav = new byte[44 + dataLength];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, 36 + dataLength);
        putAscii(wav, 8, "WAVE");
        putAscii(wav, 12, "fmt ");
        putInt(wav, 16, 16);
        putShort(wav, 20, 1);
        putShort(wav, 22, 1);
        putInt(wav, 24, SAMPLE_RATE);
        putInt(wav, 28, SAMPLE_RATE * 2);
        putShort(wav, 32, 2);
        putShort(wav, 34, 16);
        putAscii(wav, 36, "data");
        putInt(wav, 40, dataLength);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
