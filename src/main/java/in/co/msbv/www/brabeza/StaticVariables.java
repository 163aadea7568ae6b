package in.co.msbv.www.brabeza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StaticVariables {

    /** The school server's save-profile address; by default the stand-in on this machine. */
    public static String saveProfileUrl = "http://localhost:8080/saveprofile";

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
