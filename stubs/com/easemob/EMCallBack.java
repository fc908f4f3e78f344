// Stand-in for the outside chat SDK's callback (com.easemob): the chat service can't be had here.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
