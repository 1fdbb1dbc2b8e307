/*
 * Runs the version check off the main thread and handles the reply on the main thread. A manual
 * check shows a progress dialog first. The JSON reply then either goes to a listener or drives the
 * update dialog or a toast. A null or empty reply means the request failed.
 */
package cn.sylatec.library.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class CheckVersionTask extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * True when the user asked for the check. Only then are progress, "latest version" and
     * network-error messages shown; an automatic check reports only through the log.
     */
    private boolean manualCheck;
    private ProgressDialog progressDialog;
    private OnVersionInfoListener listener = null;

    CheckVersionTask(Context context, boolean manualCheck) {
        this.context = context;
        this.manualCheck = manualCheck;
    }

    @Override
    protected String doInBackground(Void... params) {
        return VersionApi.requestVersionInfo(context);
    }

    @Override
    protected void onPreExecute() {
        if (manualCheck) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.dxy_app_checking));
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // progressDialog is created only for manual checks, hence the null test.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Without a listener, the reply must hold have_update, and when that is true also
                // message, channel_url and default_url. Any missing key throws JSONException,
                // which is only logged.
                if (listener == null) {
                    boolean update = jsonObject.getBoolean("have_update");
                    if (update) {
                        String message = jsonObject.getString("message");
                        String channelUrl = jsonObject.getString("channel_url");
                        String defaultUrl = jsonObject.getString("default_url");
                        UpdateDialog.showUpdateDialog(context, message, channelUrl, defaultUrl);
                    } else {
                        if (manualCheck) {
                            Toast.makeText(context, R.string.dxy_app_has_latest_version, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // With a listener set, the parsed object is handed over unchanged and no
                    // dialog or toast is shown.
                    listener.onVersionInfo(jsonObject);
                }
            } catch (JSONException e) {
                Log.e("AppUpdateChecker", "parse json error");
            }
        } else {
            if (manualCheck) {
                Toast.makeText(context, R.string.volley_error_network, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("AppUpdateChecker", "can't get app update json");
            }
        }
    }
}
