/*
 * Logs in a new user, opens the QR screen from the main screen and decodes the shown bitmap with
 * ZXing to check that it carries the user's easemobId. The pixels are copied row by row, with
 * stride w, into one ARGB array. RGBLuminanceSource turns that array into grey levels, and
 * HybridBinarizer thresholds them for QRCodeReader, which throws if no code is found. Finally the
 * scanner screen is opened and must finish on back.
 */
package com.galnotia.jnxb;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.QRcodeShowActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16 and 17: my QR code, and the scanner screen. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest extends AppTestSupport {

	@Test
	public void myQrCodeCarriesMyIdAndScannerOpensAndCloses() throws Exception {
		String phone = newPhone();
		String id = newUser(phone, "pw").getString("easemobId");
		MainActivity main = next(logIn(phone, "pw"), MainActivity.class);
		click(main, R.id.qr_relative);
		QRcodeShowActivity qr = next(main, QRcodeShowActivity.class);
		assertEquals(id, ((TextView) qr.findViewById(R.id.easemob_id)).getText().toString());
		Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		int w = bm.getWidth(), h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals(id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, px)))).getText());

		click(main, R.id.re_my_sweep);
		CaptureActivity scan = next(main, CaptureActivity.class);
		scan.onBackPressed();
		assertTrue(scan.isFinishing());
	}
}
