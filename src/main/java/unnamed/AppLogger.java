/*
 * Sends tagged log lines to one output chosen by LogSettings.logMode: the console in mode 0, a
 * LogForm screen in mode 1, or a record store named "log" in mode 4; other modes write nothing. A
 * constructor must run first in modes 1 and 4. It creates the static screen or store holder, and
 * log skips that output while it is null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class AppLogger
{
	public static Display display;
	private Displayable displayable;

	public static LogForm logScreen;

	private static MaxSizeProbe logStore;

	public AppLogger(Display display1,Displayable displayable1)
	{
		display=display1;
		displayable=displayable1;
		initLogger();
	}

	public AppLogger()
	{
		initLogger();
	}
	private void initLogger()
	{
		// The mode is read only here. If LogSettings.logMode changes later, the screen or store is
		// not created, so log skips those outputs.
		switch(LogSettings.logMode)
		{

		case -1:
			break;

		case 0:
			break;

		case 1:
			logScreen = new LogForm(display, displayable);
			break;

		case 2:
            break;

		case 3:
			break;

		case 4:
			logStore = new MaxSizeProbe();
			break;

		}
	}

	/**
	 * Writes only when counters[id] is 1, and id must be a valid index of that array.
	 * LogSettings.logMode selects the output.
	 */
	public static void log(int id, String cls, String msg)
	{
		if (LogSettings.logEnabled[id] == 1)
		{
			switch(LogSettings.logMode)
			{
			case -1:
				break;

			// 控制台输出
			case 0:
				System.out.println(cls+": "+msg);
				break;

			// 输出到日志界面
			case 1:
				if (logScreen != null)
				{
					logScreen.append(cls+": "+msg+"\n");
				}
				break;

			case 2:
				break;

			case 3:
				break;

			// 写入名为log的记录库
			case 4:
				if(logStore != null)
				{
					try
					{
						// The store is opened and closed around every line, so each call adds one
						// record and no handle stays open between calls. Passing true creates the
						// store on first use.
						logStore.recordStore = RecordStore.openRecordStore("log", true);
					}
					catch (Exception e)
					{
						logStore.recordStore = null;
						e.printStackTrace();
					}

					byte[] data = null;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					try
					{
						// writeUTF puts a two-byte length before the encoded text, so each record
						// holds one length-prefixed line.
						out.writeUTF(cls+": "+msg+"\n");
						data = bytes.toByteArray();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (logStore.recordStore != null)
					{
						try
						{
							logStore.recordStore.addRecord(data, 0, data.length);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					if (logStore.recordStore != null)
					{
						try
						{
							logStore.recordStore.closeRecordStore();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					logStore.recordStore = null;
				}
				break;

			}
		}
	}

}
