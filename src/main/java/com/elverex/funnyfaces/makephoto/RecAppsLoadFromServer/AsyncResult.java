/*
 * One-method callback interface that hands a JSONObject to its implementer.
 */
package com.elverex.funnyfaces.makephoto.RecAppsLoadFromServer;

import org.json.JSONObject;

public interface AsyncResult {
    void onResult(JSONObject object);
}
