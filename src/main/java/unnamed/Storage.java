package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record store fields, and the events that reach the server with the next request.
 */
final class Storage
{

   /**
    * Events logged since the last request, as key=ID pairs joined by commas.
    */
   static final StringBuffer events = new StringBuffer();

   public static void logEvent(final String key, final String id)
   {
      synchronized (events)
      {
         if (events.length() > 0)
         {
            events.append(',');
         }
         events.append(key).append('=').append(id);
      }
   }

   public static void writeField(final RecordStore rs, final int id, final String value) throws RecordStoreException
   {
      writeField(rs, id, (value == null) ? null : value.getBytes());
   }

   /**
    * Record IDs are given in sequence, so empty records are added up to the field's ID.
    */
   public static void writeField(final RecordStore rs, final int id, byte[] data) throws RecordStoreException
   {
      if (data == null)
      {
         data = new byte[0];
      }
      if (rs.getNextRecordID() > id)
      {
         rs.setRecord(id, data, 0, data.length);
         return;
      }
      while (rs.getNextRecordID() < id)
      {
         rs.addRecord(new byte[0], 0, 0);
      }
      rs.addRecord(data, 0, data.length);
   }
}
