/*
 * Reads a contact's id, name and number from a JSON object once, then exposes them through
 * getters.
 */
package live.com.droiddxb.imcdriver.model;

import org.json.JSONObject;

public class Contact {
    private String name;
    private String contactNo;
    private int id;

    /**
     * Absent keys yield id 0 and empty strings, not null.
     */
    public Contact(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        this.contactNo = jsonObject.optString("contact_no");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContactNo() {
        return contactNo;
    }
}
