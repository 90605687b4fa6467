import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The ad SDK's screen: the start flow before the game, the exit flow after it, and the pages of
 * the gateway, which this form renders.
 *
 * A reply, like a stored ad, is HEADER and then parts: UTF key/value pairs, an empty key, the UTF
 * content type, the long length and the body. It ends at the end of the stream or at an empty
 * content type. A page part's body is a run of items, each a tag byte and UTF fields: 't' text,
 * 'a' link (text, url, target), 'f' form (method, url), 'c' choice (name, option count byte,
 * options), 's' submit (label).
 */
public final class AppMidlet extends Form implements CommandListener, ContentHandler {

    static final byte[] HEADER = { 'A', 'D', 'S', 1 };

    /** The JAD property that holds the gateway's URL. */
    private static final String GATEWAY_PROPERTY = "Ad-Server-URL";

    static final String PAGE_TYPE = "application/vnd.hovr.binary+xhtml";

    public final Command gotoGameCommand = new Command(m.gotoGameLabel, Command.SCREEN, 1);

    private final MIDlet midlet;
    private final AdCache cache;
    private String appId;
    private WRAPPER wrapper;
    private String id;
    /** The listener of the download under way; null once it has ended or was cancelled. */
    private DownloadListener download;
    private ContentHandler target;
    private FormSubmitListener submit;

    public AppMidlet(MIDlet midlet) {
        super(null);
        this.midlet = midlet;
        this.cache = new AdCache(this);
        setCommandListener(this);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setWrapper(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public final WRAPPER getWrapper() {
        return wrapper;
    }

    public final MIDlet getMidlet() {
        return midlet;
    }

    /**
     * Kept with each cached ad.
     */
    public final String getOwner() {
        return appId;
    }

    /**
     * The ad being shown; a command on it is recorded under this ID.
     */
    public final void setID(String id) {
        this.id = id;
    }

    /**
     * Shows the game menu that the server sent last time, whose start fetches the ads; without one
     * the ads are fetched at once.
     */
    public final void runOnStart() {
        deleteAll();
        append(m.connectingMessage);
        DataInputStream options = AdCache.readTocBlob();
        try {
            if (options != null) {
                MenuCommand[] items = new MenuCommand[options.readUnsignedByte()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = new MenuCommand(options.readUTF(), options.readUTF(), Command.SCREEN, i);
                }
                Display.getDisplay(midlet).setCurrent(new MenuCanvas(this, items));
                return;
            }
        } catch (IOException e) {
        }
        fetchAds();
    }

    /**
     * Fetches the ads with the app ID and the recorded callbacks. AdCache stores them and then
     * shows the start ad, or the game starts.
     */
    private void fetchAds() {
        StringBuffer query = new StringBuffer();
        appendParam(query, "appId", appId);
        String callbacks = "";
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AdCache.AD_CACHEMD, false);
            callbacks = AdCache.readString(s, AdCache.TOCPROP_CALLBACKS, "");
        } catch (RecordStoreException e) {
        } finally {
            closeStore(s);
        }
        appendParam(query, "callbacks", callbacks);
        request("/start", query.toString(), cache, new ChainedCallback(this, cache));
    }

    /**
     * Shows an end ad from the cache, or ends the MIDlet when none qualifies.
     */
    public final void runOnExit() {
        if (!cache.loadAds(this, false)) {
            wrapper.abort();
        }
    }

    /**
     * Shows the first of the ads with a command that goes on: to the game for a start ad, out of
     * the MIDlet for an end ad.
     */
    public final void displayAds(byte[] ads, boolean immediate) {
        AdCanvas canvas = new AdCanvas(this);
        canvas.addCommand(immediate ? new MenuCommand("cmd:start", m.startLabel, Command.OK, 0)
                : new MenuCommand("cmd:exit", m.exitLabel, Command.EXIT, 0));
        canvas.setCommandListener(this);
        Object[] ad = cache.nextAd(this, AdCache.AD_CACHE_INDICES + ads[0]);
        try {
            if (ad != null) {
                readParts(new ByteArrayInputStream((byte[]) ad[1]), canvas);
            }
        } catch (IOException e) {
            reportError(e);
        }
        cache.runAll();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public final void handleResponse(int serverCode, String contentType, String contentEncoding, InputStream stream) {
        DownloadListener listener = download;
        if (listener == null) {
            return;
        }
        setTitle(m.downloadingMessage);
        try {
            if (serverCode != HttpConnection.HTTP_OK) {
                throw new IOException(m.responsePrefix + serverCode);
            }
            readParts(stream, target);
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess();
    }

    public final void reportError(Exception e) {
        System.err.println(m.errorTitle + ": " + e);
    }

    public final void showError(Exception e) {
        deleteAll();
        setTitle(m.errorTitle);
        append(e.toString());
        addCommand(gotoGameCommand);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void handleSecurityException() {
        deleteAll();
        setTitle(m.infoLabel);
        append(m.networkAccessMessage);
        addCommand(gotoGameCommand);
    }

    /**
     * The download has ended, well or not.
     */
    public final void advance() {
        download = null;
        setTitle(null);
    }

    public final void fail(Exception e) {
        showError(e);
    }

    /**
     * The download was cancelled: its reply, if one still comes, is dropped.
     */
    public final void halt() {
        download = null;
    }

    /**
     * With a target the platform opens the link; otherwise the page loads in this form.
     */
    public final void openLink(String url, String target) {
        if (target == null || target.length() == 0) {
            loadUrl(url);
            return;
        }
        try {
            if (midlet.platformRequest(url)) {
                midlet.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException e) {
            showError(e);
        }
    }

    public final void postForm(String url, String body) {
        request(url, body, this, new ChainedCallback(this, null));
    }

    public final void loadUrl(String url) {
        request(url, null, this, new ChainedCallback(this, null));
    }

    public final void onMenuCommand(MenuCommand cmd) {
        AdCache.addTocEntry('c', id);
        id = null;
        String uri = cmd.getUri();
        if ("cmd:start".equals(uri)) {
            if (Display.getDisplay(midlet).getCurrent() instanceof MenuCanvas) {
                fetchAds();
            } else {
                wrapper.restart();
            }
        } else if ("cmd:exit".equals(uri)) {
            wrapper.abort();
        } else {
            openLink(uri, cmd.getTarget());
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c instanceof MenuCommand) {
            onMenuCommand((MenuCommand) c);
        } else if (c == gotoGameCommand) {
            DownloadListener listener = download;
            if (listener != null) {
                listener.onCancel();
            }
            wrapper.restart();
        }
    }

    private void request(String url, String query, ContentHandler handler, DownloadListener listener) {
        target = handler;
        download = listener;
        Display.getDisplay(midlet).setCurrent(this);
        AdFetchTask task = new AdFetchTask(this, url, query);
        task.setListener(new LoadCallbackAdapter(this, gotoGameCommand));
        new Thread(task).start();
    }

    public final void beginContent() {
        deleteAll();
        submit = null;
    }

    public final void handleContent(Hashtable headers, String contentType, long contentLength, InputStream inputStream) throws IOException {
        if (!contentType.equals(PAGE_TYPE)) {
            return;
        }
        DataInputStream page = new DataInputStream(inputStream);
        for (int tag = page.read(); tag != -1; tag = page.read()) {
            if (tag == 't') {
                append(page.readUTF());
            } else if (tag == 'a') {
                StringItem link = new StringItem(null, page.readUTF(), Item.HYPERLINK);
                link.setDefaultCommand(new Command(m.clickLabel, Command.ITEM, 1));
                link.setItemCommandListener(new LinkListener(this, page.readUTF(), page.readUTF()));
                append(link);
            } else if (tag == 'f') {
                submit = new FormSubmitListener(this, page.readUTF(), page.readUTF());
            } else if (tag == 'c') {
                ChoiceField field = new ChoiceField(page.readUTF());
                for (int n = page.readUnsignedByte(); n > 0; n--) {
                    field.append(page.readUTF(), null);
                }
                submit.addElement(field);
                append(field);
            } else if (tag == 's') {
                String label = page.readUTF();
                StringItem button = new StringItem(null, label, Item.BUTTON);
                button.setDefaultCommand(new Command(label, Command.ITEM, 1));
                button.setItemCommandListener(submit);
                append(button);
            } else {
                throw new IOException("Bad page item " + tag);
            }
        }
    }

    public final void endContent() {
    }

    private static void readParts(InputStream in, ContentHandler handler) throws IOException {
        DataInputStream data = new DataInputStream(in);
        for (int i = 0; i < HEADER.length; i++) {
            if (data.readByte() != HEADER[i]) {
                throw new IOException("Unknown content");
            }
        }
        handler.beginContent();
        while (true) {
            String key;
            try {
                key = data.readUTF();
            } catch (EOFException e) {
                break;
            }
            Hashtable headers = new Hashtable();
            for (; key.length() > 0; key = data.readUTF()) {
                headers.put(key, data.readUTF());
            }
            String contentType = data.readUTF();
            // A stored ad is followed by zero bytes, which read as an empty content type.
            if (contentType.length() == 0) {
                break;
            }
            long length = data.readLong();
            LimitedInputStream part = new LimitedInputStream(data, length);
            handler.handleContent(headers, contentType, length, part);
            while (part.skip(length) > 0) {
            }
        }
        handler.endContent();
    }

    /**
     * Opens the gateway, sends the page wanted in the Url header and the query as a POST body,
     * and hands the reply on. A failure to connect goes to the download's listener.
     */
    static void fetch(AppMidlet app, ResponseHandler handler, String url, String query) {
        HttpRequest request = new HttpRequest();
        InputStream in = null;
        try {
            int code;
            try {
                request.app = app;
                request.url = url;
                request.body = query;
                request.method = query == null ? HttpConnection.GET : HttpConnection.POST;
                request.mode = Connector.READ_WRITE;
                request.connection = (HttpConnection) Connector.open(app.midlet.getAppProperty(GATEWAY_PROPERTY), request.mode);
                code = request.getResponseCode();
                in = request.connection.openInputStream();
            } catch (Exception e) {
                DownloadListener listener = app.download;
                if (listener != null) {
                    listener.onError(e);
                }
                return;
            }
            handler.onResponse(code, request.connection.getType(), request.connection.getEncoding(), in);
        } finally {
            ConnectionCloser closer = new ConnectionCloser();
            closer.connection = request.connection;
            closer.output = request.output;
            closer.input = in;
            closer.start();
        }
    }

    public static void closeStore(RecordStore s) {
        if (s != null) {
            try {
                s.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static void closeStream(InputStream in) {
        close(in);
    }

    public static void close(HttpConnection c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    public static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads from offset until the buffer is full or the stream ends, and returns where it stopped.
     */
    public static int readFully(InputStream in, int offset, byte[] buffer) throws IOException {
        int n;
        while (offset < buffer.length && (n = in.read(buffer, offset, buffer.length - offset)) > 0) {
            offset += n;
        }
        return offset;
    }

    public static int randomIndex(Random r, int size) {
        return r.nextInt(size);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return s == null ? defaultValue : s.toLowerCase().equals("true");
    }

    /**
     * Appends name=value, both escaped, with an ampersand before it when the buffer holds others.
     */
    public static void appendParam(StringBuffer buf, String name, String value) {
        if (buf.length() > 0) {
            buf.append('&');
        }
        escape(name, "", buf);
        buf.append('=');
        escape(value, "", buf);
    }

    /**
     * Escapes what may not stand in a URL; its separators and escapes stay as they are.
     */
    public static void encodeUrl(String url, StringBuffer buf) {
        escape(url, "/:?&=;@+$,%#", buf);
    }

    private static void escape(String s, String keep, StringBuffer buf) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (IOException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-_.!~*'()".indexOf(c) >= 0 || keep.indexOf(c) >= 0) {
                buf.append(c);
            } else {
                buf.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
    }

    public static MIDlet midletOf(AppMidlet app) {
        return app.midlet;
    }

    public static String contentTypeHackOf(AppMidlet app) {
        return app.midlet.getAppProperty("Content-Type-Hack");
    }
}
