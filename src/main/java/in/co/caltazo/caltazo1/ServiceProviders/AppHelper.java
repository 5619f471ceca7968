/*
 * Turns a Bitmap into JPEG bytes for a multipart upload part.
 */
package in.co.caltazo.caltazo1.ServiceProviders;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AppHelper {

    /**
     * The bitmap encoded as JPEG, ready for a VolleyMultipartRequest.DataPart.
     */
    public static byte[] getFileDataFromDrawable(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG quality 80 on the 0–100 scale; the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
