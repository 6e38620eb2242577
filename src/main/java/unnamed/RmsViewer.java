/*
 * Shows the strings stored in the "log" record store on a form and lets the user clear it and
 * quit. Ok opens the store, decodes each record as one UTF string, appends each to the form and
 * then closes the store. Back deletes the store, removes both commands and ends the midlet.
 * Exception text is appended to the form instead of being thrown.
 */
package unnamed;

import ReadRMSMidlet.readRmsMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RmsViewer extends Form
  implements CommandListener
{
  private readRmsMidlet midlet;
  private Command backCommand = new Command("Back", Command.BACK, 1);
  private Command okCommand = new Command("Ok", Command.OK, 1);
  private RecordStore recordStore;

  public RmsViewer(readRmsMidlet midlet)
  {
    super("Show Rms");
    this.midlet = midlet;
    addCommand(this.backCommand);
    addCommand(this.okCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == this.backCommand) {
      try {
        // The log is deleted before exit, so its records are gone on the next launch. If the
        // delete fails, the error is shown and the exit still goes ahead.
        RecordStore.deleteRecordStore("log");
      } catch (Exception e) {
        e.printStackTrace();
        append(e.toString());
      }
      removeCommand(this.backCommand);
      removeCommand(this.okCommand);
      this.midlet.destroyApp(true);
      this.midlet.notifyDestroyed();
    }
    else if (command == this.okCommand) {
      String strInFile = null;

      append("enter getRms\n");

      try
      {
    	// Passing true creates an empty store when none exists, so the count check below finds
    	// zero records and nothing is appended.
    	recordStore = RecordStore.openRecordStore("log", true);

        if ((recordStore != null) && (recordStore.getNumRecords() > 0)) {
          // A null filter and a null comparator enumerate every record, in no guaranteed order.
          RecordEnumeration re = recordStore.enumerateRecords(null, null, true);

          if ((re != null) && (re.numRecords() > 0)) {
            while (re.hasNextElement()) {
              strInFile = "";
              byte[] content = recordStore.getRecord(re.nextRecordId());
              ByteArrayInputStream baStream = new ByteArrayInputStream(content);
              DataInputStream diStream = new DataInputStream(baStream);
              try {
                // Each record is read as one leading UTF string. A record that fails to decode
                // appends the empty string set just above.
                strInFile = diStream.readUTF();
                diStream.close();
                baStream.close();
              }
              catch (Exception e) {
              }
              append(strInFile);
            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();

        append(e.toString());
      }
      try
      {
        recordStore.closeRecordStore();
      } catch (Exception e) {
        e.printStackTrace();

        append(e.toString());
      }
    }
  }
}
