package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Application-specific data handler.
 */
interface DataListener
{

   /**
    * Called when an application-defined section of the list has started.
    */
   public void onStart();

   /**
    * Called when data is available for an application-defined object.
    */
   public void onData(Hashtable map, String type, long length, InputStream is);

   /**
    * Called when an application-defined section of the list has finished.
    */
   public void onFinish();
}
