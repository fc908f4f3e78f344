/*
 * Reads the installed app's version name and compares it with a fixed latest version string,
 * storing that string in the user's local preferences when the two differ. A dialog builder offers
 * a choice between skipping this version and updating now; the skip choice stores "appupdate" as
 * "false" through LocalUserInfo.
 */
package com.easemob.lennon.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.easemob.lennon.util.LocalUserInfo;
import com.galnotia.jnxb.R;

/**
     * 
     * 描述:检查更新的功能
     * 
     */
public class CheckUpdate {
    /**
     * Static, so each new CheckUpdate replaces the context used by every instance.
     */
    private static Context con;

    public CheckUpdate(Context con) {
	this.con = con;
    }

    public String getVersion() {
	// This resource string is returned when the package lookup fails.
	String st = con.getResources().getString(R.string.Version_number_is_wrong);

	PackageManager pm = con.getPackageManager();
	try {
	    PackageInfo packinfo = pm.getPackageInfo(con.getPackageName(), 0);
	    st = packinfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return st;
    }

    public void getLatestVersion() {
    	final String latestVersion = "1.2.3";
    	final String currentVersion=getVersion();
    	// The comparison is plain string equality, so any difference such as "1.2.3" against
    	// "1.2.4" counts as an update.
    	if(!latestVersion.equals(currentVersion)){
    	// LocalUserInfo prefixes this key with the stored easemobId, so the value is kept per
    	// user.
    	LocalUserInfo.getInstance(con).setUserInfo("latestversion", latestVersion);
    	
    	}

	}

    private void showEditDialog(final String key, String title, final TextView tv_set) {
		final Dialog dlg = new Dialog(con);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		window.findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
		window.findViewById(R.id.ll_edit).setVisibility(View.VISIBLE);
		// The edit area stays visible but its text field is hidden, leaving only the title and the
		// two buttons.
		window.findViewById(R.id.et_dialog).setVisibility(View.GONE);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView bt_dialog1 = (TextView) window.findViewById(R.id.bt_dialog1);
		bt_dialog1.setText("此版本不在提示");
		TextView bt_dialog2 = (TextView) window.findViewById(R.id.bt_dialog2);
		bt_dialog2.setText("立即更新");
		

	    bt_dialog1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LocalUserInfo.getInstance(con).setUserInfo("appupdate","false");
			}
	    });

	    bt_dialog2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
	    });
		
	}

	private void updateApp(){
	}
}
