// Stand-in for the outside sign-in SDK's platform name (cn.sharesdk): that service can't be had here.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
