package com.loopj.android.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import android.os.Message;

/**
 * The project's own response handler for ZeroAPIClient.downloadProduct (android-async-http 1.4.3
 * has none): the body is read off the main thread and reaches onSuccess(InputStream) on the main
 * thread; a status of 300 or more reaches onFailure(Throwable, String) with the body as text.
 */
public class StreamHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(InputStream stream) {
    }

    protected void sendSuccessMessage(InputStream stream) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, stream));
    }

    protected void handleSuccessMessage(InputStream stream) {
        onSuccess(stream);
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == SUCCESS_MESSAGE) {
            // This handler's own success messages carry the stream as msg.obj; every other message
            // goes to the parent's handling.
            handleSuccessMessage((InputStream) msg.obj);
        } else {
            super.handleMessage(msg);
        }
    }

    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        try {
            HttpEntity entity = response.getEntity();
            // With no entity the body is empty, so a success still gets a non-null, empty stream
            // and a failure gets "" as text.
            byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
            // Redirect codes (3xx) count as failures here, as well as 4xx and 5xx.
            if (status.getStatusCode() >= 300) {
                sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), new String(body, "UTF-8"));
            } else {
                // The whole body has already been read, so this stream reads from memory.
                sendSuccessMessage(new ByteArrayInputStream(body));
            }
        } catch (IOException e) {
            // A failure while reading the body comes with no response text.
            sendFailureMessage(e, (String) null);
        }
    }
}
