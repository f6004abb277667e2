/*
 * Holds a display label, an ActionType and a detail string, each stored exactly as passed to the
 * constructor and read back through its getter.
 */
package live.com.droiddxb.imcdriver.model;

/**
 * Entry identifying action type and details.
 */
public class ActionEntry {
    private String label;
    private ActionType type;
    public String detail;

    public ActionEntry(String label, ActionType type, String detail) {
        this.label = label;
        this.type = type;
        this.detail = detail;
    }

    public String getLabel() {
        return label;
    }

    public ActionType getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }
}
