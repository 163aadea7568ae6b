/*
 * Shows an editable profile form prefilled from the profile JSON and photo cached on the
 * application object, and submits the edited values. onCreate binds the views and loads the photo,
 * using a blank placeholder when the cached bitmap is null or all-zero. It fills the fields from
 * the first "server_response" record, builds the college, standard and section spinners from a
 * delimited text value, and hides rows according to the "Status" code. The onlyFirstTime flag is
 * shared with the college spinner listener, so stored values are applied only on the first
 * selection. photoString holds the current photo as Base64 JPEG; it is replaced by
 * onActivityResult and sent by onClickSaveProfile, which validates required fields per user type
 * before handing everything to a background worker.
 */
package brabeza.student;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.msbv.www.brabeza.R;
import in.co.msbv.www.brabeza.BrabeZa;
import in.co.msbv.www.brabeza.StaticVariables;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class edit_profile extends AppCompatActivity {

    /**
     * Holds the CircleImageView found in onCreate; set either from the cached bitmap, the
     * placeholder or a camera thumbnail.
     */
    ImageView ivProfilePhoto;
    /**
     * Stays empty while the placeholder is shown; set from the cached photo in onCreate or from a
     * new capture, and passed unchanged to the save worker.
     */
    String photoString="";
    /**
     * Copied from the JSON "Status" field; decides both which rows are hidden and which fields are
     * validated and sent. If parsing fails earlier it stays empty, and the save then takes the
     * path for types other than N, F and M.
     */
    String userType="";
    EditText etFirstName, etLastName, etFatherName, etMotherName, etEmailId, etDOB, etBloodGroup, etAdmissionNumber,
            etAadhaarNumber, etQualification, etSubject, etAltContactNumber, etAddress, etAdmissionDate;
    Spinner spinnerCollege, spinnerStandard, spinnerSection, spinnerGender, spinnerProfileStatus;
    TextView tvUserName, tvSecretQuestion;
    /**
     * Kept as a field because the college spinner listener reads Standard, Section and Status from
     * it after onCreate has returned.
     */
    JSONObject JO;
    String userId="";
    /**
     * Set true in onCreate and cleared at the end of the first college listener call, so stored
     * standard and section values are applied once and later user choices are not overwritten.
     */
    boolean onlyFirstTime;
    /**
     * Index order matters: profileStatus index 1 ("De-Active") is what a stored DeleteStatus of
     * "H" selects.
     */
    List<String> gender, profileStatus;
    TableRow trProfilePhoto, trProfileFirstName, trProfileLastName, trProfileFatherName, trProfileMotherName,
            trProfileEmailId, trProfileDOB, trProfileGender, trProfileBloodGroup, trProfileAdmissionNumber,
            trProfileAadhaarNumber, trProfileQualification, trProfileSubject, trProfileCollege, trProfileStandard,
            trProfileSection, trProfileUserName, trProfileAltContactNumber, trProfileSecretQuestion, trProfileAddress,
            trProfileAdmissionDate;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Three parallel lists filled from the same records, so one spinner position indexes the
        // matching name, standard list and section list.
        List<String> CollegeName = new ArrayList<>();
        List<String> CollegeStandard = new ArrayList<>();
        List<String> CollegeSection = new ArrayList<>();
        // Set before any listener is attached so the first listener call sees it as true.
        onlyFirstTime = true;

        gender = new ArrayList<String>();
        gender.add("Male");
        gender.add("Female");

        profileStatus = new ArrayList<String>();
        profileStatus.add("Active");
        profileStatus.add("De-Active");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Edit Profile");
        }
        // The up arrow closes the screen without saving.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etFirstName = (EditText) findViewById(R.id.firstNameTextView);
        etLastName = (EditText) findViewById(R.id.lastNameTextView);
        etFatherName = (EditText) findViewById(R.id.fatherNameTextView);
        etMotherName = (EditText) findViewById(R.id.motherNameTextView);
        etEmailId = (EditText) findViewById(R.id.emailIdTextView);
        etDOB = (EditText) findViewById(R.id.dobTextView);
        spinnerGender = (Spinner) findViewById(R.id.SpinnerGender);
        spinnerProfileStatus = (Spinner) findViewById(R.id.SpinnerProfileStatus);
        etBloodGroup = (EditText) findViewById(R.id.bloodGroupTextView);
        etAdmissionNumber = (EditText) findViewById(R.id.admissionNumberTextView);
        etAadhaarNumber = (EditText) findViewById(R.id.aadhaarNumberTextView);
        etQualification = (EditText) findViewById(R.id.qualificationTextView);
        etSubject = (EditText) findViewById(R.id.subjectTextView);
        spinnerCollege = (Spinner) findViewById(R.id.SpinnerCollegeName);
        spinnerStandard = (Spinner) findViewById(R.id.SpinnerStandard);
        spinnerSection = (Spinner) findViewById(R.id.SpinnerSection);
        tvUserName = (TextView) findViewById(R.id.userNameTextView);
        etAltContactNumber = (EditText) findViewById(R.id.altContactNumberTextView);
        tvSecretQuestion = (TextView) findViewById(R.id.secretQuestionTextView);
        ivProfilePhoto = (CircleImageView) findViewById(R.id.profile_image);
        etAddress = (EditText) findViewById(R.id.addressTextView);
        etAdmissionDate = (EditText) findViewById(R.id.admissionDateTextView);


        trProfilePhoto = (TableRow) findViewById(R.id.profilePhoto);
        trProfileFirstName = (TableRow) findViewById(R.id.profileFirstName);
        trProfileLastName = (TableRow) findViewById(R.id.profileLastName);
        trProfileFatherName = (TableRow) findViewById(R.id.profileFatherName);
        trProfileMotherName = (TableRow) findViewById(R.id.profileMotherName);
        trProfileEmailId = (TableRow) findViewById(R.id.profileEmailId);
        trProfileDOB = (TableRow) findViewById(R.id.profileDOB);
        trProfileGender = (TableRow) findViewById(R.id.profileGender);
        trProfileBloodGroup = (TableRow) findViewById(R.id.profileBloodGroup);
        trProfileAdmissionNumber = (TableRow) findViewById(R.id.profileAdmissionNumber);
        trProfileAadhaarNumber = (TableRow) findViewById(R.id.profileAadhaarNumber);
        trProfileQualification = (TableRow) findViewById(R.id.profileQualification);
        trProfileSubject = (TableRow) findViewById(R.id.profileSubject);
        trProfileCollege = (TableRow) findViewById(R.id.profileCollege);
        trProfileStandard = (TableRow) findViewById(R.id.profileStandard);
        trProfileSection = (TableRow) findViewById(R.id.profileSection);
        trProfileUserName = (TableRow) findViewById(R.id.profileUserName);
        trProfileAltContactNumber = (TableRow) findViewById(R.id.profileAltContactNumber);
        trProfileSecretQuestion = (TableRow) findViewById(R.id.profileSecretQuestion);
        trProfileAddress = (TableRow) findViewById(R.id.profileAddress);
        trProfileAdmissionDate = (TableRow) findViewById(R.id.profileAdmissionDate);

/**************************************************************************************************************************/
        Bitmap profilePhoto = ((BrabeZa) getApplicationContext()).getStudentPicture();
        Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.blankperson);
        // A null photo or one equal to a fresh bitmap of the same width, height and config (all
        // pixels zero) shows the placeholder; photoString then stays empty.
        if(profilePhoto==null)
            ivProfilePhoto.setImageBitmap(empty);
        else if(profilePhoto.sameAs(Bitmap.createBitmap(profilePhoto.getWidth(), profilePhoto.getHeight(), profilePhoto.getConfig())))
            ivProfilePhoto.setImageBitmap(empty);
        else {
            ivProfilePhoto.setImageBitmap(profilePhoto);
            // Encoding the cached photo here means saving without retaking the photo still sends
            // the existing image.
            photoString = getStringImage(profilePhoto);
        }
/************************Get Profile Details*******************************************************************************/
        String studPersonalDetails = ((BrabeZa) getApplicationContext()).getStudentProfile();
        // Any missing key makes getString throw, which skips all remaining steps in this block,
        // including the adapters and row hiding that come after it.
        try {
            JSONObject jo = new JSONObject(studPersonalDetails);
            JSONArray JA = jo.getJSONArray("server_response");
            // Only the first element of "server_response" is used as the profile.
            JO = JA.getJSONObject(0);

            etFirstName.setText(JO.getString("FirstName"));
            etLastName.setText(JO.getString("LastName"));
            etFatherName.setText(JO.getString("FatherName"));
            etMotherName.setText(JO.getString("MotherName"));
            etEmailId.setText(JO.getString("EmailId"));
            etDOB.setText(JO.getString("DOB"));
            etBloodGroup.setText(JO.getString("BloodGroup"));
            etAdmissionNumber.setText(JO.getString("AdmissionNumber"));
            etAadhaarNumber.setText(JO.getString("Aadhaar"));
            etQualification.setText(JO.getString("Qualification"));
            etSubject.setText(JO.getString("Subject"));
            tvUserName.setText(JO.getString("UserName"));
            // The UserName value doubles as the identifier sent with the save.
            userId = JO.getString("UserName");
            etAltContactNumber.setText(JO.getString("AltContactNumber"));
            tvSecretQuestion.setText(JO.getString("SecretQuestion"));
            etAddress.setText(JO.getString("Address"));
            etAdmissionDate.setText(JO.getString("AdmissionDate"));

            ArrayAdapter<String> genderDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_customized, gender);
            spinnerGender.setAdapter(genderDataAdapter);

            ArrayAdapter<String> profileStatusDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_customized, profileStatus);
            spinnerProfileStatus.setAdapter(profileStatusDataAdapter);
            if (onlyFirstTime) {
                // The stored gender is matched whatever its case. When it is neither "Male" nor
                // "Female", the spinner keeps its first entry.
                for (int g = 0; g < gender.size(); g++)
                    if (gender.get(g).equalsIgnoreCase(JO.getString("Gender")))
                        spinnerGender.setSelection(g);
                // A DeleteStatus of "H" selects "De-Active"; any other value selects "Active".
                // onClickSaveProfile maps it back the same way.
                if(JO.getString("DeleteStatus").equals("H"))
                    spinnerProfileStatus.setSelection(1);
                else
                    spinnerProfileStatus.setSelection(0);
            }

/*******************Code to Populate Spinner Standard and Section**************************************************************/
            String cName = "FacultyCollegeDetails";
            // The value stored under this key is read as text. Records are separated by ";" and
            // fields within a record by "@".
            String jsonParse = ((BrabeZa) getApplication()).getFaculty().get(cName).toString();
            // The first character is dropped before splitting, so parsing starts from the second
            // character.
            jsonParse = jsonParse.substring(1);
            String[] aCollCell = jsonParse.split(";");
            int i=0;
            while (i < aCollCell.length) {
                // Each record needs at least four "@" fields; field 0 is not used. For example
                // "7@Alpha@I:II@A:B" adds "Alpha", "I:II" and "A:B" to the three lists.
                String[] aFields = aCollCell[i].split("@");
                CollegeName.add(aFields[1]);
                CollegeStandard.add(aFields[2]);
                CollegeSection.add(aFields[3]);
                i++;
            }
            ArrayAdapter<String> collegeDataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_customized, CollegeName);
            spinnerCollege.setAdapter(collegeDataAdapter);

            if (onlyFirstTime) {
                // Preselects the stored college by exact, case-sensitive match against the parsed
                // names.
                spinnerCollege.setSelection(CollegeName.indexOf(JO.getString("CollegeName")));
            }

            // Runs for the initial selection and again whenever the user picks a college,
            // rebuilding both dependent spinners from the lists at that position.
            spinnerCollege.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Re-enabled on every call because the first call may disable them for a
                    // "faculty" value.
                    spinnerStandard.setEnabled(true);
                    spinnerSection.setEnabled(true);

                    // Standards within a record are colon separated, e.g. "I:II:III" gives a
                    // three-entry spinner.
                    String[] standardData = (CollegeStandard.get(position)).split(":");
                    ArrayAdapter<String> standardDataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_customized, standardData);
                    spinnerStandard.setAdapter(standardDataAdapter);
                    if (onlyFirstTime) {
                        try {
                            // A stored value of "faculty" in any case locks the spinner, but the
                            // stored value is still selected by exact match below.
                            if(JO.getString("Standard").equalsIgnoreCase("faculty"))
                                spinnerStandard.setEnabled(false);
                            List<String> allStandard = new ArrayList<String>(Arrays.asList(standardData));
                            spinnerStandard.setSelection(allStandard.indexOf(JO.getString("Standard")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String[] sectionData = (CollegeSection.get(position)).split(":");
                    ArrayAdapter<String> sectionDataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_customized, sectionData);
                    spinnerSection.setAdapter(sectionDataAdapter);
                    if (onlyFirstTime) {
                        try {
                            if(JO.getString("Section").equalsIgnoreCase("faculty"))
                                spinnerSection.setEnabled(false);
                            List<String> allSection = new ArrayList<String>(Arrays.asList(sectionData));
                            spinnerSection.setSelection(allSection.indexOf(JO.getString("Section")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared here, so on later college changes the standard and section spinners
                    // keep the adapter's first entry.
                    onlyFirstTime = false;

                    try {
                        // Status F or M hides the standard and section rows again each time the
                        // listener runs, matching the switch below.
                        if (JO.getString("Status").equalsIgnoreCase("F") || JO.getString("Status").equalsIgnoreCase("M")) {
                            trProfileStandard.setVisibility(View.GONE);
                            trProfileSection.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
/***********************************************************Profile details display based on user type*******************************************************/
            userType = JO.getString("Status");
            // "S" hides qualification and subject. N, F and M hide the parent, admission,
            // standard, section and address rows. Any other code leaves every row visible.
            switch (userType) {
                case "S":
                    trProfileQualification.setVisibility(View.GONE);
                    trProfileSubject.setVisibility(View.GONE);
                    break;
                case "N":
                case "F":
                case "M":
                    trProfileFatherName.setVisibility(View.GONE);
                    trProfileMotherName.setVisibility(View.GONE);
                    trProfileAdmissionNumber.setVisibility(View.GONE);
                    trProfileStandard.setVisibility(View.GONE);
                    trProfileSection.setVisibility(View.GONE);
                    trProfileAddress.setVisibility(View.GONE);
                    trProfileAdmissionDate.setVisibility(View.GONE);
                    break;
            }
            // N also hides the contact and login rows, leaving the fewest rows shown of all types.
            if (userType.equals("N")) {
                trProfileQualification.setVisibility(View.GONE);
                trProfileSubject.setVisibility(View.GONE);
                trProfileEmailId.setVisibility(View.GONE);
                trProfileDOB.setVisibility(View.GONE);
                trProfileUserName.setVisibility(View.GONE);
                trProfileSecretQuestion.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Launches the camera app with request code 0, which onActivityResult checks for. Without an
     * output location the camera returns only a small thumbnail in the "data" extra.
     */
    public void onClickProfileImage(View view){
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraintent, 0);
    }
    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent ImageReturnedIntent){
        super.onActivityResult(RequestCode, ResultCode, ImageReturnedIntent);
        // Ignores other request codes, cancelled captures and results with no intent, leaving the
        // current photo and photoString unchanged.
        if(RequestCode==0 && ResultCode== RESULT_OK && ImageReturnedIntent != null){
            Bundle bundle=ImageReturnedIntent.getExtras();
            Bitmap bm1=(Bitmap) bundle.get("data");
            ivProfilePhoto.setImageBitmap(bm1);
            // The captured thumbnail replaces photoString, so the next save sends it instead of
            // the cached photo.
            photoString = getStringImage(bm1);
        }
    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes it with the DEFAULT flag, which wraps
     * the output with line breaks.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Checks run in a fixed order; the first failing check shows a toast and returns, so at most
     * one message appears per tap and nothing is sent.
     */
    public void onClickSaveProfile(View view) throws JSONException {
        String admissionDate = "";
        String address = "";

        String firstName = etFirstName.getText().toString();
        if (firstName.isEmpty()) {
            Toast.makeText(this, "First Name is mandatory. Please enter", Toast.LENGTH_SHORT).show();
            return;
        }
        String lastName = etLastName.getText().toString();
        if (lastName.isEmpty()) {
            Toast.makeText(this, "Last Name is mandatory. Please enter", Toast.LENGTH_SHORT).show();
            return;
        }
        String aadhaarNumber = etAadhaarNumber.getText().toString();
        if (aadhaarNumber.isEmpty()) {
            Toast.makeText(this, "Aadhaar is mandatory. Please enter", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is tested: any 12-character entry passes, while 11 or 13 characters are
        // rejected.
        if(aadhaarNumber.length()!=12){
            Toast.makeText(this, "Please enter valid 12 digit aadhar number", Toast.LENGTH_SHORT).show();
            return;
        }
        String gender = spinnerGender.getSelectedItem().toString();
        if (gender.isEmpty()) {
            Toast.makeText(this, "Gender is mandatory. Please enter", Toast.LENGTH_SHORT).show();
            return;
        }
        String profileStatus = spinnerProfileStatus.getSelectedItem().toString();
        String deleteStatus = "";
        // Mirrors the load mapping: "De-Active" sends "H", "Active" sends an empty value.
        if(profileStatus.equals("De-Active")) deleteStatus = "H";
        String altContactNumber = etAltContactNumber.getText().toString();
        if (altContactNumber.isEmpty()) {
            Toast.makeText(this, "Alternate Contact Number is mandatory. Please enter", Toast.LENGTH_SHORT).show();
            return;
        }
        // As with Aadhaar, only the length is tested, here exactly 10 characters.
        if(altContactNumber.length()!=10){
            Toast.makeText(this, "Please enter valid 10 digit mobile number.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Fields a user type does not edit are sent as empty strings so the worker always gets the
        // same argument count.
        String fatherName = "";
        String section = "";
        String standard = "";
        String motherName = "";
        String admissionNumber = "";
        String emailId = "";
        String dob = "";

        // Type N skips every check in this block. F and M need email and DOB only. Every other
        // type, including S and an empty type, also needs father name and sends standard, section
        // and the admission and address fields.
        if(!userType.equals("N")){
            if(!userType.equals("F") && !userType.equals("M")) {
                fatherName = etFatherName.getText().toString();
                if (fatherName.isEmpty()) {
                    Toast.makeText(this, "Father Name is mandatory. Please enter", Toast.LENGTH_SHORT).show();
                    return;
                }
                standard = spinnerStandard.getSelectedItem().toString();
                section = spinnerSection.getSelectedItem().toString();
                admissionNumber = etAdmissionNumber.getText().toString();
                motherName = etMotherName.getText().toString();
                address     = etAddress.getText().toString();
                admissionDate = etAdmissionDate.getText().toString();
            }

            emailId = etEmailId.getText().toString();
            if (emailId.isEmpty()) {
                Toast.makeText(this, "Email Id is mandatory. Please enter", Toast.LENGTH_SHORT).show();
                return;
            }
            dob = etDOB.getText().toString();
            if (dob.isEmpty()) {
                Toast.makeText(this, "DOB is mandatory. Please enter", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // College, blood group, qualification and subject are sent for every type without
        // validation, even when their rows are hidden.
        String collegeName = spinnerCollege.getSelectedItem().toString();
        String bloodGroup = etBloodGroup.getText().toString();
        String qualification = etQualification.getText().toString();
        String subject = etSubject.getText().toString();

        // Without a connection nothing is sent and the entered values stay on screen.
        if (StaticVariables.isConnectedToInternet(edit_profile.this)){
            StudentAttendanceBackgroundWorker edit_profile_background_worker = new StudentAttendanceBackgroundWorker(edit_profile.this);
            // The worker receives "saveprofile" followed by 21 values in this fixed order, ending
            // with photoString, userId, motherName, qualification, subject, address, admissionDate
            // and deleteStatus. Reordering here changes what the worker reads for each position.
            edit_profile_background_worker.execute("saveprofile", firstName, lastName, fatherName, emailId, dob, gender, bloodGroup, admissionNumber, aadhaarNumber,
                    collegeName, standard, section, altContactNumber, photoString, userId, motherName, qualification, subject, address, admissionDate, deleteStatus);
        }
        else {
            Toast.makeText(this, "Sorry, Your device is not connected to internet..", Toast.LENGTH_SHORT).show();
        }
    }
}
