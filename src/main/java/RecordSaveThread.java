/*
 * Thread that stores one cached item in a record store, opening or creating the store. Through
 * AdCache, the strings go to records 1 to 6 in a fixed order and the byte data to record 7. Any
 * exception is kept for getError, which callers read after the thread finishes.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread
{
  private String storeName;
  private String appId;
  String transactionIds;
  String placement;
  String count;
  String token;
  String contentType;
  byte[] data;
  private Exception error;

  public RecordSaveThread(String storeName, String appId, String transactionIds, String placement, String count, String token, String contentType, byte[] data)
  {
    this.storeName = storeName;
    this.appId = appId;
    this.transactionIds = transactionIds;
    this.placement = placement;
    this.count = count;
    this.token = token;
    this.contentType = contentType;
    this.data = data;
  }

  public final void run()
  {
    // A count of "0" writes nothing and leaves the store untouched.
    if ("0".equals(this.count)) {
      return;
    }

    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(this.storeName, true);

      Thread.yield();
      AdCache.writeString(store, 1, this.appId);

      AdCache.writeString(store, 2, this.transactionIds);
      AdCache.writeString(store, 3, this.placement);
      AdCache.writeString(store, 4, this.count);
      AdCache.writeString(store, 5, this.token);
      AdCache.writeString(store, 6, this.contentType);
      Thread.yield();
      AdCache.writeRecord(store, 7, this.data);
      // Dropping the reference lets the data be collected while the thread object lives on.
      this.data = null;
    }
    catch (Exception e) {
      this.error = e;
    }
    finally {
      // Runs even when opening failed, so store may still be null here.
      AppMidlet.closeStore(store);
    }
  }

  public final Exception getError() {
    return this.error;
  }
}
