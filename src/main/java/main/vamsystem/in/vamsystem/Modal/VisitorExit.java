/*
 * Wraps the backend's list of visitors not yet checked out. Each ResultBean carries the name,
 * phone, OTP and key of one visit.
 */
package main.vamsystem.in.vamsystem.Modal;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The visitors of this device that are still inside ("listuploadcomer").
 */
public class VisitorExit {

    @Expose
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        @Expose
        private String name;
        @Expose
        private String phone;
        @Expose
        private String otp;
        @Expose
        private String visitor_key;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getOtp() {
            return otp;
        }

        public String getVisitor_key() {
            return visitor_key;
        }
    }
}
