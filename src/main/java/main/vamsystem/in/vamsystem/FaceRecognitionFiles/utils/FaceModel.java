/*
 * Holds the attendance id and name of one registered person, filled by the database lookup
 * RecognitionActivity uses to greet a match.
 */
package main.vamsystem.in.vamsystem.FaceRecognitionFiles.utils;

/**
 * A registered person found by attendance id.
 */
public class FaceModel {

    private String attandanceId;
    private String name;

    public String getAttandanceId() {
        return attandanceId;
    }

    public void setAttandanceId(String attandanceId) {
        this.attandanceId = attandanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
