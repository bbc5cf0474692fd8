/*
 * Plain stand-in for the cloud face-recognition service that AmazonRekognitionClient calls,
 * speaking its JSON protocol for CreateCollection, IndexFaces and SearchFacesByImage. It can't
 * recognise faces: an image matches an indexed one only when their bytes are identical.
 */
package main.vamsystem.in.vamsystem.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FaceServiceStub {

    static class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    static class IndexedFace {
        final String faceId = UUID.randomUUID().toString();
        final String externalImageId;
        final String image;

        IndexedFace(String externalImageId, String image) {
            this.externalImageId = externalImageId;
            this.image = image;
        }
    }

    private static final String MODEL_VERSION = "4.0";

    private final Map<String, List<IndexedFace>> collections = new LinkedHashMap<>();

    public synchronized boolean hasCollection(String collectionId) {
        return collections.containsKey(collectionId);
    }

    /** External image ids indexed in a collection, in order. */
    public synchronized List<String> indexedIds(String collectionId) {
        List<String> ids = new ArrayList<>();
        for (IndexedFace face : collections.getOrDefault(collectionId, new ArrayList<IndexedFace>())) {
            ids.add(face.externalImageId);
        }
        return ids;
    }

    synchronized Reply handle(String target, byte[] body) {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String collectionId = request.get("CollectionId").getAsString();
        String operation = target.substring(target.indexOf('.') + 1);
        if (operation.equals("CreateCollection")) {
            if (collections.containsKey(collectionId)) {
                return error("ResourceAlreadyExistsException", "The collection id: " + collectionId + " already exists");
            }
            collections.put(collectionId, new ArrayList<IndexedFace>());
            JsonObject answer = new JsonObject();
            // The real service returns a full ARN here, with region and account ahead of
            // collection/ and the id. This stub gives only the tail.
            answer.addProperty("CollectionArn", "collection/" + collectionId);
            answer.addProperty("StatusCode", 200);
            answer.addProperty("FaceModelVersion", MODEL_VERSION);
            return new Reply(200, answer.toString());
        }
        List<IndexedFace> faces = collections.get(collectionId);
        if (faces == null) {
            return error("ResourceNotFoundException", "The collection id: " + collectionId + " does not exist");
        }
        String image = request.getAsJsonObject("Image").get("Bytes").getAsString();
        // Only empty bytes are refused here. The real service also gives
        // InvalidImageFormatException for bytes that are not a JPEG or PNG image.
        if (Base64.getDecoder().decode(image).length == 0) {
            return error("InvalidImageFormatException", "Request has invalid image format");
        }
        if (operation.equals("IndexFaces")) {
            // Every call makes exactly one record with no bounding box, whatever the image holds.
            // The real IndexFaces records each face it detects, possibly none.
            IndexedFace face = new IndexedFace(request.get("ExternalImageId").getAsString(), image);
            faces.add(face);
            JsonObject record = new JsonObject();
            record.add("Face", face(face));
            JsonArray records = new JsonArray();
            records.add(record);
            JsonObject answer = new JsonObject();
            answer.add("FaceRecords", records);
            answer.addProperty("FaceModelVersion", MODEL_VERSION);
            return new Reply(200, answer.toString());
        }
        if (operation.equals("SearchFacesByImage")) {
            JsonArray matches = new JsonArray();
            // FaceMatchThreshold and MaxFaces are ignored, and an image with no face still gets an
            // answer. The real call fails with InvalidParameterException in that case.
            for (IndexedFace face : faces) {
                if (face.image.equals(image)) {
                    JsonObject match = new JsonObject();
                    match.addProperty("Similarity", 100.0);
                    match.add("Face", face(face));
                    matches.add(match);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("SearchedFaceConfidence", 99.9);
            answer.add("FaceMatches", matches);
            answer.addProperty("FaceModelVersion", MODEL_VERSION);
            return new Reply(200, answer.toString());
        }
        return error("InvalidParameterException", "Unknown operation " + operation);
    }

    private static JsonObject face(IndexedFace face) {
        JsonObject json = new JsonObject();
        json.addProperty("FaceId", face.faceId);
        json.addProperty("ExternalImageId", face.externalImageId);
        json.addProperty("Confidence", 99.9);
        return json;
    }

    private static Reply error(String type, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("__type", type);
        answer.addProperty("message", message);
        return new Reply(400, answer.toString());
    }
}
