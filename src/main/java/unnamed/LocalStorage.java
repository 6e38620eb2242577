/*
 * Keeps the app's data in MIDP record stores, one store per kind of data: user settings, a config
 * string, a ppak string, the list of saved papers, and, for each paper id, its content, its logo,
 * its images and an index from image URLs to image record ids. Most public methods open the store
 * they need through openStore, do their work and close it again in a finally block, so no store
 * stays open between calls. Single-value stores are replaced by deleting the store and then adding
 * one record, which the loaders read back as record id 1 of the fresh store. Failures are printed
 * and returned as false or null, not thrown to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds no instance state; all store names are static, so every instance works on the same stores.
 */
public final class LocalStorage {
	public LocalStorage() {
	}
	
	/**
	 * Fixed store names for the global data; stores keyed by a paper use the paper id followed by
	 * one of the suffixes below, so pid "42" uses "42pic", "42picurl", "42paper" and
	 * "42paperlogo".
	 */
	private static String userStoreName = "user";
	private static String configStoreName = "config";
	private static String ppakStoreName = "ppak";
	private static String mysaveStoreName = "mysave";
	private static String logStoreName = "log";
	private static String picUrlSuffix = "picurl";
	private static String picSuffix = "pic";
	private static String paperSuffix = "paper";
	private static String paperLogoSuffix = "paperlogo";

	/**
	 * Creates the store when it is absent and returns null instead of throwing, so every caller
	 * must null-check the result.
	 */
	private static RecordStore openStore(String storeName) {
		RecordStore store = null;
		
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return store;
	}
	
	/**
	 * Removes the whole store together with its record ids; a missing store, or one that cannot be
	 * deleted, is silently left as is.
	 */
	private static void deleteStore(String storeName) {
		try {
            RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e) {
			// expected exception here; do nothing
		} catch (RecordStoreException e) {
			// do nothing
		}
	}
	
	/**
	 * Tolerates null and prints close errors rather than throwing them, so it can run inside
	 * finally blocks.
	 */
	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the global stores and the image stores of the fixed "aiyue" id; content and logo
	 * stores of any paper are not touched.
	 */
	public final void clearAll() {
		deleteStore(userStoreName);
		deleteStore(configStoreName);
		deleteStore(ppakStoreName);
		deleteStore(mysaveStoreName);
		deleteStore(logStoreName);
		deleteStore("aiyue" + picUrlSuffix);
		deleteStore("aiyue" + picSuffix);
	}

	/**
	 * Writes the settings as one record in a fixed order: three UTF strings, two booleans, one UTF
	 * string, two ints; loadUser reads the same order, so a change on one side needs the same
	 * change on the other.
	 */
	public final boolean saveUser(AppConfig user) {
		RecordStore store = null;
		DataOutputStream dataos = null;
		ByteArrayOutputStream baos = null;

		// Deleting first leaves this record as the only one in the recreated store.
		deleteStore(userStoreName);
		try {
			store = openStore(userStoreName);
			baos = new ByteArrayOutputStream();
			dataos = new DataOutputStream(baos);
			// A null string field makes writeUTF throw, which is caught and returned as false
			// after the old store is already gone.
			dataos.writeUTF(user.productName);
			dataos.writeUTF(user.selectedProvince);
			dataos.writeUTF(user.channel);
			dataos.writeBoolean(user.debugEnabled);
			dataos.writeBoolean(user.autoUpdate);
			dataos.writeUTF(user.version);
			dataos.writeInt(user.rmsFlag);
			dataos.writeInt(user.maxRecordSizeKb);
			if (store != null) {
				byte[] userByte = baos.toByteArray();
				store.addRecord(userByte, 0, userByte.length);
			}
			dataos.close();
			baos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * Decodes every record into one AppConfig, so with several records the last readable one wins;
	 * a record that fails midway keeps the fields it reached.
	 */
	public final AppConfig loadUser() {
		AppConfig app = null;
		RecordStore store = null;
		DataInputStream datais = null;
		ByteArrayInputStream bais = null;
		
		try {
			store = openStore(userStoreName);
			// An absent or empty store returns null, not a default AppConfig.
			if (store != null && store.getNumRecords() > 0) {
				RecordEnumeration enu = store.enumerateRecords(null, null, true);
				if (enu != null && enu.numRecords() > 0) {
					app = new AppConfig();
					while(enu.hasNextElement()) {
						byte[] data = store.getRecord(enu.nextRecordId());
						bais = new ByteArrayInputStream(data);
						datais = new DataInputStream(bais);
						try {
							app.productName = datais.readUTF();
							app.selectedProvince = datais.readUTF();
							app.channel = datais.readUTF();
							app.debugEnabled = datais.readBoolean();
							app.autoUpdate = datais.readBoolean();
							app.version = datais.readUTF();
							app.rmsFlag = datais.readInt();
							app.maxRecordSizeKb = datais.readInt();

							datais.close();
							bais.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (RecordStoreException e) {
			app = null;
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return app;
	}

	/**
	 * Appends a record holding the id and then, for title, body and thumbnail label, a false flag
	 * followed by the text, with the literal "null" for a missing value. The new record id goes
	 * into mysave.recordId so deletePaper can later remove this exact record.
	 */
	public final boolean savePaper(PaperInfo mysave) {
		RecordStore store = null;
		DataOutputStream dataos = null;
		ByteArrayOutputStream baos = null;

		if(mysave == null)
			return false;
		try {
			baos = new ByteArrayOutputStream();
			dataos = new DataOutputStream(baos);
			dataos.writeUTF(mysave.id);
			// loadPapers reads and discards this flag; both sides must keep it for the fields to
			// stay aligned.
			dataos.writeBoolean(false);
			if(mysave.title != null)
				dataos.writeUTF(mysave.title.text);
			else
				dataos.writeUTF("null");
			dataos.writeBoolean(false);
			if(mysave.body != null)
				dataos.writeUTF(mysave.body.text);
			else
				dataos.writeUTF("null");
			dataos.writeBoolean(false);
			if(mysave.thumbnail != null && mysave.thumbnail.label != null)
				dataos.writeUTF(mysave.thumbnail.label);
			else
				dataos.writeUTF("null");

			store = openStore(mysaveStoreName);
			if (store != null) {
				byte[] prefData = baos.toByteArray();
				mysave.recordId = store.addRecord(prefData, 0, prefData.length);
			}
			dataos.close();
			baos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * The record id must come from savePaper or loadPapers; an unknown id raises
	 * InvalidRecordIDException, which is caught and returned as false.
	 */
	public final boolean deletePaper(PaperInfo mysave) {
		RecordStore store = null;
		try {
			store = openStore(mysaveStoreName);
			if (store != null) {
				store.deleteRecord(mysave.recordId);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * Rebuilds the saved-paper list and refills idx, mapping each paper id to the marker "a" so
	 * callers can test membership by id. Returns null, not an empty Vector, when the store is
	 * absent or empty.
	 */
	public final Vector loadPapers(Hashtable idx) {
		Vector mypapers = null;
		RecordStore store = null;
		DataInputStream datais = null;
		ByteArrayInputStream bais = null;

		// Clearing first means idx is empty whenever the store is absent or has no records.
		idx.clear();
		try {
			store = openStore(mysaveStoreName);
			if (store != null && store.getNumRecords() > 0) {
				RecordEnumeration enu = store.enumerateRecords(null, null, true);
				if (enu != null && enu.numRecords() > 0) {
					long memFree = Runtime.getRuntime().freeMemory();
					mypapers = new Vector();
					while(enu.hasNextElement()) {
						PaperInfo mysave = new PaperInfo();
						// Keeping the record id on the object is what lets deletePaper remove it
						// later.
						mysave.recordId = enu.nextRecordId();
						byte[] data = store.getRecord(mysave.recordId);
						bais = new ByteArrayInputStream(data);
						datais = new DataInputStream(bais);
						try {
							mysave.id = datais.readUTF();
							datais.readBoolean();
							mysave.title = new TextStyle();
							mysave.title.text = datais.readUTF();
							// Turns the "null" marker back into null; a text that really reads
							// "null" also comes back as null.
							if(mysave.title.text.equals("null"))
								mysave.title.text = null;
							datais.readBoolean();
							mysave.body = new TextStyle();
							mysave.body.text = datais.readUTF();
							if(mysave.body.text.equals("null"))
								mysave.body.text = null;
							datais.readBoolean();
							mysave.thumbnail = new ImageCell();
							mysave.thumbnail.label = datais.readUTF();
							if(mysave.thumbnail.label.equals("null"))
								mysave.thumbnail.label = null;
							// Adding only after all reads succeed means a record that fails to
							// decode adds no partial paper to the list or to idx.
							mypapers.addElement(mysave);
							idx.put(mysave.id, "a");

							datais.close();
							bais.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return mypapers;
	}

	/**
	 * Null or empty values are refused before the delete, so the existing store stays intact in
	 * that case.
	 */
	public final boolean saveStringToStore(String value, String storeName) {
		RecordStore store = null;
		DataOutputStream dataos = null;
		ByteArrayOutputStream baos = null;

		if(value == null || value.length() == 0)
			return false;
		deleteStore(storeName);
		try {
			boolean result = false;
			store = openStore(storeName);
			if (store != null) {
				baos = new ByteArrayOutputStream();
				dataos = new DataOutputStream(baos);
				dataos.writeUTF(value);
				byte[] prefData = baos.toByteArray();
				try {
					store.addRecord(prefData, 0, prefData.length);

					dataos.close();
					baos.close();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * Reads record id 1, the single record left by saveStringToStore; a read or decode failure
	 * returns null.
	 */
	public final String loadFirstString(String storeName) {
		RecordStore store = null;
		DataInputStream datais = null;
		ByteArrayInputStream bais = null;
		String r = null;

		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				bais = new ByteArrayInputStream(data);
				datais = new DataInputStream(bais);
				try {
					r = datais.readUTF();
					datais.close();
					bais.close();
				} catch (Exception e) {
					r = null;
					e.printStackTrace();
				}
			}
		} catch (RecordStoreException e) {
			r = null;
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return r;
	}

	/**
	 * Same delete-then-add scheme as saveStringToStore, bound to the config store.
	 */
	public final boolean saveConfig(String s) {
		RecordStore store = null;
		DataOutputStream dataos = null;
		ByteArrayOutputStream baos = null;

		if(s == null || s.length() == 0)
			return false;
		deleteStore(configStoreName);
		try {
			boolean result = false;
			store = openStore(configStoreName);
			if (store != null) {
				baos = new ByteArrayOutputStream();
				dataos = new DataOutputStream(baos);
				dataos.writeUTF(s);
				byte[] cstData = baos.toByteArray();
				try {
					store.addRecord(cstData, 0, cstData.length);

					dataos.close();
					baos.close();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * Counterpart of saveConfig: record 1 of the config store, or null when absent or unreadable.
	 */
	public final String loadConfig() {
		RecordStore store = null;
		DataInputStream datais = null;
		ByteArrayInputStream bais = null;
		String s = null;

		try {
			store = openStore(configStoreName);
			if (store != null && store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				bais = new ByteArrayInputStream(data);
				datais = new DataInputStream(bais);
				try {
					s = datais.readUTF();
					datais.close();
					bais.close();
				} catch (Exception e) {
					s = null;
					e.printStackTrace();
				}
			}
		} catch (RecordStoreException e) {
			s = null;
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return s;
	}

	/**
	 * Unlike saveConfig, there is no empty-value check here, so an empty ppak still replaces the
	 * stored one.
	 */
	public final boolean savePpak(String ppak) {
		RecordStore store = null;
		DataOutputStream dataos = null;
		ByteArrayOutputStream baos = null;

		deleteStore(ppakStoreName);
		try {
			boolean result = false;
			store = openStore(ppakStoreName);
			if (store != null) {
				baos = new ByteArrayOutputStream();
				dataos = new DataOutputStream(baos);
				dataos.writeUTF(ppak);
				byte[] prefData = baos.toByteArray();
				try {
					store.addRecord(prefData, 0, prefData.length);

					dataos.close();
					baos.close();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}

	/**
	 * Reads record 1 of the ppak store; any failure leaves the result null.
	 */
	public final String loadPpak() {
		RecordStore store = null;
		DataInputStream datais = null;
		ByteArrayInputStream bais = null;
		String ppak = null;

		try {
			store = openStore(ppakStoreName);
			if (store != null && store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				bais = new ByteArrayInputStream(data);
				datais = new DataInputStream(bais);
				try {
					ppak = datais.readUTF();
					datais.close();
					bais.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return ppak;
	}

	/**
	 * Record layout of the recreated store: 1 holds the raw content, 2 the title, and 3 the
	 * author. loadPaperContent and loadPaperInfo read these ids directly.
	 */
	public final boolean savePaperContent(String pid, byte[] pData, String pTitle, String pAuthor) {
		RecordStore store = null;
		
		// Title and author are not checked; a null one makes getBytes throw, which is caught and
		// returned as false after the content record may already be written.
		if(pid == null || pid.length() == 0 || pData == null || pData.length == 0)
			return false;
		String storeName = pid + paperSuffix;
		// Deleting first makes the three added records get ids 1, 2 and 3 in the fresh store.
		deleteStore(storeName);
		try {
			store = openStore(storeName);
			if (store != null) {
				store.addRecord(pData, 0, pData.length);

				// stored as utf-8 to match how loadPaperInfo reads them back
				byte[] tData = pTitle.getBytes("utf-8");
				store.addRecord(tData, 0, tData.length);

				tData = pAuthor.getBytes("utf-8");
				store.addRecord(tData, 0, tData.length);
					
				pData = null;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (store != null) {
				closeStore(store);
			}
			// Asks for a collection after every attempt, successful or not, so a large content
			// array can be reclaimed.
			System.gc();
		}
		// Reached only when the store could not be opened.
		return false;
	}
	
	/**
	 * Returns {title, author} decoded as UTF-8 from records 2 and 3; a decoded string of length
	 * zero leaves its slot null. A store with fewer than three records makes getRecord throw
	 * InvalidRecordIDException, a RecordStoreException, so null is returned.
	 */
	public final String[] loadPaperInfo(String pid) {
		RecordStore store = null;
		String[] ret = null;
		
		String storeName = null;
		String title = null;
		String author = null;
		
		if(pid == null || pid.length() == 0)
			return null;
		storeName = pid + paperSuffix;
		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				byte[] data = null;
				
				data = store.getRecord(2);
				String sub = new String(data, "utf-8");
				if (sub.length() > 0) {
		            title = sub.toString();
		        }
				data = null;
				sub = null;
				
				data = store.getRecord(3);
				sub = new String(data, "utf-8");
				if (sub.length() > 0) {
					author = sub.toString();
		        }
				
				data = null;
				sub = null;
				
				ret = new String[2];
				ret[0] = title;
				ret[1] = author;
				
				title = null;
				author = null;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
			System.gc();
		}
		return ret;
	}
	
	/**
	 * Decodes record 1 as UTF-8; returns null for an empty pid, an absent store or an empty
	 * record.
	 */
	public final String loadPaperContent(String pid) {
		RecordStore store = null;
		String pContent = null;
		String storeName = null;
		
		if(pid == null || pid.length() == 0)
			return null;
		storeName = pid + paperSuffix;
		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				byte[] data = store.getRecord(1);
				if(data != null && data.length > 0) {
					pContent = new String(data, "utf-8");
				}
				data = null;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		// Asks for a collection after the store is closed, before the possibly large string goes
		// back to the caller.
		System.gc();
		return pContent;
	}
	
	/**
	 * Two-step save: the image goes into the pic store, and its new record id is then written
	 * together with the URL into the picurl store as the index entry. When the first step fails,
	 * picRecordId stays -1 and no index entry is written.
	 */
	public final void savePic(String pid, String urlString, byte[] picData) {
		RecordStore store = null;
		int picRecordId = -1;
		
		// An empty picData array passes this check and is stored as a zero-length record.
		if(urlString == null || urlString.length() == 0 || pid == null || pid.length() == 0 || picData == null)
			return;
		
		String storeName = null;
		
		// The pic store is never deleted here, so each call appends a new image record even for a
		// URL already saved.
		storeName = pid + picSuffix;
		
		try {
			store = openStore(storeName);
			if (store != null) {
				try {
					picRecordId = store.addRecord(picData, 0, picData.length);

					StringBuffer debugbf = new StringBuffer();
					debugbf.append("save pic = ");
					debugbf.append(urlString);
				} catch (Exception e) {
					picRecordId = -1;
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			picRecordId = -1;
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
			
		if(picRecordId == -1)
			return;
		
		storeName = pid + picUrlSuffix;
		try {
			store = openStore(storeName);
			if (store != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dataos = new DataOutputStream(baos);
				// Index record layout: an int image record id, then the URL, read back in this
				// order by loadPicIndex and deleteContentPics.
				dataos.writeInt(picRecordId);
				dataos.writeUTF(urlString);
				AppLogger.log(3, "INFOR", "savePic, recordId is : " + picRecordId + "; picUrl is : " + urlString);
				byte[] prefData = baos.toByteArray();
				try {
					store.addRecord(prefData, 0, prefData.length);

					StringBuffer debugbf = new StringBuffer();
					debugbf.append("savePic:");
					debugbf.append(picRecordId);
					debugbf.append(" ");
					debugbf.append(urlString);
					debugbf.append(" ");
					debugbf.append(prefData.length);
					debugbf.append(" success");

                	dataos.close();
                	baos.close();
                	dataos = null;
                	baos = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                closeStore(store);
            }
        }
	}

	/**
	 * Maps each indexed URL to the Integer record id of its image in the pid's pic store. If two
	 * index records share a URL, the one enumerated later overwrites the earlier. Returns an empty
	 * Hashtable, not null, when nothing is indexed.
	 */
	public final Hashtable loadPicIndex(String pid) {
		RecordStore store = null;
		Hashtable pics = new Hashtable();
		String storeName = null;

		storeName = pid + picUrlSuffix;
		
		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				RecordEnumeration enu = store.enumerateRecords(null, null, true);
				if (enu != null && enu.numRecords() > 0) {
					pics.clear();
					while(enu.hasNextElement()) {
						byte[] data = store.getRecord(enu.nextRecordId());
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream datais = new DataInputStream(bais);
						// A record that fails to decode is skipped without a message, and the loop
						// goes on with the next one.
						try {
							int picRecordId = datais.readInt();
							String url = datais.readUTF();
							// The id is wrapped in an Integer because a Hashtable holds only
							// objects.
							pics.put(url, new Integer(picRecordId));
							datais.close();
							bais.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		StringBuffer debugbf = new StringBuffer();
		debugbf.append("getPic end ");
		debugbf.append(pics.size());
		return pics;
	}

	/**
	 * Works only on the fixed "aiyue" id. For each listed URL found in the index it deletes the
	 * image record from the pic store and then a record with the same numeric id from the picurl
	 * store. Each delete opens and closes its store on its own, so a failure in one does not stop
	 * the other or the later URLs.
	 */
	public final void deletePics(Vector delurls) {
		RecordStore store = null;

		if(null == delurls || delurls.size() == 0)
			return;
		
		// The index is read once and not updated as records go, so a URL listed twice leads to a
		// second delete that fails and is printed.
		Hashtable pics = this.loadPicIndex("aiyue");
		if (pics.size() > 0) {
			for (int i = 0; i < delurls.size(); i++) {				
				String delurl = (String) delurls.elementAt(i);
				if(pics.containsKey(delurl)) {		
					Integer picRecordId = (Integer) pics.get(delurl);				

					try {
						store = openStore("aiyue" + picSuffix);
						if (store != null) {
							store.deleteRecord(picRecordId.intValue());
						}		
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (store != null) {
							closeStore(store);
						}
					}		
						
					try {
						store = openStore("aiyue" + picUrlSuffix);
						if (store != null) {										
							store.deleteRecord(picRecordId.intValue());									
						}							
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (store != null) {
							closeStore(store);
						}
					}	
				}
			}
		}
	}

	/**
	 * recordId must not be null, since the guard dereferences it; a missing record or bytes that
	 * cannot be decoded are caught and give null.
	 */
	public final Image loadPicImage(String pid, Integer recordId) {
		RecordStore store = null;
		String storeName = null;
		Image img = null;
		
		if(pid == null || pid.length() == 0 || recordId.intValue() < 0)
			return null;
		
		storeName = pid + picSuffix;
		try {
			store = openStore(storeName);
			if (store != null) {
				byte[] picData = store.getRecord(recordId.intValue());
				img = Image.createImage(picData, 0, picData.length);
				picData = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return img;
	}

	/**
	 * Walks the pid's URL index and, for each entry whose URL lacks the "header:" marker, deletes
	 * the image record and then the index record itself, leaving header images and their entries
	 * in place.
	 */
	public final void deleteContentPics(String pid) {
		RecordStore store = null;
		String storeName = null;

		storeName = pid + picUrlSuffix;
		
		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				RecordEnumeration enu = store.enumerateRecords(null, null, true);
				if (enu != null && enu.numRecords() > 0) {
					while(enu.hasNextElement()) {
						int n = enu.nextRecordId();
						byte[] data = store.getRecord(n);
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream datais = new DataInputStream(bais);
						// Any failure in this block, whether decoding or deleting, only skips this
						// entry.
						try {
							int recordId = datais.readInt();
							String url = datais.readUTF();
							// header pictures are kept
							if(url.indexOf("header:") == -1) {
								deleteContentPic(pid, new Integer(recordId));
								store.deleteRecord(n);
							}
							datais.close();
							bais.close();
						} catch (Exception e) {
						}
					}
				}
				AppLogger.log(3, "INFOR", "deleteContentPicURL,after deleteRecord, getNumRecords is : " 
						+ store.getNumRecords());
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
	}
	
	/**
	 * Removes one record from the pid's pic store; negative ids are ignored, and a missing record
	 * is caught and printed.
	 */
	private void deleteContentPic(String pid, Integer recordId) {
		RecordStore store = null;
		String storeName = null;

		AppLogger.log(3, "INFOR", "deleteContentPic, recordId is : " + recordId.intValue());
        if(pid == null || pid.length() == 0 || recordId.intValue() < 0)
			return;

		storeName = pid + picSuffix;
		try {
			store = openStore(storeName);
			if (store != null) {
				store.deleteRecord(recordId.intValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return;
	}
	
	/**
	 * Removes only the image store and URL index of a paper; its content and logo stores are kept.
	 */
	public final void deletePaperStores(String pid) {
		String storeName = null;
		
		if(pid == null || pid.length() == 0)
			return;

		storeName = pid + picSuffix;
		deleteStore(storeName);
		storeName = pid + picUrlSuffix;
		deleteStore(storeName);
	}
	
	/**
	 * Replaces the logo store with one record, which loadPaperLogo then reads as record 1. A null
	 * logoData makes the length read throw inside the inner try, where it is caught, leaving the
	 * recreated store empty.
	 */
	public final void savePaperLogo(String pid, byte[] logoData) {
		RecordStore store = null;
		String storeName = null;
		
		if(pid == null || pid.length() == 0)
			return;
		
		storeName = pid + paperLogoSuffix;
		
		deleteStore(storeName);
		
		try {
			store = openStore(storeName);
			if (store != null) {
				try {
					store.addRecord(logoData, 0, logoData.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                closeStore(store);
            }
        }
	}

	/**
	 * Returns null for an empty pid or an absent or empty logo store.
	 */
	public final Image loadPaperLogo(String pid) {
		RecordStore store = null;
		String storeName = null;
		Image img = null;
		
		if(pid == null || pid.length() == 0)
			return null;

		storeName = pid + paperLogoSuffix;
		try {
			store = openStore(storeName);
			if (store != null && store.getNumRecords() > 0) {
				// Record 1 is the logo written by savePaperLogo. If the bytes are not a decodable
				// image, createImage throws IllegalArgumentException and null is returned.
				byte[] logoData = store.getRecord(1);
				img = Image.createImage(logoData, 0, logoData.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (store != null) {
				closeStore(store);
			}
		}
		return img;
	}
	
}
