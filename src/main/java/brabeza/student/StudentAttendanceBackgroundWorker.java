/*
 * Posts a student's edited profile to the school server on a background thread and shows the reply
 * as a long toast. doInBackground builds a URL-encoded form body by pairing SAVE_PROFILE_FIELDS
 * with the task parameters. It sends that body to StaticVariables.saveProfileUrl and reads the
 * whole reply as UTF-8. onPostExecute then shows that string, or the text of any exception, on the
 * main thread.
 */
package brabeza.student;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import in.co.msbv.www.brabeza.StaticVariables;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a task to the school server off the main thread and shows its reply. The first parameter
 * names the task; "saveprofile" posts the 21 values after it as the profile's fields.
 */
public class StudentAttendanceBackgroundWorker extends AsyncTask<String, Void, String> {

    /**
     * Order matters: field i takes params[i + 1], so callers pass the 21 values in exactly this
     * order after the task name.
     */
    static final String[] SAVE_PROFILE_FIELDS = {"FirstName", "LastName", "FatherName", "EmailId", "DOB", "Gender",
            "BloodGroup", "AdmissionNumber", "Aadhaar", "CollegeName", "Standard", "Section", "AltContactNumber", "Photo",
            "UserName", "MotherName", "Qualification", "Subject", "Address", "AdmissionDate", "DeleteStatus"};

    Context context;

    public StudentAttendanceBackgroundWorker(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Any other task name skips the request and hands null to onPostExecute.
        if (!params[0].equals("saveprofile")) return null;
        try {
            StringBuilder post = new StringBuilder();
            for (int i = 0; i < SAVE_PROFILE_FIELDS.length; i++) {
                if (i > 0) post.append('&');
                // Values are URL-encoded as UTF-8, while names are written as they are. Fewer than
                // 22 parameters throws here, and the catch below turns that into the toast text.
                post.append(SAVE_PROFILE_FIELDS[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(StaticVariables.saveProfileUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(post.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the reply in 4 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // Failures are not rethrown: the exception's class and message become the result and
            // are shown as the toast.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
    }
}
