package ai.garlelio.android.nativesdk.model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This model class represents a bot message received by push and kept in the database until the
 * chat fetches it.
 */

@DatabaseTable(tableName = "messagedata", daoClass = BaseDaoImpl.class)
public class MessageData {

    /**
     * Set by the database on insert.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;

    /**
     * Holds the push's message_data string as received; the chat hands it to the SDK quoted.
     */
    @DatabaseField(columnName = "data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
