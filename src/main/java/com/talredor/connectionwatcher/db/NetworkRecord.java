/*
 * ORMLite-mapped row for one change in the phone's network service state: when it happened, which
 * of four states was entered, and optional extra text such as an operator name.
 */
package com.talredor.connectionwatcher.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkRecord {


    public enum Type {
        STATE_IN_SERVICE,
        STATE_POWER_OFF,
        STATE_OUT_OF_SERVICE,
        STATE_EMERGENCY_ONLY,
    }

    /**
     * Assigned by the database on insert; it stays 0 on an unsaved instance.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(index = true)
    public Date date;

    /**
     * Stored as the constant's ordinal, so reordering or inserting Type constants would change the
     * meaning of rows already saved.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    public Type type;

    @DatabaseField
    public String additionalInfo;

    NetworkRecord() {
        // needed by ORMLite
    }

    public NetworkRecord(Date date, Type type, String additionalInfo) {
        this.date = date;
        this.type = type;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("id=").append(this.id);

        // Yields text such as "id=3, Date=MM/dd HH:mm:ss, Type=STATE_POWER_OFF, Info=null", with
        // Locale.US fixing the number formatting.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
        sb.append(", ").append("Date=").append(dateFormatter.format(this.date));
        sb.append(", ").append("Type=").append(this.type);
        sb.append(", ").append("Info=").append(this.additionalInfo);

        return sb.toString();
    }
}
