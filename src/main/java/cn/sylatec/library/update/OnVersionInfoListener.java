/*
 * Callback that receives the parsed version-check reply in place of the built-in dialog.
 */
package cn.sylatec.library.update;

import org.json.JSONObject;

public interface OnVersionInfoListener {
    void onVersionInfo(JSONObject jsonObject);
}
