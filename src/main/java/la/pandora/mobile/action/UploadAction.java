/*
 * Uploads one media item with an HTTP POST and reports progress while it runs. The constructor
 * prepares the POST connection and its progress source before attach is called. attach puts the
 * item's name and path in the query, sends any raw bytes as the body, and succeeds only if the XML
 * reply contains a success element. getTotal and getProgress expose the item size and the
 * connection's upload progress, and cancel also cancels the connection.
 */
package la.pandora.mobile.action;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.cookie.HttpLoader;
import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.AbstractLoadable;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.loader.ProgressSource;
import la.pandora.mobile.media.MediaItem;
import org.xmlpull.v1.XmlPullParser;

public final class UploadAction extends AbstractLoadable implements ProgressSource {
    private MediaItem media;
    private HttpLoader connection;
    private ProgressSource uploadProgress;

    public UploadAction(final MediaItem media) {
        this.media = media;
        this.connection = AppContext.createRequest("POST");
        this.connection.setFlushWrites(false);
        // Comes from the same connection that attach later uses for the POST.
        uploadProgress = this.connection.createUploadProgress();
    }
    
    public final long getTotal() {
        return media.getSize();
    }
    
    public final long getProgress() {
        // Returns 0 while no progress source is available.
        return (uploadProgress == null) ? 0L : uploadProgress.getProgress();
    }
    
    public final void attach(final LoadTask task) throws ChainedException {
        super.attach(task);
        
        int mediaSize = 0;
        InputStream inStream = null;
        try {
            String strPostEndpoint = AppContext.getSysSettings().getValue("net.webservice.post.alternate");
            // The name is sent as tags and the trimmed path as description. Each is URL-encoded,
            // and a null becomes an empty value.
            String strTags = ((media.getName() == null) ? "" : HttpLoader.urlEncode(media.getName()));
            String strDescription = ((media.getPath() == null) ? "" : HttpLoader.urlEncode(media.getPath().trim()));
            final StringBuffer stringBuffer = new StringBuffer();
            String strPostMedia = stringBuffer.append(strPostEndpoint).append("?tags=").append(strTags).append("&description=").append(strDescription).toString();

            final byte[] mediaData = media.getData();
            // Items without bytes, such as a FileMediaItem, are posted with no body and no
            // fileName parameter.
            if (null != mediaData) {
                mediaSize = mediaData.length;
                strPostMedia = new StringBuffer().append(strPostMedia).append("&fileName=").append(HttpLoader.urlEncode(media.getFileName())).toString();
                inStream = new ByteArrayInputStream(mediaData, 0, mediaSize);
                connection.setBody(inStream, mediaSize);
            }
            byte[] bytesResponse = connection.loadBytes(strPostMedia);
            System.out.println(new String(bytesResponse));

            // A cancelled upload returns quietly here, without reading the reply.
            if (cancelled) {
                return;
            }

            final XmlPullParser xmlParser = AppContext.parseXml(bytesResponse);
            boolean _continue = true;
            // If END_DOCUMENT comes before any success element, control falls through to the
            // 'upload failed' throw. That throw sits outside the try, so it is not rewrapped.
            while (_continue) {
                switch (xmlParser.next()) {
                    case XmlPullParser.START_TAG:
                        if ("success".equals(xmlParser.getName())) {
                            return;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        _continue = false;
                        break;
                }
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            final StringBuffer stringBuffer = new StringBuffer();
            final String strExceptionMessage = stringBuffer.append("error uploading: ").append(exception).toString();
            // Any failure inside the try, parser errors included, is rewrapped with the original
            // kept as cause.
            throw new ChainedException(strExceptionMessage, exception);
        }
        throw new ChainedException("upload failed, please try again");
    }
    
    /**
     * Cancels the action and its connection.
     */
    public final void cancel() {
        super.cancel();
        connection.cancel();
    }
}
