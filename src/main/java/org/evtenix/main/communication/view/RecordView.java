/*
 * A press-and-hold button that drives a MediaRecorder. ACTION_DOWN calls startRecording, and
 * ACTION_UP or ACTION_CANCEL calls finishRecording. finishRecording stops and releases the
 * recorder, measures the time since mStartTime and calls the listener once. setSavePath must be
 * called before a press: without a path no recorder is created, so the press ends as a failure. A
 * cancelled gesture also deletes the file but shows no toast.
 */
package org.evtenix.main.communication.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话: pressing starts recording AMR audio from the microphone into the save path; releasing
 * stops it and reports the path and the length in seconds. A recording shorter than a second, or
 * one that could not start, is deleted and reported with a null path.
 */
public class RecordView extends Button {
	private static final String TEXT_NORMAL = "按住 说话";
	private static final String TEXT_RECORDING = "松开 结束";
	/** 最短录音时间(毫秒) */
	private static final int MIN_RECORD_TIME = 1000;

	private String mSavePath;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private OnFinishedRecordListener finishedListener;

	public RecordView(Context context) {
		super(context);
		setText(TEXT_NORMAL);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(TEXT_NORMAL);
	}

	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(TEXT_NORMAL);
	}

	/**
	 * 录音文件的保存路径
	 */
	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText(TEXT_RECORDING);
			setPressed(true);
			startRecording();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText(TEXT_NORMAL);
			setPressed(false);
			finishRecording(event.getAction() == MotionEvent.ACTION_UP);
			return true;
		}
		// Every other event, moves included, is consumed too, so the button keeps the gesture
		// until it ends.
		return true;
	}

	private void startRecording() {
		// The start time is taken before the path check, so finishRecording always has a time to
		// subtract, even when no recorder was made.
		mStartTime = System.currentTimeMillis();
		if (mSavePath == null) {
			return;
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed setup leaves mRecorder null, and finishRecording later reads that as a
			// failed recording.
			releaseRecorder();
		}
	}

	private boolean stopRecording() {
		if (mRecorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded.
			ok = false;
		}
		// The recorder is released whether or not stop succeeded, so every press builds a fresh
		// MediaRecorder.
		releaseRecorder();
		return ok;
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void finishRecording(boolean released) {
		boolean ok = stopRecording();
		// Length is wall-clock milliseconds since the press. A 2500 ms press reports 2 seconds
		// because the division truncates, while a 900 ms press is below MIN_RECORD_TIME and is
		// discarded.
		long length = System.currentTimeMillis() - mStartTime;
		String path = mSavePath;
		// The file is discarded in three cases: the recorder failed, the gesture was cancelled, or
		// it was too short. Only a real release shows a toast, with the too-short text when stop
		// worked and the failure text otherwise.
		if (!ok || !released || length < MIN_RECORD_TIME) {
			if (path != null) {
				new File(path).delete();
			}
			if (released) {
				Toast.makeText(getContext(), ok ? "录音时间太短" : "录音失败", Toast.LENGTH_SHORT).show();
			}
			path = null;
		}
		if (finishedListener != null) {
			// A discarded recording reports 0 seconds along with the null path.
			finishedListener.onFinishedRecord(path, path == null ? 0 : (int) (length / 1000));
		}
	}

	public interface OnFinishedRecordListener {
		/**
		 * @param audioPath 录音文件路径, null 为没有录成
		 * @param time 录音时长(秒)
		 */
		public void onFinishedRecord(String audioPath, int time);
	}
}
