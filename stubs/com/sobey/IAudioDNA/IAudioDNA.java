// Stand-in for the IAudioDNA audio recognition SDK (outside SDK and microphone, not available).
// It "hears" what the file named by the system property "iaudiodna.matches" holds: one JSON array
// of matches per line ([{"type":0,"cpid":"..","md5":".."}]), reported one line a second through
// ICallBack.OnResult(line, 1) on its own thread, until StopWork.
package com.sobey.IAudioDNA;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class IAudioDNA {
	private ICallBack callBack;
	private volatile Thread worker;

	public void SetCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	public boolean StartWork(String searchUrl, String vodCpIds, String liveCpIds, boolean flag, Context context) {
		StopWork();
		final String file = System.getProperty("iaudiodna.matches");
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (file == null) {
					return;
				}
				try {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String line;
					while ((line = reader.readLine()) != null && worker == Thread.currentThread()) {
						if (line.trim().length() > 0) {
							callBack.OnResult(line, 1);
							Thread.sleep(1000);
						}
					}
					reader.close();
				} catch (Exception e) {
					callBack.OnGetLastErr(e.toString());
				}
			}
		});
		worker.start();
		return true;
	}

	public void StopWork() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
	}
}
