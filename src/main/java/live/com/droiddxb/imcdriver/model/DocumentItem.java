/*
 * Models one checklist or document entry parsed from JSON, plus the position, selected and
 * verified state that callers set afterwards. Which JSON key supplies the name depends on the
 * constructor chosen.
 */
package live.com.droiddxb.imcdriver.model;

import live.com.droiddxb.imcdriver.util.JsonUtils;

import org.json.JSONObject;

/**
 * Document and checklist item
 *
 */
public class DocumentItem {
    private int id;
    private int position;
    private String name;
    private boolean selected;
    private String requiredText;

    private boolean verified;

    /**
     * Checklist form: the name comes from item_name, and requiredText stays null.
     */
    public DocumentItem(JSONObject document) {
        this.name = document.optString("item_name");
        this.id = document.optInt("id");
    }

    /**
     * Document form: the name comes from doc_name, and the boolean is never read, so it only picks
     * this overload. requiredText is set only when JsonUtils.hasValue reports a value for that
     * key; otherwise it stays null.
     */
    public DocumentItem(JSONObject document, boolean isDocument) {
        this.name = document.optString("doc_name");
        this.id = document.optInt("id");
        if (JsonUtils.hasValue(document, "required_text")) {
            this.requiredText = document.optString("required_text");
        }
    }

    public String getName() {
        return name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getPosition() {
        return position;
    }

    public String getRequiredText() {
        return requiredText;
    }
}
