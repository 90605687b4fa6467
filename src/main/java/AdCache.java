/*
 * Caches downloaded ads in device record stores and later picks which to show. Between
 * beginContent and endContent, handleContent takes each streamed part: a menu-options part is kept
 * in memory, and each page or image part is serialized with its headers into one byte array and
 * numbered by a byte counter. Ads placed "mx" or "st" wait in cacheTable until runAll; the rest go
 * to one RecordSaveThread at a time, with waitForSave joining the previous one. endContent then
 * writes the table-of-contents store. loadAds, pickAds and nextAd read that store and each ad's
 * store, and prefer a pending copy in cacheTable over stored records.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AdCache implements ContentHandler, DownloadListener {

    /**
     * Prefix of each ad's store name; an ad with index byte 3 lives in store "AdCache3".
     */
    static final String AD_CACHE_INDICES = "AdCache";
    /**
     * Name of the table-of-contents store whose record IDs are the TOCPROP_ constants.
     */
    static final String AD_CACHEMD = "AdCacheTOC";

    /**
     * Record IDs in the TOC store; writeRecord pads with empty records so each property sits at
     * exactly its ID.
     */
    private static final byte TOCPROP_TRANSACTION_IDS = 1;
    private static final byte TOCPROP_PLACEMENT = 2;
    private static final byte TOCPROP_GAME_ID = 3;
    private static final byte TOCPROP_AD_INDICES = 4;
    static final byte TOCPROP_CALLBACKS = 5;
    private static final byte TOCPROP_RETRIEVAL_TIME = 6;
    private static final byte TOCPROP_SHOW_SECONDS = 7;
    private static final byte TOCPROP_MAX_CONCURRENT = 8;
    private static final byte TOCPROP_MAX_REPORT_BYTES = 9;
    private static final byte TOCPROP_REPORT_ID = 10;
    private static final byte TOCPROP_MENU_OPTIONS = 11;

    /**
     * Record IDs inside an individual ad store, read by pickAds and nextAd.
     */
    private static final int AD_TRANSACTIONS = 2;
    private static final int AD_PLACEMENT = 3;
    private static final int AD_COUNT = 4;
    private static final int AD_EXPIRY = 5;
    private static final int AD_CONTENT_TYPE = 6;
    private static final int AD_DATA = 7;

    /**
     * Latest background save; waitForSave joins it before another save starts or the TOC is
     * written.
     */
    private RecordSaveThread saveThread;
    /**
     * Maps an ad store name to its RecordSaveThread for "mx" and "st" ads; lookups here take
     * precedence over the record store.
     */
    private final Hashtable cacheTable = new Hashtable();
    /**
     * Incremented before use, so the first ad this instance caches gets index 1; as a byte it
     * wraps from 127 to -128.
     */
    private byte adCounter;
    /**
     * Exists only from beginContent to endContent, which sets it back to null.
     */
    private Vector adIndices;
    private byte[] menuOptions;
    private final AppMidlet host;
    /**
     * Headers of the menu-options part; endContent reads Interval, ConcurrentAds, MaxReports and
     * ShowAdsImmediately from them, so it expects that part to have arrived, and without it ends
     * in a RuntimeException.
     */
    private Hashtable headers;
    /**
     * Set by endContent (default true) and read by onSuccess to decide whether to show ads at
     * once.
     */
    private boolean immediatelyShowAds;

    /**
     * Appends "code=id@millis" to the space-separated callback list. If the TOC store does not
     * exist yet, nothing is written.
     */
    public static void addTocEntry(char code, String id) {
        // A null id writes nothing.
        if (id == null)
            return;

        RecordStore s = null;
        try {
            // Opened without create, so a missing store throws a RecordStoreException that the
            // empty catch swallows.
            s = RecordStore.openRecordStore(AD_CACHEMD, false);
            StringBuffer sb = new StringBuffer(readString(s, TOCPROP_CALLBACKS, ""));
            if (sb.length() > 0)
                sb.append(' ');
            // For code 'a', id "0" at time 1000 this appends "a=0@1000".
            sb.append(code).append('=').append(id).append('@').append(new Date().getTime());
            writeString(s, TOCPROP_CALLBACKS, sb.toString());
        } catch (RecordStoreException e) {
        } finally {
            AppMidlet.closeStore(s);
        }
    }

    /**
     * True only when all three of records 1 to 3 can be read; a missing store or record gives
     * false.
     */
    public static boolean hasTocEntries() {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, false);
            String a = readString(s, TOCPROP_TRANSACTION_IDS, null);
            String b = readString(s, TOCPROP_PLACEMENT, null);
            String c = readString(s, TOCPROP_GAME_ID, null);
            if (a == null || b == null || c == null)
                return false;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            AppMidlet.closeStore(s);
        }
        return true;
    }

    /**
     * Returns records 1 to 3 in that order, each null if unreadable, or null when the store cannot
     * be opened.
     */
    public static String[] getTocFields() {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, false);
            return new String[] {
                    readString(s, TOCPROP_TRANSACTION_IDS, null),
                    readString(s, TOCPROP_PLACEMENT, null),
                    readString(s, TOCPROP_GAME_ID, null)
            };
        } catch (RecordStoreException e) {
            return null;
        } finally {
            AppMidlet.closeStore(s);
        }
    }

    public static DataInputStream readTocBlob() {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, false);
            // The stream wraps an in-memory array, so closing the store afterwards leaves it
            // readable.
            byte[] b = readBytes(s, TOCPROP_MENU_OPTIONS, null);
            if (b == null)
                return null;
            return new DataInputStream(new ByteArrayInputStream(b));
        } catch (Exception e) {
            return null;
        } finally {
            AppMidlet.closeStore(s);
        }
    }

    /**
     * Reads the concurrency limit (1 when missing or not a number) and the index list, then hands
     * the picked indices to app.displayAds. When nothing is eligible, each listed ad store is
     * deleted and false is returned.
     */
    public final boolean loadAds(AppMidlet app, boolean immediate) {
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, false);
            int maxConcurrent = readInt(s, TOCPROP_MAX_CONCURRENT, 1);
            byte[] indices = readBytes(s, TOCPROP_AD_INDICES, null);
            byte[] picked = pickAds(indices, maxConcurrent, immediate);
            if (picked.length == 0) {
                // A store already gone throws RecordStoreNotFoundException here, which ends the
                // loop and returns false via the empty catch.
                if (indices != null)
                    for (int i = 0; i < indices.length; i++)
                        RecordStore.deleteRecordStore(AD_CACHE_INDICES + indices[i]);
                return false;
            }
            app.displayAds(picked, immediate);
            return true;
        } catch (RecordStoreFullException e) {
            app.reportError(e);
            return false;
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            app.reportError(e);
            return false;
        } finally {
            AppMidlet.closeStore(s);
        }
        return false;
    }

    /**
     * Uses one showing of the named ad: decrements its count, sets the app ID to the transaction
     * ID for this showing, and returns {contentType, data}. Returns null when the store cannot be
     * opened.
     */
    public final Object[] nextAd(AppMidlet app, String storeName) {
        RecordSaveThread pending = (RecordSaveThread) cacheTable.get(storeName);
        String count, transactionIds, contentType;
        byte[] data;
        int remaining;

        if (pending == null) {
            RecordStore s = null;
            try {
                s = RecordStore.openRecordStore(storeName, false);
                // A missing count defaults to 1, so remaining becomes 0.
                remaining = readInt(s, AD_COUNT, 1) - 1;
                // Persists the decremented count so that pickAds skips the ad once it reaches 0.
                writeInt(s, AD_COUNT, remaining);
                transactionIds = readString(s, AD_TRANSACTIONS, null);
                contentType = readString(s, AD_CONTENT_TYPE, null);
                data = readBytes(s, AD_DATA, null);
            } catch (RecordStoreException e) {
                app.reportError(e);
                return null;
            } finally {
                AppMidlet.closeStore(s);
            }
        } else {
            // The decrement is kept as a string on the pending thread, where pickAds reads it
            // back.
            count = pending.count;
            remaining = parseIntOr(count, 1) - 1;
            count = Integer.toString(remaining);
            pending.count = count;
            transactionIds = pending.transactionIds;
            contentType = pending.contentType;
            data = pending.data;
        }

        if (transactionIds != null) {
            // Split the comma-separated list.
            Vector parts = new Vector();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < transactionIds.length(); i++) {
                char ch = transactionIds.charAt(i);
                if (ch == ',') {
                    parts.addElement(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(ch);
                }
            }
            // The last segment is added after the loop, so "a,b" gives two parts and an empty
            // string gives one empty part.
            parts.addElement(sb.toString());
            // Walks the transaction IDs as showings are used up. With 3 parts, remaining 2 picks
            // index 0 and remaining 0 picks index 2. An out-of-range result, such as from an
            // exhausted count, falls back to 0.
            int index = parts.size() - remaining - 1;
            if (index >= parts.size() || index < 0)
                index = 0;
            // Trimming lets lists such as "a, b" yield "b".
            app.setID(((String) parts.elementAt(index)).trim());
        }

        return new Object[] {contentType, data};
    }

    /**
     * Keeps ads that have showings left, have not expired and match the placement. If more than
     * maxConcurrent remain, maxConcurrent distinct ads are picked at random.
     */
    private byte[] pickAds(byte[] indices, int maxConcurrent, boolean immediate) {
        // An empty result makes loadAds delete the listed stores and report nothing to show.
        if (indices == null)
            return new byte[0];

        final long now = new Date().getTime();
        final Vector eligible = new Vector();

        RecordStore s = null;
        for (int i = 0; i < indices.length; i++) {
            byte b = indices[i];
            String storeName = AD_CACHE_INDICES + b;
            // A pending save's fields are used in place of the store, which may not be written
            // yet.
            RecordSaveThread pending = (RecordSaveThread) cacheTable.get(storeName);
            String placement;
            long time;
            int count;
            if (pending == null) {
                try {
                    s = RecordStore.openRecordStore(storeName, false);
                    count = readInt(s, AD_COUNT, 1);
                    placement = readString(s, AD_PLACEMENT, null);
                    // A missing or unparseable expiry becomes Long.MAX_VALUE, so the ad never
                    // expires.
                    time = readLong(s, AD_EXPIRY, Long.MAX_VALUE);
                } catch (RecordStoreException e) {
                    // An unreadable store gets count 0 and is skipped below.
                    count = 0;
                    placement = null;
                    time = 0;
                } finally {
                    AppMidlet.closeStore(s);
                }
            } else {
                count = parseIntOr(pending.count, 1);
                // The token field is parsed as the expiry time, with the same default as the
                // stored record.
                time = parseLongOr(pending.token, Long.MAX_VALUE);
                placement = pending.placement;
            }
            if (count <= 0) { // no remaining showings
                continue;
            }
            // The comparison is strict, so an ad expiring exactly now is kept.
            if (time < now) // if ad has expired
                continue;
            if (("st".equals(placement)) && (!immediate)) { // "st" ads only when shown immediately
                continue;
            }
            if (("en".equals(placement)) && (immediate)) { // "en" ads only when not shown immediately
                continue;
            }
            eligible.addElement(new Byte(b));
        }

        // When maxConcurrent is at least the count, all eligible ads are returned in index order.
        // A maxConcurrent of 0 or less yields an empty array.
        if (maxConcurrent >= eligible.size()) {
            return toByteArray(eligible);
        }

        final Vector chosen = new Vector();
        Random r = new Random();
        Byte entry;
        for (int i = 0; i < maxConcurrent; i++) {
            // Retries until it finds an unchosen entry. This ends because maxConcurrent is below
            // eligible.size(). contains compares Byte values.
            do {
                // The result order is pick order, not index order.
                entry = (Byte) eligible.elementAt(AppMidlet.randomIndex(r, eligible.size()));
            } while (chosen.contains(entry));
            chosen.addElement(entry);
        }

        return toByteArray(chosen);
    }

    /**
     * Any failure, including a missing record, yields null.
     */
    private static byte[] readBytes(final RecordStore s, final int recordId, final byte[] defaultValue) {
        final byte[] b;
        try {
            b = s.getRecord(recordId);
        } catch (Exception e) {
            return null;
        }
        return b;
    }

    /**
     * Numbers are stored as decimal strings; missing or unparseable records give defaultValue.
     */
    private static int readInt(RecordStore s, int recordId, int defaultValue) {
        return parseIntOr(readString(s, recordId, null), defaultValue);
    }

    /**
     * A null string makes parseInt throw, so null also yields defaultValue.
     */
    private static int parseIntOr(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long readLong(RecordStore s, int recordId, long defaultValue) {
        return parseLongOr(readString(s, recordId, null), defaultValue);
    }

    private static long parseLongOr(String str, long defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Decodes with the platform default encoding, as writeString encodes. An empty record makes
     * getRecord return null, so the String constructor throws and defaultValue is returned.
     */
    public static String readString(RecordStore s, int recordId, String defaultValue) {
        final String str;
        try {
            str = new String(s.getRecord(recordId));
        } catch (Exception e) {
            return defaultValue;
        }
        return str;
    }

    /**
     * Creates the TOC store if needed. a goes to record 1, c to record 2 and b to record 3;
     * nothing is written and false is returned if any is null.
     */
    public static boolean writeToc(final String a, final String b, final String c) throws RecordStoreException {
        if (a == null || b == null || c == null)
            return false;
        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, true);
            writeString(s, TOCPROP_TRANSACTION_IDS, a);
            writeString(s, TOCPROP_PLACEMENT, c);
            writeString(s, TOCPROP_GAME_ID, b);
        } finally {
            AppMidlet.closeStore(s);
        }
        return true;
    }

    /**
     * Record IDs start at 1 and grow by one. If recordId is at or past the next ID, empty
     * placeholders fill the gap: with next ID 2 and recordId 5, records 2 to 4 are added empty and
     * the data lands at 5. Null data is stored as an empty record.
     */
    public static void writeRecord(RecordStore s, int recordId, byte[] data) throws RecordStoreException {
        if (data == null)
            data = new byte[0];
        if (s.getNextRecordID() > recordId) { // modify existing record
            s.setRecord(recordId, data, 0, data.length);
        } else { // add new record
            while (s.getNextRecordID() < recordId) {
                try {
                    s.addRecord(new byte[0], 0, 0);
                } catch (RecordStoreException e) {
                    throw new RecordStoreException("Failed at addRecord part 1.\n\n" + e);
                }
            }
            try {
                s.addRecord(data, 0, data.length);
            } catch (RecordStoreException e) {
                throw new RecordStoreException("Failed at addRecord part 2.\n\n" + e);
            }
        }
    }

    private static void writeInt(final RecordStore s, final int recordId, final int value) throws RecordStoreException {
        writeString(s, recordId, Integer.toString(value));
    }

    public static void writeString(final RecordStore s, final int recordId, String value) throws RecordStoreException {
        byte[] bytes = null;
        if (value != null) {
            bytes = value.getBytes();
        }
        writeRecord(s, recordId, bytes);
    }

    /**
     * Rejects a negative length (unknown size) or one so large that length plus extra would
     * overflow int; with extra 100, the largest accepted length is Integer.MAX_VALUE - 100.
     */
    private static int contentSize(final long length, final int extra) throws IOException {
        if (length < 0 || length > (long) Integer.MAX_VALUE - extra)
            throw new IOException("Invalid content length: " + length);
        return (int) length;
    }

    private static byte[] toByteArray(final Vector v) {
        byte[] ba = new byte[v.size()];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = ((Byte) v.elementAt(i)).byteValue();
        }
        return ba;
    }

    public AdCache(AppMidlet host) {
        this.host = host;
    }

    /**
     * Handles a menu-options part or a page or image part; any other content type is ignored.
     */
    public final void handleContent(final Hashtable headers, String contentType, long contentLength, InputStream inputStream) throws IOException {
        if (contentType.equals("application/vnd.hovr.menu+options")) {
            this.headers = headers;
            menuOptions = new byte[contentSize(contentLength, 0)];
            AppMidlet.readFully(inputStream, 0, menuOptions);
        } else if ((contentType.equals(AppMidlet.PAGE_TYPE)) || (contentType.startsWith("image"))) {
            String count = (String) headers.get("Count");
            String transactionIds = (String) headers.get("TransactionIDs");
            String placement = (String) headers.get("GamePlacement");
            String expiryDate = (String) headers.get("ExpiryDate");

            // The initial capacity assumes about 30 bytes per header.
            final ExposedByteArrayOutputStream out = new ExposedByteArrayOutputStream(headers.size() * 30);
            final DataOutputStream os = new DataOutputStream(out);
            // The serialized ad is HEADER bytes, key/value UTF pairs, an empty-string terminator,
            // the content type and the length, followed by the content.
            for (int i = 0; i < AppMidlet.HEADER.length; i++) {
                os.writeByte(AppMidlet.HEADER[i]);
            }
            Enumeration keys = headers.keys();
            String key;
            String value;
            for (; keys.hasMoreElements();) {
                key = (String) keys.nextElement();
                value = (String) headers.get(key);
                os.writeUTF(key);
                os.writeUTF(value);
            }
            os.writeUTF("");
            os.writeUTF(contentType);
            os.writeLong(contentLength);

            // Sized for the serialized headers, the content and 64 spare bytes; passing the header
            // size plus 64 as extra keeps the total within int.
            byte[] ad = new byte[out.getCount() + contentSize(contentLength, out.getCount() + 64) + 64];
            System.arraycopy(out.getBuffer(), 0, ad, 0, out.getCount());
            AppMidlet.readFully(inputStream, out.getCount(), ad);

            adCounter++;
            adIndices.addElement(new Byte(adCounter));

            RecordSaveThread saver = new RecordSaveThread(AD_CACHE_INDICES + adCounter, host.getOwner(), transactionIds, placement, count, expiryDate, contentType, ad);
            // "mx" and "st" ads wait for runAll. Others start saving now, after any previous save
            // ends, so at most one save thread runs.
            if ("mx".equals(placement) || "st".equals(placement)) {
                cacheTable.put(AD_CACHE_INDICES + adCounter, saver);
            } else {
                waitForSave();
                saveThread = saver;
                saveThread.start();
            }
        }
    }

    /**
     * Waits for the last save (rethrowing its error), then writes the TOC. The finally block
     * clears the per-download state even when writing fails.
     */
    public final void endContent() {
        waitForSave();

        RecordStore s = null;
        try {
            s = RecordStore.openRecordStore(AD_CACHEMD, true);

            writeRecord(s, TOCPROP_AD_INDICES, toByteArray(adIndices));
            // Resets the callback list for the new set of ads.
            writeString(s, TOCPROP_CALLBACKS, "");
            writeString(s, TOCPROP_RETRIEVAL_TIME, Long.toString(new Date().getTime()));
            writeString(s, TOCPROP_SHOW_SECONDS, (String) headers.get("Interval"));
            writeString(s, TOCPROP_MAX_CONCURRENT, (String) headers.get("ConcurrentAds"));
            writeString(s, TOCPROP_MAX_REPORT_BYTES, (String) headers.get("MaxReports"));
            writeInt(s, TOCPROP_REPORT_ID, 0);
            writeRecord(s, TOCPROP_MENU_OPTIONS, menuOptions);

            immediatelyShowAds = AppMidlet.parseBoolean((String) headers.get("ShowAdsImmediately"), true);
        } catch (RecordStoreException e) {
            throw new RuntimeException("Failed to create record store.\n\n" + e.toString());
        } catch (Exception e) {
            throw new RuntimeException("Error encountered caching ads.\n\n" + e.toString());
        } finally {
            menuOptions = null;
            headers = null;
            adIndices = null;
            AppMidlet.closeStore(s);
        }
    }

    /**
     * Must come before ad parts, since handleContent appends to adIndices.
     */
    public final void beginContent() {
        adIndices = new Vector();
    }

    /**
     * A SecurityException goes only to the host; other errors log an "a=0" callback, report the
     * error and replace the screen with an info message and a go-to-game command.
     */
    public final void onError(Exception exception) {
        if (exception instanceof SecurityException) {
            host.handleSecurityException();
            return;
        }

        addTocEntry('a', "0");
        host.reportError(exception);
        host.deleteAll();
        host.setTitle(m.infoLabel);
        host.append(m.pressGotoGameMessage);
        host.addCommand(host.gotoGameCommand);
    }

    public final void onCancel() {}

    /**
     * loadAds runs only when ads are to be shown immediately; otherwise, or when it loads nothing,
     * an "a=0" callback is logged and the game restarts.
     */
    public final void onSuccess() {
        if (!immediatelyShowAds || !loadAds(host, true)) {
            addTocEntry('a', "0");
            host.getWrapper().restart();
        }
    }

    /**
     * saveThread is cleared only after a successful join with no recorded error, so a failed save
     * throws again on the next call.
     */
    private void waitForSave() {
        if (saveThread != null) {
            if (saveThread.isAlive()) {
                try {
                    saveThread.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e.toString());
                }
            }
            Throwable t = saveThread.getError();
            if (t != null) {
                throw new RuntimeException(t.toString());
            }
            saveThread = null;
        }
    }

    /**
     * Runs each pending save in turn on the calling thread; entries stay in cacheTable afterwards.
     */
    public final void runAll() {
        Enumeration e = cacheTable.elements();
        while (e.hasMoreElements()) {
            ((RecordSaveThread) e.nextElement()).run();
        }
    }

}
