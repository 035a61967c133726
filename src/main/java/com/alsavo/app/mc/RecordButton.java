/*
 * Push-to-talk button. A press starts a MediaRecorder writing to the save path. A release stops it
 * and reports the file, while a cancelled gesture stops it and deletes the file. mRecorder is both
 * the resource and the recording flag: it is non-null only between start and stop.
 */
package com.alsavo.app.mc;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;

import java.io.File;

/**
 * 按住录音 (AMR) 到 setSavePath 给的文件, 松开结束并交给 OnFinishedRecordListener.
 */
public class RecordButton extends Button {

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	private String mSavePath;
	private MediaRecorder mRecorder;
	private OnFinishedRecordListener mListener;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.pressed_record);
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down, up and cancel are acted on. Cancel arrives when a parent view takes over the
		// gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			stopRecording(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecording(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void startRecording() {
		// Nothing is recorded without a save path, and a second down while already recording is
		// ignored.
		if (mSavePath == null || mRecorder != null)
			return;
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
			setText(com.hoge.android.app534.R.string.misc_release_record);
		} catch (Exception e) {
			// The recorder is released and cleared so the next press can try again.
			mRecorder.release();
			mRecorder = null;
			DDToast.showToast(getContext(), "录音失败");
		}
	}

	/** keep 为 false 时 (取消或录音太短) 删除文件 */
	private void stopRecording(boolean keep) {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 没有录到数据时 stop 会抛出
			keep = false;
			DDToast.showToast(getContext(), "录音时间太短");
		}
		// Released on every stop path, so the microphone is freed and the next press starts from
		// scratch.
		mRecorder.release();
		mRecorder = null;
		setText(R.string.pressed_record);
		// If keep is true but no listener is set, the file stays on disk and nobody is told.
		if (keep && mListener != null)
			mListener.onFinishedRecord(mSavePath);
		else if (!keep)
			new File(mSavePath).delete();
	}
}
