/*
 * Supplies AWS credentials by reading two strings from the app's private "csp" preferences on
 * every call instead of keeping them in fields, so whatever is stored there at call time is used.
 */
package main.vamsystem.in.vamsystem.FaceRecognitionFiles.utils;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;

import main.vamsystem.in.vamsystem.application.application;

public class AWSCredentialProvider implements AWSCredentials
{



    @Override
    public String getAWSAccessKeyId() {
        // Returns an empty string when the "dummykey" entry has not been written yet.
        return application.getInstance().getSharedPreferences("csp", Context.MODE_PRIVATE).getString("dummykey", "");
    }

    @Override
    public String getAWSSecretKey() {
        return application.getInstance().getSharedPreferences("csp", Context.MODE_PRIVATE).getString("dummykey1", "");
    }
}
