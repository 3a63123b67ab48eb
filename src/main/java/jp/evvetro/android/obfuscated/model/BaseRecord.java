package jp.evvetro.android.obfuscated.model;

import java.io.Serializable;

/**
 * Columns every SDK table row carries: row id, creation and modification times, NG flag and the
 * class that last updated it.
 */
public class BaseRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String created;
    public String modified;
    public int ngFlag;
    public String updateClass;
}
