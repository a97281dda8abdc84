/*
 * Wraps one MIDP record store that holds strings, each written as a writeUTF byte record. The
 * highest record id, next id minus one, is treated as the current record: readLastRecord reads it
 * and updateLastRecord overwrites it, while appendRecord adds a new one. Record store errors are
 * printed and swallowed rather than passed on.
 */
package mahjong;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore {

    private RecordStore r=null;


    public ScoreStore(String name) {
      // open the record store (or create a new one if one does not exist)
        try {
            // Passing true creates the store if it does not exist. If opening fails, r stays null,
            // and later calls then throw NullPointerException, which only getRecordCount catches.
            r = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException ese) {
            System.out.println("[RMS] " + ese);
            ese.printStackTrace();
        }

    }

    public void close() {
        try {
            r.closeRecordStore();
        } catch (RecordStoreException ese) {
            System.out.println("[RMS] " + ese);
            ese.printStackTrace();
        }
    }

    public void appendRecord(String data) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF prefixes the modified UTF-8 bytes with a two-byte length, so a string
            // needing more than 65535 bytes fails; the failure is printed and whatever bytes were
            // written get stored.
            dos.writeUTF(data);
        } catch (IOException ie) {
            System.out.println(ie);
            ie.printStackTrace();
        }
        byte[] record = baos.toByteArray(); // get the byte[] form

        try {
            r.addRecord(record, 0, record.length);
        } catch (RecordStoreException ese) {
            System.out.println(ese);
            ese.printStackTrace();
        }
        
    }

    public String readLastRecord() {
       
        byte[] data = null;
        try {
            // On an empty store, or if the last record was deleted, getRecord fails and data stays
            // null; the ByteArrayInputStream constructor then throws NullPointerException.
            int id = r.getNextRecordID();
            data = r.getRecord(id - 1);
        } catch (RecordStoreException ese) {
            System.out.println(ese);
            ese.printStackTrace();
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data); //create streams
        DataInputStream dis = new DataInputStream(bais);

        String strLabel = "";
        try {
            // If the bytes are not a valid writeUTF record, the exception is printed and an empty
            // string is returned.
            strLabel = dis.readUTF(); //read the stored string
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
         return strLabel;
       
    }

    public void updateLastRecord(String data){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(data);
        } catch (IOException ie) {
            System.out.println(ie);
            ie.printStackTrace();
        }
        byte[] record = baos.toByteArray(); // get the byte[] form

        try {
            int id = r.getNextRecordID();
            // On an empty store there is no record to overwrite; the failure is printed and
            // nothing is saved, so appendRecord must have run at least once.
            r.setRecord(id-1, record, 0, record.length);
        } catch (RecordStoreException ese) {
            System.out.println(ese);
            ese.printStackTrace();
        }
    }

    public int getRecordCount() {
        int count = 0;
        try {
            // Any exception, including a null store, gives a count of 0.
            count = r.getNumRecords();
        } catch (Exception ie) {
        }
        return (count);
    }

}
