/*
 * Mutable row object for an attendance list. It holds who picked up which student, the pickup
 * type, the time, an image reference and an integer allowed/denied flag. The constructor sets
 * every value, and each one can be changed later through its setter.
 */
package main.vamsystem.in.vamsystem.Modal;

public class AttandanceListModel {
    String pickername,studentname,pickuptype,time,largeImage;
    /**
     * Plain int with no range check here, so callers decide what each value means.
     */
    int allowedDenied;

    public String getPickername() {
        return pickername;
    }

    public void setPickername(String pickername) {
        this.pickername = pickername;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getPickuptype() {
        return pickuptype;
    }

    public void setPickuptype(String pickuptype) {
        this.pickuptype = pickuptype;
    }

    public int getAllowedDenied() {
        return allowedDenied;
    }

    public void setAllowedDenied(int allowedDenied) {
        this.allowedDenied = allowedDenied;
    }

    /**
     * The parameter order puts time and largeImage before allowedDenied, so callers must follow
     * this constructor's order rather than the order of the field declarations.
     */
    public AttandanceListModel(String pickername, String studentname, String pickuptype,String time, String largeImage,  int allowedDenied) {
        this.pickername = pickername;
        this.studentname = studentname;
        this.pickuptype = pickuptype;
        this.time = time;
        this.largeImage = largeImage;
        this.allowedDenied = allowedDenied;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }
}
