import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread
{
  private String storeName;
  private String url;
  String user;
  String password;
  String syncFlag;
  String token;
  String profile;
  byte[] data;
  private Exception error;

  public RecordSaveThread(String storeName, String url, String user, String password, String syncFlag, String token, String profile, byte[] data)
  {
    this.storeName = storeName;
    this.url = url;
    this.user = user;
    this.password = password;
    this.syncFlag = syncFlag;
    this.token = token;
    this.profile = profile;
    this.data = data;
  }

  public final void run()
  {
    if ("0".equals(this.syncFlag)) {
      return;
    }

    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(this.storeName, true);

      Thread.yield();
      AdCache.writeString(store, 1, this.url);

      AdCache.writeString(store, 2, this.user);
      AdCache.writeString(store, 3, this.password);
      AdCache.writeString(store, 4, this.syncFlag);
      AdCache.writeString(store, 5, this.token);
      AdCache.writeString(store, 6, this.profile);
      Thread.yield();
      AdCache.writeRecord(store, 7, this.data);
      this.data = null;
    }
    catch (Exception e) {
      this.error = e;
    }
    finally {
      AppMidlet.closeStore(store);
    }
  }

  public final Exception getError() {
    return this.error;
  }
}
