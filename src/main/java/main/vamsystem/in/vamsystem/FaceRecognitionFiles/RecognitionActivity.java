package main.vamsystem.in.vamsystem.FaceRecognitionFiles;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Attendance by face.
 */
public class RecognitionActivity extends AppCompatActivity {
}
