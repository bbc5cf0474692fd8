/*
 * Holds a name and address read back from local storage for one phone number.
 */
package main.vamsystem.in.vamsystem.Modal.visitor;

/**
 * Name and city last entered for a phone number.
 */
public class VisitorPhoneDataDb {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
