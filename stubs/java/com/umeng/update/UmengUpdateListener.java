// Stand-in for the Umeng update callback. Status: 0 newer version, 1 up to date, 2 no Wi-Fi, 3 time out/error.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
