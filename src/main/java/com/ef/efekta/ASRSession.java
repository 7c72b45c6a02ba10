/*
 * Singleton bridge between a web page and on-device speech recognition. handleASRCommand parses
 * JSON commands. setContext normalizes the expected sentences, writes a JSGF grammar to the
 * temporary LM path and queues model loading on a single-thread executor. startRecording picks a
 * recorder mode from the template code and starts the recorder, or sphinx listening with a
 * timeout. Recognized text reaches onSttResult, is matched against the current AsrItem options and
 * sent as an event code to the StepActivity listener. handleASREventR turns those codes into
 * JavaScript calls on the listener's web view, then reloads the model: synchronously after a
 * failure and in the background after a success.
 */
package com.ef.efekta;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.ef.efekta.asr.JSGFgen.GenerateJSGF;
import com.ef.efekta.asr.JSGFgen.GroupGenerator;
import com.ef.efekta.asr.JSGFgen.WildcardGenerator;
import com.ef.efekta.asr.textnormalizer.TextNormalizer;
import com.ef.efekta.asr.textnormalizer.WordFinder;
import com.ef.efekta.audiorecorder.RecorderAndPlaybackAudioRecorderImpl;
import com.ef.efekta.audiorecorder.RecorderAndPlaybackInterface;
import com.ef.efekta.audiorecorder.RecorderAndPlaybackMediaRecorderImpl;
import com.ef.efekta.model.AsrItem;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.asr.RecognizerTask;
import com.ef.efekta.services.asr.SpeechToTextService;
import com.ef.efekta.services.asr.SphinxSpeachToText;
import com.ef.efekta.util.EFLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing the callback lets sphinx deliver recognized text to onSttResult, since
 * startRecording passes this session to startListening.
 */
public class ASRSession implements SpeechToTextService.Callback {
	private static final String TAG = "ASRSession";
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static ASRSession instance = null;

    /**
     * Event codes passed through dispatchEvent and turned into JavaScript calls by
     * handleASREventR.
     */
    public static final int MSG_ASR_STT_RESULT = 0;
    public static final int MSG_ASR_STT_RESULT_ERR = 1;
    public static final int MSG_ASR_REC_COMPLETE = 2;
    public static final int MSG_ASR_PB_COMPLETE = 3;
	SphinxSpeachToText sphinx = null;

    /**
     * startRecording chooses RECORDER_ASR for LngComp, JUST_ASR for the other supported templates
     * and JUST_RECORDER for any unsupported template code.
     */
    public static final int RECORDER_MODE_JUST_RECORDER = 1;
    public static final int RECORDER_MODE_JUST_ASR = 2;
    public static final int RECORDER_MODE_RECORDER_ASR = 3;

	/**
	 * The same normalizer prepares both the grammar texts in setContextFromJson and each option in
	 * onSttResult, so both sides are compared in normalized form.
	 */
	private TextNormalizer normalizer = new TextNormalizer(WordFinder.getPattern());
	private StepActivity listener;
	private Context context;
    private ASRTimeoutHandler timeoutHandler = new ASRTimeoutHandler(this);
    private AsrItem[] asrItems;
    private String[] sourceTexts;
    private String templateCode;
    /**
     * A value of -1 matches no mode, so together with initialized being false the first
     * applyRecorderMode call always builds the recorder setup.
     */
    private int appliedMode = -1;
    private boolean initialized = false;
    private RecorderAndPlaybackInterface recorder;
    public String currentAcitvityId;
    /**
     * Set by setContextFromJson and reused by the synchronous reset in applyContextMode(1); both
     * are null until the first setContext.
     */
    String dictPath, lmPath;
    int recorderMode = RECORDER_MODE_RECORDER_ASR;
    /**
     * One worker thread, so context loads and background resets run one at a time in the order
     * they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * True only while applyContextMode(1) runs setModelPath; startRecording waits while it is set.
     */
    AtomicBoolean resetting = new AtomicBoolean(false);

	private ASRSession(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads calling first cannot create two sessions. Only the context from
	 * the first call is kept. The first call also initializes sphinx and builds a recorder in the
	 * default RECORDER_ASR mode.
	 */
	public static synchronized ASRSession getInstance(Context context) {
		if (instance == null) {
			instance = new ASRSession(context);
            instance.sphinx = new SphinxSpeachToText();
            instance.sphinx.init();
            instance.applyRecorderMode();
		}

		return instance;
	}

    public void setListener(StepActivity listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the recorder only on the first call or when the requested mode differs from the
     * applied one. Just-ASR mode creates no recorder, so the old one is released and dropped.
     */
    private void applyRecorderMode() {
        if (!initialized || recorderMode != appliedMode) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // Each rebuild creates a new listener bound to this session for the new recorder.
            ASRSessionListener asrSessionListener = new ASRSessionListener(this);
            if(recorderMode == RECORDER_MODE_JUST_RECORDER) {
                recorder = new RecorderAndPlaybackMediaRecorderImpl(context.getApplicationContext(), asrSessionListener);
                if(sphinx != null) {
                    sphinx.setRecorderSaveInterface(recorderMode, null);
                }
            } else if (recorderMode == RECORDER_MODE_JUST_ASR) {
                if(sphinx != null) {
                    sphinx.setRecorderSaveInterface(recorderMode, null);
                }
            } else if (recorderMode == RECORDER_MODE_RECORDER_ASR) {
                recorder = new RecorderAndPlaybackAudioRecorderImpl(context.getApplicationContext(), asrSessionListener);
                if(sphinx != null) {
                    // Only the combined mode hands the recorder to sphinx; the other two modes
                    // pass null.
                    sphinx.setRecorderSaveInterface(recorderMode, recorder);
                }
            }
            if(recorder != null)
                recorder.setRecorderMode(recorderMode);
            appliedMode = recorderMode;
            initialized = true;
        }
    }

    /**
     * Expects an object of the form {"asr":{"action":...}}. A missing field is logged and the
     * command is dropped. Any exception thrown inside, including a getAsString on a non-primitive
     * value or an interrupted wait, is caught and logged. Nothing is done at all when sphinx is
     * null.
     */
    public void handleASRCommand(JsonObject js) {

		EFLogger.i(TAG, "handleASRCommand: " + js.toString());

		//json check
		JsonElement jsonElement;
		JsonObject jsonObject;
		JsonArray jsonArray;

        if(sphinx == null) {
            return;
        }

		try {
			jsonObject = js.getAsJsonObject("asr");
			if (null == jsonObject) {
				EFLogger.e(TAG, "no 'asr' from json");
				return;
			}

			jsonElement = jsonObject.get("action");
			if (null == jsonElement) {
				EFLogger.e(TAG, "no 'action' from json");
				return;
			}

			String action = jsonElement.getAsString();

			// compareTo returning 0 means exact, case-sensitive equality of the action name.
			if (action.compareTo("setContext") == 0) {

				jsonElement = jsonObject.get("templateCode");
				if (null == jsonElement) {
					EFLogger.e(TAG, "no 'templateCode' from json");
					return;
				}
                // The code is stored before the support check, so an unsupported code still
                // replaces the stored one that handleASREventR later reads.
                templateCode = jsonElement.getAsString();

                if(!isSupportedTemplate(templateCode)) {
                    EFLogger.e(TAG, "unsupported templateCode:" + templateCode + " aid:" + currentAcitvityId);
                    return;
                }

				jsonArray = jsonObject.getAsJsonArray("allAsrTxt");

				if (null == jsonArray) {
					EFLogger.e(TAG, "no 'allAsrTxt' from json");
					return;
				}

                // The grammar file is written synchronously on this thread; only loading it into
                // the recognizer is queued to the executor by mode 0.
                setContextFromJson(jsonArray);

                applyContextMode(0);

			} else if (action.compareTo("startRecording") == 0) {
                EFLogger.i(TAG, "startRecording");

                jsonElement = jsonObject.get("templateCode");
                if (null == jsonElement) {
                    EFLogger.e(TAG, "no 'templateCode' from json");
                    return;
                }
                String tempCode = jsonElement.getAsString();

                // For an unsupported template, or when 'source' is missing, the items from an
                // earlier command stay in asrItems.
                if(isSupportedTemplate(tempCode)) {

                    jsonArray = jsonObject.getAsJsonArray("source");

                    if (null == jsonArray) {
                        EFLogger.e(TAG, "no 'source' from json");
                    } else {
                        Gson gson = new Gson();
                        asrItems = gson.fromJson(jsonArray, AsrItem[].class);
                    }
                }
                // For example, "LngComp" gives mode 3, "FlaExe" gives mode 2 and any unlisted code
                // gives mode 1.
                if (isSupportedTemplate(tempCode)) {
                    if (tempCode.equals("LngComp")) {
                        recorderMode = RECORDER_MODE_RECORDER_ASR;
                    } else {
                        recorderMode = RECORDER_MODE_JUST_ASR;
                    }
                } else {
                    recorderMode = RECORDER_MODE_JUST_RECORDER;
                }
                EFLogger.i(TAG, "getParserRecorderMode,recorderMode="+recorderMode);

                //reset recorderMode if necessary
                applyRecorderMode();

                // Blocks this thread while a synchronous model reset is running. It re-checks the
                // flag after each wait of up to one second, so listening never starts on a
                // half-loaded model.
                while(resetting.get()) {
                    EFLogger.i(TAG, "waiting reset asr");
                    synchronized (resetting) {
                        resetting.wait(1_000);
                    }
                    EFLogger.i(TAG, "got reset asr");
                }

                // In this mode applyRecorderMode has just built a MediaRecorder-based recorder, so
                // recorder is set here.
                if(recorderMode == RECORDER_MODE_JUST_RECORDER) {
                    recorder.startRecording();
                } else if (recorderMode == RECORDER_MODE_JUST_ASR) {
                    // Both ASR modes start listening with this session as the callback and arm the
                    // timeout.
                    sphinx.startListening(this);
                    timeoutHandler.startTimeout();
                } else if (recorderMode == RECORDER_MODE_RECORDER_ASR) {
                    sphinx.startListening(this);
                    timeoutHandler.startTimeout();
                }
            } else if (action.compareTo("stopRecording") == 0) {
				EFLogger.i(TAG, "stopRecording");
                stop();
			} else if (action.compareTo("startRecognize") == 0) {
				// Only logs; recognition is started by startRecording.
				EFLogger.i(TAG, "startRecognize");
            } else if (action.compareTo("startPlayback") == 0) {
                jsonElement = jsonObject.get("fileName");
                if (null == jsonElement) {
                    EFLogger.e(TAG, "no 'fileName' from json");
                    return;
                }
                // If getAsString throws, fileName stays null and is still passed to startPlayback.
                String fileName = null;
                try {
                    fileName = jsonElement.getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EFLogger.i(TAG, "startPlayback fileName:" + fileName);

                if (recorder != null)
                    recorder.startPlayback(fileName);

            } else if (action.compareTo("stopPlayback") == 0) {
                EFLogger.i(TAG, "stopPlayback");
                if (recorder != null)
                    recorder.stopPlayback();

            } else {
				EFLogger.e(TAG, "unexpected " + action);
			}

		} catch (Exception e) {
			EFLogger.e(TAG, "Gson " + e);
            e.printStackTrace();
		}

	}

    /**
     * Normalizes each source text and switches the whole grammar to the wildcard generator if any
     * normalized text contains "_". For example, ["I _ tea", "Hello"] uses WildcardGenerator for
     * both texts. The dictionary is updated first, then the default dictionary path and the
     * temporary LM path are read. The grammar is written to that LM path with a header tagged by
     * the current activity id.
     */
    private void setContextFromJson(JsonArray jArray) throws FileNotFoundException {
        String txt;
        List<String> textList = new ArrayList<>();
        boolean containWildCard = false;
        Gson gson = new Gson();
        sourceTexts = gson.fromJson(jArray, String[].class);
        for (String str : sourceTexts) {
            txt = str;

            //filter and simplify text
            txt = normalizer.normalize(txt);
            EFLogger.i(TAG, "get txt:" + txt);

            if (txt.contains("_")) {
                containWildCard = true;
                EFLogger.i(TAG, "containWildCard");
            }
            textList.add(txt);
        }

        ServiceProvider.getASRSyncService().applyUpdatedDict();

        dictPath = RecognizerTask.getDefaultDicPath();
        lmPath = RecognizerTask.getTempLmPath();


        GenerateJSGF.setHeaderWithAId(currentAcitvityId);
        if (containWildCard)
            GenerateJSGF.genJSGF(textList, lmPath, new WildcardGenerator());
        else
            GenerateJSGF.genJSGF(textList, lmPath, new GroupGenerator());
    }

    /**
     * Stops whatever the current mode started, then stops playback whenever a recorder exists. The
     * JUST_RECORDER branch relies on applyRecorderMode having built a recorder.
     */
    public void stop() {
        if(recorderMode == RECORDER_MODE_JUST_RECORDER) {
            recorder.stopRecording();
        } else if (recorderMode == RECORDER_MODE_JUST_ASR) {
            timeoutHandler.stopTimeout();
            if (sphinx.isListening())
                sphinx.stopListening();
        } else if (recorderMode == RECORDER_MODE_RECORDER_ASR) {
            timeoutHandler.stopTimeout();
            if (sphinx.isListening())
                sphinx.stopListening();
        }
        if (recorder != null)
            recorder.stopPlayback();
    }

    /**
     * First reports recording complete with a null path, which handleASREventR replaces with the
     * recorder's temp file path. The items are then tried in array order and the first match is
     * reported as success. A null utterance, no items or no match reports an error.
     */
    @Override
    public void onSttResult(String utterance) {

        EFLogger.i(TAG, "onSttResult:" + utterance);

        dispatchEvent(MSG_ASR_REC_COMPLETE, null);

        if (null != utterance && null != asrItems) {
            AsrItem[] items = asrItems;
            int length = items.length;

            for (int index = 0; index < length; ++index) {
                AsrItem asrItem = items[index];
                String option = asrItem.getOption();

                option = normalizer.normalize(option, true);
                EFLogger.i(TAG, "normalized:" + option + " ==> " + utterance);

                boolean val;
                if (option.contains("_")) {
                    val = wildcardMatch(option, utterance);
                } else {
                    // Spaces become apostrophes on both sides before a case-insensitive compare.
                    // For example, "Good morning" and "good morning" both become "good'morning"
                    // and match. Reassigning utterance is harmless across iterations because the
                    // replacement is idempotent.
                    option = option.replaceAll(" ", "'");
                    utterance = utterance.replaceAll(" ", "'");
                    val = option.compareToIgnoreCase(utterance) == 0;
                }

                if (val) {
                    dispatchEvent(MSG_ASR_STT_RESULT, asrItem);
                    return;
                }
            }
        }

        dispatchEvent(MSG_ASR_STT_RESULT_ERR, null);
    }

	private static boolean wildcardMatch(String wildcard, String utterance) {
		utterance = utterance.replaceAll(" ", "'");
		utterance = utterance.toLowerCase();
		wildcard = wildcard.toLowerCase();

		EFLogger.i(TAG, "wildcardMatch:" + wildcard + " ==> " + utterance);
		String[] strings = wildcard.split("_");
        for (String str : strings) {
            EFLogger.i(TAG, "str:" + str);

            if (str != null && !str.equals("") && !utterance.contains(str.trim().replaceAll(" ", "'"))) {
                return false;
            }
        }

		return true;
	}

    /**
     * Events are dropped silently when no listener is set.
     */
    void dispatchEvent(int event, Object data) {
        if (listener != null)
            listener.handleASREvent(event, data);
    }

    public void handleASREventR(int event, Object data) {
        String javascript;
        switch (event) {
            case MSG_ASR_STT_RESULT:
                AsrItem asrItem = (AsrItem) data;
                // Backslashes and double quotes in the option are escaped so the sentence stays a
                // valid JavaScript string literal.
                javascript = "javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":" + asrItem.getIndex() + ", \"sentence\":\"" + asrItem.getOption().replace("\\", "\\\\").replace("\"", "\\\"") + "\"})";
                break;
            case MSG_ASR_STT_RESULT_ERR:
                // LngComp turns a failed match into a success with index -1 and no words; the
                // other templates report an error.
                if (templateCode.equals("LngComp"))
                    javascript = "javascript:ET.NA.ASR.asrComplete({\"result\":\"success\", \"index\":-1, \"sentence\":\"\", \"words\":[]})";
                else
                    javascript = "javascript:ET.NA.ASR.asrComplete({\"result\":\"error\", \"reason\":\"\"})";

                // This reset runs synchronously before the result is sent to the page, with the
                // resetting flag making startRecording wait for it.
                applyContextMode(1);
                break;
            case MSG_ASR_REC_COMPLETE:
                String filePath = (String) data;
                if (filePath == null) {
                    if (recorder != null)
                        filePath = recorder.getAudioTmpFilesPath();
                }
                // The path is placed inside single quotes without escaping.
                javascript = "javascript:ET.NA.ASR.recordingComplete('" + filePath + "')";
                break;
            case MSG_ASR_PB_COMPLETE:
                javascript = "javascript:ET.NA.ASR.playbackComplete()";
                break;
            default:
                // Any code other than the four events is rejected.
                throw new RuntimeException("Unexpected Msg");
        }
        EFLogger.i(TAG, "handleASREvent:"+javascript);
        listener.webView.loadUrl(javascript);

        // After a match, the background reset is queued only once the result has been passed to
        // the web view.
        if (event == MSG_ASR_STT_RESULT)
            applyContextMode(2);

    }

    // mode 0: load the new context in the background,
    // mode 1: reset the model synchronously after a failed recognition,
    // otherwise: reset the model in the background
    private void applyContextMode(final int mode) {
        EFLogger.i(TAG, "setContext mode:" + mode
            + " dic:" + dictPath + ", lm:" + lmPath);
        logMemoryUsage();

        if (mode == 0) {
            executor.execute(new ASRSessionSetContextRunnable(this));
        } else if (mode == 1) {
            // The flag brackets setModelPath so a startRecording on another thread waits until the
            // model is reloaded.
            resetting.set(true);
            sphinx.setModelPath(dictPath, lmPath);
            resetting.set(false);
            EFLogger.i(TAG, "reset setContext done.");
        } else {
            executor.execute(new ASRSessionResetRunnable(this));
        }

        logMemoryUsage();
    }

    /**
     * Runs only in debug builds. Debug.MemoryInfo reports kilobytes: totals are divided as floats
     * and per-category values as integers. For example, 1536 kB shows as 1.5MB in a total but 1MB
     * for Dalvik.
     */
    private void logMemoryUsage() {
        if (ApplicationConfig.INSTANCE.isDebug()) {
            ActivityManager actMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memInfos = actMgr.getProcessMemoryInfo(
                new int[] { android.os.Process.myPid() });
            EFLogger.d(TAG, "Mem USage: getTotalPrivateDirty:" + memInfos[0].getTotalPrivateDirty() / 1024f + "MB "
                + "Dalvik:" + memInfos[0].dalvikPrivateDirty / 1024 + "MB "
                + "Native:" + memInfos[0].nativePrivateDirty / 1024 + "MB "
                + "Other :" + memInfos[0].otherPrivateDirty / 1024 + "MB"
            );
            EFLogger.d(TAG, "Mem USage: getTotalPss         :" + memInfos[0].getTotalPss() / 1024f + "MB "
                + "Dalvik:" + memInfos[0].dalvikPss / 1024 + "MB "
                + "Native:" + memInfos[0].nativePss / 1024 + "MB "
                + "Other :" + memInfos[0].otherPss / 1024 + "MB"
            );
            EFLogger.d(TAG, "Mem USage: getTotalSharedDirty :" + memInfos[0].getTotalSharedDirty() / 1024f + "MB "
                + "Dalvik:" + memInfos[0].dalvikSharedDirty / 1024 + "MB "
                + "Native:" + memInfos[0].nativeSharedDirty / 1024 + "MB "
                + "Other :" + memInfos[0].otherSharedDirty / 1024 + "MB"
            );
        }
    }
    /**
     * Exact, case-sensitive match against the four template codes that use recognition.
     */
    private static boolean isSupportedTemplate(String tempCode) {
        return tempCode.equals("FlaExe") ||
                tempCode.equals("RolePlayAudio") ||
                tempCode.equals("RolePlayVideo") ||
                tempCode.equals("LngComp");
    }
}
