// Stand-in for the outside SMS verification SDK's event handler (cn.smssdk): that service can't be had here.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
