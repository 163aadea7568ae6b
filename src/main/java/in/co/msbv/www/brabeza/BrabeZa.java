package in.co.msbv.www.brabeza;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Map;

/**
 * The app. Login leaves the student's profile JSON and photo (Base64) in the "BrabeZa"
 * preferences, and the faculty details (e.g. "FacultyCollegeDetails") in the "Faculty" ones.
 */
public class BrabeZa extends Application {

    SharedPreferences getStore() {
        return getSharedPreferences("BrabeZa", MODE_PRIVATE);
    }

    public String getStudentProfile() {
        return getStore().getString("StudentProfile", "");
    }

    /** The stored photo, or null when there is none. */
    public Bitmap getStudentPicture() {
        byte[] bytes = Base64.decode(getStore().getString("StudentPicture", ""), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public Map<String, ?> getFaculty() {
        return getSharedPreferences("Faculty", MODE_PRIVATE).getAll();
    }
}
