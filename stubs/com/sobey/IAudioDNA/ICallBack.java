// Stand-in for the callback interface of the IAudioDNA audio recognition SDK (outside SDK, not available).
package com.sobey.IAudioDNA;

public interface ICallBack {
	void OnResult(String strCpID, int nMsgType);

	void OnGetLastErr(String err);

	void OnAudioStream(short[] data);
}
