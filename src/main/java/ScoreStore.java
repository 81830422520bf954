/*
 * Keeps one high score in a record store named Score, each record holding a UTF name followed by a
 * level and a score as ints. Each method opens and closes the store itself and swallows every
 * exception, so a failure leaves the fields at their earlier values. updateScore relies on
 * loadScore to find which record to overwrite.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
    public RecordStore recordStore = null;
    public String playerName = "unknown";
    public int level = 1;
    public int recordId = 0;
    public int score = 0;

    public void insertScore(String name, int level, int score) {
        try {
            this.recordStore = RecordStore.openRecordStore("Score", true);

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream oStream = new DataOutputStream(bStream);
            oStream.writeUTF(name);
            oStream.writeInt(level);
            oStream.writeInt(score);
            byte[] buffer = bStream.toByteArray();
            this.recordStore.addRecord(buffer, 0, buffer.length);

            this.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void loadScore() {
        try {
            this.recordStore = RecordStore.openRecordStore("Score", true);

            // Only the first record the enumeration yields is read, and its id is kept for
            // updateScore.
            this.recordId = this.recordStore.enumerateRecords(null, null, true).nextRecordId();

            ByteArrayInputStream bStream = new ByteArrayInputStream(this.recordStore.getRecord(this.recordId));
            DataInputStream iStream = new DataInputStream(bStream);
            try {
                this.playerName = iStream.readUTF();
                this.level = iStream.readInt();
                this.score = iStream.readInt();
            } catch (EOFException ex) {
            }
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            // An empty store throws before the close above.
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    public int getRecordCount() {
        int recordCount = 0;
        try {
            this.recordStore = RecordStore.openRecordStore("Score", true);
            recordCount = this.recordStore.getNumRecords();
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        // Returns 0 when the store cannot be opened or counted.
        return recordCount;
    }

    public void updateScore(String name, int level, int score) {
        try {
            // loadScore sets recordId, and setRecord below overwrites that record in place, so the
            // store keeps a single record rather than growing.
            loadScore();

            this.recordStore = RecordStore.openRecordStore("Score", true);

            this.recordStore.enumerateRecords(null, null, true);

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream oStream = new DataOutputStream(bStream);
            oStream.writeUTF(name);
            oStream.writeInt(level);
            oStream.writeInt(score);
            byte[] buffer = bStream.toByteArray();
            this.recordStore.setRecord(this.recordId, buffer, 0, buffer.length);

            this.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
