/*
 * Turns an HTTP response into a string: failure statuses throw, a body the server marks as
 * gzip-encoded is inflated, and all bytes are collected in memory and decoded as UTF-8.
 * Httpwork.postResponse passes it to execute after asking the server for gzip.
 */
package com.ixmerio.oxygen.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

/**
 * 对网络上传回来的内容进行解压,而且解码成UTF-8的中文
 * 
 *
 */
public class GzipResponseHandler implements ResponseHandler<String> {

    @Override
    public String handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException {
        // A status of 300 or above is a failure, as with BasicResponseHandler, whatever the page says.
        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() >= 300) {
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        boolean gzip = false;
        Header[] h = response.getHeaders("content-encoding");
        for (int i = 0; i < h.length; i++) {
            // The header name lookup ignores case, but the value must be exactly "gzip", so a
            // value such as "gzip, deflate" is read as plain bytes.
            if (h[i].getValue().equals("gzip")) {
                gzip = true;
                break;
            }
        }
        InputStream is = response.getEntity().getContent();

        // Reads up to 1024 bytes per call; for example, a 2500-byte body may arrive as 1024, 1024
        // and 452 bytes before -1 ends the loop.
        byte[] buffer = new byte[1024];
        int temp;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (gzip) {
            GZIPInputStream gzin = new GZIPInputStream(is);
            while ((temp = gzin.read(buffer)) != -1) {
                baos.write(buffer, 0, temp);
            }
            gzin.close();
        } else {
            while ((temp = is.read(buffer)) != -1) {
                baos.write(buffer, 0, temp);
            }
            is.close();
        }
        // Any charset named in Content-Type is ignored.
        return baos.toString("UTF-8");
    }

}
