package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Background record store writer.
 */
final class RecordSaver extends Thread
{

   private final String url;

   private final String author;

   private final String title;

   private final String version;

   private final String notes;

   private byte[] data;

   private final String recordName;

   private Exception error;

   /**
    * Constructor.
    * 
    * @param recordName Record store name.
    * @param url        Field stored in record 1.
    * @param author     Field stored in record 2.
    * @param title      Field stored in record 3.
    * @param version    Field stored in record 4.
    * @param notes      Field stored in record 5.
    * @param data       Data stored in record 6.
    */
   public RecordSaver(final String recordName, final String url, final String author, final String title,
      final String version, final String notes, final byte[] data)
   {

      this.recordName = recordName;
      this.url = url;
      this.author = author;
      this.title = title;
      this.version = version;
      this.notes = notes;
      this.data = data;
   }

   /**
    * Auxiliary thread implementation.
    */
   public final void run()
   {
      RecordStore rs = null;

      try
      {
         // Creates the store if it does not exist.
         rs = RecordStore.openRecordStore(this.recordName, true);

         // write all fields
         Thread.yield();
         Storage.writeField(rs, 1, this.url);
         Storage.writeField(rs, 2, this.author);
         Storage.writeField(rs, 3, this.title);
         Storage.writeField(rs, 4, this.version);
         Storage.writeField(rs, 5, this.notes);
         // Each yield lets other threads run between writes; the last write is the large data
         // array.
         Thread.yield();
         // The data array is released only after every write succeeds. After a failure it stays
         // referenced.
         Storage.writeField(rs, 6, this.data);

         // make data available for GC
         this.data = null;
      }
      catch (Exception e)
      {
         // run cannot throw to its starter, so the failure is kept for getError. Read it after the
         // thread has finished; before that, null can also mean the thread is still running.
         this.error = e;
      }
      finally
      {
         // Runs on success and failure alike. rs is still null if opening the store failed.
         MainForm.closeStore(rs);
      }
   }

   /**
    * Get thread exception, if any.
    * 
    * @return Exception saving data, or null if successful.
    */
   public final Exception getError()
   {
      return this.error;
   }
}
