/*
 * Exercises the app's REST interface end to end against an in-process BackendStub, checking both
 * the parsed response models and what the stub recorded. Before each test the stub starts and its
 * URL goes into the vamsystem.server property, and only then is the client fetched. After each
 * test the property is cleared and the stub stopped, so no test reaches another test's server. The
 * last test calls the client's date adapter directly, with no network involved.
 */
package main.vamsystem.in.vamsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import main.vamsystem.in.vamsystem.Modal.AttandanceFingermodal;
import main.vamsystem.in.vamsystem.Modal.Clubdata;
import main.vamsystem.in.vamsystem.Modal.VisitorExit;
import main.vamsystem.in.vamsystem.Modal.checkid.Checkidnew;
import main.vamsystem.in.vamsystem.Modal.visitor.Result;
import main.vamsystem.in.vamsystem.restclient.RestClient;
import main.vamsystem.in.vamsystem.stub.BackendStub;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * The stub keeps every visitor, attendance row, alert and registration it accepts in public
     * lists, so tests can check what actually arrived.
     */
    private BackendStub backend;
    private RestClient.RestInterface api;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(0).start();
        // The property must be set before RestClient.getClient() runs, so that a client which
        // reads the server address when it is created points at this stub.
        System.setProperty("vamsystem.server", backend.url());
        api = RestClient.getClient();
    }

    @After
    public void stopBackend() {
        // The property is cleared before the stub stops, so a later lookup cannot pick up the
        // address of a server that is already gone.
        System.clearProperty("vamsystem.server");
        backend.stop();
    }

    /**
     * Takes alternating keys and values, so params("id", "device-1") gives one entry. An odd count
     * throws ArrayIndexOutOfBoundsException on pairs[i + 1], and a repeated key keeps its last
     * value.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Sends the bytes as a single form part named "bill" with file name photo.jpeg, the same shape
     * every upload call in these tests uses.
     */
    private static MultipartBody photo(byte[] bytes) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill", "photo.jpeg", RequestBody.create(MediaType.parse("application/image"), bytes))
                .build();
    }

    @Test
    public void setupRegistrationsAndClubMembersParseIntoTheModels() throws Exception {
        Map<String, Object> id = new HashMap<>();
        id.put("id", "device-1");
        Checkidnew setup = api.getvisistorData(id).execute().body();
        assertEquals("Acme Gate Works", setup.getCompany());
        assertEquals("local-face-secret", setup.getDummykey1());
        // The index 1 reads the second reason and the second contact person, which checks that
        // whole arrays parse in order and not just their first element.
        assertEquals("Delivery", setup.getReason().get(1).getReason());
        assertEquals("Rani Verma", setup.getContactperson().get(1).getName());
        assertEquals("0001234501", setup.getEmpcodes().get(0).getRfid());

        // Registrations come back as a list whose first element holds the employee list, so
        // get(0).getEmploy().get(1) is the second registered employee.
        List<AttandanceFingermodal> registrations = api.updateAttandanceFinger(params("id", "device-1")).execute().body();
        assertEquals("E102", registrations.get(0).getEmploy().get(1).getAttendancekey());
        assertEquals("Bharat", registrations.get(0).getEmploy().get(1).getName());

        List<Clubdata> club = api.clubData(params("id", "device-1")).execute().body();
        assertEquals("9876500001", club.get(0).getPhone());
        assertEquals(2, club.get(0).getDependentcount());
    }

    @Test
    public void visitorEntersWithPhotoAndExitsByOtpOnce() throws Exception {
        // A tiny payload that only needs to come back from the stub byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        StringBuilder log = new StringBuilder();
        Logger okHttpLog = Logger.getLogger("okhttp3.OkHttpClient");
        // Records every message the OkHttpClient logger emits during the upload, so the test can
        // check that the visitor's name and phone are never logged.
        Handler logReader = new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }
        };
        okHttpLog.addHandler(logReader);
        Result entered;
        try {
            entered = api.uploadPhoto(photo(jpeg), params("id", "device-1", "name", "Kavya", "phone", "9000000001",
                    "visitor_key", "20261215101010")).execute().body().getResult();
        } finally {
            // The handler is removed in finally so that it does not stay on the global logger and
            // collect messages from later tests.
            okHttpLog.removeHandler(logReader);
        }
        // The whole captured log is the failure message, so a failing run shows exactly which line
        // leaked the data.
        assertFalse(log.toString(), log.toString().contains("Kavya") || log.toString().contains("9000000001"));
        assertEquals(0, entered.getError());
        assertEquals("Kavya", entered.getName());
        assertEquals("20261215101010", entered.getEntorykey());
        // Only the length of the OTP is fixed, at six characters; its digits come from the stub.
        assertEquals(6, entered.getOtp().length());
        assertTrue(java.util.Arrays.equals(jpeg, backend.visitors.get(0).photo));
        // An upload with no id and an empty name is rejected with error 1, and it adds no second
        // visitor to check against.
        assertEquals(1, api.uploadPhoto(photo(jpeg), params("name", "", "phone", "9000000002")).execute().body().getResult().getError());

        VisitorExit inside = api.getExitVisitorData("device-1").execute().body();
        assertEquals(entered.getOtp(), inside.getResult().get(0).getOtp());

        // Picks a six-digit code that is sure to differ from the real OTP: "111111" when the OTP
        // happens to be "000000", and "000000" otherwise. The stub answers "0" for it.
        assertEquals("0", api.exitVisitor(photo(jpeg), params("value", "000000".equals(entered.getOtp()) ? "111111" : "000000")).execute().body().getResult());
        assertEquals("1", api.exitVisitor(photo(jpeg), params("value", entered.getOtp())).execute().body().getResult());
        // The same OTP a second time gets "0", so an exit can be made only once. The inside list
        // is then empty.
        assertEquals("0", api.exitVisitor(photo(jpeg), params("value", entered.getOtp())).execute().body().getResult());
        assertTrue(api.getExitVisitorData("device-1").execute().body().getResult().isEmpty());
    }

    @Test
    public void attendanceAndEnrolmentAcceptOnlyKnownCodes() throws Exception {
        assertEquals("1", api.attandanceEntry(params("empid", "E101", "date", "2026-12-15", "time", "09:00:00")).execute().body().getResult());
        assertEquals("0", api.attandanceEntry(params("empid", "X999")).execute().body().getResult());
        assertEquals("1", api.attandanceCam(photo(new byte[]{9}), params("code", "E102", "pickername", "Meera", "picktype", "Pick"))
                .execute().body().getResult());
        assertEquals("Meera", backend.attendance.get(1).fields.get("pickername"));
        assertEquals(2, backend.attendance.size());

        assertEquals("1", api.employeeupdate(params("empid", "E103", "fingron", "[70, 77]", "fingrto", "[70, 77, 1]")).execute().body().getResult());
        assertEquals("[70, 77, 1]", backend.employee("E103").fingrto);
        assertEquals("0", api.employeeupdate(params("empid", "X999")).execute().body().getResult());
        assertEquals("1", api.attanregister(photo(new byte[]{5, 6}), params("empid", "E101", "fingron", "a", "fingrto", "b")).execute().body().getResult());
        assertEquals(2, backend.employee("E101").photo.length);

        assertEquals("1", api.emergency(params("alertTo", "AllContacts", "alertMessage", "Fire")).execute().body().getResult());
        assertEquals("Fire", backend.alerts.get(0).get("alertMessage"));
        assertEquals("1", api.registerGCM(params("id", "device-1", "token", "t1")).execute().body().getResult());
        assertEquals("t1", backend.gcmRegistrations.get(0).get("token"));
    }

    @Test
    public void datesTravelInTheirColonFormAndComeBack() {
        TimeZone deviceZone = TimeZone.getDefault();
        // The zone is changed only while the adapter is built, and the device zone comes back in
        // finally even if the constructor throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        RestClient.ColonCompatibleDateTypeAdapter adapter;
        try {
            adapter = new RestClient.ColonCompatibleDateTypeAdapter();
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        // 1765793105678 ms is 10:05:05.678 in UTC. The expected text is in UTC with a Z even
        // though the adapter was built under a zone five and a half hours ahead, and the 678 ms
        // appear split as "67:8".
        Date date = new Date(1765793105678L);
        String text = adapter.serialize(date, Date.class, null).getAsString();
        assertEquals("2025-12-15T10:05:05.67:8Z", text);
        Date back = adapter.deserialize(new JsonPrimitive(text), Date.class, null);
        assertNotNull(back);
        // The round trip must give back the exact millisecond count, so the colon inside the
        // milliseconds loses no digit when the text is parsed.
        assertEquals(date.getTime(), back.getTime());
        // Text that cannot be parsed yields null and does not throw.
        assertEquals(null, adapter.deserialize(new JsonPrimitive("not a date"), Date.class, null));
    }
}
