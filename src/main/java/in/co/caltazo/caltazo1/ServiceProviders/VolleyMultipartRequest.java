/*
 * Builds a multipart/form-data request body for Volley and hands back the raw NetworkResponse.
 * getBody writes text parts from getParams(), then file parts from getByteData(), then the closing
 * delimiter. Each part opens with the per-instance boundary, which getBodyContentType also puts in
 * the header, so both must read the same field. A subclass supplies the data by overriding those
 * two methods. The response only has its cache headers read and is then delivered unchanged to the
 * listener.
 */
package in.co.caltazo.caltazo1.ServiceProviders;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data (RFC 7578): one text part for each entry of
 * getParams() and one file part for each entry of getByteData(). The raw response is handed to
 * the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Set once when the request is built. The header and every delimiter in the body read this one
     * value, so they always agree for a given request.
     */
    private final String boundary = "caltazo" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The files to send, keyed by part name. None unless a subclass overrides this.
     */
    protected Map<String, DataPart> getByteData() {
        // Null means no file parts. getBody skips the file loop on null, so a subclass that sends
        // only text need not override this.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Order matters: text parts, then files, then the final delimiter. Each part is
        // "--boundary", CRLF, its headers, a blank line, the content and a CRLF.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(bos, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                write(bos, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + part.fileName + "\"\r\n"
                        + "Content-Type: " + part.mimeType + "\r\n\r\n");
                // The file bytes go in raw, without passing through a charset, so binary content
                // such as an image reaches the server byte for byte.
                bos.write(part.data, 0, part.data.length);
                // This CRLF ends the part's content, so the next "--boundary" starts on its own
                // line.
                write(bos, "\r\n");
            }
        }
        // The closing delimiter carries a trailing "--". It is written even when there are no
        // parts, giving a body of just this one line.
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    /**
     * Encodes as UTF-8, so a name or value with non-ASCII characters takes more bytes than
     * characters; for example, "é" becomes two bytes.
     */
    private static void write(ByteArrayOutputStream bos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response body is passed through unparsed. Only its headers are read, to build the
        // cache entry.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * A file part: the file name the server sees, its bytes and its MIME type.
     */
    public static class DataPart {

        /**
         * These are private, but getBody reads them directly, which Java allows for the enclosing
         * class of a nested type.
         */
        private String fileName;
        private byte[] data;
        private String mimeType;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.data = data;
            this.mimeType = mimeType;
        }
    }
}
