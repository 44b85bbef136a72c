/*
 * Keeps one string in a named record store. The constructor opens the store or creates it,
 * AddRecord appends the string, and LoadRecord and UpdateRecord read or overwrite the record with
 * the highest ID issued so far. Strings are written with writeUTF and read back with readUTF, so
 * each record holds a two-byte length followed by the encoded text. Errors are printed and
 * otherwise ignored.
 */
package stone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameRecord {
	
	private RecordStore pRecord = null;

	public GameRecord(String sGroup)
	{
            try{
                pRecord = RecordStore.openRecordStore(sGroup, true);
            }catch (RecordStoreException e){
                System.out.println("[RMS] "+e);
				e.printStackTrace();
            }
	}

	public void CloseRecord()
	{
            try{
                pRecord.closeRecordStore();
            }catch (RecordStoreException e){
                System.out.println("[RMS] "+e);
				e.printStackTrace();
            }

	}

	public void AddRecord(String sValue)
	{
		ByteArrayOutputStream pArray = new ByteArrayOutputStream();
		DataOutputStream pStream = new DataOutputStream(pArray);

		try{
			pStream.writeUTF(sValue);
		}catch (IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] bByte = pArray.toByteArray();

		try{
			pRecord.addRecord(bByte, 0, bByte.length);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public String LoadRecord()
	{
		byte[] bByte = null;
		int iID = 0;

		try{
                        // The next ID minus one is the ID of the newest record, because record IDs
                        // are issued in rising order starting at 1; after three adds, for example,
                        // this reads record 3.
                        iID = pRecord.getNextRecordID() - 1;
			bByte = pRecord.getRecord(iID);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}

		ByteArrayInputStream pArray = new ByteArrayInputStream(bByte);
		DataInputStream pStream = new DataInputStream(pArray);

		String sValue = "";
		try{
			sValue = pStream.readUTF();
		}catch (Exception e){
			System.out.println(e);
			e.printStackTrace();
		}
		// Returns an empty string if readUTF fails.
		return sValue;
	}

	public void UpdateRecord(String sValue)
	{
		ByteArrayOutputStream pArray = new ByteArrayOutputStream();
		DataOutputStream pStream = new DataOutputStream(pArray);

		try{
			pStream.writeUTF(sValue);
		}catch (IOException e){
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] bByte = pArray.toByteArray();

		try{
                        // Overwrites the newest record, the one AddRecord wrote last, in place
                        // rather than adding another.
                        int iID = pRecord.getNextRecordID() - 1;
			pRecord.setRecord(iID, bByte, 0, bByte.length);
		}catch (RecordStoreException e){
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public int GetTotalRecord()
	{
		int iResult = 0;

		try{
			iResult = pRecord.getNumRecords();
		}catch (Exception e){}
		return iResult;
	}

	public void DeleteRecord(String sGroup)
	{
         try{
             // Deletes the store by name, which the record system refuses while the store is still
             // open, so CloseRecord should come first; such a failure is only logged.
             RecordStore.deleteRecordStore(sGroup);
         }catch (RecordStoreException e){
             System.out.println("[Delete RMS] "+e);
			 e.printStackTrace();
         }
	}

}
